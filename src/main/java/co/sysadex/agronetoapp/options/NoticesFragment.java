/*
 * Shows a list of posts in a RecyclerView whose content depends on a scope ("recents" or "hot")
 * and an optional category id, with a header that switches the scope and opens other screens.
 * onCreateView records a screen view on the host activity's tracker, reads the arguments, loads
 * session values from the "USER_DATA" preferences, and then calls declare_fields to wire the
 * header and build the first list. Each scope change rebuilds the list through callAdapter.
 * Because scope is static, its value carries over to later instances, and the header is set to
 * match it each time the view is inflated. The context field must be set in onAttach first, since
 * strings and the adapter are built from it.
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
import android.widget.ImageView;
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.adapters.AdapterNotices;
import co.sysadex.agronetoapp.objects.UnreadRequest;

import com.google.android.gms.analytics.HitBuilders;

public class NoticesFragment extends Fragment {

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
     * Static, so every instance shares it. onCreateView overwrites it from the "user_id" argument
     * whenever arguments exist, and sets it to null if that key is absent.
     */
    public static String user_id;
    /**
     * Static and shared by every instance, starting as "recents". The "scope" argument or the
     * header toggle replaces it, and whatever value was left last is what the next inflated view
     * loads.
     */
    public static String scope = "recents";
    public String category_id;

    RecyclerView mRecyclerView;
    AdapterNotices adapter;
    FrameLayout fl_icon_back;
    ImageView iv_s_term;
    TextView tv_title_scope, tv_scope;

    MenuMainActivity menuMainActivity;
    View view_fragment, header;

    FrameLayout fl_icon_noti;
    /**
     * Hidden each time declare_fields runs.
     */
    public TextView tv_amount_noti;
    public int amount_noti_unread = 0;

    private OnFragmentInteractionListener mListener;

    public NoticesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NoticesFragment.
     */
    public static NoticesFragment newInstance(String param1, String param2) {
        // The two values go under ARG_PARAM1 and ARG_PARAM2, and onCreate reads them back into
        // mParam1 and mParam2.
        NoticesFragment fragment = new NoticesFragment();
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

        // The cast throws ClassCastException if the host is not a MenuMainActivity. A "Blog"
        // screen view is sent each time the view is created.
        menuMainActivity = (MenuMainActivity) getActivity();
        menuMainActivity.mTracker.setScreenName("Blog");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle extras = getArguments();
        if (extras != null) {
            // Both fields are reassigned even when their keys are missing, so either can become
            // null. category_id is passed to the adapter as it is.
            user_id = extras.getString("user_id");
            category_id = extras.getString("category_id");
            // The static scope is only replaced when the argument exists. Otherwise the previous
            // value stays, for example "hot" left by an earlier toggle.
            if(extras.getString("scope") != null){
                scope = extras.getString("scope");
            }

            if (user_id != null) {
                Log.i(tag, "extras===user_id==>" + user_id);
            }
        } else {
            Log.i(tag, "extras==user_id==>null");
        }


        // Inflate the layout for this fragment
        view_fragment = inflater.inflate(R.layout.fragment_notices, container, false);

        // The editor is obtained but nothing is written through it here.
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        // A missing TOKEN or EMAIL yields an empty string. FIRST_ORDER defaults to true, while
        // CONFIRMED and NOTIFICATIONS default to false.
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

        // Must come after the inflate, since every view lookup goes through view_fragment.
        declare_fields();

        return view_fragment;
    }

    private void declare_fields() {

        header = view_fragment.findViewById(R.id.layout_header);
        fl_icon_noti = (FrameLayout) header.findViewById(R.id.fl_icon_noti);
        tv_amount_noti = (TextView) header.findViewById(R.id.tv_amount_noti);
        tv_amount_noti.setVisibility(View.GONE);
        iv_s_term = (ImageView) header.findViewById(R.id.iv_s_term);
        tv_title_scope = (TextView) header.findViewById(R.id.tv_title_scope);
        tv_scope = (TextView) header.findViewById(R.id.tv_scope);

        // Opens a NotificationsFragment through the activity's changeFragment, marking that it was
        // called from this screen.
        fl_icon_noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                Bundle args = new Bundle();
                args.putString("from_calling", "notices_fragment");
                notificationsFragment.setArguments(args);
                menuMainActivity.changeFragment(notificationsFragment);
            }
        });

        // Toggles the list between recent and hot posts
        tv_scope.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The tag records the shown scope: "1" for recents, "2" for hot. It must already
                // hold a String on the first click, because it is cast and compared with no null
                // check.
                if(((String) tv_scope.getTag()).equals("1")){

                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Blog")
                        .setAction("Filter")
                        .setLabel("Load Hot Posts")
                        .build());

                    // Example: tag "1" becomes "2" and scope becomes "hot". The button now offers
                    // recents, the title says hot, and a new adapter loads hot posts.
                    tv_scope.setTag("2");
                    scope = "hot";
                    tv_scope.setText(context.getString(R.string.show_recents));
                    tv_title_scope.setText(context.getString(R.string.hot));
                    callAdapter();
                }else {

                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Blog")
                            .setAction("Filter")
                            .setLabel("Load Recents Posts")
                            .build());

                    // The reverse case: tag "2" goes back to "1" and the list reloads with
                    // "recents".
                    tv_scope.setTag("1");
                    scope = "recents";
                    tv_scope.setText(context.getString(R.string.show_hot));
                    tv_title_scope.setText(context.getString(R.string.recents));
                    callAdapter();
                }

            }
        });

        iv_s_term.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i(tag, "sv_term======click==");
                // Switches to the activity's existing fragmentCategories instance rather than a
                // new one.
                menuMainActivity.changeFragment(menuMainActivity.fragmentCategories);
            }
        });

        // Loads the first list with whatever scope the arguments or the shared static value left
        // in place; the freshly inflated header is set to name that scope.
        if (scope.equals("hot")) {
            // Only the hot case adjusts the header. For recents the tag and texts the layout
            // provides are used.
            tv_scope.setTag("2");
            tv_scope.setText(context.getString(R.string.show_recents));
            tv_title_scope.setText(context.getString(R.string.hot));
        }
        callAdapter();

    }

    public void callAdapter(){
        // Builds a new adapter from the current category_id and scope on every call. A new layout
        // manager is also set, so the rebuilt list starts at its first item.
        adapter = new AdapterNotices(context, category_id, scope);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView) view_fragment.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        // Kept here because declare_fields and callAdapter read context for strings and the
        // adapter.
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

    @Override
    public void onResume() {
        super.onResume();

        Log.i(tag, "unresume_fragment==>");
        // A new UnreadRequest is built with the host activity on every resume, and it is not kept
        // in a field.
        new UnreadRequest(menuMainActivity, null);
    }
}
