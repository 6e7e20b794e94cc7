/*
 * Shows one question with its answers and lets the user like, dislike, report, answer, share or
 * open the author's profile. onCreateView reports a "Question" screen view, takes the question (or
 * only its id) and "user_id" from the arguments, and reads session values from the private
 * "USER_DATA" preferences. It then calls declare_fields, which binds the views but attaches the
 * action listeners only when a question object is present. Actions that need a signed-in user
 * first ask SessionRequest.check(); otherwise they set a title and call login(). Like and dislike
 * post to the LIKE_ASK endpoint through a ServerAPIAsyncTask that holds this fragment, and
 * resultLike sets the icons from the like field recorded at tap time.
 */
package co.sysadex.agronetoapp.options;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.adapters.AdapterAnswers;
import co.sysadex.agronetoapp.objects.Question;
import co.sysadex.agronetoapp.objects.QuestionRequest;
import co.sysadex.agronetoapp.objects.ReportRequest;
import co.sysadex.agronetoapp.objects.SessionRequest;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.google.android.gms.analytics.HitBuilders;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailAskFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TOKEN_NULL = "";

    /**
     * Static, so it is shared by every instance and overwritten by each onCreateView that has
     * arguments, becoming null if "user_id" is absent.
     */
    public static String user_id;
    public String question_id;

    ImageView iv_question,iv_profile,iv_like,iv_dislike,iv_back,iv_share;
    TextView tv_question,tv_report;
    Button btn_response;

    RecyclerView mRecyclerView;
    AdapterAnswers adapter;

    MenuMainActivity menuMainActivity;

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
    /******** END SHARED PREFERENCES ********/

    String device_token;
    String session_pin;
    String session_address;
    boolean session_first_order;

    String fb_email="";
    String fb_id="";
    String tag="AsksFragment";
    public Context context;
    public Question question;
    /**
     * The last vote sent: 1 for like, -1 for dislike. It is set just before each request is built
     * and read again by resultLike, so the icons follow the most recent tap.
     */
    int like=-1;

    SessionRequest sessionRequest;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    View view_fragment;
    public DetailAskFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DetailAsk.
     */
    public static DetailAskFragment newInstance(String param1, String param2) {
        DetailAskFragment fragment = new DetailAskFragment();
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
        Log.e(tag,"inside==>fragmentQuestions");
        menuMainActivity =(MenuMainActivity) getActivity();
        // Created with an empty token. This one instance serves the check() and login() calls of
        // every listener below.
        sessionRequest=new SessionRequest(menuMainActivity,TOKEN_NULL);
        menuMainActivity.mTracker.setScreenName("Question");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        final Bundle extras = getArguments();
        if (extras != null) {
            user_id = extras.getString("user_id");
            question_id = extras.getString("question_id");
            // Null when the caller passes only question_id, because getSerializable returns null
            // for a missing key.
            question=(Question) extras.getSerializable("question");

            if(user_id!=null)
                Log.i(tag, "extras===user_id==>" + user_id);
        }else Log.i(tag, "extras==user_id==>null");

        view_fragment = inflater.inflate(R.layout.fragment_detail_ask, container, false);

        /******** SHARED PREFERENCES ********/
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        // session_email and session_token read here are the credentials later sent with each vote;
        // missing keys become empty strings or false.
        editor = settings.edit();
        session_token=settings.getString("TOKEN","");
        session_credits=settings.getString("CREDITS","");
        session_email=settings.getString("EMAIL","");
        session_username=settings.getString("USERNAME","");
        session_confirmed=settings.getBoolean("CONFIRMED", false);
        session_receive_notifications=settings.getBoolean("NOTIFICATIONS",false);
        session_user_id=settings.getString("USERID","");
        /******** END SHARED PREFERENCES ********/

        declare_fields();

        // When only an id is given, the question is fetched; QuestionRequest then hands it to the
        // activity's fragmentDetailQuestion and runs declare_fields again to fill the views.
        if(question==null && question_id!=null){
            new QuestionRequest(menuMainActivity,null,question_id);
        }

        return view_fragment;
    }

    /**
     * Every call looks up the views again, builds a new AdapterAnswers and replaces the listeners,
     * since setOnClickListener keeps only the latest one. While question is null, only the back
     * icon gets a listener.
     */
    public void declare_fields() {

        btn_response=(Button)view_fragment.findViewById(R.id.btn_response);

        iv_back=(ImageView)view_fragment.findViewById(R.id.iv_back);
        iv_question=(ImageView)view_fragment.findViewById(R.id.iv_question);
        iv_profile=(ImageView)view_fragment.findViewById(R.id.iv_profile);
        iv_like=(ImageView)view_fragment.findViewById(R.id.iv_like);
        iv_dislike=(ImageView)view_fragment.findViewById(R.id.iv_dislike);
        iv_share=(ImageView)view_fragment.findViewById(R.id.iv_share);

        tv_question=(TextView)view_fragment.findViewById(R.id.tv_question);
        tv_report=(TextView)view_fragment.findViewById(R.id.tv_report);

        if(question!=null) {
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

            mRecyclerView = (RecyclerView) view_fragment.findViewById(R.id.recyclerView);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter receives both the question and the RecyclerView it is attached to.
            adapter = new AdapterAnswers(context, question, mRecyclerView);
            mRecyclerView.setAdapter(adapter);
        }

        if(question!=null) {
            tv_question.setText(question.getText());
            // The picture is loaded and made visible only when the image value is neither "none"
            // nor contains "no-profile-image"; otherwise iv_question keeps its layout visibility.
            // getImage() must not return null here, or contains throws.
            if (!question.getImage().contains("no-profile-image") && !question.getImage().equals("none")) {
                Picasso.with(context).load(question.getImage()).into(iv_question);
                iv_question.setVisibility(View.VISIBLE);
            }
            // Liked takes priority: if both flags are true, only the like icon is filled; with
            // neither, both icons keep their layout images.
            if (question.isLiked()) Picasso.with(context).load(R.mipmap.ic_like_green_filled).into(iv_like);
            else if (question.isDisliked()) Picasso.with(context).load(R.mipmap.ic_dislike_red_filled).into(iv_dislike);


            tv_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Question")
                            .setAction("Tap")
                            .setLabel("Open Report Modal")
                            .build());
                    // Signed-in users send a ReportRequest for this question with the stored user
                    // id. Others are sent to login instead, and no report is made.
                    if (sessionRequest.check()) new ReportRequest(menuMainActivity, session_user_id, question.getId());
                    else {
                        sessionRequest.setTitle("Reportar");
                        sessionRequest.login();
                    }
                }
            });

            btn_response.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(tag, "click_response");
                    if (sessionRequest.check()) {
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("question", question);
                        // The author's id travels as a string under "user_id". The new
                        // AnswerFragment is also stored in the activity's fragmentAnswer field
                        // before the switch.
                        arguments.putString("user_id", String.valueOf(question.getUser().getId()));

                        menuMainActivity.fragmentAnswer = new AnswerFragment();
                        menuMainActivity.fragmentAnswer.setArguments(arguments);
                        menuMainActivity.changeFragment(menuMainActivity.fragmentAnswer);
                    } else {
                        sessionRequest.setTitle("Responder");
                        sessionRequest.login();
                    }
                }
            });

            iv_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(tag, "click_profile");
                    if (sessionRequest.check()) {
                        // The profile screen gets the author's full user object as well as the id
                        // as a string.
                        ContactFragment fragmentContact = new ContactFragment();
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("user", question.getUser());
                        arguments.putString("user_id", String.valueOf(question.getUser().getId()));
                        fragmentContact.setArguments(arguments);
                        menuMainActivity.changeFragment(fragmentContact);
                    } else {
                        sessionRequest.setTitle("Perfil");
                        sessionRequest.login();
                    }
                }
            });

            iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(tag, "click_like");
                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Question")
                            .setAction("Like")
                            .setLabel("Like Question")
                            .build());

                    if (sessionRequest.check()) {
                        // The vote value is stored before the request is built so that resultLike
                        // knows which icon pair to fill.
                        like = 1;
                        APIRequest request = new APIRequest(APIRequest.LIKE_ASK, RestClient.RequestMethod.POST);
                        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
                        api_server.detailAskFragment = DetailAskFragment.this;
                        // The order is kept as written: the task gets the fragment reference,
                        // init_client runs before any AddParam call on its client, and execute
                        // comes last.
                        api_server.init_client();

                        // For a like, the body carries value "1", the email and token from
                        // preferences, platform "android" and locale "es".
                        api_server.client.AddParam("value", String.valueOf(like));
                        api_server.client.AddParam("user_email", session_email);
                        api_server.client.AddParam("user_token", session_token);
                        api_server.client.AddParam("platform", "android");
                        api_server.client.AddParam("locale", "es");
                        api_server.execute();
                    } else {
                        sessionRequest.setTitle("Me gusta");
                        sessionRequest.login();
                    }
                }
            });

            iv_dislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(tag, "click_dislike");
                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Question")
                            .setAction("Dislike")
                            .setLabel("Dislike Question")
                            .build());

                    if (sessionRequest.check()) {
                        // Sends the same request as the like button but with value "-1". After a
                        // like, a dislike tap makes resultLike swap to the filled dislike and
                        // outline like icons.
                        like = -1;
                        APIRequest request = new APIRequest(APIRequest.LIKE_ASK, RestClient.RequestMethod.POST);
                        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
                        api_server.detailAskFragment = DetailAskFragment.this;
                        api_server.init_client();

                        api_server.client.AddParam("value", String.valueOf(like));
                        api_server.client.AddParam("user_email", session_email);
                        api_server.client.AddParam("user_token", session_token);
                        api_server.client.AddParam("platform", "android");
                        api_server.client.AddParam("locale", "es");
                        api_server.execute();
                    } else {
                        sessionRequest.setTitle("No me gusta");
                        sessionRequest.login();
                    }
                }
            });

            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(tag, "click_share");
                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Question")
                            .setAction("Tap")
                            .setLabel("Open Shares")
                            .build());

                    String domain=context.getResources().getString(R.string.domain);
                    // The domain resource is concatenated as is, so any separator must already be
                    // in it. With question id 42, the shared text is the domain string followed by
                    // consults/questions/42.
                    String url=domain+"consults/questions/"+question.getId();

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);

                    // startActivity throws ActivityNotFoundException when no installed app accepts
                    // a text/plain ACTION_SEND. In that case the error_sharing toast is shown
                    // instead.
                    try {
                        menuMainActivity.startActivity(shareIntent);
                    } catch (ActivityNotFoundException ex) {
                        String error_sharing=context.getResources().getString(R.string.error_sharing);
                        Toast.makeText(context,error_sharing,Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

        // Set outside the question check so the back icon works even while the question is still
        // missing.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMainActivity.onBackPressed();
            }
        });

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for Picasso, string resources and toasts, all of which run after attachment.
        this.context=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context=getActivity();
    }

    /**
     * Sets both icons from the like field, not from the response: -1 fills dislike and resets like
     * to its outline, and 1 does the reverse. A "message" in the response is shown as a long
     * toast; a JSONException is only printed, and the icons are already updated by then.
     */
    public void resultLike(JSONObject result){
        if(like==-1){
            Picasso.with(context).load(R.mipmap.ic_dislike_red_filled).into(iv_dislike);
            Picasso.with(context).load(R.mipmap.ic_like_green).into(iv_like);
        }

        if(like==1){
            Picasso.with(context).load(R.mipmap.ic_like_green_filled).into(iv_like);
            Picasso.with(context).load(R.mipmap.ic_dislike_red).into(iv_dislike);
        }
        try {
            if(result.has("message"))
                Toast.makeText(context,result.getString("message"),Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Returns the URI path to the Bitmap displayed in specified ImageView
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // Only a BitmapDrawable can be saved. Any other drawable, or none, makes the method return
        // null before touching storage.
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }

// Store image to default external storage directory
        Uri bmpUri = null;
        try {
            // Each call writes a new PNG into the public Downloads directory, named with the
            // current time in milliseconds so that earlier files are not overwritten. mkdirs
            // creates the directory if needed, and PNG is lossless, so the quality value 90 has no
            // effect.
            File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_agroneto" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when writing failed, so callers must handle a null Uri.
        return bmpUri;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Only logs the optional "test" argument; nothing on screen changes on resume.
        final Bundle extras = getArguments();
        if (extras != null) {
            String test = extras.getString("test");
            if(test==null)Log.i(tag, "test===null");
            else Log.i(tag, "test===>" + test);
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
