/*
 * Shows one SongSepya as a row with its name, its artist and a checkbox, and keeps the checkbox
 * and the song's selected flag in step. setSongSepya stores the song and paints it. toggleSelected
 * and setSelected then write the same value to both the checkbox and the song, so a song must be
 * set before they are called. withCheckbox changes only whether the checkbox is visible, not
 * whether it is checked.
 */
package com.syderel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.SongSepya;
import com.syderel.sepya.R;
import com.syderel.utils.AndroUI;

public class SongView extends RelativeLayout {

    private CheckBox checkBox;
    private ImageView imageUser;
    private TextView textNameArtist;

    private SongSepya songSepya;

    public SongView(Context context) {
        super(context);
        init(null, 0);
    }

    public SongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SongView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.FeedView, defStyle, 0);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching the inflated layout to this view makes viewRoot this view itself, so the
        // lookups search its new children.
        View viewRoot = inflater.inflate(R.layout.song_sepya_view, this, true);
        imageUser = (ImageView) viewRoot.findViewById(R.id.imageViewUser);
        textNameArtist = (TextView) viewRoot.findViewById(R.id.textUserNoti);
        checkBox = (CheckBox) viewRoot.findViewById(R.id.checkBoxShared);
        AndroUI.getInstance().setFont(getContext(), textNameArtist, "Nilland.ttf");
        // Recycling returns the typed array to the system, and it must not be read afterwards.
        a.recycle();
    }

    private void paintView() {
        if (songSepya != null) {
            // A song named A by artist B shows as "A - B".
            textNameArtist.setText(songSepya.getName() + " - " + songSepya.getArtist());
            setSelected(songSepya.isSelected());
        }
    }

    public void withCheckbox(boolean with) {
        if (with) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    public void toggleSelected() {
        // Reads the checkbox rather than the song, so a checked box becomes unchecked and the
        // song's flag follows it.
        setSelected(!checkBox.isChecked());
    }

    @Override
    public void setSelected(boolean checked) {
        checkBox.setChecked(checked);
        songSepya.setSelected(checked);
    }

    public SongSepya getSongSepya() {
        return songSepya;
    }

    public void setSongSepya(SongSepya songSepya) {
        this.songSepya = songSepya;
        paintView();
    }


}
