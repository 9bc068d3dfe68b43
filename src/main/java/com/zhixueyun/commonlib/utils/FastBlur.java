/*
 * Averages each channel, alpha included, separately; windows are clipped at the image edges.
 */
package com.zhixueyun.commonlib.utils;

import android.graphics.Bitmap;

/**
 * A box blur, run twice each way (close to a Gaussian).
 */
public class FastBlur {

    public static Bitmap doBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        // Only a mutable source may be reused; otherwise an ARGB_8888 copy is blurred and the
        // source stays untouched.
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The passes alternate arrays: the horizontal pass writes buffer and the vertical pass
        // writes back into pixels, so the final result sits in pixels.
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            blur(pixels, buffer, w, h, radius, 1, w);
            // Swapping n with lines and step with lineStep makes the same routine walk columns.
            blur(buffer, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each line of length n (step apart) over 2 * radius + 1 pixels; lines are lineStep apart. */
    private static void blur(int[] in, int[] out, int n, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped: with radius 2, i = 0 averages 3 pixels, so count varies.
                for (int k = Math.max(0, i - radius); k <= Math.min(n - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would go negative
                    // above 127.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
