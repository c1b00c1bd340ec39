package com.selveno.call_a_com.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's fragments' common helpers: showing and hiding the keyboard, the message time text and
 * reading an image file for upload.
 */
public class BaseFragment extends Fragment {

    /**
     * Shows the soft keyboard; it types into whichever field takes the focus.
     */
    protected void showSoftKeyboard() {
        InputMethodManager imm = inputMethodManager();
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Hides the soft keyboard, whichever view of the screen holds it.
     */
    protected void hideSoftKeyboard() {
        Activity activity = getActivity();
        InputMethodManager imm = inputMethodManager();
        if (activity == null || imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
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
        return BaseActivity.readFile(filePath);
    }

    private InputMethodManager inputMethodManager() {
        Activity activity = getActivity();
        return activity == null ? null : (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
