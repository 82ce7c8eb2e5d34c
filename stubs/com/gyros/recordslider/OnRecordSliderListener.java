// Stand-in for the record slider library's listener com.gyros.recordslider.OnRecordSliderListener
// (no registry serves it): what a RecordSliderView reports.
package com.gyros.recordslider;

public interface OnRecordSliderListener {
    void onStartRecord();

    void onCancelRecord();

    void onStopRecord();
}
