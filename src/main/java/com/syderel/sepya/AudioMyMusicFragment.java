/*
 * "My music" audio page. AudioActivity implements its listener, but AudioPageAdapter shows
 * AudioArtistFragment on that page, so this fragment is never displayed and holds no list.
 */
package com.syderel.sepya;

import android.net.Uri;

public class AudioMyMusicFragment extends AudioFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
