// Stand-in for the native Opus decoder of libsenz (can't be had): a plain stand-in that lets the
// voice client run. a(rate, channels, frameSize) sets it up; a(frame, pcm) gives one frame's
// samples, silence, or 0 before it is set up.
package com.calnevel.rahasak.utils;

public class OpusDecoder {
    private int frameSize;

    public void a(int sampleRate, int channels, int frameSize) {
        this.frameSize = frameSize * channels;
    }

    public int a(byte[] frame, short[] pcm) {
        if (frameSize == 0 || frame == null || pcm.length < frameSize) return 0;
        java.util.Arrays.fill(pcm, 0, frameSize, (short) 0);
        return frameSize;
    }
}
