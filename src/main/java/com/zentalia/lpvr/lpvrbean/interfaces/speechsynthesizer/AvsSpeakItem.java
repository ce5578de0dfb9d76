package com.zentalia.lpvr.lpvrbean.interfaces.speechsynthesizer;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** Speak: what to say, as the audio part that cid names. */
public class AvsSpeakItem extends AvsItem {
    private String cid;
    private byte[] audio;

    public AvsSpeakItem(String token, String cid) {
        super(token);
        this.cid = cid;
        this.audio = audio;
    }

    public String getCid() {
        return cid;
    }

    public byte[] getAudio() {
        return audio;
    }

    public void setAudio(byte[] audio) {
        this.audio = audio;
    }
}
