/*
 * Base fragment whose activity() returns the host cast to SepyaDialogMediaActivity.
 */
package com.syderel.sepya;

import android.support.v4.app.Fragment;

public class MediaFragment extends Fragment {

    public SepyaDialogMediaActivity activity() {
        return (SepyaDialogMediaActivity) super.getActivity();
    }
}
