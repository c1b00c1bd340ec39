/*
 * Stand-in for fxn's Pix multi-image picker (com.fxn.pix.Pix), which no registry serves.
 * Pix.start opens this small activity for a result; it asks the system picker
 * (ACTION_GET_CONTENT, image/*, several at once when count > 1), copies each picked image
 * (at most count) into a file in the cache dir and finishes with RESULT_OK and the file paths,
 * an ArrayList<String>, under IMAGE_RESULTS. Cancelling finishes with RESULT_CANCELED.
 * It draws nothing, so it works under any theme (a translucent one suits it best).
 */
package com.fxn.pix;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Pix extends Activity {

    /** Result extra: ArrayList<String> of the picked images' file paths. */
    public static final String IMAGE_RESULTS = "image_results";

    private static final String EXTRA_COUNT = "com.fxn.pix.count";
    private static final int PICK_REQUEST = 1;

    public static void start(FragmentActivity context, int requestCode, int count) {
        Intent intent = new Intent(context, Pix.class);
        intent.putExtra(EXTRA_COUNT, count);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            if (getIntent().getIntExtra(EXTRA_COUNT, 1) > 1) {
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(pick, PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int count = Math.max(1, getIntent().getIntExtra(EXTRA_COUNT, 1));
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (paths.size() >= count) break;
            String path = copyToCache(uri, paths.size());
            if (path != null) paths.add(path);
        }
        Intent result = new Intent();
        result.putStringArrayListExtra(IMAGE_RESULTS, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    /** Copies the content at uri into the cache dir; returns the file's path, or null on failure. */
    private String copyToCache(Uri uri, int index) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File file = new File(getCacheDir(), "pix_" + System.currentTimeMillis() + "_" + index + "."
                + (ext != null ? ext : "jpg"));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e("Pix", "Cannot copy " + uri, e);
            file.delete();
            return null;
        }
    }
}
