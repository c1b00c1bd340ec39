/*
 * Opens the content picker for images once, then copies the chosen content into a cache file named
 * after the current time, with an extension taken from its MIME type. The copy turns the content
 * URI the picker gives into a file path the caller can use.
 */
package com.selveno.call_a_com.cameraview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user choose an image with the device's picker and returns a file copy's path as the
 * extra "result"; cancelled, it returns RESULT_CANCELED.
 */
public class ImageVideoSelectionActivity extends AppCompatActivity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation launches the picker; after recreation the picker's result is
        // still delivered to onActivityResult.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A type with no known extension, or no type at all, falls back to jpg; for example
            // image/png gives picked_<millis>.png.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(data.getData()));
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                setResult(RESULT_OK, new Intent().putExtra("result", file.getPath()));
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
