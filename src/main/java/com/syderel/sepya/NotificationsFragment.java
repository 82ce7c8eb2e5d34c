/*
 * Shows the user's notifications in a pull-to-refresh list, using the shared list in
 * Sepya.getInstance().notifications as a cache and WSSepya to reload it. onCreateView builds the
 * list with an empty-state alert, then setNotificationsInGUI either fills the list from the cache
 * or fetches from the server when the cache is empty. A successful fetch rebuilds the cache and
 * the adapter. If the page is showing at that moment, it also sets the activity's badge to zero
 * and asks the server to clear the notifications. The clear request is kept in asyncClearNoti so
 * that a newer clear request or onStop can cancel it.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syderel.logic.Notification;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.views.AdapterNotifications;
import com.syderel.views.AlertView;
import com.syderel.views.NotificationView;
import com.facebook.Profile;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NotificationsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NotificationsFragment extends SepyaFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys used by newInstance; onCreate reads the values back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // Evitar inflar los rootviews como siempre
    private View viewRoot;

    private ListView listNoti;

    private SwipeRefreshLayout swipeRefresh;

    private AdapterNotifications adapterNoti;

    private String mParam1;
    private String mParam2;

    /**
     * Pending clear-notifications request. Only one is kept: an earlier one is cancelled before a
     * new one starts, and again in onStop.
     */
    private AsyncTask asyncClearNoti;

    private OnFragmentInteractionListener mListener;

    /**
     * Stores both strings in the arguments bundle rather than in fields, because the framework
     * re-creates fragments through the empty constructor and restores only the arguments.
     */
    public static NotificationsFragment newInstance(String param1, String param2) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewRoot is kept between calls, so a view from an earlier call may still be attached to a
        // parent. It is detached first so that no view ends up with two parents.
        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }

        try {
            viewRoot = inflater.inflate(R.layout.fragment_notifications, container, false);
        } catch (InflateException e) {
        }

        swipeRefresh = (SwipeRefreshLayout) viewRoot.findViewById(R.id.swipeRefreshNoti);
        swipeRefresh.setOnRefreshListener(this);

        listNoti = (ListView) viewRoot.findViewById(R.id.listMainNoti);
        // The alert is added as a sibling of the swipe layout and registered as the list's empty
        // view, so the ListView shows it whenever the adapter has no rows.
        AlertView alert = new AlertView(getActivity());
        alert.setStringAlert(getResources().getString(R.string.no_notifications_yet));
        alert.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) swipeRefresh.getParent()).addView(alert);

        listNoti.setEmptyView(alert);
        setNotificationsInGUI();
        return viewRoot;
    }

    /**
     * Forwards a Uri to the host activity. Does nothing after onDetach, when mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a ClassCastException naming the activity.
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
    public void onRefresh() {
        callNotificationsService();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Runs when this page becomes current or stops being current. adapterNoti is non-null only
        // after a list has been shown once, so the reload runs only once the view has been set up.
        // The Flurry timed event starts when the page shows and ends when it hides.
        if (menuVisible && getActivity() != null && adapterNoti != null) {
            setNotificationsInGUI();
            callNotificationsService();
        }
        if (menuVisible) {
            FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_NOTIFICATIONS, true);
        } else {
            FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_NOTIFICATIONS);
        }
    }

    /**
     * Tells the server to clear the user's notifications, cancelling any earlier clear request
     * first so only the latest is pending. On success the badge is set to 0; activity() is checked
     * because the fragment may have been detached by then.
     */
    private void clearNotifications() {
        if (asyncClearNoti != null) {
            asyncClearNoti.cancel(true);
            asyncClearNoti = null;
        }
        WebResponsable webResponsable = new WebResponsable() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(WebObject response) {
                if (activity() != null) {
                    activity().showNumberNotifications(0);
                }
            }

            @Override
            public void onFailure(WebObject response) {
                Toast.makeText(activity(), "Error al obtener las notificationes", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish(WebObject response) {

            }
        };

        asyncClearNoti = WSSepya.getInstance().clearNotifications(Sepya.getInstance().user.getId(), webResponsable);
    }

    /**
     * With a non-empty cache, fills the ListView only while it has no rows (getCount() is 0), so
     * returning to the page does not rebuild a list that is already filled. An empty cache
     * triggers a server fetch instead.
     */
    private void setNotificationsInGUI() {
        if (Sepya.getInstance().notifications.isEmpty()) {
            callNotificationsService();
        } else {
            if (listNoti != null && listNoti.getCount() == 0) {
                setListNoti(Sepya.getInstance().notifications);
            }
        }
    }

    /**
     * Fetches notifications for the current Facebook profile id. The spinner changes are posted to
     * the swipe layout so they run on its UI thread after layout. onFinish turns the spinner off;
     * onFailure does nothing, so the list keeps its previous rows.
     */
    private void callNotificationsService() {
        WebResponsable webResponsable = new WebResponsable() {
            @Override
            public void onPreExecute() {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Notifications", response.getData());
                // Rebuilds the shared cache from the JSON array, then rebuilds the list from that
                // cache.
                Sepya.getInstance().createNotifications(response.getJSONArray());
                setListNoti(Sepya.getInstance().notifications);
                // Notifications count as seen only while the page is showing: only then does the
                // badge go to 0 and the server clear get sent.
                if (isMenuVisible()) {
                    if (activity() != null) {
                        activity().showNumberNotifications(0);
                    }
                    clearNotifications();
                }
            }

            @Override
            public void onFailure(WebObject response) {
            }

            @Override
            public void onFinish(WebObject response) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        };

        WSSepya.getInstance().notifications(Profile.getCurrentProfile().getId(), webResponsable);
    }

    /**
     * Creates a fresh adapter over the given list on every call and reattaches the click handler.
     */
    private void setListNoti(ArrayList<Notification> notifications) {
        adapterNoti = new AdapterNotifications(getActivity());
        adapterNoti.setListNotifications(notifications);
        listNoti.setAdapter(adapterNoti);
        listNoti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a NotificationView, so the clicked view carries its Notification.
                // Phrase and baul notifications both open the baul detail by id, profile
                // notifications open the notifier's profile, and any other kind does nothing.
                NotificationView nv = (NotificationView) view;
                Notification n = nv.getNoti();
                if (n.isPhrase()) {
                    HomeActivity.openDetailBaul(activity(), n.getIdBaul());
                } else if (n.isBaulNotification()) {
                    HomeActivity.openDetailBaul(activity(), n.getIdBaul());
                } else if (n.isProfileNotification()) {
                    HomeActivity.openProfileUser(activity(), n.getIdUserNotifier());
                }
            }
        });
    }

    /**
     * With a non-empty list, reloads from the server and jumps to the first row. With an empty
     * list, nothing happens.
     */
    @Override
    public void resetScrollToUp() {
        if (listNoti.getCount() > 0) {
            callNotificationsService();
            listNoti.setSelection(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Clears the activity's badge when the page becomes visible. activity() is checked because
        // it can be null before attach.
        if (isVisibleToUser && activity() != null) {
            activity().showNumberNotifications(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending clear request when the fragment stops and drops the reference.
        if (asyncClearNoti != null) {
            asyncClearNoti.cancel(true);
            asyncClearNoti = null;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
