package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for the image screens.
 */
public class CameraUtil {

    /**
     * Returns a new bitmap turned clockwise by the given number of degrees; any multiple of a full
     * turn is ignored, so 4050 turns as 90 does. A zero turn returns the bitmap itself.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        int turn = degrees % 360;
        if (bitmap == null || turn == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(turn);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
