/*
 * Lists consultations in a RecyclerView backed by AdapterAsks, switching between the "recents" and
 * "hot" feeds, and offers entry points to notifications and a weather web view. onCreateView sets
 * up a SimpleLocation and a SessionRequest, reads session values from "USER_DATA", and
 * declare_fields wires the views and listeners, including the host activity's weather button.
 * Location updates run between onResume and onPause when permission is held, and the weather
 * button saves the current coordinates under "LAT" and "LNG" before opening the web view. Each
 * onResume also issues a new UnreadRequest.
 */
package co.sysadex.agronetoapp.options;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.adapters.AdapterAsks;
import co.sysadex.agronetoapp.objects.SessionRequest;
import co.sysadex.agronetoapp.objects.UnreadRequest;
import co.sysadex.agronetoapp.utils.WebViewActivity;

import com.google.android.gms.analytics.HitBuilders;

import im.delight.android.location.SimpleLocation;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AsksFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AsksFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TOKEN_NULL = "";
    private static final int REQUEST_LOCATION = 1000;
    View view_fragment;
    TextView tv_outstandings;
    TextView tv_questions;
    FrameLayout fl_icon_noti;
    boolean session_confirmed;
    String session_credits;
    String session_email;
    boolean session_first_order;
    String session_pin;
    boolean session_receive_notifications;
    String session_token;
    /**
     * Static, so it is shared by all instances and overwritten each time a view is created with
     * arguments.
     */
    public static String user_id;
    String session_user_id;
    String session_username;
    String session_address;
    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    AdapterAsks adapter;
    /**
     * Static and written once in declare_fields, right after the adapter is attached.
     */
    private static int firstVisibleInListview;
    public Context context;
    MenuMainActivity menuMainActivity;
    RecyclerView mRecyclerView;
    /**
     * Created in onCreateView and used by the weather button, onResume and onPause, so those
     * assume a view was created first.
     */
    private SimpleLocation location;
    String device_token;
    String fb_email = "";
    String fb_id = "";
    SessionRequest sessionRequest;
    /**
     * Starts at zero; the badge that would show it is hidden in declare_fields.
     */
    public int amount_noti_unread = 0;//cantidad de preguntas no leidas.
    public TextView tv_amount_noti;
    String tag = "AsksFragment";

    private OnFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;

    public AsksFragment() {
        // Required empty public constructor
    }

    public static AsksFragment newInstance(String param1, String param2) {
        AsksFragment fragment = new AsksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        Log.e(tag, "inside==>fragmentQuestions");
        // If location is turned off, the system settings open, but view creation carries on
        // without waiting.
        location = new SimpleLocation(getActivity());
        // if we can't access the location yet
        if (!location.hasLocationEnabled()) {
            // ask the user to enable location access
            SimpleLocation.openSettings(getActivity());
        }
        menuMainActivity = (MenuMainActivity)getActivity();
        // Kept so the notifications icon can set a title on it before SessionRequest.login() runs.
        sessionRequest = new SessionRequest(menuMainActivity,"");
        menuMainActivity.mTracker.setScreenName("Consults");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Bundle extras = this.getArguments();
        if (extras != null) {
            user_id = extras.getString("user_id");
            if(user_id!=null){
                Log.i(tag ,"extras===user_id==>" + user_id);
            }
        } else {
            Log.i(tag ,"extras==user_id==>null");
        }
        // Inflate the layout for this fragment
        view_fragment = inflater.inflate(R.layout.fragment_aks, container, false);
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();
        //Recupero lo que tenga la session
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_credits = settings.getString("CREDITS", TOKEN_NULL);
        session_email = settings.getString("EMAIL", TOKEN_NULL);
        session_username = settings.getString("USERNAME", TOKEN_NULL);
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", TOKEN_NULL);
        session_pin = settings.getString("PIN", TOKEN_NULL);
        session_first_order = settings.getBoolean("FIRST_ORDER", true);
        device_token = settings.getString("tokenDevice", TOKEN_NULL);
        session_address = settings.getString("ADDRESS", TOKEN_NULL);
        declare_fields();
        return view_fragment;
    }

    public void declare_fields() {
        tv_outstandings = (TextView)view_fragment.findViewById(R.id.tv_outstandings);
        tv_questions = (TextView)view_fragment.findViewById(R.id.tv_questions);
        tv_amount_noti = (TextView)view_fragment.findViewById(R.id.tv_amount_noti);
        fl_icon_noti = (FrameLayout)view_fragment.findViewById(R.id.fl_icon_noti);
        // The unread badge starts hidden each time the view is built.
        tv_amount_noti.setVisibility(View.GONE);
        //fab
        menuMainActivity.fabWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EasyPermissions.hasPermissions(menuMainActivity, menuMainActivity.perms)) {
                    // Coordinates are stored when location is enabled, and the web view
                    // opens in every case whether or not they were saved.
                    if (location.hasLocationEnabled()) {
                        editor.putString("LAT", String.valueOf(location.getLatitude()));
                        editor.putString("LNG", String.valueOf(location.getLongitude()));
                        editor.commit();
                    }
                }//EasyPermissions.hasPermissions(this, perms)
                // The web view is opened even without permission or location, in which case no new
                // coordinates are saved.
                Intent _intent = new Intent(context, WebViewActivity.class);
                startActivity(_intent);
            }//onClick(View view)
        });//fabWeather.setOnClickListener(new View.OnClickListener)


        fl_icon_noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a session, the notifications screen opens tagged as coming from
                // "asks_fragment"; without one, the login flow starts under the "Notificaciones"
                // title.
                if (SessionRequest.check()) {
                    NotificationsFragment notificationsFragment = new NotificationsFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("from_calling", "asks_fragment");
                    notificationsFragment.setArguments(arguments);
                    menuMainActivity.changeFragment(notificationsFragment);
                }else{
                    sessionRequest.setTitle("Notificaciones");
                    SessionRequest.login();
                }
            }//public void onClick(View view)
        });

        // The list always starts with the "recents" feed.
        adapter = new AdapterAsks(context, "recents");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView)view_fragment.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        // Read straight after attaching the adapter, before any layout pass, so it holds the
        // position at that moment only.
        firstVisibleInListview = linearLayoutManager.findFirstVisibleItemPosition();
        //scroll listener to recyclerView
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy is logged as "scroll up", and zero or negative dy as "scroll down";
                // only logging happens.
                if(dy > 0) {
                    //up
                    Log.i(tag, "scroll up");
                }
                else{
                    //down
                    Log.i(tag, "scroll down");
                }
            }
        });

        tv_outstandings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's tag acts as a toggle. With "1", the hot feed loads, the label becomes
                // "recents" and the tag becomes "2". With "2", the reverse happens. A null tag
                // does nothing, and any other value loads recents without changing the label or
                // tag.
                String current_option_consult = (String)tv_outstandings.getTag();
                if (current_option_consult != null) {
                    switch (current_option_consult) {
                        case "1":
                            menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Consults")
                                    .setAction("Filter")
                                    .setLabel("Load Hot Consults")
                                    .build());
                            adapter = new AdapterAsks(context,"hot");
                            tv_outstandings.setText(context.getString(R.string.recents));
                            tv_outstandings.setTag("2");
                            break;
                        case "2":
                            menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Consults")
                                    .setAction("Filter")
                                    .setLabel("Load Recents Consults")
                                    .build());
                            adapter = new AdapterAsks(context, "recents");
                            tv_outstandings.setText(context.getString(R.string.hot));
                            tv_outstandings.setTag("1");
                            break;
                        default:
                            adapter = new AdapterAsks(context, "recents");
                            break;
                    }
                    // A new layout manager and adapter are set on each switch, so the list
                    // restarts from the top.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    mRecyclerView = (RecyclerView)view_fragment.findViewById(R.id.recyclerView);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(adapter);
                }
            }
        });

        tv_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }//declare_fields

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        this.context = _context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(tag, "unresume_fragment==>");
        // Updates begin only when both permission and location service are available; onPause
        // ends them whenever permission is held.
        if (EasyPermissions.hasPermissions(menuMainActivity, menuMainActivity.perms)) {
            if (location.hasLocationEnabled()) {
                location.beginUpdates();
            }
        }
        // A new UnreadRequest is created on every resume, with the host activity and a null second
        // argument.
        new UnreadRequest(menuMainActivity,null);
    }//fin onResume

    @Override
    public void onPause() {
        // Updates are stopped before super.onPause so no location callback arrives after the
        // fragment starts pausing, even if location was turned off meanwhile.
        if (EasyPermissions.hasPermissions(menuMainActivity, menuMainActivity.perms)) {
            location.endUpdates();
        }
        super.onPause();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}//public class AsksFragment extends Fragment
