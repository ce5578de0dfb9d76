package host;

import com.zentalia.mp3decode.MP3Decoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

/**
 * The host's stand-in for the native libmad behind MP3Decoder (a library this machine can't load):
 * it takes the written MP3 bytes and decodes each MPEG frame header it finds to its samples, as
 * silence, at the frame's sample rate. Use with @Config(shadows = ..., instrumentedPackages =
 * "com.zentalia.mp3decode").
 */
@Implements(MP3Decoder.class)
public class Mp3DecoderShadow {
    private static final int[] RATES = {44100, 48000, 32000};
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private int sampleRate = 44100;
    private int read;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean nativeInitDecoder() {
        return nativeReset();
    }

    @Implementation
    protected int nativeWriteBuffer(byte[] data) {
        input.write(data, 0, data.length);
        return data.length;
    }

    /** The samples of the next frame (silence), 0 when no whole frame is left. */
    @Implementation
    protected int nativeDecodeBytes(short[] output) {
        byte[] bytes = input.toByteArray();
        for (; read + 4 <= bytes.length; read++) {
            if ((bytes[read] & 0xFF) != 0xFF || (bytes[read + 1] & 0xE0) != 0xE0) continue;
            int version = (bytes[read + 1] >> 3) & 3, rateIndex = (bytes[read + 2] >> 2) & 3;
            if (rateIndex == 3 || version == 1) continue;
            sampleRate = RATES[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
            int samples = Math.min(output.length, version == 3 ? 1152 : 576);
            java.util.Arrays.fill(output, 0, samples, (short) 0);
            read += 4;
            return samples;
        }
        return 0;
    }

    @Implementation
    protected boolean nativeReset() {
        input.reset();
        read = 0;
        return true;
    }

    @Implementation
    protected int nativeGetSamplerate() {
        return sampleRate;
    }
}
