package com.selveno.call_a_com.view;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The layer the full-screen photo viewer shows over the photo: a close control at the top, which
 * closes the viewer as the back key does. The rest lets touches through to the photo.
 */
public class ImageOverlayView extends FrameLayout {

    /**
     * @param showClose whether the close control shows; without it the back key closes the viewer
     */
    public ImageOverlayView(Context context, boolean showClose) {
        super(context);
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setContentDescription(context.getString(android.R.string.cancel));
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        close.setPadding(padding, padding, padding, padding);
        close.setVisibility(showClose ? VISIBLE : GONE);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View root = getRootView();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
