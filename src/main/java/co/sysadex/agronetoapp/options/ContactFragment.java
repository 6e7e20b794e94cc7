/*
 * Shows another user's picture, name, profession, location, likes and dislikes, with a button to
 * start a chat. onCreateView reads "user_id" and the serialized "user" from the arguments, loads a
 * few session values and calls declare_fields. declare_fields fills the views from that User and
 * wires the taps. The contact button builds a ChatFragment with the same two arguments, and
 * ChatFragment's profile icon builds a ContactFragment the same way, so the two screens pass the
 * user back and forth through the activity's changeFragment.
 */
package co.sysadex.agronetoapp.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.adapters.AdapterAnswers;
import co.sysadex.agronetoapp.objects.User;

import com.google.android.gms.analytics.HitBuilders;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.picasso.Picasso;

public class ContactFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, shared by every instance and overwritten on each onCreateView with arguments; passed
     * on unchanged to ChatFragment.
     */
    public static  String user_id;
    private static final String TOKEN_NULL = "";

    private String mParam1;
    private String mParam2;

    String fb_email = "";
    String fb_id = "";
    String tag = "AsksFragment";

    RecyclerView mRecyclerView;
    AdapterAnswers adapter;

    View view_fragment;

    String device_token;

    /**
     * Taken from the "user" argument; null when none was passed, and then the profile views keep
     * their layout defaults.
     */
    public User user;

    /**
     * Loaded in onCreateView. PIN, FIRST_ORDER, device token and address are not read here, so
     * those fields stay null or false.
     */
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
     * Filled once in declare_fields from user and not refreshed later.
     */
    TextView tv_name;
    TextView tv_profession;
    TextView tv_location;
    TextView tv_likes;
    TextView tv_dislikes;

    public SharedPreferences.Editor editor;

    SharedPreferences settings;
    MenuMainActivity menuMainActivity;

    public Context context;

    Button btn_contact;
    ImageView iv_back;
    CircleImageView iv_profile;

    private OnFragmentInteractionListener mListener;

    public ContactFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactFragment.
     */
    public static ContactFragment newInstance(String param1, String param2) {
        // Stores only param1 and param2, not the "user_id" and "user" keys read in onCreateView.
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was never given a Bundle.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Log.e(tag, "inside==>fragmentQuestions");
        // The host must be a MenuMainActivity or this cast throws.
        menuMainActivity = (MenuMainActivity) getActivity();

        // Set before sending so the screen view is recorded as "User".
        menuMainActivity.mTracker.setScreenName("User");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        Bundle extras = getArguments();
        if (extras != null) {
            user_id = extras.getString("user_id");
            // getSerializable gives null when "user" is absent.
            user = (User) extras.getSerializable("user");
            if (user_id != null) {
                Log.i(tag, "extras===user_id==>" + user_id);
            }
        } else {
            Log.i(tag, "extras==user_id==>null");
        }

        // Inflated before declare_fields, which looks up each view through view_fragment.
        view_fragment = inflater.inflate(R.layout.fragment_contact, container, false);

        // Missing keys fall back to empty strings or false.
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);//1) Create shared preferences and then editor
        editor = settings.edit();

        session_token = settings.getString("TOKEN", "");
        session_credits = settings.getString("CREDITS", "");
        session_email = settings.getString("EMAIL", "");
        session_username = settings.getString("USERNAME", "");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", "");

        declare_fields();

        return view_fragment;
    }

    private void declare_fields() {

        // Each cast assumes the matching id in fragment_contact is of that view type; a mismatch
        // throws ClassCastException.
        btn_contact = (Button) view_fragment.findViewById(R.id.btn_contact);

        tv_name = (TextView) view_fragment.findViewById(R.id.tv_name);

        tv_profession = (TextView) view_fragment.findViewById(R.id.tv_profession);

        tv_location = (TextView) view_fragment.findViewById(R.id.tv_location);

        tv_likes = (TextView) view_fragment.findViewById(R.id.tv_likes);

        tv_dislikes = (TextView) view_fragment.findViewById(R.id.tv_dislikes);

        iv_profile = (CircleImageView) view_fragment.findViewById(R.id.iv_profile);
        iv_back = (ImageView) view_fragment.findViewById(R.id.iv_back);

        if(user!=null) {
            // The null check comes first, so contains and equals are never called on null. A URL
            // containing "no-profile-image" or equal to "none" leaves the default picture.
            if(user.getImage()!=null && !user.getImage().contains("no-profile-image") && !user.getImage().equals("none"))
            Picasso.with(context).load(user.getImage()).into(iv_profile);

            tv_likes.setText(user.getLikes());
            tv_dislikes.setText(user.getDislikes());

            tv_name.setText(user.getName());
            tv_profession.setText(user.getProfession());
            tv_location.setText(user.getLocation());
        }

        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported to analytics before the chat screen is opened.
                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("User")
                        .setAction("Tap")
                        .setLabel("Open Chat")
                        .build());

                // Passes the same user and user_id on; with a null user, ChatFragment creates a
                // UserRequest for user_id instead.
                ChatFragment chatFragment = new ChatFragment();
                Bundle args = new Bundle();
                args.putSerializable("user",user);
                args.putString("user_id",user_id);
                chatFragment.setArguments(args);
                menuMainActivity.changeFragment(chatFragment);
            }
        });

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A profile tap only writes a log line.
                Log.i(tag, "click_profile");
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity's onBackPressed.
                menuMainActivity.onBackPressed();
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
        // Reads an optional "test" argument on each resume and only logs whether it is present.
        Bundle extras = getArguments();
        if(extras!=null) {
            String test = extras.getString("test");
            if (test == null) {
                Log.i(tag, "test===null");
            } else {
                Log.i(tag, "test===>" + test);

            }
        }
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
