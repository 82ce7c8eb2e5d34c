/*
 * Callback that hands over the song a user picked.
 */
package com.syderel.views;

import com.syderel.logic.SongSepya;

public interface OnSelectedSong {
	
	public void onSongSelected(SongSepya song);

}
