/*
 * "My music" audio page. AudioActivity implements its listener, but AudioPageAdapter shows
 * AudioArtistFragment on that page, so this fragment is never displayed and holds no list.
 */
package com.syderel.sepya;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AudioMyMusicFragment extends AudioFragment {

    public static AudioMyMusicFragment newInstance() {
        return new AudioMyMusicFragment();
    }

    public AudioMyMusicFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_app, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
