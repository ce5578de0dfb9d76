package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime;

/** A card or message of the voice service (TemplateRuntime) for the app to show. */
public abstract class LPAVSMessage {
}
