/*
 * Starts the camera right away when permission is held, otherwise asks for it first and captures
 * only once it is granted. The target file is created in the cache directory and shared through a
 * FileProvider URI; its path is kept in a field and saved across recreation, so it can still be
 * checked when the capture returns. onActivityResult returns the path only if the capture
 * succeeded and the file has content.
 */
package com.selveno.call_a_com.cameraview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

/**
 * Takes a photo with the device's camera (the system capture intent) into a file and returns its
 * path as the extra "result"; cancelled or refused, it returns no data.
 */
public class CameraActivity extends AppCompatActivity {

    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the capture is already running, so only the pending file is restored;
        // starting again would launch a second camera.
        if (savedInstanceState != null) {
            photo = (File) savedInstanceState.getSerializable("photo");
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    private void capture() {
        // The millisecond timestamp gives each capture its own file, named camera_<millis>.jpg.
        photo = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus .fileprovider, which must match a FileProvider
        // declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal, or an empty result when the request is interrupted, ends the activity with no
        // data.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the file keeps its path when the activity is recreated while the camera is open.
        outState.putSerializable("photo", photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing or zero-length file means the camera wrote nothing, so it is treated like a
        // cancel.
        if (resultCode == RESULT_OK && photo != null && photo.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("result", photo.getPath()));
        }
        finish();
    }
}
