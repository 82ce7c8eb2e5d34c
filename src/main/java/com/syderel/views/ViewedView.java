/*
 * Shows one Viewed record as a row with a user's name, a value from getVieweds and the user's
 * photo in a circular image. setViewed stores the record and paints it at once, and a null record
 * leaves the views as they were. When the view is built, AndroUI applies the Nilland.ttf font to
 * both text views.
 */
package com.syderel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.Viewed;
import com.syderel.sepya.R;
import com.syderel.utils.AndroUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

public class ViewedView extends RelativeLayout {

    private CircularImageView imageUser;
    private TextView textNameUser;
    private TextView textDate;

    private Viewed viewed;

    public ViewedView(Context context) {
        super(context);
        init(null, 0);
    }

    public ViewedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ViewedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.FeedView, defStyle, 0);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching the layout to this view makes viewRoot this view itself, so the lookups find
        // the inflated children.
        View viewRoot = inflater.inflate(R.layout.viewed_view, this, true);
        imageUser = (CircularImageView) viewRoot.findViewById(R.id.imageViewUser);
        textNameUser = (TextView) viewRoot.findViewById(R.id.textUserNoti);
        textDate = (TextView) viewRoot.findViewById(R.id.textDate);
        AndroUI.getInstance().setFont(getContext(), textNameUser, "Nilland.ttf");
        AndroUI.getInstance().setFont(getContext(), textDate, "Nilland.ttf");
        a.recycle();
    }

    private void paintView() {
        if (viewed != null) {
            textNameUser.setText(viewed.getNameUser());
            // Appending an empty string turns the value into text, so an int here shows as digits,
            // for example 3 as "3", instead of being taken by setText as a string resource id.
            textDate.setText(viewed.getVieweds() + "");
            ImageLoader.getInstance().displayImage(viewed.getPhoto(), imageUser);
        }

    }

    public Viewed getViewed() {
        return viewed;
    }

    public void setViewed(Viewed viewed) {
        this.viewed = viewed;
        paintView();
    }
}
