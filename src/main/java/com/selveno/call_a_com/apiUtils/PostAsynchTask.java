/*
 * Encodes the params map as a form body, posts it to url in doInBackground and hands the response
 * text to the listener in onPostExecute. readBody is package-visible and is also used by
 * ImageUploadTask.
 */
package com.selveno.call_a_com.apiUtils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form (application/x-www-form-urlencoded) off the UI thread and hands the response body
 * to the listener on the UI thread ("" when the request failed).
 */
public class PostAsynchTask extends AsyncTask<Void, Void, String> {

    private final HashMap<String, String> params;
    private final String url;
    private final OnTaskCompleted listener;

    public PostAsynchTask(HashMap<String, String> params, String url, OnTaskCompleted listener) {
        this.params = params;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs follow HashMap order and are joined by '&'; for example, {"a":"x y"} becomes
            // "a=x+y", and a null value becomes "a=".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return readBody(connection);
        } catch (IOException e) {
            // Failures are logged with the url and reported to the listener as an empty string.
            Log.e("PostAsynchTask", url, e);
            return "";
        }
    }

    static String readBody(HttpURLConnection connection) throws IOException {
        // A status of 400 or above reads the error stream, so the server's error body still
        // reaches the listener; a null stream yields "".
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads in 8 KiB chunks until the end of the stream, then decodes the whole body as UTF-8.
        byte[] buffer = new byte[8192];
        int n;
        while (in != null && (n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
        connection.disconnect();
        return bytes.toString("UTF-8");
    }

    @Override
    protected void onPostExecute(String response) {
        listener.onTaskCompleted(response);
    }
}
