/*
 * Shows one album as a header with its title and a collapsible list of song rows, keeping the
 * album model's open flag and the list's visibility in step. Tapping the header toggles the list
 * through setSelected, which first runs the beforeOpenMenu callback and then stores the new state
 * on the album. Tapping a song clears the marks in this view, runs atOnClickSong, marks the tapped
 * row and reports its song to the OnSelectedSong listener. setAlbum rebuilds the whole view from
 * the model, so a recycled view carries nothing over from its previous album.
 */
package com.syderel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.Album;
import com.syderel.sepya.R;

public class AlbumSongView extends RelativeLayout {
    private RelativeLayout itemSlideDownMenu;
    private TextView nameAlbumArtist;
    private LinearLayout listSongsAlbum;
    private Album album;
    private OnSelectedSong selectedSong;
    private Runnable beforeOpenMenu = null;
    private Runnable atOnClickSong = null;

    public AlbumSongView(Context context) {
        super(context);
        init(null, 0);
    }

    public AlbumSongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AlbumSongView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewRoot = inflater.inflate(R.layout.album_song_sepya_view, this, true);

        itemSlideDownMenu = (RelativeLayout) viewRoot.findViewById(R.id.itemSlideDownMenu);
        listSongsAlbum = (LinearLayout) viewRoot.findViewById(R.id.listSongsAlbum);
        nameAlbumArtist = (TextView) viewRoot.findViewById(R.id.nameAlbumArtist);
        // Does nothing during construction because no album is set yet; setAlbum paints the view
        // later.
        paintView();
    }

    private void paintView() {
        if (album != null) {
            nameAlbumArtist.setText(album.getTitle());
            // The song list's visibility, not the album flag, decides whether a tap opens or
            // closes it.
            itemSlideDownMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listSongsAlbum.getVisibility()==View.VISIBLE) {
                        closeMenu();
                    } else {
                        openMenu();
                    }
                }
            });

            View.OnClickListener onClickItem = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks are cleared before the tapped row is marked, so it ends up the only
                    // marked row in this album.
                    unSelectedSongs();
                    if (atOnClickSong!=null)
                        atOnClickSong.run();

                    final ItemSongView isv = (ItemSongView)v;
                    isv.setSelectedSong(true);
                    if (selectedSong!=null) {
                        selectedSong.onSongSelected(isv.getSong());
                    }
                }
            };

            // Removing the old rows first keeps a recycled view from piling up songs from earlier
            // albums.
            listSongsAlbum.removeAllViews();
            int numSongs = album.getListSongs().size();
            for (int i = 0; i<numSongs;i++) {
                ItemSongView itemSongView = new ItemSongView(getContext(), album.getListSongs().get(i));
                itemSongView.setOnClickListener(onClickItem);
                listSongsAlbum.addView(itemSongView);
            }
            // Restores the open or closed state from the model, so a rebound row matches its
            // album.
            if (album.isOpenMenu()) {
                listSongsAlbum.setVisibility(View.VISIBLE);
            } else {
                listSongsAlbum.setVisibility(View.GONE);
            }
        }
    }

    public void openMenu() {
        setSelected(true);
    }

    public void closeMenu() {
        setSelected(false);
    }

    public void unSelectedSongs() {
        // Casts every child, relying on paintView having filled the list with ItemSongView rows
        // only.
        for (int i = 0, max= listSongsAlbum.getChildCount(); i< max; i++) {
            ((ItemSongView) listSongsAlbum.getChildAt(i)).setSelectedSong(false);
        }
    }

    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // the framework may change the selection before an album is set
        if (album == null)
            return;
        // Runs before the album flag is set, so a callback that closes every album does not undo
        // this album's new state. It runs on close as well as on open.
        if (beforeOpenMenu!=null)
            beforeOpenMenu.run();
        album.setOpenMenu(selected);
        if (selected) {
            listSongsAlbum.setVisibility(View.VISIBLE);
        } else {
            listSongsAlbum.setVisibility(View.GONE);
        }
    }

    public void setAlbum(Album album) {
        this.album = album;
        paintView();
    }

    public Runnable getBeforeOpenMenu() {
        return beforeOpenMenu;
    }

    public void setBeforeOpenMenu(Runnable beforeOpenMenu) {
        this.beforeOpenMenu = beforeOpenMenu;
    }

    public void setAtOnClickSong(Runnable atOnClickSong) {
        this.atOnClickSong = atOnClickSong;
    }

    public void setSelectedSong(OnSelectedSong selectedSong) {
        this.selectedSong = selectedSong;
    }
}
