package com.lorvivik.shanlingcontroller.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Blurs a picture for a screen's background: a box blur, across and then down. */
public class FastBlurUtil {
    public static Bitmap toBlur(Bitmap source, int radius) {
        if (source == null || radius < 1) return source;
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        blur(pixels, temp, w, h, radius, 1, w);
        blur(temp, pixels, h, w, radius, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each line of `length` pixels (step apart) over 2 * radius + 1 pixels; lines are lineStep apart. */
    private static void blur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** The picture at a "file://" address, blurred; null if it cannot be read. */
    public static Bitmap GetUrlBitmap(String url, int radius) {
        String path = url.startsWith("file://") ? url.substring(7) : url;
        return toBlur(BitmapFactory.decodeFile(path), radius);
    }
}
