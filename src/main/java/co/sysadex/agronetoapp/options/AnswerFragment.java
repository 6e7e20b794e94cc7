/*
 * Shows a form for writing an answer to the question passed in the fragment's arguments, with an
 * optional photo, and posts it to the server as a multipart request. onCreateView reads the
 * question and user_id from the arguments and the session values from the "USER_DATA" preferences,
 * then declare_fields wires the photo, save and back controls. Tapping the photo icon opens
 * CameraActivity, and onActivityResult keeps the returned File in profileToUpload and shows a
 * preview. Saving runs validateInputs and then callServer. The ServerAPIAsyncTask holds a
 * reference to this fragment, and setResult takes the JSON reply: it clears the form, appends the
 * new Answer to the question and passes the updated question to the detail fragment.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.Answer;
import co.sysadex.agronetoapp.objects.Question;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.CameraActivity;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;
import co.sysadex.agronetoapp.utils.Validator;

import com.google.android.gms.analytics.HitBuilders;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class AnswerFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Default for every string preference read in onCreateView, so a missing key yields this value
     * instead of null.
     */
    private static final String TOKEN_NULL = "";
    View view_fragment;
    ImageView iv_back;
    ImageView iv_question;
    EditText ed_question;
    Button btn_save;
    ImageView iv_getPhoto;
    public Question question;
    private String pathProfile;
    MenuMainActivity menuMainActivity;
    boolean session_confirmed;
    String session_credits;
    String session_email;
    boolean session_first_order;
    String session_pin;
    boolean session_receive_notifications;
    String session_token;
    /**
     * Static, so all instances share it; each onCreateView overwrites it from the arguments, and
     * setResult forwards it to the detail fragment.
     */
    public static String user_id;
    String session_user_id;
    String session_username;
    String session_address;
    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public Context context;

    /**
     * Request codes; TAKE_PICTURE and SELECT_PICTURE are only compared with the getPhotoFrom extra
     * of a result, while GET_PICTURE is both sent as that extra and used as the request code.
     */
    private int TAKE_PICTURE = 1;
    private int SELECT_PICTURE = 2;
    private int CAMERA_DOCUMENT = 3;
    private int SELECT_DOCUMENT = 4;
    private int ADD_SPECIALTIES = 5;
    private int GET_PICTURE = 6;
    /**
     * Key of the extra that tells CameraActivity, and later onActivityResult, which photo action
     * applies.
     */
    private String getPhotoFrom = "getPhotoFrom";

    private String pathDocument;
    String device_token;
    String fb_email = "";
    String fb_id = "";
    /**
     * Set by onActivityResult, read by callServer, and reset to null by setResult; null means the
     * request carries no image part.
     */
    File profileToUpload;
    File documentToUpload;

    String tag = "AnswerFragment";

    private OnFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;

    public AnswerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AnswerFragment.
     */
    public static AnswerFragment newInstance(String param1, String param2) {
        // Stores only param1 and param2; onCreateView reads "user_id" and "question" under
        // different keys from the same arguments bundle.
        AnswerFragment fragment = new AnswerFragment();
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
        // The host must be a MenuMainActivity, since its mTracker sends every analytics event in
        // this class and it owns the detail fragment used by setResult.
        menuMainActivity = (MenuMainActivity) getActivity();
        menuMainActivity.mTracker.setScreenName("Write Answer");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Bundle extras = this.getArguments();
        if (extras != null) {
            user_id = extras.getString("user_id");
            // setResult later calls getAnswers() on this question, so it must be present in the
            // arguments before a reply arrives.
            question = (Question) extras.getSerializable("question");
            if(user_id!=null){
                Log.i(tag ,"extras===user_id==>" + user_id);
            }
        } else {
            Log.i(tag ,"extras==user_id==>null");
        }
        view_fragment = inflater.inflate(R.layout.fragment_answer, container, false);
        // Session values are reread on each view creation; callServer sends only the email and the
        // token.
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
        // Must run after inflating, because it looks up every view inside view_fragment.
        declare_fields();
        return view_fragment;
    }

    private void declare_fields() {
        iv_back = (ImageView)view_fragment.findViewById(R.id.iv_back);
        iv_question = (ImageView)view_fragment.findViewById(R.id.iv_question);
        ed_question = (EditText)view_fragment.findViewById(R.id.ed_question);
        iv_getPhoto = (ImageView)view_fragment.findViewById(R.id.iv_getPhoto);
        btn_save = (Button)view_fragment.findViewById(R.id.btn_save);
        iv_getPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Write Answer")
                        .setAction("Tap")
                        .setLabel("Upload Photo Answer Init")
                        .build());
                // context is the one stored in onAttach; the result comes back to onActivityResult
                // with requestCode GET_PICTURE.
                Intent _intent = new Intent(context, CameraActivity.class);
                _intent.putExtra(getPhotoFrom, GET_PICTURE);
                startActivityForResult(_intent, GET_PICTURE);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when validation passes, so an empty or short answer
                // never reaches the server.
                if (validateInputs()){
                    callServer();
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMainActivity.onBackPressed();
            }
        });
    }
    /**
     * Fails when Validator.validateEditText rejects the field, or when the trimmed text has 20
     * characters or fewer; for example "  buena idea  " trims to 10 characters and gets the
     * min_twenty_characters error. Success sends an "Answer Success" event before any request is
     * made.
     */
    private boolean validateInputs() {
        boolean valid = true;
        if (!Validator.validateEditText(ed_question)){
            ed_question.setError("La descripción de tu pregunta no debe estar vacía");
            valid = false;
        }else if(ed_question.getText().toString().trim().length() > 20){//si la pregunta tiene mas de 20 caracteres continua
            menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Answer")
                    .setAction("Tap")
                    .setLabel("Answer Success")
                    .build());
        }else{
            menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Answer")
                    .setAction("Tap")
                    .setLabel("Answer Error Length")
                    .build());
            String min_answer = context.getResources().getString(R.string.min_twenty_characters);
            ed_question.setError(min_answer);
            valid = false;
        }
        return valid;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        // The context saved here is used by the Intent, Picasso, resource lookups and Toast, so
        // those calls assume the fragment is attached.
        this.context = _context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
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

    private void callServer() {
        APIRequest request = new APIRequest(APIRequest.ANSWER, RestClient.RequestMethod.POST);
        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        // Gives the task a reference to this fragment, whose setResult takes the JSON reply.
        api_server.answerFragment = this;
        // Called before any part is added to api_server.entity.
        api_server.init_client();
        // UTF-8 is applied only to the answer text; the other string parts use the StringBody
        // default charset.
        Charset chars = Charset.forName("UTF-8");
        try {
            api_server.entity.addPart("_method", new StringBody("POST"));
            if(profileToUpload!=null){
                // The image part is added only when a photo was returned, under attribute index 1.
                api_server.entity.addPart("answer[consult_answer_images_attributes][1][source]", new FileBody(profileToUpload));
            }
            api_server.entity.addPart("answer[text]", new StringBody(ed_question.getText().toString(),chars));
            api_server.entity.addPart("device", new StringBody("android"));
            api_server.entity.addPart("user_email", new StringBody(session_email));
            api_server.entity.addPart("user_token", new StringBody(session_token));
            // Runs only after every part is in place; if a StringBody throws, the catch below logs
            // it and no request is sent.
            api_server.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setResult(JSONObject result) {
        Log.i(tag , "responseWS==>" + result.toString());
        //Limpiar los campos.
        ed_question.setText("");//campo question
        // Resets the preview and drops the photo, so a following answer goes without it.
        Picasso.with(context).load(R.mipmap.ic_no_image).into(iv_question);//imagen adjunta
        profileToUpload = null;
        //add answer to the current question
        question.getAnswers().add(new Answer(result));
        Bundle arguments = new Bundle();
        arguments.putSerializable("question", question);
        arguments.putString("user_id", user_id);
        // Replaces the arguments of menuMainActivity.fragmentDetailQuestion with the question that
        // now includes the new answer, plus the shared user_id.
        menuMainActivity.fragmentDetailQuestion.setArguments(arguments);
        String answer_success = context.getResources().getString(R.string.answer_success);
        Toast.makeText(context, answer_success, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This local variable hides the context field; it is only passed to Picasso below.
        Activity context = (Activity)this.context;
        // Results that are not RESULT_OK are skipped entirely, so no cancel event is sent for
        // them.
        if (resultCode == Activity.RESULT_OK) { //si se completó la accion o tiene algo que devolver
            if (data != null) {
                // The three checks are independent. For a GET_PICTURE request whose extra is
                // TAKE_PICTURE, both blocks run and load the same values twice, and the
                // GET_PICTURE block always runs last.
                if (data.getExtras().getInt(getPhotoFrom) == TAKE_PICTURE) {
                    //si la foto fue tomada con la camara
                    Picasso.with(context).load(data.getExtras().getString("response")).into(iv_question);
                    pathProfile = data.getExtras().getString("response");
                    profileToUpload = (File) data.getExtras().get("object");

                }
                if (data.getExtras().getInt(getPhotoFrom) == SELECT_PICTURE) {
                    //si la foto fue tomada de la galeria
                    Picasso.with(context).load(data.getExtras().getString("response")).into(iv_question);
                    pathProfile = data.getExtras().getString("response");
                    profileToUpload = (File) data.getExtras().get("object");
                }
                if (requestCode == GET_PICTURE) {
                    Picasso.with(context).load(data.getExtras().getString("response")).into(iv_question);
                    pathProfile = data.getExtras().getString("response");
                    profileToUpload = (File) data.getExtras().get("object");
                }
                // An OK result with no File under "object" still counts as a cancel for analytics.
                if (profileToUpload!=null) {
                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Answer")
                            .setAction("Tap")
                            .setLabel("Upload Photo Answer Success")
                            .build());
                }else{
                    Log.i(tag,"result_update_photo:null");
                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Answer")
                            .setAction("Tap")
                            .setLabel("Upload Photo Answer Cancel")
                            .build());
                }
            }
        }
    }

}
