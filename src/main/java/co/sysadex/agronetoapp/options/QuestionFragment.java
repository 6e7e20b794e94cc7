/*
 * Lets a user type a question, optionally attach one photo taken or picked through CameraActivity,
 * and post both to the server as a multipart request. onCreateView reads the session from the
 * "USER_DATA" preferences and wires the views. The save button validates the text and then calls
 * callServer, which hands the request to ServerAPIAsyncTask together with a reference back to this
 * fragment. The task later calls setResult, which clears the form and shows any server message.
 * The photo travels through the shared field profileToUpload: onActivityResult sets it, callServer
 * attaches it if it is non-null, and setResult resets it.
 */
package co.sysadex.agronetoapp.options;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.UnreadRequest;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.CameraActivity;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;
import co.sysadex.agronetoapp.utils.Validator;

import com.google.android.gms.analytics.HitBuilders;
import com.rengwuxian.materialedittext.MaterialEditText;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings; onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Default for a missing "TOKEN" preference, so session_token is a non-null string when it is
     * later wrapped in a StringBody.
     */
    private static final String TOKEN_NULL = "";
    static final int ACTIVE_GPS_RESULT = 1000;
    public static String user_id;
    View view_fragment;
    MaterialEditText ed_question;
    ImageView iv_getPhoto, iv_question;
    Button btn_save;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    public Context context;
    MenuMainActivity menuMainActivity;
    FrameLayout fl_icon_noti;
    public TextView tv_amount_noti;
    SharedPreferences settings;
    public SharedPreferences.Editor editor;

    /**
     * Picture codes: GET_PICTURE is sent as both the request code and the getPhotoFrom extra,
     * while TAKE_PICTURE and SELECT_PICTURE are compared only against the getPhotoFrom extra that
     * comes back.
     */
    private int TAKE_PICTURE = 1;
    private int SELECT_PICTURE = 2;
    private int CAMERA_DOCUMENT = 3;
    private int SELECT_DOCUMENT = 4;
    private int ADD_SPECIALTIES = 5;
    private int GET_PICTURE = 6;

    // extra key telling CameraActivity which picture request is being made
    private String getPhotoFrom = "getPhotoFrom";

    /**
     * Path string of the chosen photo as returned by CameraActivity, kept alongside the File that
     * is actually uploaded.
     */
    private String pathProfile;
    private String pathDocument;
    /**
     * Photo to upload with the next question; null means no image part is added, and setResult
     * sets it back to null after each reply.
     */
    File profileToUpload;
    File documentToUpload;

    String fb_email = "";
    String fb_id = "";

    String tag = "QuestionFragment";
    public int amount_noti_unread = 0;

    // Var session
    String session_token;
    String session_credits;
    String session_address;
    String session_email;
    String session_username;
    boolean session_confirmed;
    boolean session_first_order;
    boolean session_receive_notifications;
    String session_user_id;
    String session_pin;
    String device_token;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment QuestionFragment.
     */
    public static QuestionFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle so that onCreate can read them again.
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public QuestionFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment

        menuMainActivity = (MenuMainActivity) getActivity();

        // A screen view is reported each time the view is created, not only once per fragment
        // instance.
        menuMainActivity.mTracker.setScreenName("Ask");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        view_fragment = inflater.inflate(R.layout.fragment_question, container, false);

        // Session values are read once per view creation, so preference changes made later show up
        // only after the view is rebuilt.
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        session_token = settings.getString("TOKEN", TOKEN_NULL);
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

        // Must run after inflation, because declare_fields looks up every view inside
        // view_fragment.
        declare_fields();

        return view_fragment;

    }

    private void declare_fields() {

        iv_question = (ImageView) view_fragment.findViewById(R.id.iv_question);
        ed_question = (MaterialEditText) view_fragment.findViewById(R.id.ed_question);
        iv_getPhoto = (ImageView) view_fragment.findViewById(R.id.iv_getPhoto);
        btn_save = (Button) view_fragment.findViewById(R.id.btn_save);
        fl_icon_noti = (FrameLayout) view_fragment.findViewById(R.id.fl_icon_noti);
        tv_amount_noti = (TextView) view_fragment.findViewById(R.id.tv_amount_noti);
        // The unread badge starts hidden; nothing in this class makes it visible again.
        tv_amount_noti.setVisibility(View.GONE);

        // Set event to fl_icon_noti
        fl_icon_noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags the notifications screen with "from_calling" so it can tell it was opened
                // from this screen.
                NotificationsFragment fragment = new NotificationsFragment();
                Bundle args = new Bundle();
                args.putString("from_calling", "question_fragment");
                fragment.setArguments(args);
                menuMainActivity.changeFragment(fragment);
            }
        });

        iv_getPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ask")
                        .setAction("Tap")
                        .setLabel("Upload Photo Question Init")
                        .build());

                // Uses the context stored in onAttach. Since GET_PICTURE is passed as the request
                // code, the result is handled by the requestCode == GET_PICTURE branch in
                // onActivityResult.
                Intent intent = new Intent(context, CameraActivity.class);
                intent.putExtra(getPhotoFrom, GET_PICTURE);
                startActivityForResult(intent, GET_PICTURE);

            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent only when validation passes. A failed check leaves the error
                // shown on the field.
                if (validateInputs())
                    callServer();

            }
        });
    }

    /**
     * Returns false and sets an error on ed_question when the text is empty by Validator's rule,
     * or when the trimmed text has 20 characters or fewer. For example, 20 characters fail and 21
     * pass. The "Ask Success" event is sent here at validation time, before any server reply.
     */
    private boolean validateInputs() {

        boolean valid = true;

        if (Validator.validateEditText(ed_question)){
            String description = ed_question.getText().toString().trim();

            if(description.length() > 20){
                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ask")
                        .setAction("Tap")
                        .setLabel("Ask Success")
                        .build());
            }else{
                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ask")
                        .setAction("Tap")
                        .setLabel("Ask Error Length")
                        .build());

                // The length message comes from resources, while the empty-text message below is a
                // fixed literal.
                String min_answer = context.getResources().getString(R.string.min_twenty_characters);

                ed_question.setError(min_answer);
                valid = false;
            }

        }else{
            ed_question.setError("La descripci\u00f3n de tu pregunta no debe estar vac\u00eda");
            valid = false;
        }

        return valid;
    }

    /**
     * Forwards the uri only when a listener is set; with a null listener the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        // Kept for later use by the click handlers, validation, Picasso and Toast calls, all of
        // which run while the fragment is attached.
        this.context = _context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Callback interface for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void callServer(){

        // Builds a POST request for the ASK endpoint. Setting questionFragment lets the task
        // deliver its JSON reply to setResult.
        APIRequest request = new APIRequest(APIRequest.ASK, RestClient.RequestMethod.POST);
        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        api_server.questionFragment = this;
        // init_client is called before any part is added to api_server.entity.
        api_server.init_client();
        Charset chars =  Charset.forName("UTF-8");

        try {

            // Sends "_method" as an explicit form field in addition to the HTTP method.
            api_server.entity.addPart("_method", new StringBody("POST"));

            // Attach the question photo
            if(profileToUpload != null)
                api_server.entity.addPart("question[consult_question_images_attributes][1][source]", new FileBody(profileToUpload));

            // Only the question text is given an explicit UTF-8 charset. The other parts use
            // StringBody's default.
            api_server.entity.addPart("question[text]", new StringBody(ed_question.getText().toString(), chars));
            api_server.entity.addPart("device", new StringBody("android"));
            api_server.entity.addPart("user_email", new StringBody(session_email));
            api_server.entity.addPart("user_token", new StringBody(session_token));

            // If building a part throws UnsupportedEncodingException, execution jumps to the catch
            // and the request is never sent; the error is only printed.
            api_server.execute();


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void setResult(JSONObject result) {
        Log.i(tag, "responseWS==>"+result.toString());
        // The form is cleared and the image reset to the placeholder whatever the reply contains,
        // so a failed post also loses the typed text.
        ed_question.setText("");
        Picasso.with(context).load(R.mipmap.ic_no_image).into(iv_question);
        // Dropping the file keeps the next question from re-sending the same photo.
        profileToUpload = null;

        // The reply's "message" value is shown as a long Toast only when that key exists; a
        // JSONException is just printed.
        if(result.has("message")){
            try {
                Toast.makeText(context, result.getString("message"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Define on activity result instruction from called activity ie. Take picture
     * @param requestCode is of kind int that identify the id of activity called
     * @param resultCode is of kind int that indicate OK or cancel
     * @param data brings the parameters sent back from the called activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Activity context = (Activity) this.context;

        // Only a successful result with a non-null intent is handled. A cancelled picker changes
        // nothing and sends no analytics event.
        if (resultCode == Activity.RESULT_OK) {
            if(data != null){


                // The three checks are independent, so more than one can run. For example, a
                // GET_PICTURE request whose reply carries getPhotoFrom = 1 matches both this
                // branch and the requestCode branch, and both assign the same three values.
                // getExtras() is assumed to be non-null.
                if (data.getExtras().getInt(getPhotoFrom) == TAKE_PICTURE){
                    Picasso.with(this.context).load(data.getExtras().getString("response")).into(iv_question);
                    pathProfile = data.getExtras().getString("response");
                    // The "object" extra is cast to File; if it is absent, profileToUpload becomes
                    // null and the cancel event below is sent.
                    profileToUpload = (File) data.getExtras().get("object");
                }

                if (data.getExtras().getInt(getPhotoFrom) == SELECT_PICTURE){
                    Picasso.with(this.context).load(data.getExtras().getString("response")).into(iv_question);
                    pathProfile = data.getExtras().getString("response");
                    profileToUpload = (File) data.getExtras().get("object");
                }

                if(requestCode == GET_PICTURE){
                    Picasso.with(this.context).load(data.getExtras().getString("response")).into(iv_question);
                    pathProfile = data.getExtras().getString("response");
                    profileToUpload = (File) data.getExtras().get("object");
                }


                // Reports success or cancel based on whether a File actually arrived, not on
                // resultCode.
                if(profileToUpload != null){
                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Ask")
                            .setAction("Tap")
                            .setLabel("Upload Photo Question Success")
                            .build());
                }else{
                    Log.i(tag, "result_update_photo:null");

                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Ask")
                            .setAction("Tap")
                            .setLabel("Upload Photo Question Cancel")
                            .build());
                }


            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(tag, "unresume_fragment==>");
        // A new UnreadRequest is built on every resume with the host activity and a null second
        // argument.
        new UnreadRequest(menuMainActivity, null);
    }

}
