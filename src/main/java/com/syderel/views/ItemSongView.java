/*
 * A list row that shows a song as "name - artist", with a check icon visible only while the song
 * is selected. The song is given at construction and painted once in init, and setSelectedSong
 * changes the icon and the song's selected flag together.
 */
package com.syderel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.SongSepya;
import com.syderel.sepya.R;

public class ItemSongView extends RelativeLayout{
	
	
	private ImageView iconCheckedSong;
	private TextView textNameArtist;
	private SongSepya song;
	
	
	public ItemSongView(Context context) {
		super(context);
		init(null, 0);
	}
	
	public ItemSongView(Context context,SongSepya song) {
		super(context);
		this.song=song;
		init(null, 0);
	}

	public ItemSongView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public ItemSongView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);			
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		
		isInEditMode();

		View view = null;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		view = li.inflate(R.layout.item_song_sepya_view, this, true);

		iconCheckedSong = (ImageView) view.findViewById(R.id.iconCheckedSong);
		textNameArtist = (TextView) view.findViewById(R.id.nameSongArtist);
		
		paintView();
		
	}
	
	
	/**
	 * Without a song, the row keeps the inflated layout's defaults; for example, name "Song" and
	 * artist "Band" are shown as "Song - Band".
	 */
	private void paintView(){
		if(this.song!=null){
			textNameArtist.setText(song.getName()+" - "+song.getArtist());
			if(song.isSelected()){
				iconCheckedSong.setVisibility(View.VISIBLE);
			}
			else{
				iconCheckedSong.setVisibility(View.GONE);
			}
		}
		
	}

	public void withCheckbox(boolean with) {
	
		
	}

	public void toggleSelected() {
		
		
	}

	@Override
	public void setSelected(boolean selected) {
		
		
	}

	public SongSepya getSong() {
		return song;
	}

	/**
	 * Updates the icon and the model together, so that a later repaint shows the same state; a
	 * song must be set, or the last line throws a NullPointerException.
	 */
	public void setSelectedSong(boolean isSelected) {
		
		if(isSelected){
			iconCheckedSong.setVisibility(View.VISIBLE);
		}
		else{
			iconCheckedSong.setVisibility(View.GONE);
		}
		song.setSelected(isSelected);
		
	}
	
	
	
	

}
