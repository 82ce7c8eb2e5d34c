/*
 * Builds the app's information page: a version label, three social-network links, about, terms and
 * privacy screens, an emailed problem report, a share message, sign-out and account deletion.
 * onCreateView inflates the layout and caches each view in a field, and setClicksListener then
 * ties each button or row to one private action method. Account deletion asks twice in yes/no
 * dialogs and then calls the web service. On success it runs the same logout path a user reaches
 * directly: drop the per-user push channel, log out of Facebook, clear the Sepya singleton and
 * restart at the login activity. setMenuVisibility times a Flurry event while the page is current
 * and scrolls it back to the top when the page is left.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.utils.YesNoDecisive;
import com.syderel.views.TextSepyaView;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InformationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InformationFragment extends SepyaFragment {

    /**
     * Kept across onCreateView calls, so a view from an earlier call may still sit inside its old
     * parent.
     */
    private View viewRoot;

    private ScrollView scrollInfo;

    private TextSepyaView textVersion;

    private Button buttonFacebook;
    private Button buttonTwitter;
    private Button buttonInstagram;

    private RelativeLayout linearAbout;
    private RelativeLayout linearReport;
    private RelativeLayout linearSayFriend;
    private RelativeLayout linearTerms;
    private RelativeLayout linearPrivacy;
    private RelativeLayout linearLogout;
    private RelativeLayout linearDelete;

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is null whenever the
     * fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @return A new instance of fragment InformationFragment.
     */
    public static InformationFragment newInstance(String param1, String param2) {
        // Both parameters are ignored and the arguments bundle stays empty, so every instance is
        // built the same way.
        InformationFragment fragment = new InformationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public InformationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle from newInstance holds no keys, so this branch has nothing to read.
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The previous view is detached from its parent before a new one is inflated, so the old
        // view is not left attached to a parent.
        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }

        try {
            // With attachToRoot false, the container only supplies layout parameters and the
            // fragment manager adds the view itself.
            viewRoot = inflater.inflate(R.layout.fragment_information, container, false);
        } catch (InflateException e) {
        }

        scrollInfo = (ScrollView) viewRoot.findViewById(R.id.scrollInformation);
        textVersion = (TextSepyaView) viewRoot.findViewById(R.id.textVersion);
        PackageInfo pInfo = null;
        try {
            // Flags 0 ask only for basic package data, which includes versionName.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        // A versionName of "2.3" shows as "versión: 2.3".
        textVersion.setText("versi\u00f3n: " + version);

        buttonFacebook = (Button) viewRoot.findViewById(R.id.buttonFacebook);
        buttonTwitter = (Button) viewRoot.findViewById(R.id.buttonTwitter);
        buttonInstagram = (Button) viewRoot.findViewById(R.id.buttonInstagram);

        linearAbout = (RelativeLayout) viewRoot.findViewById(R.id.info_about_button);
        linearReport = (RelativeLayout) viewRoot.findViewById(R.id.info_report_button);
        linearSayFriend = (RelativeLayout) viewRoot.findViewById(R.id.info_say_button);
        linearTerms = (RelativeLayout) viewRoot.findViewById(R.id.info_terms_button);
        linearPrivacy = (RelativeLayout) viewRoot.findViewById(R.id.info_privacy_button);
        linearLogout = (RelativeLayout) viewRoot.findViewById(R.id.info_logout_button);
        linearDelete = (RelativeLayout) viewRoot.findViewById(R.id.info_delete_button);

        // Must run after every findViewById above, because it calls setOnClickListener on each of
        // those fields.
        setClicksListener();

        return viewRoot;
    }

    /**
     * Reads the value onSaveInstanceState stores under "scroll_y" and does nothing when the bundle
     * is null.
     */
    private void restoreView(Bundle savedInstance) {
        if (savedInstance != null) {
            int scroll = savedInstance.getInt("scroll_y");
            scrollInfo.setScaleY(scroll);
        }
    }


    /**
     * Forwards the uri to the host activity, and does nothing after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here with a ClassCastException that
        // names the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The timed Flurry event starts when the page becomes current and ends when it is left. On
        // leaving, the page is also scrolled to the top, with a null check because this can run
        // before onCreateView has set scrollInfo.
        if (menuVisible) {
            FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_INFORMATION, true);
        } else {
            FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_INFORMATION);
            if (scrollInfo != null) {
                scrollInfo.scrollTo(0, 0);
            }
        }
    }

    /**
     * The three social buttons open fixed profile pages through AndroUI.openUrl, and each row
     * delegates to one private method of this class.
     */
    private void setClicksListener() {
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroUI.openUrl(getActivity(), "https://www.facebook.com/exampleapp");
            }
        });
        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroUI.openUrl(getActivity(), "https://twitter.com/exampleapp/");

            }
        });
        buttonInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroUI.openUrl(getActivity(), "https://instagram.com/exampleapp/");
            }
        });

        linearAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAbout();
            }
        });
        linearReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportATrouble();
            }
        });
        linearSayFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextUrl();
            }
        });
        linearTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTerms();
            }
        });
        linearPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrivacy();
            }
        });
        linearLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        linearDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount();
            }
        });
    }

    /**
     * Shows a progress dialog and unsubscribes from the user's own push channel, built from the
     * user id: an id of 42 gives "user-42". The id is read here, before the callback clears the
     * Sepya singleton.
     */
    private void logout() {
        AndroUI.getInstance().startProgressDialog(getActivity());
        ParsePush.unsubscribeInBackground("user-" + Sepya.getInstance().user.getId(), new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("com.parse.push", "successfully unsubscribed to the broadcast channel.");
                } else {
                    Log.e("com.parse.push", "failed to unsubscribe for push", e);
                }
                // Sign-out continues whether or not the unsubscribe worked; the exception is only
                // logged.
                LoginManager.getInstance().logOut();
                // After this line Sepya.getInstance() no longer holds the signed-in user, so
                // nothing later in this callback may read the user.
                Sepya.setInstance(null);
                // the screen may have been left meanwhile; the sign-out stands either way
                if (getActivity() != null) {
                    Intent loginIntent = new Intent(getActivity(), LoginFacebookActivity.class);
                    // Finishing the current activity takes it off the back stack, so pressing back
                    // from the login screen does not return to a signed-out session.
                    getActivity().finish();
                    getActivity().startActivity(loginIntent);
                }
                // The progress dialog is closed in every outcome, even when the activity is
                // already gone.
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    private void goToAbout() {
        Intent aboutIntent = new Intent(getActivity(), AboutSepyaActivity.class);
        getActivity().startActivity(aboutIntent);
    }

    private void goToTerms() {
        Intent termsIntent = new Intent(getActivity(), TermsAndPrivacyActivity.class);
        // Terms and privacy open the same activity, and the "type_terms" extra picks the content:
        // TYPE_TERMS here, TYPE_PRIVACY in goToPrivacy.
        termsIntent.putExtra("type_terms", TermsAndPrivacyActivity.TYPE_TERMS);
        getActivity().startActivity(termsIntent);
    }

    private void goToPrivacy() {
        Intent privacyIntent = new Intent(getActivity(), TermsAndPrivacyActivity.class);
        privacyIntent.putExtra("type_terms", TermsAndPrivacyActivity.TYPE_PRIVACY);
        getActivity().startActivity(privacyIntent);
    }

    private void shareTextUrl() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // This flag removes the receiving app's screen from this task when the task is reset from
        // the launcher.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_TEXT, "Hey! Ya estás usando Sepya?.\n" +
                "Descárgalo y atesora momentos inolvidables de tu vida en baúles públicos o privados. Es lo máximo!.\n" +
                "http://app.example");

        // The chooser makes the user pick a target app each time instead of reusing a default.
        startActivity(Intent.createChooser(share, "Compartir"));
    }

    /**
     * method called on click over Report a Trouble item
     *
     */
    private void reportATrouble(){
        // ACTION_SENDTO with a mailto uri limits the choices to email apps, and the subject is
        // filled in beforehand.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "soporte@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Problema con app");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
    }

    private void deleteAccount() {
        // Deletion needs a yes in this dialog and then a yes in the "Confirmar" dialog; a no in
        // either dialog closes it and does nothing else.
        AndroUI.getInstance().showYesNoDialog(activity(), "Eliminar", "Al eliminar la cuenta tus baúles, seguidores e información relacionada" +
                        " se borrarán de forma permanente. Continuar?",
                new YesNoDecisive() {
                    @Override
                    public void actionYes() {
                        AndroUI.getInstance().showYesNoDialog(activity(), "Confirmar", "Está seguro?", new YesNoDecisive() {
                            @Override
                            public void actionYes() {
                                callServiceDeleteAccount();
                            }

                            @Override
                            public void actionNo() {

                            }
                        });
                    }

                    @Override
                    public void actionNo() {

                    }
                });
    }

    /**
     * The progress dialog appears before the request is sent. On success it is closed and logout
     * runs; on failure it is closed and an error alert asks the user to try again later. onFinish
     * does nothing.
     */
    private void callServiceDeleteAccount() {
        WebResponsable webResponsable = new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(activity());

            }

            @Override
            public void onSuccess(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                // The progress dialog is closed before logout, which opens its own progress
                // dialog.
                logout();
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                AndroUI.getInstance().showAlertMessage(activity(), "Error", "Error al intentar eliminar la cuenta. Por favor inténtelo de nuevo más tarde.");
            }

            @Override
            public void onFinish(WebObject response) {

            }
        };

        // The user id is read when the request is sent, while the Sepya singleton is still set.
        WSSepya.getInstance().deleteAccount(Sepya.getInstance().user.getId(), webResponsable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves nothing when the view was never created, because scrollInfo is then still null.
        if (scrollInfo != null) {
            outState.putInt("scroll_y", scrollInfo.getScrollY());
        }
    }

    /**
     * method to let the fragment reset the scroll view (up, to the beginning)
     */
    @Override
    public void resetScrollToUp() {
        // Needs onCreateView to have run, because scrollInfo is assigned only there.
        scrollInfo.scrollTo(0,0);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
