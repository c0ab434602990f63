/*
 * Encodes a bitmap as a two-colour GIF89a. Each pixel is first reduced to index 1 (black) if it is
 * opaque enough and dark, else to index 0 (white). The header, colour table and image descriptor
 * are then written, followed by the Lzw output split into sub-blocks of at most 255 bytes. Lzw
 * keeps its code table, current code width and a bit accumulator as state across its calls.
 */
package ru.drarelor.merchant.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Writes a signature bitmap as a two-colour GIF89a (white, black), LZW-compressed: dark opaque
 * pixels become black, everything else white.
 */
public class GifEncoder {

    private static final int MIN_CODE_SIZE = 2;

    public static byte[] convertBmpToGif(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] pixels = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Integer weighted luma. Example: pure red (255,0,0) gives 255*299/1000 = 76, below
            // 128, so it becomes black if its alpha is at least 128.
            int luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            pixels[i] = (byte) (Color.alpha(c) >= 128 && luma < 128 ? 1 : 0);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "GIF89a");
        writeShort(out, w);
        writeShort(out, h);
        // Flag 0x80 means a global colour table is present; a size field of 0 gives 2^(0+1) = 2
        // entries.
        out.write(0x80); // global colour table of 2 entries
        // Background colour index 0 (white), then a pixel aspect ratio of 0, which means none is
        // given.
        out.write(0);
        out.write(0);
        // Colour table entry 0 is white and entry 1 is black, matching the pixel values set above.
        out.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0}, 0, 6);
        out.write(0x2C); // image descriptor
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, w);
        writeShort(out, h);
        // No local colour table and no interlace.
        out.write(0);
        out.write(MIN_CODE_SIZE);
        byte[] data = new Lzw().encode(pixels);
        // Example: 600 bytes of LZW data become sub-blocks of 255, 255 and 90 bytes, each preceded
        // by its length.
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            out.write(n);
            out.write(data, i, n);
        }
        // A zero-length block ends the image data, and 0x3B is the GIF trailer.
        out.write(0);
        out.write(0x3B);
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) out.write(s.charAt(i));
    }

    /**
     * Variable-length LZW as GIF wants it: codes grow from 3 to 12 bits, and a clear code restarts
     * the table when it is full.
     */
    private static class Lzw {
        /**
         * With a minimum code size of 2, the clear code is 4 and the end code is 5, so the first
         * new table code is 6.
         */
        private final int clear = 1 << MIN_CODE_SIZE, eoi = clear + 1;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final HashMap<Integer, Integer> table = new HashMap<>();
        private int codeSize = MIN_CODE_SIZE + 1, next = eoi + 1, acc, bits;
        private boolean clearing;

        byte[] encode(byte[] pixels) {
            write(clear);
            if (pixels.length > 0) {
                int prefix = pixels[0];
                for (int i = 1; i < pixels.length; i++) {
                    // Packs the prefix code, at most 4095, above the 8-bit pixel value to form a
                    // single map key.
                    int key = (prefix << 8) | pixels[i];
                    Integer code = table.get(key);
                    if (code != null) {
                        prefix = code;
                        continue;
                    }
                    write(prefix);
                    prefix = pixels[i];
                    // At 4096 codes the table is emptied and a clear code is sent instead of
                    // adding the new string.
                    if (next < 4096) {
                        table.put(key, next++);
                    } else {
                        table.clear();
                        next = eoi + 1;
                        clearing = true;
                        write(clear);
                    }
                }
                write(prefix);
            }
            write(eoi);
            // Flushes the bits left in the accumulator after the end code.
            if (bits > 0) out.write(acc & 0xFF);
            return out.toByteArray();
        }

        private void write(int code) {
            // Codes are packed least significant bit first, as GIF requires.
            acc |= code << bits;
            bits += codeSize;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
            // The clear code itself is written at the current width; only after that does the
            // width drop back to 3 bits.
            if (clearing) {
                codeSize = MIN_CODE_SIZE + 1;
                clearing = false;
            } else if (next > (1 << codeSize) - 1 && codeSize < 12) {
                codeSize++;
            }
        }
    }
}
