/*
 * The image of a player clip. setWidth fixes the view's width and lets its height follow the
 * image's aspect ratio, so the clip shows as a card of that width.
 */
package com.syderel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SepyaImageView extends ImageView {

    public SepyaImageView(Context context) {
        super(context);
    }

    public SepyaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SepyaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWidth(int widthPx) {
        setAdjustViewBounds(true);
        getLayoutParams().width = widthPx;
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }
}
