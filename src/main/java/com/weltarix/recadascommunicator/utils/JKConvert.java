/*
 * Converts between primitives and byte arrays, hex text, numbers parsed from text, MD5 digests,
 * dip and pixels, and image files. The methods are static and independent, and each works only on
 * its arguments. Readers take an offset and read fixed widths of 4 or 8 bytes, matching intToBytes
 * and longToBytes.
 */
package com.weltarix.recadascommunicator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Byte and unit conversions. All multi-byte values are little endian.
 */
public class JKConvert {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Lowest byte first: 0x01020304 becomes {04, 03, 02, 01}.
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    public static byte[] longToBytes(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    /**
     * UTF-8 bytes of the text, or null for null text.
     */
    public static byte[] ToByteArray(String text) {
        if (text == null) {
            return null;
        }
        return text.getBytes(Charset.forName("UTF-8"));
    }

    public static float getFloat(byte[] data, int offset) {
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            // The & 0xFF stops sign extension; the bytes {00, 00, 80, 3F} give bits 0x3F800000,
            // which is 1.0f.
            bits |= (data[offset + i] & 0xFF) << (8 * i);
        }
        return Float.intBitsToFloat(bits);
    }

    public static long getLong(byte[] data, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Each byte is widened to long before the shift, so the shifts of 32 and above are not
            // taken modulo 32.
            value |= ((long) (data[offset + i] & 0xFF)) << (8 * i);
        }
        return value;
    }

    /**
     * Hex of data[start..end), two upper-case digits per byte separated by spaces.
     */
    public static String getHexString(byte[] data, int start, int end) {
        if (data == null) {
            return "";
        }
        if (end > data.length) {
            end = data.length;
        }
        StringBuilder sb = new StringBuilder();
        // start is clamped at 0 and end at the array length; for {0x0A, 0xFF} over 0..2 the result
        // is "0A FF".
        for (int i = Math.max(start, 0); i < end; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Parses a decimal int; empty or bad text gives 0.
     */
    public static int ToInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. "4x", an empty string and values
            // beyond int range all give 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Raw 16-byte MD5 digest, or null when data is null.
     */
    public static byte[] GetMD5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int DipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so positive values round to nearest: 3 dip at density 1.5 is
        // 4.5, which gives 5 px.
        return (int) (dip * density + 0.5f);
    }

    /**
     * Re-encodes the image at pngPath as a JPEG at jpgPath, synchronously.
     */
    public static boolean convertToJpg(String pngPath, String jpgPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(pngPath);
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(jpgPath);
            // Quality 100. The result is whatever compress reports, and the bitmap is recycled in
            // finally either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            bitmap.recycle();
        }
    }
}
