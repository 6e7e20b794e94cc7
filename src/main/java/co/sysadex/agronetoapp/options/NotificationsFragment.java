/*
 * Shows the user's notifications in a RecyclerView and lets them mark all of them as read.
 * onCreateView records a screen view, reads an optional user_id argument and loads session values
 * from the "USER_DATA" preferences. It then calls declare_fields, which sets the header title and
 * the back and read-all handlers and attaches a fresh AdapterNotifications. The read-all handler
 * posts the stored email and token through a ServerAPIAsyncTask that holds a reference to this
 * fragment. result_read_all runs declare_fields again, rebuilding the list with a new adapter. The
 * context set in onAttach must exist before declare_fields runs.
 */
package co.sysadex.agronetoapp.options;

import android.content.Context;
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
import android.widget.SearchView;
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.adapters.AdapterNotifications;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.google.android.gms.analytics.HitBuilders;

import org.json.JSONObject;

public class NotificationsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    String fb_email = "";
    String fb_id = "";
    String tag = "EventsFragment";

    private static final String TOKEN_NULL = "";

    public Context context;
    SharedPreferences settings;
    public SharedPreferences.Editor editor;

    String session_token, session_credits, session_email, session_username, session_user_id, session_pin, device_token, session_address;
    boolean session_confirmed, session_receive_notifications, session_first_order;

    /**
     * Static, so every instance shares it. It is reassigned from the "user_id" argument and
     * becomes null when that key is absent.
     */
    public static String user_id;
    TextView tv_title, tv_read_all;

    RecyclerView mRecyclerView;
    AdapterNotifications adapter;
    FrameLayout fl_icon_back;

    MenuMainActivity menuMainActivity;
    View view_fragment, header;

    SearchView sv_term;

    private OnFragmentInteractionListener mListener;

    public NotificationsFragment() {
        // Required empty public constructor
    }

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast throws ClassCastException if the host is not a MenuMainActivity. A
        // "Notifications" screen view is sent on each inflate.
        menuMainActivity = (MenuMainActivity) getActivity();
        menuMainActivity.mTracker.setScreenName("Notifications");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle extras = getArguments();
        if (extras != null) {
            user_id = extras.getString("user_id");
            if (user_id != null) {
                Log.i(tag, "extras===user_id==>" + user_id);
            }
        } else {
            Log.i(tag, "extras==user_id==>null");
        }


        // Inflate the layout for this fragment
        view_fragment = inflater.inflate(R.layout.fragment_notications, container, false);

        // Same preference file and defaults as the notices screen. The email and token read here
        // are the credentials the read-all request sends, and they are empty strings if never
        // stored.
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_credits = settings.getString("CREDITS", "");
        session_email = settings.getString("EMAIL", TOKEN_NULL);
        session_username = settings.getString("USERNAME", "");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", "");
        session_pin = settings.getString("PIN", "");
        session_first_order = settings.getBoolean("FIRST_ORDER", true);
        device_token = settings.getString("tokenDevice", "");
        session_address = settings.getString("ADDRESS", "");

        declare_fields();

        return view_fragment;
    }

    private void declare_fields() {

        header = view_fragment.findViewById(R.id.layout_header);
        // All three views are looked up inside the included header, not the root view.
        fl_icon_back = (FrameLayout) header.findViewById(R.id.fl_icon_back);
        tv_title = (TextView) header.findViewById(R.id.tv_title);
        tv_read_all = (TextView) header.findViewById(R.id.tv_read_all);

        String notifications = context.getResources().getString(R.string.notifications);
        tv_title.setText(notifications);

        fl_icon_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hands back navigation to the activity's own onBackPressed.
                menuMainActivity.onBackPressed();
            }
        });

        // Marks all notifications as read on the server
        tv_read_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Log.i(tag, "leer_todas===>");

                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Notifications")
                        .setAction("Tap")
                        .setLabel("Read All Notification")
                        .build());

                // A POST to the READ_ALL_NOTIFICATIONS endpoint.
                APIRequest api_request = new APIRequest(APIRequest.READ_ALL_NOTIFICATIONS, RestClient.RequestMethod.POST);
                ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(api_request);
                // The fragment reference is set on the task before it is executed.
                api_server.notificationsFragment = NotificationsFragment.this;
                api_server.init_client();

                // The client is read only after init_client has run. All four parameters are added
                // before execute starts the task.
                api_server.client.AddParam("user_email", session_email);
                api_server.client.AddParam("user_token", session_token);
                api_server.client.AddParam("platform","android");
                // The platform and locale are fixed values, not taken from the device.
                api_server.client.AddParam("locale","es");

                // Runs as an AsyncTask, so the list is not refreshed here; any update comes later
                // through result_read_all.
                api_server.execute();
            }
        });

        // A new adapter is built on every declare_fields call, so each call reloads the list.
        adapter = new AdapterNotifications(context);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView) view_fragment.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setAdapter(adapter);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        // Stored for declare_fields, which reads resources and builds the adapter from it,
        // including when result_read_all calls it later.
        context = _context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = getActivity();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The JSON content is not read. The whole header and list are set up again, and new click
     * listeners replace the earlier ones on the same views.
     */
    public void result_read_all(JSONObject result){

        declare_fields();
    }
}
