/*
 * Base fragment giving subclasses typed access to the host HomeActivity and to SepyaApp, plus
 * empty refresh and scroll hooks to override.
 */
package com.syderel.sepya;

import android.support.v4.app.Fragment;

public class SepyaFragment extends Fragment {

	public HomeActivity activity(){
		return (HomeActivity)super.getActivity();
	}
	
	public void resetScrollToUp(){
		
	}
	
	public void refreshFragment() {
		
	}
	
	public void refreshOnResume(){
		
	}
	
	
	public SepyaApp getSepyaApp(){
		return (SepyaApp)getActivity().getApplication();
	}
}
