/*
 * Shows the app's album catalogue as a page of AudioActivity, loading it from WSSepya each time
 * the view is created and filling an AdapterAlbums. Picking a song hands it to the host activity's
 * setCurrentSong, which plays it, and picking an album scrolls the list to that row. When the host
 * has no preselected sound, the first album is opened once the list arrives. The inflated view is
 * kept in a field of this instance.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syderel.logic.Album;
import com.syderel.logic.SongSepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.views.AdapterAlbums;
import com.syderel.views.OnSelectedAlbum;
import com.syderel.views.OnSelectedSong;

import java.util.ArrayList;

import org.json.JSONArray;

public class AudioAppFragment extends AudioFragment {



    private OnFragmentInteractionListener mListener;
    private ListView listView;
    private AdapterAlbums adapterSongs;

    /**
     * Kept between onCreateView calls of this instance; it is detached from its old parent
     * before reuse, since a view can have only one parent.
     */
    private View viewRoot;

    public AudioAppFragment() {
        // Required empty public constructor
    }

    public static AudioAppFragment newInstance() {
        AudioAppFragment fragment = new AudioAppFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }

        try {
            // If inflation fails, the view from an earlier call stays in use.
            viewRoot = inflater.inflate(R.layout.fragment_audio_app, container, false);
        } catch (InflateException e) {
            /* Keep the previously inflated view */
        }

        listView = (ListView) viewRoot.findViewById(R.id.listViewAudioApp);
        // A new adapter is built on every onCreateView, and the albums are fetched again each
        // time.
        adapterSongs = new AdapterAlbums(getActivity(), new OnSelectedSong() {
            @Override
            public void onSongSelected(SongSepya song) {
                Log.d("on selected", "Song sepya");
                activity().setCurrentSong(song);
            }
        }, new OnSelectedAlbum() {
            @Override
            public void selectedAlbum(int position) {
                Log.d("Selected al", "" + position);
                // Scrolls the list to the row at the given position.
                listView.setSelection(position);
            }
        });

        getAlbumsSepya();
        return viewRoot;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with a ClassCastException naming the host if it does not implement the
            // listener.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Always returns a new, empty list.
     */
    public ArrayList<SongSepya> getListSongs() {
        ArrayList<SongSepya> songs = new ArrayList<>();
        return songs;
    }

    /**
     * Builds one SongSepya per array element, in order; an empty array gives an empty list.
     */
    public ArrayList<SongSepya> getListSongs(JSONArray songsIn) {
        ArrayList<SongSepya> songsOut = new ArrayList<>();
        for (int i = 0; i < songsIn.length(); i++) {
            songsOut.add(new SongSepya(songsIn.optJSONObject(i)));
        }
        return songsOut;
    }

    @Override
    public void unSelectListView() {
        if (adapterSongs != null) {
            adapterSongs.setSelected(false);
        }
    }

    public void getAlbumsSepya() {

        WSSepya.getInstance().getAlbums(new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(activity(), getActivity().getString(R.string.getting), getActivity().getString(R.string.getting_songs));

            }

            @Override
            public void onSuccess(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                // the screen may have been left before the answer came
                if (getActivity() == null) {
                    return;
                }
                Log.d("Albums response", response.getData());
                // A response without a JSON array leaves the list as it was.
                if (response.getJSONArray() != null) {
                    adapterSongs.setListAlbums(Album.getAlbumsFromJSON(response.getJSONArray()));
                    listView.setAdapter(adapterSongs);
                    // The first album is opened only when AudioActivity was not given a url_sound,
                    // so the list opens by itself only when no existing sound was passed in.
                    if (activity().getUrlSound() == null) {
                        selectFirstSong();
                    }
                }

            }

            @Override
            public void onFailure(WebObject response) {
                // The dialog is closed here and in onSuccess, because onFinish does nothing.
                AndroUI.getInstance().stopProgressDialog();
                Log.d("Albums error", response.getData());

            }

            @Override
            public void onFinish(WebObject response) {

            }
        });
    }

    public void selectFirstSong() {
        // Only sets the first album's open-menu flag; no song is chosen, and an empty catalogue
        // leaves everything unchanged.
        Album firstAlbum = adapterSongs.getFirstAlbum();
        if (firstAlbum != null) {
            firstAlbum.setOpenMenu(true);
        }
    }
}
