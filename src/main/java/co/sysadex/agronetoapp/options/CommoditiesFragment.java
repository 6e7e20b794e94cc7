/*
 * Shows a commodity list that filters as the user types in a search box, with a notification icon
 * leading to NotificationsFragment. onCreateView reads an optional "user_id" argument, loads
 * session values from the "USER_DATA" preferences and calls declare_fields. declare_fields binds
 * the views, hides the unread badge, builds a new AdapterCommodities and sets up the RecyclerView.
 * setupSearchView then sends each text change to adapter.filter. onResume constructs an
 * UnreadRequest each time the fragment comes back to the front.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.adapters.AdapterCommodities;
import co.sysadex.agronetoapp.objects.UnreadRequest;

import com.google.android.gms.analytics.HitBuilders;

public class CommoditiesFragment extends Fragment {

    /**
     * Static, shared by every instance and overwritten on each onCreateView that has arguments; in
     * this class it is only logged.
     */
    public static  String user_id;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TOKEN_NULL = "";

    private String mParam1;
    private String mParam2;
    String fb_email = "";
    String fb_id = "";
    String tag = "commodititesFragment";

    RecyclerView mRecyclerView;
    AdapterCommodities adapter;
    View view_fragment;

    String device_token;

    String session_token;
    String session_username;
    String session_email;
    String session_address;
    String session_credits;
    String session_pin;
    boolean session_confirmed;
    boolean session_first_order;
    boolean session_receive_notifications;
    String session_user_id;

    /**
     * Public, and hidden when the view is built; nothing in this class makes it visible again.
     */
    public TextView tv_amount_noti;
    public SharedPreferences.Editor editor;

    SharedPreferences settings;
    MenuMainActivity menuMainActivity;

    /**
     * Set in onAttach and passed to the adapter and the layout manager.
     */
    public Context context;

    SearchView srv_terms;
    FrameLayout fl_icon_noti;

    public int amount_noti_unread = 0;



    private OnFragmentInteractionListener mListener;

    public CommoditiesFragment() {
        // Required empty public constructor
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommoditiesFragment.
     */
    public static CommoditiesFragment newInstance(String param1, String param2) {
        // Stores only param1 and param2, which onCreate copies into fields.
        CommoditiesFragment fragment = new CommoditiesFragment();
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
        // Inflate the layout for this fragment


        menuMainActivity = (MenuMainActivity) getActivity();
        // Set before sending so the screen view is recorded as "Commodities".
        menuMainActivity.mTracker.setScreenName("Commodities");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle extras = getArguments();
        if(extras!=null) {
            user_id = extras.getString("user_id");
            if (user_id != null) {
                Log.i(tag, "extras===user_id==>" + user_id);
            }
        } else {
            Log.i(tag, "extras==user_id==>null");
        }

        // Must precede declare_fields, which finds every view through view_fragment.
        view_fragment = inflater.inflate(R.layout.fragment_commodities, container, false);

        // Missing keys fall back to empty strings, to false, or to true for FIRST_ORDER; none of
        // these values is read again in this class.
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);//1) Create shared preferences and then editor
        editor = settings.edit();

        session_token = settings.getString("TOKEN", "");
        session_credits = settings.getString("CREDITS", "");
        session_email = settings.getString("EMAIL", "");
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

        fl_icon_noti = (FrameLayout) view_fragment.findViewById(R.id.fl_icon_noti);
        tv_amount_noti = (TextView) view_fragment.findViewById(R.id.tv_amount_noti);
        tv_amount_noti.setVisibility(View.GONE);

        fl_icon_noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new NotificationsFragment whose "from_calling" argument names
                // this screen.
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                Bundle args = new Bundle();
                args.putString("from_calling","commodities_fragment");
                notificationsFragment.setArguments(args);
                menuMainActivity.changeFragment(notificationsFragment);
            }
        });

        // A new adapter is built on every onCreateView, so returning from the back stack starts
        // with a fresh one.
        adapter = new AdapterCommodities(context);

        // Unlike the chat list, this layout is not reversed, so items run top to bottom in adapter
        // order.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        srv_terms = (SearchView) view_fragment.findViewById(R.id.srv_terms);
        mRecyclerView = (RecyclerView) view_fragment.findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

        if(srv_terms!=null) {
            Log.i(tag,"srv != null");
            // setQuery with false clears any text without submitting it, and clearFocus removes
            // focus from the box when the view is shown.
            srv_terms.setQuery("",false);
            srv_terms.clearFocus();
        } else {
            Log.i(tag,"srv !== null");
        }

        setupSearchView();

    }

    private void setupSearchView() {
        // Keeps the search field expanded instead of collapsed to an icon, and shows a submit
        // button.
        srv_terms.setIconifiedByDefault(false);
        srv_terms.setSubmitButtonEnabled(true);
        srv_terms.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView apply its default submit handling; the list is
                // already filtered by onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // TextUtils.isEmpty is true for null as well as "", so both reach the adapter as
                // "". For example, clearing the box calls filter(""), while typing "ma" calls
                // filter("ma").
                if (TextUtils.isEmpty(newText))
                    adapter.filter("");
                else
                    adapter.filter(newText);

                // True marks the change as handled by this listener.
                return true;
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while mListener is null.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Either branch stores the context.
        if (context instanceof OnFragmentInteractionListener) {
            this.context = context;
        } else {
            this.context = context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Replaces the context with whatever getActivity returns at detach time.
        this.context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume; the UnreadRequest below gets the activity and a null second
        // argument.
        Log.i(tag, "unresume_fragment==>");
        // Refresh the unread messages count on the header
        UnreadRequest unreadRequest = new UnreadRequest(menuMainActivity,null);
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

}
