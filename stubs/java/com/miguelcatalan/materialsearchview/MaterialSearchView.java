/*
 * Stand-in for miguelcatalan's MaterialSearchView, which no registry serves. The app only declares
 * a field of this type, so this is a plain FrameLayout that can be built in code or from XML.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialSearchView extends FrameLayout {

    public MaterialSearchView(Context context) {
        super(context);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
