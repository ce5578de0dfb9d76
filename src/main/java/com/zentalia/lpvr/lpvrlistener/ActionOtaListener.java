package com.zentalia.lpvr.lpvrlistener;

/** Listens to an Actions headset's update (the OTA manager only holds it). */
public interface ActionOtaListener {
}
