package com.selveno.call_a_com.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's activities' common helpers: hiding the keyboard, the message time text and reading an
 * image file for upload.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Hides the soft keyboard, whichever view of this screen holds it.
     */
    protected void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The time a message shows, from its createdAt in milliseconds, e.g. "09:41 PM".
     */
    protected String getDate(long timeMillis) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * The whole content of the file at filePath; an empty array when it cannot be read.
     */
    protected byte[] readBytesFromFile(String filePath) {
        return readFile(filePath);
    }

    static byte[] readFile(String filePath) {
        if (filePath == null) {
            return new byte[0];
        }
        try (FileInputStream in = new FileInputStream(filePath)) {
            byte[] bytes = new byte[(int) in.getChannel().size()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
