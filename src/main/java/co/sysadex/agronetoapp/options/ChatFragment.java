/*
 * Shows a chat with one other user, sends new messages to the server and adds the resulting
 * message to the list. onCreateView reads the other user's id and an optional User from the
 * arguments, loads session values from the "USER_DATA" preferences, then calls declare_fields.
 * declare_fields binds the views, attaches an AdapterChat to a reverse-ordered RecyclerView, wires
 * the back, profile and send taps, and fills the header through initUI. The send tap posts the
 * text through a ServerAPIAsyncTask that is handed this fragment, and contact_user_result turns a
 * JSON object with a "message" key into a new list item. Screen views and taps are reported to the
 * host activity's analytics tracker.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.adapters.AdapterChat;
import co.sysadex.agronetoapp.objects.Message;
import co.sysadex.agronetoapp.objects.ModelChat;
import co.sysadex.agronetoapp.objects.UnreadRequest;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.objects.UserRequest;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.picasso.Picasso;

import org.json.JSONObject;

public class ChatFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back into mParam1 and mParam2 in onCreate; the
     * chat itself reads the separate "user_id" and "user" keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, so one value is shared by every ChatFragment. Each onCreateView with arguments
     * overwrites it, and it becomes null when the arguments lack "user_id". The send tap and the
     * adapter both use it.
     */
    public static  String user_id;
    private static final String TOKEN_NULL = "";

    private String mParam1;
    private String mParam2;

    String fb_email = "";
    String fb_id = "";
    String tag = "ChatFragment";

    RecyclerView mRecyclerView;
    AdapterChat adapter;

    View view_fragment;

    String device_token;

    /**
     * The other user, taken from the serialized "user" argument; null when none was passed, in
     * which case initUI leaves the header as laid out.
     */
    public User user;

    /**
     * Session values copied from preferences in onCreateView. Of these, this class reads only
     * session_email and session_token, which are sent with each message, and session_user_id,
     * which tells own messages apart.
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

    EditText ed_message;

    public TextView tv_name;
    public TextView tv_profession;
    public TextView tv_main_activity;

    public SharedPreferences.Editor editor;
    SharedPreferences settings;
    MenuMainActivity menuMainActivity;

    /**
     * Set in onAttach and used for the adapter, the layout manager, Picasso and the keyboard
     * service.
     */
    public Context context;

    ImageView iv_merchant;
    ImageView iv_send;
    public CircleImageView iv_profile;
    FrameLayout fl_icon_back;

    public int amount_noti_unread = 0;


    private OnFragmentInteractionListener mListener;

    public ChatFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChatFragment.
     */
    public static ChatFragment newInstance(String param1, String param2) {
        // The Bundle holds only param1 and param2, not the "user_id" and "user" keys that
        // onCreateView reads.
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor and never
        // given a Bundle.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Log.e(tag, "inside==>fragmentChats");
        // The host must be a MenuMainActivity or this cast throws; its tracker, back handling and
        // changeFragment are used throughout.
        menuMainActivity = (MenuMainActivity) getActivity();

        // The screen name is set before the hit is sent so the view is recorded as "Chat".
        menuMainActivity.mTracker.setScreenName("Chat");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle extras = getArguments();
        if(extras!=null) {
            user_id = extras.getString("user_id");
            // getSerializable returns null when the key is absent, so user stays null in that
            // case.
            user = (User) extras.getSerializable("user");
            if (user_id != null) {
                Log.i(tag, "extras===user_id==>" + user_id);
            }
        } else {
            Log.i(tag, "extras==user_id==>null");
        }

        // Inflated before declare_fields, which looks up every view through view_fragment.
        view_fragment = inflater.inflate(R.layout.fragment_chat, container, false);

        // Missing keys fall back to the defaults shown: empty strings, false for the flags, and
        // true for FIRST_ORDER.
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

        Log.i(tag,"before_send_user_request_user_id==>"+user_id);
        // Without a passed User, a UserRequest is created for user_id with the activity; the
        // instance is not stored in this fragment.
        if (user == null) {
            UserRequest userRequest = new UserRequest(menuMainActivity,user_id);
        }
        declare_fields();

        return view_fragment;
    }

    public void declare_fields() {

        iv_profile = (CircleImageView) view_fragment.findViewById(R.id.iv_profile);
        iv_send = (ImageView) view_fragment.findViewById(R.id.iv_send);
        iv_merchant = (ImageView) view_fragment.findViewById(R.id.iv_merchant);
        ed_message = (EditText) view_fragment.findViewById(R.id.ed_message);
        // Removes any tint filter from the input's background drawable.
        ed_message.getBackground().clearColorFilter();


        fl_icon_back = (FrameLayout) view_fragment.findViewById(R.id.fl_icon_back);

        tv_name = (TextView) view_fragment.findViewById(R.id.tv_name);
        tv_profession = (TextView) view_fragment.findViewById(R.id.tv_profession);
        tv_main_activity = (TextView) view_fragment.findViewById(R.id.tv_main_activity);



        // The adapter is built only once per instance; a view recreated on return from the back
        // stack gets the same adapter below.
        if (adapter == null) {
            adapter = new AdapterChat(context,user_id,mRecyclerView);
        }

        // Newest messages are shown at the bottom
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Index 0 of the adapter's data is drawn at the bottom, which is why contact_user_result
        // inserts at 0 and scrolls to 0.
        linearLayoutManager.setReverseLayout(true);

        mRecyclerView = (RecyclerView) view_fragment.findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

        fl_icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMainActivity.onBackPressed();
            }
        });

        iv_merchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Chat")
                        .setAction("Tap")
                        .setLabel("Open Chat User Profile")
                        .build());

                // Opens the profile for the same user and user_id. user may be null here, and
                // ContactFragment then keeps its layout defaults.
                ContactFragment contactFragment = new ContactFragment();
                Bundle args = new Bundle();
                args.putSerializable("user",user);
                args.putString("user_id",user_id);
                contactFragment.setArguments(args);
                menuMainActivity.changeFragment(contactFragment);

            }
        });

        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag, "click_contact");

                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Chat")
                        .setAction("Tap")
                        .setLabel("Write Message")
                        .build());

                // Only an empty field is skipped. Whitespace still counts, so a single space has
                // length 1 and is sent.
                if (ed_message.getText().toString().length() != 0) {
                    APIRequest request = new APIRequest(APIRequest.CONTACT_USER, RestClient.RequestMethod.POST);
                    ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
                    // The fragment reference is set on the task before it runs.
                    api_server.chatFragment = ChatFragment.this;
                    // init_client must run before the AddParam calls, since they go through
                    // api_server.client.
                    api_server.init_client();
                    api_server.client.AddParam("user_id", user_id);
                    // The text is read again at tap time; the platform and locale values are
                    // fixed.
                    api_server.client.AddParam("user_contact[message]", ed_message.getText().toString());
                    api_server.client.AddParam("user_email", session_email);
                    api_server.client.AddParam("user_token", session_token);
                    api_server.client.AddParam("platform", "android");
                    api_server.client.AddParam("locale", "es");


                    // The input is not cleared here; that happens only in contact_user_result once
                    // a "message" result is handled.
                    api_server.execute();
                }
            }
        });

        initUI();

    }

    public void initUI(){
        // Gson serializes user only for the log line; a null user logs as "null".
        Gson gson = new Gson();
        String jsonInStringUser = gson.toJson(user);
        Log.i(tag,"call_initUI==user==>"+jsonInStringUser);
        if(user!=null) {

            // Only load the image when the user has a real profile image
            if(user.getImage()!=null) {
                // Placeholder values are skipped: a URL containing "no-profile-image" or equal to
                // "none" leaves the layout's default picture in place.
                if (!user.getImage().contains("no-profile-image") && !user.getImage().equals("none")) {
                    Picasso.with(context).load(user.getImage()).into(iv_profile);
                }
            }
            tv_name.setText(user.getName());
            tv_profession.setText(user.getProfession());
            tv_main_activity.setText(user.getMain_activity());
        }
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
        // The context is stored in both branches, whether or not the host implements the listener.
        if (context instanceof OnFragmentInteractionListener) {
            this.context = context;
        } else {
            this.context = context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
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



    /**
     * Handles a server response. An object without "message" changes nothing, so the typed text
     * stays in the box.
     */
    public void contact_user_result(JSONObject object){
        if (object.has("message")) {
            Message message =  new Message(object);
            // Own messages use view type 0, the other user's use view type 1
            if(String.valueOf(message.getInterested().id).equals(session_user_id)) {
                // This branch is taken when the interested id, as a string, equals the stored
                // USERID. For example, id 42 with USERID "42" lands here with view type 0, while
                // id 7 goes to the else branch with type 1.
                adapter.dataSet.add(0, new ModelChat(message, null, 0));
                // total_types grows by one with each inserted item, in either branch.
                adapter.total_types++;
                // notifyDataSetChanged rebinds the whole list rather than animating a single
                // insert.
                adapter.notifyDataSetChanged();
            }
            else {
                adapter.dataSet.add(0, new ModelChat(message, null, 1));
                adapter.total_types++;
                adapter.notifyDataSetChanged();
            }


            // The box is cleared only once a message result has been added.
            ed_message.setText("");

            // Needs a non-null context; the keyboard is hidden using the input's window token.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ed_message.getWindowToken(), 0);

            // Brings the new message into view.
            mRecyclerView.scrollToPosition(0);

        }
    }
}
