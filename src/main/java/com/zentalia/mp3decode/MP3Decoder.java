package com.zentalia.mp3decode;

/**
 * Java Native Interface wrapper on native libmad library.
 *
 */
public class MP3Decoder {
    static {
        // Loads the native "mad" library when the class initializes. If loading fails, the first
        // use of this class throws.
        System.loadLibrary("mad");
    }

    public native boolean nativeInitDecoder();
    public native int nativeDecodeBytes(short[] input);
    public native int nativeWriteBuffer(byte[] data);
    public native boolean nativeReset();
    public native int nativeGetSamplerate();

    /**
     * Prepares decoder.
     */
    public void initDecoder() {
        // The native success flag is discarded here.
        nativeInitDecoder();
    }

    /**
     * Decodes previously written buffer to shorts.
     *
     * @param input Input array, where decoded data will be written.
     * @return int Number of decoded samples.
     */
    public int decodeToShorts(short[] input) {
        // Returns what the native decoder reports. Call writeBytes first, or there is no input to
        // decode.
        int numDecoded = nativeDecodeBytes(input);

        return numDecoded;
    }

    /**
     * Writes data bytes to libmad input buffer.
     *
     * @param data Bytes to write to libmad input stream.
     * @return int Number of written bytes.
     */
    public int writeBytes(byte[] data) {
        int bytesWritten = nativeWriteBuffer(data);
        return bytesWritten;
    }

    /**
     * Cleans libmad temporary decoder data.
     *
     * @return boolean True if success.
     */
    public boolean reset() {
        // Clears native decoder state; call before feeding an unrelated stream.
        boolean reset = nativeReset();
        return reset;
    }

    /**
     * @return int Native library reported sample rate.
     */
    public int getSampleRate() {
        return nativeGetSamplerate();
    }
}
