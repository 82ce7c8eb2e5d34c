// Stand-in for ButtonRectangle of navasmdc's MaterialDesignLibrary, com.gc.materialdesign.views.ButtonRectangle
// (not served by any registry): a flat rectangular button holding a centred label built from android:text.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ButtonRectangle extends RelativeLayout {
    private final TextView textButton;

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();
        if (getBackground() == null) {
            // With no background set, the button falls back to a flat blue fill with no ripple or
            // shadow, where the library's button draws a rounded, shadowed shape and a touch
            // ripple.
            setBackgroundColor(Color.rgb(30, 136, 229));
        }
        textButton = new TextView(context);
        textButton.setText(text);
        textButton.setTextColor(Color.WHITE);
        textButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(textButton, params);
        setClickable(true);
    }

    public TextView getTextView() {
        return textButton;
    }
}
