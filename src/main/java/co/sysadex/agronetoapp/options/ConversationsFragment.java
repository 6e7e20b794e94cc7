/*
 * Shows the conversations screen inside MenuMainActivity. onCreateView reports a "Chats" screen
 * view to the activity's analytics tracker, reads the optional "user_id" argument and the stored
 * session values, inflates the layout and hands off to declare_fields. declare_fields sets the
 * header title, wires the back icon to the activity's back handling and attaches an
 * AdapterConversations to a vertical RecyclerView. The context it uses comes from onAttach, so
 * views can only be built once the fragment is attached. Each time the fragment resumes, it
 * creates an UnreadRequest against the activity.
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
import co.sysadex.agronetoapp.adapters.AdapterConversations;
import co.sysadex.agronetoapp.objects.UnreadRequest;

import com.google.android.gms.analytics.HitBuilders;

public class ConversationsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TOKEN_NULL = "";

    /**
     * Static, so every instance shares one value. When arguments exist it is set to their
     * "user_id" string, which is null if that key is absent; with no arguments it keeps whatever
     * an earlier instance stored.
     */
    public static String user_id;

    View header;
    public TextView tv_title;
    FrameLayout fl_icon_back;
    FrameLayout fl_icon_noti;
    RecyclerView mRecyclerView;
    AdapterConversations adapter;
    MenuMainActivity menuMainActivity;
    SearchView sv_term;
    /******** SHARED PREFERENCES ********/
    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    String session_token;
    String session_credits;
    String session_email;
    String session_username;
    boolean session_confirmed;
    boolean session_receive_notifications;
    String session_user_id;
    String session_pin;
    boolean session_first_order;

    String device_token;
    String session_address;

    String fb_email="";
    String fb_id="";
    String tag="ConversationsFragment";
    public Context context;
    public TextView tv_amount_noti;
    public int amount_noti_unread=0;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    View view_fragment;
    public ConversationsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Conversations.
     */
    public static ConversationsFragment newInstance(String param1, String param2) {
        // Both values go into the argument bundle and are read back in onCreate. This factory does
        // not set "user_id", so a caller that needs it must build its own bundle.
        ConversationsFragment fragment = new ConversationsFragment();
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
        // The cast throws ClassCastException if the fragment is hosted by any other activity. The
        // reference is kept for the back icon and for onResume.
        menuMainActivity =(MenuMainActivity) getActivity();
        menuMainActivity.mTracker.setScreenName("Chats");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        final Bundle extras = getArguments();
        if (extras != null) {
            user_id = extras.getString("user_id");
            if(user_id!=null)Log.i(tag, "extras===user_id==>" + user_id);
        }else Log.i(tag, "extras==user_id==>null");

        view_fragment = inflater.inflate(R.layout.fragment_conversations, container, false);

        /******** SHARED PREFERENCES ********/
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        // Session values are read once per view creation from the private "USER_DATA" preferences.
        // Missing keys fall back to empty strings or false, except FIRST_ORDER, which defaults to
        // true.
        editor = settings.edit();
        session_token=settings.getString("TOKEN","");
        session_credits=settings.getString("CREDITS","");
        session_email=settings.getString("EMAIL","");
        session_username=settings.getString("USERNAME","");
        session_confirmed=settings.getBoolean("CONFIRMED", false);
        session_receive_notifications=settings.getBoolean("NOTIFICATIONS",false);
        session_user_id=settings.getString("USERID","");
        session_pin=settings.getString("PIN","");
        session_first_order=settings.getBoolean("FIRST_ORDER",true);

        device_token=settings.getString("tokenDevice","");
        session_address=settings.getString("ADDRESS","");

        // Must run after view_fragment is inflated and menuMainActivity is set, because
        // declare_fields looks up views in the former and the back listener calls the latter.
        declare_fields();

        return view_fragment;
    }


    private void declare_fields() {

        header=view_fragment.findViewById(R.id.layout_header);
        tv_title=(TextView)header.findViewById(R.id.tv_title);
        fl_icon_back=(FrameLayout)header.findViewById(R.id.fl_icon_back);



        // Uses the context stored by onAttach, which the framework calls before onCreateView.
        String conversations=context.getResources().getString(R.string.conversations);
        tv_title.setText(conversations);

        fl_icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMainActivity.onBackPressed();
            }
        });

        // The adapter is built from the context alone; no list data is passed to it here.
        adapter =new AdapterConversations(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false);

        mRecyclerView= (RecyclerView) view_fragment.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept in a field because declare_fields reads it for string resources, the adapter and
        // the layout manager.
        this.context=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context=getActivity();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(tag, "unresume_fragment==>");
        // A new UnreadRequest is constructed on every resume, including the first one after the
        // view is created, with a null second argument; the object itself is not kept.
        new UnreadRequest(menuMainActivity,null);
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
