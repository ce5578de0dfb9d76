// Stand-in for the vendor's native mSBC decoder (a JNI library that can't be had): a plain
// stand-in that lets the voice client run. A frame that opens with the mSBC sync word 0xAD gives
// 240 samples of silence, the size the client expects a frame to decode to; anything else is
// refused (0 samples).
package com.zentalia.linkplaysbc;

public class SbcDecoder {
    public static final int SAMPLES = 240;

    public void init() {
    }

    public int decode(byte[] frame, short[] pcm) {
        if (frame == null || frame.length == 0 || (frame[0] & 0xFF) != 0xAD || pcm.length < SAMPLES) return 0;
        java.util.Arrays.fill(pcm, 0, SAMPLES, (short) 0);
        return SAMPLES;
    }
}
