// Stand-in for felipecsl's QuickReturn library class com.felipecsl.quickreturn.library.widget.QuickReturnTargetView
// (not served by any registry): slides its view out of sight while the list scrolls down and back while it
// scrolls up.
package com.felipecsl.quickreturn.library.widget;

import android.view.View;

public class QuickReturnTargetView {
    public static final int POSITION_TOP = 0;

    private final View view;

    public QuickReturnTargetView(View view, int position) {
        this.view = view;
        view.setTranslationY(0);
    }

    /**
     * dy > 0 when the list content moved up (scrolling down); atTop when the list shows its very first row
     * from its top.
     */
    public void onScrolled(int dy, boolean atTop) {
        float translation = atTop ? 0 : view.getTranslationY() - dy;
        view.setTranslationY(Math.max(-view.getHeight(), Math.min(0, translation)));
    }
}
