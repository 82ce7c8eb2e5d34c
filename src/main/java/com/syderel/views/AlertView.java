/*
 * Inflates a one-line alert layout and shows the current alert text, repainting whenever the text
 * is set.
 */
package com.syderel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.sepya.R;

public class AlertView extends RelativeLayout {
    private TextView textView;
    /**
     * Starts empty, so the paint during construction sets the text to an empty string.
     */
    private String stringAlert = "";

    public AlertView(Context context) {
        super(context);
        init(null, 0);
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewRoot = inflater.inflate(R.layout.alert_view, this, true);
        textView = (TextView) viewRoot.findViewById(R.id.textAlertView);

        paintView();
    }

    private void paintView() {
        // A null alert leaves whatever text was shown before; only non-null values are written to
        // the view.
        if (stringAlert != null) {
            textView.setText(stringAlert);
        }
    }

    public String getStringAlert() {
        return stringAlert;
    }

    public void setStringAlert(String alert) {
        this.stringAlert = alert;
        // The getter still returns the stored value, even a null that was never shown.
        paintView();
    }


}
