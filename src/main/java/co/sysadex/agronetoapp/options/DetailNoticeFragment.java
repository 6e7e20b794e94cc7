/*
 * Shows one blog post in a WebView and lets the user share the post's public link. onCreateView
 * logs the screen to the host activity's tracker and reads notice_id from the arguments and the
 * session values from the USER_DATA preferences. declare_fields then wires the back and share
 * buttons and loads the post page. The shared link and the loaded page are built from different
 * string resources and paths, both ending in notice_id.
 */
package co.sysadex.agronetoapp.options;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;

import com.google.android.gms.analytics.HitBuilders;

/**
 * A simple {@link Fragment} subclass that shows a blog post in a web view
 * and lets the user share its link.
 * Use the {@link DetailNoticeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DetailNoticeFragment extends Fragment {

    private static final String TOKEN_NULL = "";

    public Context context;

    public SharedPreferences.Editor editor;
    SharedPreferences settings;

    String fb_id = "";
    String fb_email = "";
    String device_token;
    String tag = "DetailNoticeFragment";

    String session_email;
    String session_token;
    String session_credits;
    String session_username;
    String session_pin;
    String session_address;
    String session_user_id;
    boolean session_confirmed;
    boolean session_receive_notifications;
    boolean session_first_order;

    /**
     * Static, so it is shared by all instances. The share listener reads it at tap time, so it
     * holds whatever id the latest view creation stored.
     */
    public static String notice_id;
    View view_fragment;

    ImageView iv_back;
    ImageView iv_share;

    WebView webview;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    MenuMainActivity menuMainActivity;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public DetailNoticeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DetailNoticeFragment.
     */
    public static DetailNoticeFragment newInstance(String param1, String param2) {
        DetailNoticeFragment fragment = new DetailNoticeFragment();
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
        // The cast must succeed; the back and share listeners also go through this activity.
        menuMainActivity =(MenuMainActivity) getActivity();
        menuMainActivity.mTracker.setScreenName("Post");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle extras = getArguments();
        // The id comes only from the "notice_id" argument key; newInstance does not set it, so the
        // caller must add it to the arguments.
        if (extras != null) {
            notice_id = extras.getString("notice_id");
            if (notice_id != null) {
                Log.i(tag, "extras===notice_id==>"+notice_id);
            }
        }else{
            Log.i(tag, "extras==notice_id==>null");
        }

        view_fragment =  inflater.inflate(R.layout.fragment_detail_notice, container, false);
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_credits = settings.getString("CREDITS", TOKEN_NULL);
        session_email = settings.getString("EMAIL", TOKEN_NULL);
        session_username = settings.getString("USERNAME", TOKEN_NULL);
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", TOKEN_NULL);
        session_pin = settings.getString("PIN", TOKEN_NULL);
        // FIRST_ORDER defaults to true when unset, unlike the other flags, which default to false.
        session_first_order = settings.getBoolean("FIRST_ORDER", true);
        device_token = settings.getString("tokenDevice", TOKEN_NULL);
        session_address = settings.getString("ADDRESS", TOKEN_NULL);

        declare_fields();

        return view_fragment;
    }

    /**
     * Must run after the layout is inflated and after onAttach has set context, since it looks up
     * views and string resources.
     */
    private void declare_fields() {
        iv_share = (ImageView) view_fragment.findViewById(R.id.iv_share);
        iv_back = (ImageView) view_fragment.findViewById(R.id.iv_back);

        webview = (WebView) view_fragment.findViewById(R.id.webview);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuMainActivity.onBackPressed();
            }
        });


        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Post")
                        .setAction("Tap")
                        .setLabel("Open Shares Buttons")
                        .build());

                // Builds the public link: notice_id "42" gives the domain resource followed by
                // blog/posts/42.
                String domain = context.getResources().getString(R.string.domain);
                String url = domain + "blog/posts/" + notice_id;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,url);
                // startActivity throws ActivityNotFoundException when no installed app accepts a
                // plain-text send. The user then gets the error_sharing toast instead of a crash.
                try {
                    menuMainActivity.startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    String error_sharing = context.getResources().getString(R.string.error_sharing);
                    Toast.makeText(context, error_sharing, Toast.LENGTH_LONG).show();
                }

            }
        });

        // The page shown in the app differs from the shared link: it uses the local resource, the
        // blog/v1 path and the native_app=true query.
        String url = context.getString(R.string.local)+"blog/v1/posts/"+notice_id+"?native_app=true";

        Log.i(tag, "Url==>"+url);

        webview.loadUrl(url);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        // Stores the context used for string resources and the toast. Attach precedes
        // onCreateView, so it is set when declare_fields runs.
        this.context = _context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = getActivity();
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
