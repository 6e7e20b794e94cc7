/*
 * Shows the account screen inside MenuMainActivity. It reads the saved session from the
 * "USER_DATA" preferences, fills the header and profile area, and wires each option row to a
 * dialog, a fragment swap, a browser intent or a POST request. onAttach stores the context that
 * onCreateView and initUI later use for dialogs, toasts, Picasso and casts, so the fragment must
 * be attached before its view is built. onCreateView fills menuMainActivity, view_fragment, the
 * session fields and user, then calls initUI, which reads all of them. Public methods such as
 * result_confirmir_email, after_contact_us_ok, after_contact_us_error and after_unread_ok take a
 * JSON reply or an error text and turn it into a toast or a badge update through
 * toggle_amount_notifications.
 */
package co.sysadex.agronetoapp.options;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.UnreadRequest;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.objects.UserRequest;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.AnalyticsApplication;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;
import co.sysadex.agronetoapp.utils.notifications.AppAgroneto;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.picasso.Picasso;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields are public or package-visible, so code outside this class may read or replace them,
 * and renaming or retyping them can reach beyond this file.
 */
public class SettingsFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings; onCreate reads them back with
     * the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TOKEN_NULL = "";

    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and reassigned in onDetach; every dialog, toast, Picasso call and
     * MenuMainActivity cast in this class goes through it, so it must be non-null before
     * onCreateView runs.
     */
    public Context context;

    private final String tag = "SettingsFragment";

    TextView tv_title,tv_profile_percent,tv_profile_completed;
    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;
    View viewActionBar;
    ActionBar actionBar=null;
    /**
     * First taken from the host activity, then replaced by a User parsed from the saved JSON when
     * one exists.
     */
    public User user;
    public TextView tv_user_name,tv_city,tv_invite_premium;
    public CircleImageView iv_profile;
    MenuMainActivity menuMainActivity;
    /**
     * Starts as "main"; the logout handler sets it to "logout" before clearing the session.
     */
    String option_active = "main";
    private static int REQUEST_PURCHASE = 1;
    ProgressDialog progressDialog;
    View view_fragment;
    ImageView iv_profile_completed,iv_mail_confirmed;
    ImageView img_action_bar,arrow_back,iv_state_account;
    //Content_settings
    LinearLayout content_settings;
    LinearLayout option_contact_us,option_logout,option_edit_profile,option_terms_and_conditions;
    /***DIALOG SETTINGS**/
    Dialog dialog_contact_us;
    String text_content1, text_content2, text_content_general;
    public String fb_email="",fb_id="";
    /**Shared pre**/
    public SharedPreferences.Editor editor;
    /**
     * The session strings are loaded in onCreateView with "" as the default, so after loading they
     * are empty rather than null when nothing was saved; user_id is filled from session_user_id
     * only when a contact message is sent.
     */
    public String user_id=null,session_email,session_user_id,session_json_user,session_token,session_username;
    boolean session_confirmed,session_receive_notifications;
    LinearLayout option_how_it_works,option_confirm_email,option_complete_profile,option_suggest,option_my_messages;
    Switch optionNotifications;
    /*Dialog how it works*/
    Dialog dialog_howit_works,dialog_confirm_email;
    RelativeLayout option_premium;
    boolean session_purchase_valid;
    SharedPreferences settings;
    Button btn_confirm,btn_cancel,btn_reload;
    /**
     * Packs both strings into the argument Bundle, which Android keeps when it re-creates the
     * fragment; onCreate unpacks them.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**HEADER**/
    FrameLayout fl_content_center;

    public int amount_noti_unread=0;
    public TextView tv_amount_noti;
    FrameLayout fl_icon_noti;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance; mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be MenuMainActivity, or it throws ClassCastException; the
        // screen view goes to the activity's tracker under the name "Account".
        menuMainActivity=(MenuMainActivity) getActivity();
        menuMainActivity.mTracker.setScreenName("Account");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // This is a starting value only; the saved JSON parsed below may replace it.
        user=menuMainActivity.user;
        // Inflate the layout for this fragment
        view_fragment= inflater.inflate(R.layout.fragment_settings, container, false);
        
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
        // A second screen view, named "Settings", goes to the application's default tracker, so
        // each build of this view sends two screen hits.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Settings");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        /*User session data*/
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        // The editor is kept in a field so the logout handler can later clear the whole
        // "USER_DATA" file.
        editor = settings.edit();
        // Token, email and username are read twice; the second reads give the same values.
        session_username = settings.getString("USERNAME", ""); //Getters
        session_email = settings.getString("EMAIL","");
        session_token = settings.getString("TOKEN","");
        session_user_id = settings.getString("USERID","");
        session_json_user = settings.getString("JSON_USER","");
        session_token = settings.getString("TOKEN","");
        session_email = settings.getString("EMAIL","");
        session_username = settings.getString("USERNAME","");
        // Both flags read false when they were never saved.
        session_confirmed = settings.getBoolean("CONFIRMED",false);
        session_receive_notifications=settings.getBoolean("NOTIFICATIONS",false);
        Log.i(tag, "session-user_id===>" + session_user_id);
        Log.i(tag, "session-user_email===>"+session_email);
        // Only whether the token is empty is logged, not its value.
        Log.i(tag, "session-user_token===>" + (session_token.equals("") ? "empty" : "set"));
        Log.i(tag,"session-user_json===>"+session_json_user);

        /*HEADER*/
        View header = view_fragment.findViewById(R.id.layout_header);
        tv_title = (TextView) header.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.my_account));
        fl_icon_noti = (FrameLayout) view_fragment.findViewById(R.id.fl_icon_noti);
        fl_icon_noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                Bundle params = new Bundle();
                params.putString("from_calling", "settings_fragment");
                notificationsFragment.setArguments(params);
                menuMainActivity.changeFragment(notificationsFragment);
            }
        });
        tv_amount_noti = (TextView) header.findViewById(R.id.tv_amount_noti);

        // The badge is filled only when a token is saved. The pending count from AppAgroneto is
        // stored back unchanged and then shown: with 3 pending the header shows "3"; with 0 the
        // count text is hidden.
        if (!session_token.equals("")){
            Log.i("result","session-si=>");
            int notis=AppAgroneto.getPendingNotificationsCount();
            Log.e("result","notifications-count-onresume===" + notis);
            AppAgroneto.setPendingNotificationsCount(notis);
            toggle_amount_notifications(notis);
        }else{
            Log.i("result","session-no=>");
        }

        // On a JSONException the stack trace is printed and the assignment never happens, so user
        // keeps the activity's value.
        if (session_json_user!=null && !session_json_user.equals("")){
            try {
                user=new User(new JSONObject(session_json_user));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The reference is dropped at once, so any effect of UserRequest must come from its
        // constructor.
        UserRequest userRequest=new UserRequest((MenuMainActivity) context,null);
        // Must run after the layout is inflated and user is settled, because initUI looks views up
        // in view_fragment and fills them from user.
        initUI();
        return view_fragment;
    }

    /**
     * Builds the three dialogs, looks up the views, attaches every click and switch listener and
     * fills the profile area. Each call makes new dialog objects and replaces the earlier
     * listeners.
     */
    public void initUI(){
        dialog_contact_us = new Dialog(context);
        dialog_contact_us.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is set before any findViewById on the dialog, since its buttons only exist
        // once the content view is set.
        dialog_contact_us.setContentView(R.layout.dialog_contact_us);

        dialog_confirm_email = new Dialog(context);
        dialog_confirm_email.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_confirm_email.setContentView(R.layout.dialog_confirm_email);
        btn_confirm=(Button)dialog_confirm_email.findViewById(R.id.btn_confirm);
        btn_cancel=(Button)dialog_confirm_email.findViewById(R.id.btn_cancel);
        btn_reload=(Button)dialog_confirm_email.findViewById(R.id.btn_reload);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Account")
                        .setAction("Tap")
                        .setLabel("Confirm Email Cancelled")
                        .build());
                // Dismisses only a dialog that exists and is showing.
                if (dialog_confirm_email != null && dialog_confirm_email.isShowing()) {
                    dialog_confirm_email.dismiss();

                }
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Account")
                        .setAction("Tap")
                        .setLabel("Confirm Email Sended")
                        .build());

                // Sends a POST to CONFIRM_EMAIL with the saved email and token and the locale
                // "es". init_client is called before the AddParam calls that use
                // api_server.client, and this fragment is handed to the task through
                // settings_fragment. The dialog stays open here; result_confirmir_email closes it.
                APIRequest request = new APIRequest(APIRequest.CONFIRM_EMAIL, RestClient.RequestMethod.POST);
                ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
                api_server.settings_fragment = SettingsFragment.this;
                api_server.init_client();
                api_server.client.AddParam("user_email", session_email);
                api_server.client.AddParam("user_token", session_token);
                api_server.client.AddParam("locale", "es");
                api_server.execute();
            }
        });
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Account")
                        .setAction("Tap")
                        .setLabel("Confirm Email Refreshed")
                        .build());
                // The dialog is closed first; then a new UserRequest is built, and its reference
                // is dropped just as in onCreateView.
                if (dialog_confirm_email != null && dialog_confirm_email.isShowing()) {
                    dialog_confirm_email.dismiss();

                }
                UserRequest userRequest=new UserRequest((MenuMainActivity) context,null);
            }
        });
        /****PROFILE***/
        iv_profile = (CircleImageView) view_fragment.findViewById(R.id.iv_profile);
        iv_profile_completed = (ImageView) view_fragment.findViewById(R.id.iv_profile_completed);
        iv_mail_confirmed = (ImageView) view_fragment.findViewById(R.id.iv_mail_confirmed);
        option_premium = (RelativeLayout) view_fragment.findViewById(R.id.option_premium);


        tv_user_name = (TextView) view_fragment.findViewById(R.id.tv_user_name);
        tv_city = (TextView) view_fragment.findViewById(R.id.tv_city);
        tv_invite_premium = (TextView) view_fragment.findViewById(R.id.tv_invite_premium);
        tv_profile_completed = (TextView) view_fragment.findViewById(R.id.tv_profile_completed);
        tv_profile_percent = (TextView) view_fragment.findViewById(R.id.tv_profile_percent);
        iv_state_account = (ImageView) view_fragment.findViewById(R.id.iv_state_account);

        option_contact_us = (LinearLayout) view_fragment.findViewById(R.id.option_contact_us);
        option_terms_and_conditions = (LinearLayout) view_fragment.findViewById(R.id.option_terms_and_conditions);
        content_settings = (LinearLayout) view_fragment.findViewById(R.id.content_settings);
        option_how_it_works = (LinearLayout) view_fragment.findViewById(R.id.option_how_it_works);
        option_edit_profile = (LinearLayout) view_fragment.findViewById(R.id.option_edit_profile);
        option_logout = (LinearLayout) view_fragment.findViewById(R.id.option_logout);
        option_confirm_email = (LinearLayout) view_fragment.findViewById(R.id.option_confirm_email);
        option_complete_profile = (LinearLayout) view_fragment.findViewById(R.id.option_complete_profile);
        option_my_messages = (LinearLayout) view_fragment.findViewById(R.id.option_my_messages);
        optionNotifications = (Switch) view_fragment.findViewById(R.id.swicht_notifications);

        // Name and city are set only when present; otherwise the layout's own text stays.
        if(user!=null){
            if (user.getName()!=null){
                tv_user_name.setText(user.getName());
            }
            if(user.city!=null) {
                tv_city.setText(user.city.name);
            }
        }

        /**Dialog How it works**/
        dialog_howit_works = new Dialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog_howit_works.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_howit_works.setContentView(R.layout.dialog_howit_works);
        // Opens the conversations list with an empty argument Bundle through the activity's
        // changeFragment.
        option_my_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationsFragment conversationsFragment = new ConversationsFragment();
                Bundle params = new Bundle();
                conversationsFragment.setArguments(params);
                menuMainActivity.changeFragment(conversationsFragment);
            }
        });

        option_complete_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        option_confirm_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Account")
                        .setAction("Tap")
                        .setLabel("Open Confirm Email Modal")
                        .build());

                // Shows the single confirm dialog built in initUI; each tap reuses that instance
                // and its buttons.
                dialog_confirm_email.show();
            }
        });
        option_how_it_works.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        option_premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Each tap looks up the dialog's views again and sets a fresh click listener on the send
        // button, which replaces the previous one, so one tap on send triggers one handler.
        option_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Account")
                        .setAction("Tap")
                        .setLabel("Open Contact Modal ")
                        .build());
                dialog_contact_us.show();
                // Declared final so the inner listener can read it; the text is not cleared here,
                // so it is still there the next time the same dialog opens.
                final EditText field_message = (EditText) dialog_contact_us.findViewById(R.id.field_message);
                Button btn_send_report = (Button) dialog_contact_us.findViewById(R.id.btn_send);

                btn_send_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("ContacUs", "contactUsBTNSEND-message=" + field_message.getText());
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Account")
                                .setAction("Tap")
                                .setLabel("Open Contact Modal ")
                                .build());
                        // The check uses the trimmed text, so a message of only spaces counts as
                        // empty and gets the toast instead of a request.
                        final String new_message = field_message.getText().toString();
                        if (!new_message.trim().equals("") && new_message.trim().length() != 0 && !new_message.trim().isEmpty()) {
                            if (!new_message.trim().equals("") && new_message.trim().length() != 0 && !new_message.trim().isEmpty()) {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Account")
                                        .setAction("Tap")
                                        .setLabel("Contact Success")
                                        .build());
                                // Sends a POST to CONTACT_US with the session email and token, the
                                // locale, the platform, a fixed subject and the message exactly as
                                // typed, without trimming.
                                APIRequest request = new APIRequest(APIRequest.CONTACT_US, RestClient.RequestMethod.POST);
                                ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
                                user_id = session_user_id;
                                Log.e("PARAMS-NOTIFICATION","user_id===>"+user_id);
                                api_server.settings_fragment = SettingsFragment.this;
                                api_server.init_client();
                                api_server.client.AddParam("user_email", session_email);
                                api_server.client.AddParam("user_token", session_token);
                                api_server.client.AddParam("locale", "es");
                                api_server.client.AddParam("platform", "android");
                                api_server.client.AddParam("feedback[subject]", "Reporte App Móvil");
                                api_server.client.AddParam("feedback[details]", new_message);
                                api_server.execute();

                            } else {
                                Toast.makeText(context, getResources().getString(R.string.mmessage_empty), Toast.LENGTH_SHORT).show();
                            }
                            dialog_contact_us.dismiss();
                        } else {
                            // Mensaje vacio
                            Toast.makeText(context, getResources().getString(R.string.mmessage_empty), Toast.LENGTH_SHORT).show();
                        }
                        // Runs on both paths, so the dialog closes whether or not a request was
                        // sent; an empty message closes it with only the toast.
                        dialog_contact_us.dismiss();
                    }
                });

            }
        });
        option_terms_and_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Account")
                        .setAction("Tap")
                        .setLabel("Open Terms")
                        .build());
                // The URL is the domain resource followed by the terms path resource.
                // startActivity throws ActivityNotFoundException if no installed app handles the
                // VIEW intent.
                String url = getResources().getString(R.string.domain)+getResources().getString(R.string.url_terms);
                Intent showSolution = new Intent(Intent.ACTION_VIEW);
                showSolution.setData(Uri.parse(url));
                startActivity(showSolution);
            }
        });
        option_edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                // The preference default is "", so with no saved id this passes "", never null.
                params.putString("user_id",session_user_id);
                // The new ProfileFragment is stored on the activity's field before the swap, so
                // the activity keeps a reference to the one being shown.
                menuMainActivity.fragmentProfile = new ProfileFragment();
                menuMainActivity.fragmentProfile.setArguments(params);
                menuMainActivity.changeFragment(menuMainActivity.fragmentProfile);
            }
        });
        option_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Account")
                        .setAction("Tap")
                        .setLabel("Logout Success")
                        .build());
                // The order matters. The preferences are cleared and committed synchronously, so
                // the relaunched app finds an empty "USER_DATA". Next comes the launch intent with
                // FLAG_ACTIVITY_CLEAR_TOP, and then the current activity finishes.
                option_active = "logout";
                    editor.clear();
                    editor.commit();

                    Intent i= context.getPackageManager().getLaunchIntentForPackage(context.getPackageName() );
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    ((Activity) context).finish();

                // finish() does not end this method, so the Facebook logout still runs after the
                // activity is told to finish.
                callFacebookLogout(context);
            }
        });
        Log.e("PARAMS-NOTIFICATION","PARAMNOT" + session_receive_notifications);
        // The switch's starting state is not taken from session_receive_notifications in this
        // method, and a change only logs and shows a toast; nothing is written to the preferences.
        optionNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // isChecked is true if the switch is in the On position
                if(isChecked) {
                    Log.v("Switch is currently ON", "Cambio" + isChecked);
                    Toast.makeText(context, "Notifications On" , Toast.LENGTH_SHORT).show();

                } else {
                    Log.v("Switch is currently OFF", "Cambio off");
                    Toast.makeText(context, "Notifications Off" , Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The photo loads from the user's image through Picasso; the confirmed icon replaces the
        // layout's image only when user.confirmed is true.
        if(user!=null){
            if (user.getImage()!=null){
                Picasso.with(context).load(user.getImage()).into(iv_profile);
            }

            if(user.confirmed){
                Picasso.with(context).load(R.mipmap.ic_completed).into(iv_mail_confirmed);
            }


            if(user.getPercent()!=null) {
                // getPercent must hold a decimal integer, since parseInt's NumberFormatException
                // is not caught. For "75" the text asks to complete the profile, shows "75%" and
                // the alert icon. For "100" or more it shows the completed text and icon and hides
                // the percent.
                int percent = Integer.parseInt(user.getPercent());
                if (percent < 100) {
                    String message = context.getResources().getString(R.string.complete_your_profile);
                    tv_profile_completed.setText(message);
                    tv_profile_percent.setText(String.valueOf(percent));
                    tv_profile_percent.append("%");
                    Picasso.with(context).load(R.mipmap.ic_alert).into(iv_profile_completed);
                } else {
                    String message = context.getResources().getString(R.string.profile_completed);
                    tv_profile_completed.setText(message);
                    tv_profile_percent.setVisibility(View.GONE);
                    Picasso.with(context).load(R.mipmap.ic_completed).into(iv_profile_completed);
                }
            }
        }
    }

    /**
     * Logs the Facebook session out through LoginManager's shared instance; being static, it needs
     * no fragment state.
     */
    public static void callFacebookLogout(Context context) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
    }

    /**
     * The confirm dialog is closed first, whatever the reply holds. Only a reply with a "message"
     * key gets a toast and a new UserRequest; any other reply just closes the dialog.
     */
    public void result_confirmir_email(JSONObject json){
        dialog_confirm_email.dismiss();
        if(json.has("message")) {

             try {
                Toast.makeText(context, json.getString("message"), Toast.LENGTH_LONG).show();
                UserRequest userRequest=new UserRequest((MenuMainActivity) context,null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }
    /**
     * Shows the reply's "message" in a long toast; if the key is missing, the JSONException is
     * printed and no toast appears.
     */
    public void after_contact_us_ok(JSONObject result){
        Log.i("json","json_after_createfavorite="+result.toString());
        try {
            Toast.makeText(context, result.getString("message"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The error text is shown exactly as received, in a long toast.
     */
    public void after_contact_us_error(String message){
        Log.e("json","message_error_histories="+message);
        Toast.makeText(context,message, Toast.LENGTH_LONG).show();
    }
    private void question_notifications(){
    }
    /**
     * Reads "count", puts it on the launcher icon through ShortcutBadger and in the header. For
     * {"count":5} both show 5. A missing or non-integer "count" prints the stack trace and leaves
     * both as they were.
     */
    public void after_unread_ok(JSONObject result){
        Log.e(tag,"after_unread_ok==>"+result.toString());
        try {
            int badges=result.getInt("count");
            ShortcutBadger.applyCount(context, badges);
            toggle_amount_notifications(badges);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    /**
     * A count above zero shows the icon frame and the number. Zero or a negative count hides only
     * the number text; the icon frame keeps whatever visibility it had.
     */
    private void toggle_amount_notifications(int notis){
        if(notis>0){
            Log.i("result","notifications_pending="+notis);
            fl_icon_noti.setVisibility(View.VISIBLE);
            tv_amount_noti.setVisibility(View.VISIBLE);
            tv_amount_noti.setText(String.valueOf(notis));
        }else{
            Log.i("result","notifications_pending=no");
            tv_amount_noti.setVisibility(View.GONE);
        }
    }
    /**
     * Forwards the uri to mListener when one is set; with no listener the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        // The context stored here is the one all later code in this class uses.
        context =_context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Here the context is reassigned from getActivity() instead of keeping the value from
        // onAttach.
        context=getActivity();
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i(tag,"unresume_fragment==>");
        // Runs on every resume. menuMainActivity is already set, because onCreateView runs before
        // onResume; the UnreadRequest reference is dropped at once.
        UnreadRequest unreadRequest=new UnreadRequest(menuMainActivity,null);
    }


    /**
     * Callback through which a host can receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
