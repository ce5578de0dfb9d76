package com.lorvivik.shanlingcontroller.music.event;

/** EventCenter code 8: the play mode changed. */
public class PlayModeEvent {
}
