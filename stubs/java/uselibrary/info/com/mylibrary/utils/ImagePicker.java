/*
 * Stand-in for the "mylibrary" helper module's ImagePicker
 * (uselibrary.info.com.mylibrary.utils.ImagePicker), which no registry serves. It gives the
 * gallery pick Intent, turns the pick's result into a Bitmap (keeping a file copy of the picked
 * image in filePath), and writes a Bitmap to a JPEG file in the cache dir.
 */
package uselibrary.info.com.mylibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {

    private static final String TAG = "ImagePicker";
    /** Longest side, in pixels, of a bitmap decoded from a pick. */
    private static final int MAX_SIDE = 2048;

    /** Path of the last image file; shared with the callers, which also set it. */
    public static String filePath = "";

    /** The system picker for one image. */
    public static Intent getGalleryIntenr(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * The picked image as a Bitmap (null when the pick was cancelled or unreadable). The image is
     * first copied into the cache dir and filePath set to that copy.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data, Uri uri) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (uri == null && data != null) {
            uri = data.getData();
        }
        if (uri == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".img");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Cannot read " + uri, e);
            file.delete();
            return null;
        }
        filePath = file.getAbsolutePath();

        // Decode at a power-of-two reduction so the longest side is at most MAX_SIDE.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** Writes bitmap as a JPEG in the cache dir and returns its path; null for a null bitmap or on failure. */
    public static String getBitmapPath(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + file, e);
            return null;
        }
    }
}
