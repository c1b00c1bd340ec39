package com.selveno.call_a_com.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The app's own check box, used in its layouts.
 */
public class CheckboxCustom extends AppCompatCheckBox {

    public CheckboxCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
