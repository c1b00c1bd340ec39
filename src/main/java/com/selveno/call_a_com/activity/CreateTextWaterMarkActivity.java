/*
 * Turns the typed text into a watermark image and sends it over the app's socket as a group
 * background upload. Blank text is rejected with a toast. Otherwise upload builds the payload from
 * the current user id, the launching intent's groupId extra, the PNG as Base64 and type
 * "watermark", then emits it with an acknowledgement. A "success" status closes the screen; any
 * other status shows the server's message.
 */
package com.selveno.call_a_com.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.APIs;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Makes an image of the typed text and uploads it as the group's ("groupId") background of type
 * "watermark".
 */
public class CreateTextWaterMarkActivity extends AppCompatActivity {

    private EditText etWaterMarkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_text_watermark);
        etWaterMarkText = (EditText) findViewById(R.id.etWaterMarkText);
        findViewById(R.id.btnCreateWaterMark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so text made only of spaces counts as empty.
                String text = etWaterMarkText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(CreateTextWaterMarkActivity.this, R.string.please_type_message, Toast.LENGTH_SHORT).show();
                } else {
                    upload(text);
                }
            }
        });
    }

    // The text drawn repeatedly, turned, in light grey on white.
    private static String watermark(String text) {
        // A fixed 720 by 1280 canvas, whatever the device screen size.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(48);
        // Turns the canvas 30 degrees counterclockwise about its centre (360, 640), so each line
        // runs diagonally.
        canvas.rotate(-30, 360, 640);
        for (int y = -320; y < 1600; y += 160) {
            canvas.drawText(text, 40, y, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 on one line, with no newlines inside the JSON string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private void upload(String text) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
            jsonObject.put("groupId", getIntent().getStringExtra("groupId"));
            jsonObject.put("photo", watermark(text));
            jsonObject.put("type", "watermark");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EggApplication.getInstance().getSocket().emit(APIs.UPLOAD_GROUPBACK_IMAGE, jsonObject, new Ack() {
            @Override
            public void call(final Object... args) {
                // The acknowledgement arrives off the UI thread, so the toast and finish are
                // posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first ack argument is cast to a JSONObject, and its status decides
                        // between closing and showing the message.
                        JSONObject response = (JSONObject) args[0];
                        if (response.optString("status").equalsIgnoreCase("success")) {
                            finish();
                        } else {
                            Toast.makeText(CreateTextWaterMarkActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
