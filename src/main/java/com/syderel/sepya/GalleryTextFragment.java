/*
 * Shows a text editor, capped at 140 characters, where the user writes a message and picks one of
 * three font sizes, then hands the text back to the host as a CellMedia. Each edit updates a
 * character counter and reports the trimmed length to the host through activity(). The size
 * buttons store the chosen size in sizeFontSP and resize the editor. getCellMediaText turns that
 * size into a type code with sp2Type, then clears the editor. onResume and onPause open and close
 * a timed analytics event.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syderel.logic.CellMedia;
import com.flurry.android.FlurryAgent;
import com.gc.materialdesign.views.ButtonRectangle;

/**
 * A {@link MediaFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link GalleryTextFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link GalleryTextFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GalleryTextFragment extends MediaFragment implements View.OnClickListener{
    /**
     * Kept between onCreateView calls of this instance. That is why a view from an earlier call
     * may still have a parent.
     */
    private View viewRoot;

    private EditText editMessage;
    private ButtonRectangle buttonBigSize, buttonMediumSize, buttonSmallSize;
    private TextView textRestChars;
    /**
     * The LengthFilter built in onCreateView enforces this cap, and the counter text shows it.
     */
    private static final int MAX_CHARS_IN_TEXT=140;

    /**
     * Font size in sp that getCellMediaText saves. The size buttons set it only to 25, 18 or 12.
     * It starts at 25, the size of the big button.
     */
    private int sizeFontSP=25;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GalleryTextFragment.
     */
    public static GalleryTextFragment newInstance() {
        // The arguments Bundle is empty; the fragment reads nothing from it.
        GalleryTextFragment fragment = new GalleryTextFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public GalleryTextFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuse the root view: detach it from its previous parent before inflating again
        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }
        try {
            viewRoot = inflater.inflate(R.layout.fragment_gallery_text, container, false);
        } catch (InflateException e) {
        }

        editMessage = (EditText) viewRoot.findViewById(R.id.editMessageClip);
        // LengthFilter truncates typed or pasted input at 140 characters, so the counter never
        // goes past 140/140.
        editMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CHARS_IN_TEXT)});

        textRestChars = (TextView) viewRoot.findViewById(R.id.textRestChars);
        editMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every character, spaces included. For example, "hi  " shows "4/140".
                textRestChars.setText(editMessage.getText().length()+"/"+MAX_CHARS_IN_TEXT);
                // Passes the trimmed length, so whitespace-only text reports 0. For example, "  hi
                // " reports 2.
                activity().checkEnableButtonAdd(editMessage.getText().toString().trim().length());
            }
        });

        buttonBigSize = (ButtonRectangle) viewRoot.findViewById(R.id.buttonBigText);
        // Each button label is drawn at the size it selects, so the buttons preview the three
        // sizes.
        buttonBigSize.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
        buttonMediumSize = (ButtonRectangle) viewRoot.findViewById(R.id.buttonMediumText);
        buttonMediumSize.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        buttonSmallSize = (ButtonRectangle) viewRoot.findViewById(R.id.buttonSmallText);
        buttonSmallSize.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

        // All three buttons share this fragment's onClick, which tells them apart by reference.
        buttonBigSize.setOnClickListener(this);
        buttonMediumSize.setOnClickListener(this);
        buttonSmallSize.setOnClickListener(this);

        editMessage.requestFocus();
        return viewRoot;
    }

    /**
     *  Cambia el tamano de letra del campo de texto
     * @param sp
     */
    public void changeFontSize(int sp) {
        // Changes only the displayed size. sizeFontSP is not updated, so a direct call with
        // another value does not change the type that getCellMediaText saves.
        editMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here when attached, with a
            // message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view references against the three buttons; clicks from any other view are
        // ignored.
        if (v == buttonBigSize){
            sizeFontSP=25;
            changeFontSize(sizeFontSP);
        }
        else if (v== buttonMediumSize){
            sizeFontSP=18;
            changeFontSize(sizeFontSP);
        }
        else if (v==buttonSmallSize){
            sizeFontSP=12;
            changeFontSize(sizeFontSP);
        }

    }

    /**
     * Interface that will be used to communicate this fragment with its container
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Maps sp to a type code: 12 to 1, 18 to 2, 25 to 3. Any other value stays at the default of
     * 1, so 20 gives 1.
     */
    public static int sp2Type(int sp){
        int type=1;

        switch (sp){
            case 12:
                type = 1;
                break;
            case 18:
                type = 2;
                break;
            case 25:
                type = 3;
                break;
        }

        return type;
    }

    /**
     * Inverse of sp2Type. Any unknown type gives 12. Round trip: sp2Type(18) gives 2, and
     * type2sp(2) gives 18.
     */
    public static int type2sp(int type){
        int sp=12;

        switch (type){
            case 1:
                sp=12;
                break;
            case 2:
                sp=18;
                break;
            case 3:
                sp=25;
                break;
        }

        return sp;
    }


    public CellMedia getCellMediaText(){
        // Takes the untrimmed text and the type for the current size. With sizeFontSP at 25 the
        // type is 3.
        CellMedia cellText = new CellMedia(editMessage.getText().toString(), sp2Type(sizeFontSP));
        Log.d("getCellMediaText", cellText.getTxtClip().getTextAndSize()+" "+ cellText.getTxtClip().getText());
        // Must come after the CellMedia is built, or the text would already be empty. Clearing
        // fires afterTextChanged, which resets the counter to "0/140" and reports 0 to the host.
        editMessage.setText("");
        return  cellText;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The event is timed, passing true, and ends in onPause, so it measures how long the
        // fragment stays visible.
        FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_TEXT, true);
    }
    @Override
    public void onPause(){
        super.onPause();
        FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_TEXT);
    }


}
