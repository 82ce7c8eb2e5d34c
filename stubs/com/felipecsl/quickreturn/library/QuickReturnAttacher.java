// Stand-in for felipecsl's QuickReturn library class com.felipecsl.quickreturn.library.QuickReturnAttacher
// (not served by any registry): listens to a list's scrolling and moves the attached target views with it.
package com.felipecsl.quickreturn.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.felipecsl.quickreturn.library.widget.QuickReturnTargetView;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickReturnAttacher {

    /**
     * Only an AbsListView is handled: any other ViewGroup throws ClassCastException on this cast,
     * while the library can also attach to a scroll view.
     */
    public static QuickReturnAttacher forView(ViewGroup viewGroup) {
        return new ListViewAttacher((AbsListView) viewGroup);
    }

    public abstract QuickReturnTargetView addTargetView(View view, int position);

    private static class ListViewAttacher extends QuickReturnAttacher implements AbsListView.OnScrollListener {
        private final List<QuickReturnTargetView> targets = new ArrayList<>();
        private int lastFirstItem = -1;
        private int lastTop;

        ListViewAttacher(AbsListView listView) {
            listView.setOnScrollListener(this);
        }

        @Override
        public QuickReturnTargetView addTargetView(View view, int position) {
            QuickReturnTargetView target = new QuickReturnTargetView(view, position);
            targets.add(target);
            return target;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view.getChildCount() == 0) {
                return;
            }
            int top = view.getChildAt(0).getTop();
            int dy;
            if (lastFirstItem < 0 || firstVisibleItem == lastFirstItem) {
                dy = lastFirstItem < 0 ? 0 : lastTop - top;
            } else {
                int rowHeight = view.getChildAt(0).getHeight();
                dy = (firstVisibleItem - lastFirstItem) * rowHeight + lastTop - top;
            }
            lastFirstItem = firstVisibleItem;
            lastTop = top;
            for (QuickReturnTargetView target : targets) {
                target.onScrolled(dy, firstVisibleItem == 0 && top >= 0);
            }
        }
    }
}
