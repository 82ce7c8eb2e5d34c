/*
 * Lets the user pick media clips from one of four sources shown in a pager and hands them to the
 * static CreateBaulActivity reference. The "media_to_show" extra sets both the title and the
 * MediaPageAdapter's source. Fragments call clickToItemMedia to toggle a clip in cells, with a cap
 * that counts clips already in createActivity. In text mode the fragments instead enable the add
 * button from a character count. addClipsToTimeline pushes the text clip or every selected cell
 * and closes, and finish clears the selection and the static reference.
 */
package com.syderel.sepya;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.syderel.logic.CellMedia;
import com.syderel.utils.AndroUI;
import com.syderel.views.CellMediaView;
import com.syderel.views.MediaPageAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class SepyaDialogMediaActivity extends SepyaActivity implements GalleryFragment.OnFragmentInteractionListener, GalleryFaceFragment.OnFragmentInteractionListener, GalleryInstFragment.OnFragmentInteractionListener, GalleryTextFragment.OnFragmentInteractionListener {

    private ViewPager pagerMedia;
    private MediaPageAdapter mediaPager;
    private Button buttonAdd;
    /**
     * Selected clips in the order they were picked, which is the order addClipsToTimeline appends
     * them.
     */
    private ArrayList<CellMedia> cells = new ArrayList<>();
    private int mediaToShow = 0;
    /**
     * Must be set before this screen opens; finish clears it, so it is only valid while the screen
     * is showing.
     */
    public static CreateBaulActivity createActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sepya_dialog_media);

        // Set the layout width/height to fullscreen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        pagerMedia = (ViewPager) findViewById(R.id.vpPagerMedia);
        buttonAdd = (Button) findViewById(R.id.buttonAddViewPager);

        mediaToShow = getIntent().getExtras().getInt("media_to_show");
        setTitlePager(mediaToShow);
        mediaPager = new MediaPageAdapter(getSupportFragmentManager(), mediaToShow);
        pagerMedia.setAdapter(mediaPager);
    }

    private void setTitlePager(int pagerToShow){
        // 0 to 3 map to gallery, Facebook, Instagram and text; any other value leaves the title
        // unchanged.
        switch(pagerToShow){
            case 0:
                setTitle("Galería");
                break;
            case 1:
                setTitle("Facebook");
                break;
            case 2:
                setTitle("Instagram");
                break;
            case 3:
                setTitle("Texto");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so selection is treated as handled even when nothing
        // happened.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        // Closing hides the keyboard, drops the static creator reference and empties the
        // selection.
        AndroUI.hideKeyboard(this);
        createActivity = null;
        this.cells.clear();
        System.gc();
        super.finish();
    }

    /**
     * Linear search of cells using equals; returns false when cells is empty.
     */
    public boolean cellMediaSelected(CellMedia cellMedia) {
        boolean sel = false;
        for (CellMedia cell : this.cells) {
            if (cell.equals(cellMedia)) {
                sel = true;
                break;
            }

        }
        return sel;
    }

    private void removeCellFromSelection(CellMedia cm) {
        if (!this.cells.remove(cm)) {
            // Fall back to an equals-based lookup when the instance itself is not in the list
            Iterator<CellMedia> iterator = cells.iterator();
            CellMedia cell;
            do {
                // Running out of elements without a match leaves cells unchanged.
                if (!iterator.hasNext()) {
                    return;
                }
                cell = iterator.next();
            } while (!cell.equals(cm));
            this.cells.remove(cell);
        }
    }

    public void clickToItemMedia(CellMediaView view) {
        CellMedia cell = view.getCellMedia();
        // A selected cell is removed and its view toggled off; an unselected one is added only if
        // the timeline count plus the selection stays under 15. For example, 10 frames plus 4
        // selected is 14, so a fifth clip is added; with 5 already selected the sum is 15 and the
        // alert is shown instead.
        if(view.isSelectCell()){
            removeCellFromSelection(cell);
            view.selectCellMedia();
        }
        else{
            if(!view.isSelectCell()){
                // with no creator (the process was recreated) the timeline counts as empty
                if ((createActivity != null ? createActivity.countFrames() : 0) + cells.size() >= CreateBaulActivity.MAX_CLIPS) {
                    AndroUI.getInstance().showAlertMessage(this, "Clips", "Solo se pueden agregar hasta 15 clips.");
                } else {
                    cells.add(cell);
                    view.selectCellMedia();
                }
            }
        }
        // Re-evaluated after every toggle, so removing the last selected clip disables the button
        // again.
        checkEnableButtonAdd();
    }

    private void checkEnableButtonAdd(){
        buttonAdd.setEnabled(!cells.isEmpty());
    }

    /**
     * Called from text mode, where adding is allowed as soon as at least one character has been
     * typed.
     */
    public void checkEnableButtonAdd(int chars){
        buttonAdd.setEnabled(chars > 0);
    }

    public void addClipsToTimeline(View bt) {
        // Text mode adds the single clip built by the text fragment and ignores cells; the other
        // modes add each selected cell in order before closing. With no creator left to take them
        // (the process was recreated) the picker only closes.
        if(createActivity == null){
            this.finish();
            return;
        }
        if(mediaToShow == 3){
            createActivity.addClipToTimeLine(mediaPager.getTextFragment().getCellMediaText());
        }
        else{
            for (CellMedia cell : cells) {
                createActivity.addClipToTimeLine(cell);
            }
        }
        this.finish();
    }
}
