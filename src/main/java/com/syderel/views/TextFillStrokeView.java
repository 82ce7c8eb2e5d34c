/*
 * A TextView whose text is drawn twice, first as a dark outline and then filled with the text
 * colour, so it reads over any photo. The outline width follows the text size.
 */
package com.syderel.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextFillStrokeView extends TextView {

    /**
     * True while onDraw swaps the text colour, so that swap does not ask for another draw.
     */
    private boolean drawing = false;

    public TextFillStrokeView(Context context) {
        super(context);
    }

    public TextFillStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFillStrokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorStateList fillColors = getTextColors();
        TextPaint paint = getPaint();
        drawing = true;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(getTextSize() / 8f);
        setTextColor(Color.BLACK);
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        setTextColor(fillColors);
        super.onDraw(canvas);

        drawing = false;
    }

    @Override
    public void invalidate() {
        if (!drawing) {
            super.invalidate();
        }
    }
}
