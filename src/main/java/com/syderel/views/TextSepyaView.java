/*
 * A TextView drawn with the app font Nilland (assets/fonts/Nilland.ttf).
 */
package com.syderel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syderel.utils.AndroUI;

public class TextSepyaView extends TextView {

    public TextSepyaView(Context context) {
        super(context);
        init();
    }

    public TextSepyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextSepyaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // isInEditMode is true in the layout editor, where the font lookup through AndroUI is
        // skipped; every constructor runs this after super.
        if (!isInEditMode()) {
            AndroUI.getInstance().setFont(getContext(), this, "Nilland.ttf");
        }
    }
}
