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

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static View viewRoot;

    private ListView listNoti;

    private SwipeRefreshLayout swipeRefresh;

    private AdapterNotifications adapterNoti;

    private String mParam1;
    private String mParam2;

    private AsyncTask asyncClearNoti;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NotificationsFragment.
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
        AlertView alert = new AlertView(getActivity());
        alert.setStringAlert(getResources().getString(R.string.no_notifications_yet));
        alert.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) swipeRefresh.getParent()).addView(alert);

        listNoti.setEmptyView(alert);
        setNotificationsInGUI();
        return viewRoot;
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

    private void setNotificationsInGUI() {
        if (Sepya.getInstance().notifications.isEmpty()) {
            callNotificationsService();
        } else {
            if (listNoti != null && listNoti.getCount() == 0) {
                setListNoti(Sepya.getInstance().notifications);
            }
        }
    }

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
                Sepya.getInstance().createNotifications(response.getJSONArray());
                setListNoti(Sepya.getInstance().notifications);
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

    private void setListNoti(ArrayList<Notification> notifications) {
        adapterNoti = new AdapterNotifications(getActivity());
        adapterNoti.setListNotifications(notifications);
        listNoti.setAdapter(adapterNoti);
        listNoti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
     * method to let the fragment reset the scroll listView (up, to the beginning) and refresh the list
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
        if (isVisibleToUser && activity() != null) {
            activity().showNumberNotifications(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (asyncClearNoti != null) {
            asyncClearNoti.cancel(true);
            asyncClearNoti = null;
        }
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
