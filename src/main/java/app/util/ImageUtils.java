/*
 * Shrinks pictures before saving them, using a power-of-two sample size and JPEG compression.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /** Longest side of a saved picture. */
    public static final int MAX_SIDE = 1280;

    /**
     * Writes the picture at src to dest as a JPEG of the given quality, scaled down to MAX_SIDE;
     * returns dest, or src when it cannot be read or written.
     */
    public static String compressAndSaveImage(String src, String dest, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only reads the image size, without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits. For 4000×3000 the longest side goes
        // 4000, 2000, 1000, so the size stops at 4 and the result is 1000×750, often well under
        // MAX_SIDE.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return src;
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
            return src;
        } finally {
            // Runs after both a successful write and a failure, freeing the pixels before the
            // method returns.
            bitmap.recycle();
        }
    }
}
