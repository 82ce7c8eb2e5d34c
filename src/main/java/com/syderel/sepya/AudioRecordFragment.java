package com.syderel.sepya;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.syderel.logic.SongSepya;
import com.syderel.recorder.SepyaRecorder;
import com.syderel.utils.AndroUI;
import com.gyros.recordslider.OnRecordSliderListener;
import com.gyros.recordslider.RecordSliderView;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.io.File;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AudioRecordFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AudioRecordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AudioRecordFragment extends AudioFragment implements OnRecordSliderListener, ToolTipView.OnToolTipViewClickedListener, ViewTreeObserver.OnGlobalLayoutListener {
    private OnFragmentInteractionListener mListener;
    private RecordSliderView recordSliderView;
    private SepyaRecorder recorder;
    private File fileWAV;

    private ToolTipRelativeLayout tooltipTuto;
    private ToolTipView currentTooltip;

    private View viewRoot;

    public AudioRecordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AudioRecordFragment.
     */
    public static AudioRecordFragment newInstance() {
        AudioRecordFragment fragment = new AudioRecordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (viewRoot != null) {
            //El view ya ha sido inflado.
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }
        try {
            viewRoot = inflater.inflate(R.layout.fragment_audio_record, container, false);
        } catch (InflateException e) {

        }

        recorder = new SepyaRecorder(SepyaApp.AUDIO_FILE_RECORD_PCM, SepyaApp.getNameFileRecordWav());

        recordSliderView = (RecordSliderView) viewRoot.findViewById(R.id.recordSliderView);
        recordSliderView.setOnRecordChangeListener(this);
        recordSliderView.setIconResourceMic(R.drawable.mic_button_states_record);
        recordSliderView.setMaxTimeInMillis(100000);
        recordSliderView.setBackgroundResource(R.drawable.round_background_soft_green);
        recordSliderView.setBackgroundResourceChronometer(R.drawable.round_background_fluorescent_green);

        tooltipTuto = (ToolTipRelativeLayout) viewRoot.findViewById(R.id.tooltipTutorial);
        tooltipTuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStepTutorial();
            }
        });
        tooltipTuto.bringToFront();

        nextStepTutorial();

        return viewRoot;
    }

    /**
     * Muestra el siguiente paso del tutorial que acaba de ver el usuario.
     */
    private void nextStepTutorial() {
        if (currentTooltip != null)
            currentTooltip.remove();

        if (AndroUI.getPreference(activity(), "step_tuto_record") <= 0) {
            toolTipViewRecord();
            AndroUI.setPreference(getActivity(), "step_tuto_record", 1);
        } else {//Tutorial visto para siempre.
            tooltipTuto.setOnClickListener(null);
            tooltipTuto.setEnabled(false);
            ((RelativeLayout) viewRoot.findViewById(R.id.containerRecordSlider)).removeView(tooltipTuto);
        }
    }

    /**
     * Muestra el dialogo con información acerca de el tiempo de grabación.
     */
    private ToolTipView toolTipViewRecord() {
        ToolTip toolTip = new ToolTip()
                .withText("Si creaste un baúl con 15 fotos;\ntienes disponible hasta 1 minuto 40 segundos\npara grabar tu voz")
                .withColor(Color.rgb(61, 163, 126))
                .withShadow()
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
        ToolTipView tulView = tooltipTuto.showToolTipForView(toolTip, viewRoot.findViewById(R.id.recordSliderView));
        tulView.setOnToolTipViewClickedListener(this);

        return tulView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStartRecord() {
        activity().finalizeMediaPlayer();
        recorder.startRecording();
        Log.d("Record", "On Start Record");
    }

    @Override
    public void onCancelRecord() {
        recorder.cancelRecording();
        Log.d("Record", "On Cancel Record");
    }

    @Override
    public void onStopRecord() {
        recorder.stopRecording();

        final SongSepya songRecord[] = {null};

        AndroUI.getInstance().executeAsync(new Runnable() {
            @Override
            public void run() {
                AndroUI.getInstance().startProgressDialog(getActivity(), "Procesando", "Procesando grabación...");
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (recorder != null) {
                    fileWAV = recorder.convertAudioToWav();

                    songRecord[0] = new SongSepya(fileWAV.getAbsolutePath(), getActivity());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                AndroUI.getInstance().stopProgressDialog();
                // the screen may have been rotated or left while the recording was processed
                if (activity() != null) {
                    activity().setCurrentSong(songRecord[0]);
                }
            }
        });
    }

    @Override
    public void onGlobalLayout() {

    }

    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {
        nextStepTutorial();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void unSelectListView() {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
