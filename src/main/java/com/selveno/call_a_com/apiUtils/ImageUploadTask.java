/*
 * Builds a multipart body from two maps and posts it in doInBackground, then onPostExecute passes
 * the response body to the listener. Entries of text become string parts. Entries of files become
 * file parts only when the value is a path to an existing regular file. Reading the response is
 * shared with PostAsynchTask.readBody, so error statuses come back the same way for both tasks.
 */
package com.selveno.call_a_com.apiUtils;

import android.os.AsyncTask;
import android.util.Log;

import com.selveno.call_a_com.Utils.AndroidMultiPartEntity;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a multipart form off the UI thread: the text fields, and each entry of files as a file
 * part when it names an existing file (else as its plain value). The response body reaches the
 * listener on the UI thread ("" when the request failed).
 */
public class ImageUploadTask extends AsyncTask<Void, Void, String> {

    private final String url;
    private final HashMap<String, String> text;
    private final HashMap<String, String> files;
    private final OnTaskCompleted listener;

    public ImageUploadTask(String url, HashMap<String, String> text, HashMap<String, String> files, OnTaskCompleted listener) {
        this.url = url;
        this.text = text;
        this.files = files;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            // The progress callback does nothing, so upload progress is not reported.
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8,
                    new AndroidMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                        }
                    });
            for (Map.Entry<String, String> entry : text.entrySet()) {
                // A null value is sent as an empty string rather than skipped.
                entity.addPart(entry.getKey(), new StringBody(entry.getValue() == null ? "" : entry.getValue(), utf8));
            }
            for (Map.Entry<String, String> entry : files.entrySet()) {
                File file = new File(entry.getValue() == null ? "" : entry.getValue());
                // For example, a local image path becomes a file part, while a URL string or an
                // empty value is sent as text under the same key.
                if (file.isFile()) {
                    entity.addPart(entry.getKey(), new FileBody(file));
                } else {
                    entity.addPart(entry.getKey(), new StringBody(entry.getValue() == null ? "" : entry.getValue(), utf8));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The content type comes from the entity because it carries the multipart boundary the
            // server needs to split the parts.
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();
            return PostAsynchTask.readBody(connection);
        } catch (IOException e) {
            // Any I/O failure, including no network, ends with "" handed to the listener.
            Log.e("ImageUploadTask", url, e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Runs on the UI thread after doInBackground returns, so the listener may touch views.
        listener.onTaskCompleted(response);
    }
}
