/*
 * A pager adapter with exactly one page, whose fragment class is fixed by the pageToShow value
 * given at construction. It also remembers the fragment the pager last made primary, so callers
 * can reach the live page.
 */
package com.syderel.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.syderel.sepya.GalleryFaceFragment;
import com.syderel.sepya.GalleryFragment;
import com.syderel.sepya.GalleryInstFragment;
import com.syderel.sepya.GalleryTextFragment;
import com.syderel.sepya.MediaFragment;

public class MediaPageAdapter extends FragmentPagerAdapter{
	/**
	 * getCount returns this, so the pager asks getItem only for position 0.
	 */
	private static int NUM_ITEMS = 1;
	private Fragment mCurrentFragment;
	private int pageToShow =0;
	
	
	  public MediaPageAdapter(FragmentManager fm,int pageToShow) {
	    super(fm);
	    this.pageToShow= pageToShow;
	  }
	  
	  public Fragment getCurrentFragment() {
	        return mCurrentFragment;
	    }

	  @Override
	  public int getCount() {
	    return NUM_ITEMS;
	  }
	  
	  
	  
	  

	  @Override
	  public Fragment getItem(int position) {
		  
		  MediaFragment fragment = null;
		  // Position is ignored; values 0 to 3 pick the four fragment classes below in order, and
		  // any other value makes getItem return null.
		  switch (pageToShow) {
		case 0:
			fragment = GalleryFragment.newInstance();
			break;
		case 1:
			fragment = GalleryFaceFragment.newInstance();
			break;
		case 2:
			fragment = GalleryInstFragment.newInstance();
			break;
		case 3:
			fragment = GalleryTextFragment.newInstance();
			break;

		default:
			break;
		}
		  
	   
	    return fragment;
	  }
	  
	  // Returns the page title
	  @Override
	  public CharSequence getPageTitle(int position) {
	    // For example, position 0 gives "Page 0".
	    return "Page " + position;
	  }
	  
	  
	  @Override
	    public void setPrimaryItem(ViewGroup container, int position, Object object) {
	        // Records the fragment the pager reports as primary; mCurrentFragment stays null until
	        // the first call.
	        if (getCurrentFragment() != object) {
	            mCurrentFragment = ((Fragment)object);
	        }
	        super.setPrimaryItem(container, position, object);
	    }
	  
	  
	  /**
	   * The cast holds only when the adapter was built with pageToShow 3, and it returns null
	   * before the pager has set a primary item.
	   */
	  public GalleryTextFragment getTextFragment(){
		  return (GalleryTextFragment)mCurrentFragment;
	  }
	

}
