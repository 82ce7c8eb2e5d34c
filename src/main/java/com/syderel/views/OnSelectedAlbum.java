/*
 * Callback that reports which album position was chosen.
 */
package com.syderel.views;

public interface OnSelectedAlbum {

	public void selectedAlbum(int position);
	
	
}
