package com.syderel.sepya;

import android.support.v4.app.Fragment;

public class AudioFragment extends Fragment {

    public AudioFragment() {

    }

    public AudioActivity activity() {
        return (AudioActivity) super.getActivity();
    }

    /**
     * Hace que ninguno de los items del listView se encuentre seleccionado
     */
    public void unSelectListView() {

    }
}
