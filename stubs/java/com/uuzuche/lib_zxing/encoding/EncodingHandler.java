// Stand-in for lib_zxing's QR encoder: draws a square QR-like picture (finder marks plus modules
// taken from a hash of the text), different for each text. It is not a scannable QR code.
package com.uuzuche.lib_zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodingHandler {

    /**
     * This stub always uses a fixed 25x25 grid, whatever the length of the text, while a real QR
     * encoder picks a larger version as the content grows.
     */
    private static final int MODULES = 25;

    public static Bitmap createQRCode(String str, int widthAndHeight) {
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (widthAndHeight <= 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + widthAndHeight);
        }
        boolean[][] modules = new boolean[MODULES][MODULES];
        byte[] bits = hashBits(str, MODULES * MODULES / 8 + 1);
        for (int y = 0; y < MODULES; y++) {
            for (int x = 0; x < MODULES; x++) {
                int i = y * MODULES + x;
                modules[y][x] = ((bits[i / 8] >> (i % 8)) & 1) == 1;
            }
        }
        // Only the three finder marks are laid down here, while a real QR symbol also carries
        // timing patterns, format information and error-correction data.
        finder(modules, 0, 0);
        finder(modules, MODULES - 7, 0);
        finder(modules, 0, MODULES - 7);

        Bitmap bitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // 留白2格
        float cell = widthAndHeight / (float) (MODULES + 4);
        for (int y = 0; y < MODULES; y++) {
            for (int x = 0; x < MODULES; x++) {
                if (modules[y][x]) {
                    float left = (x + 2) * cell;
                    float top = (y + 2) * cell;
                    canvas.drawRect(left, top, left + cell, top + cell, paint);
                }
            }
        }
        return bitmap;
    }

    // 7x7 定位图形, 外加一圈空白
    private static void finder(boolean[][] m, int left, int top) {
        for (int y = -1; y <= 7; y++) {
            for (int x = -1; x <= 7; x++) {
                int row = top + y;
                int col = left + x;
                if (row < 0 || col < 0 || row >= MODULES || col >= MODULES) {
                    continue;
                }
                boolean ring = x == 0 || x == 6 || y == 0 || y == 6;
                boolean core = x >= 2 && x <= 4 && y >= 2 && y <= 4;
                m[row][col] = x >= 0 && x <= 6 && y >= 0 && y <= 6 && (ring || core);
            }
        }
    }

    private static byte[] hashBits(String str, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] out = new byte[length];
            byte[] block = str.getBytes(Charset.forName("UTF-8"));
            int filled = 0;
            while (filled < length) {
                block = digest.digest(block);
                int n = Math.min(block.length, length - filled);
                System.arraycopy(block, 0, out, filled, n);
                filled += n;
            }
            return out;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
