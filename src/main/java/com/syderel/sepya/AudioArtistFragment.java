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
import com.syderel.utils.YesNoDecisive;
import com.syderel.views.AdapterAlbums;
import com.syderel.views.OnSelectedAlbum;
import com.syderel.views.OnSelectedSong;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AudioArtistFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AudioArtistFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AudioArtistFragment extends AudioFragment {

    private OnFragmentInteractionListener mListener;
    private ListView listView;
    private AdapterAlbums adapterSongs;

    private View viewRoot;

    public AudioArtistFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AudioArtistFragment.
     */
    public static AudioArtistFragment newInstance() {
        AudioArtistFragment fragment = new AudioArtistFragment();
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
        // Inflate the layout for this fragment
        if (viewRoot != null) {
            //El view ya ha sido inflado.
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }
        try {
            viewRoot = inflater.inflate(R.layout.fragment_audio_app, container, false);
        } catch (InflateException e) {
        }

        listView = (ListView) viewRoot.findViewById(R.id.listViewAudioApp);

        adapterSongs = new AdapterAlbums(getActivity(), new OnSelectedSong() {
            @Override
            public void onSongSelected(SongSepya song) {
                Log.d("on selected", "Song sepya");
                activity().setCurrentSong(song);
            }
        }, new OnSelectedAlbum() {
            @Override
            public void selectedAlbum(int positionList) {
                Log.d("Selected album", "" + positionList);
                listView.setSelection(positionList);
            }
        });

        getSongsSepya();

        return viewRoot;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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

    public ArrayList<SongSepya> getListSongs() {
        ArrayList<SongSepya> songs = new ArrayList<>();

        return songs;
    }

    /**
     * Obtiene una lista de objetos de tipo {@link com.syderel.logic.SongSepya} a partir de un JSON
     * @param json Arreglo con estructura JSON para los diferentes sonidos de cada adjunto
     * @return Una lista con objetos del tipo {@link com.syderel.logic.SongSepya}
     */
    public ArrayList<SongSepya> getListSongs(JSONArray json) {
        ArrayList<SongSepya> songs = new ArrayList<>();

        for (int i = 0; i < json.length(); i++) {
            songs.add(new SongSepya(json.optJSONObject(i)));
        }

        return songs;
    }

    @Override
    public void unSelectListView() {
        if (adapterSongs != null)
            adapterSongs.setSelected(false);
    }

    public void getSongsSepya() {
        WSSepya.getInstance().getArtist(new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(activity(), getActivity().getString(R.string.getting), getActivity().getString(R.string.getting_songs));
            } //onPreExecute()

            @Override
            public void onSuccess(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                // the screen may have been left before the answer came
                if (getActivity() == null) {
                    return;
                }
                Log.d("Artist response", response.getData());
                if (response.getJSONArray() != null) {
                    adapterSongs.setListAlbums(Album.getAlbumsFromJSON(response.getJSONArray()));
                    listView.setAdapter(adapterSongs);
                    Log.d("Set adapter", "" + adapterSongs.getCount());

                    if (activity().getUrlSound() == null) {
                        selectFirstSong();
                    }
                }
            } //onSuccess(WebObject response)

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                Log.d("Artist error", response.getData());
                AndroUI.getInstance().showYesNoDialog(activity(), getActivity().getString(R.string.error), getActivity().getString(R.string.error_to_getting_songs), new YesNoDecisive() {
                    @Override
                    public void actionYes() {
                        //Reintentar petición
                        getSongsSepya();
                    } //actionYes()

                    @Override
                    public void actionNo() {

                    }
                });
            } //onFailure(WebObject response)

            @Override
            public void onFinish(WebObject response) {

            }
        });
    }

    public void selectFirstSong() {
        Album firstAlbum = adapterSongs.getFirstAlbum();
        if (firstAlbum != null) {
            firstAlbum.setOpenMenu(true);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
