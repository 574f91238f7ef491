package com.ralsaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

    /**
     * Decodes the image downsampled by a power of two while it stays at least reqWidth x reqHeight;
     * null when it cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        Rect bounds = FileUtils.getBitmapBounds(path);
        int sampleSize = 1;
        // 4000x3000 with req 1000x1000: halving to 2000x1500 passes, 1000x750 fails on height, so
        // sampleSize is 2.
        while (bounds.width() / (sampleSize * 2) >= reqWidth
                && bounds.height() / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Clockwise rotation in degrees that the image's EXIF orientation asks for; 0 when it has none.
     */
    public static int getImageOrientation(Context context, String path) {
        try {
            // Flips, transposes and unknown values all fall through to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes a rotation in degrees back as the JPEG's EXIF orientation.
     */
    public static void setExifOrientation(String path, int degrees) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // Any other value, including 0, 360 or negative, writes ORIENTATION_NORMAL.
        if (degrees == 90) {
            orientation = ExifInterface.ORIENTATION_ROTATE_90;
        } else if (degrees == 180) {
            orientation = ExifInterface.ORIENTATION_ROTATE_180;
        } else if (degrees == 270) {
            orientation = ExifInterface.ORIENTATION_ROTATE_270;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the tag is rewritten; the pixels keep their stored orientation.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
