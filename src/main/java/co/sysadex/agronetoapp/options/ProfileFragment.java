/*
 * Edit-profile screen shown inside MenuMainActivity. It fills a form from `user` when that field
 * is set before the view is built, and checks the required fields on save. It then sends the
 * profile as a multipart PUT through ServerAPIAsyncTask, signed with the email and token read from
 * the "USER_DATA" preferences. A picture returned by CameraActivity is uploaded at once through
 * savePhoto, and interests chosen in InterestsActivity replace `my_interests` and redraw their
 * list. `context` comes from onAttach and is cast to MenuMainActivity and Activity, so the host
 * must be a MenuMainActivity; onCreateView loads the session before initUI wires the views.
 */
package co.sysadex.agronetoapp.options;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.sysadex.agronetoapp.InterestsActivity;
import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.adapters.CityAdapter;
import co.sysadex.agronetoapp.objects.City;
import co.sysadex.agronetoapp.objects.Interest;
import co.sysadex.agronetoapp.objects.InterestRequest;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.objects.UserRequest;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.CameraActivity;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;
import co.sysadex.agronetoapp.utils.Validator;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Default returned when no "TOKEN" is stored; saveProfile and savePhoto then send this value
     * as user_token.
     */
    private static final String TOKEN_NULL = "";

    public static String user_id;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    View view_fragment;
    CircleImageView iv_profile;
    ImageView iv_selectphoto;
    /**
     * Read only inside initUI, so it must be assigned before onCreateView runs; later changes are
     * not copied into the form.
     */
    public User user;

    private Tracker mTracker;

    Button btn_save, btn_add_specialty;
    FrameLayout fl_icon_back;
    TextView tv_title;
    EditText  ed_birthdate,
            ed_phone, ed_address, ed_name, ed_main_activity;
    AutoCompleteTextView ac_city_filter;
    EditText ed_other_speciality;
    TextView tv_validations;

    LinearLayout ll_content_specialties;
    List<String> list_age;
    /**
     * City sent as user[city_id]. It is set by a tap on a suggestion or from `user`, and it stays
     * null while the user only types.
     */
    City city;
    CityAdapter cityAdapter;

    RadioGroup rg_gender;

    View header;

    /**
     * Only year, month and day are filled, with today's date, to open the date picker.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    DatePickerDialog datePickerDialog;


    /**
     * Request codes and source markers for onActivityResult. TAKE_PICTURE and SELECT_PICTURE are
     * compared with the returned getPhotoFrom extra. GET_PICTURE is sent both as that extra and as
     * the request code.
     */
    private int TAKE_PICTURE = 1;
    private int SELECT_PICTURE = 2;
    private int CAMERA_DOCUMENT = 3;
    private int SELECT_DOCUMENT = 4;
    private int ADD_SPECIALTIES = 5;
    private int GET_PICTURE = 6;

    /**
     * Extra key used both when launching CameraActivity and when reading which source produced the
     * returned picture.
     */
    private String getPhotoFrom = "getPhotoFrom";

    MenuMainActivity menuMainActivity;

    public String fb_email = "", fb_id = "";

    /**
     * `interests` is the full list handed to InterestsActivity. `my_interests` is the chosen
     * subset that is drawn in ll_content_specialties and sent as interests_ids.
     */
    public ArrayList<Interest> interests = new ArrayList<Interest>();
    public ArrayList<Interest> my_interests = new ArrayList<Interest>();




    /*navigation*/
    String from_calling;

    /**
     * Set from a camera result; pathProfile keeps the returned path string and profileToUpload the
     * File that savePhoto attaches.
     */
    private String  pathProfile;
    private String pathDocument;

    File profileToUpload;
    File documentToUpload;

    /*session*/
    public SharedPreferences.Editor editor;
    SharedPreferences settings;
    /**
     * Copied from SharedPreferences in onCreateView; session_email and session_token go with every
     * request.
     */
    public String session_token, session_email, session_username,  session_user_id;
    public boolean session_showloader, session_confirmed, session_completed, session_receive_notifications, session_purchase_valid, session_showinformation;


    String country_code=null;
    String country_name=null;
    /**
     * Assigned in onAttach, so it is non-null for every later lifecycle call and click handler.
     */
    public Context context;

    String tag = "ProfileFragment";


    public ProfileFragment() {

    }

    /**
     * Puts both parameters in the arguments Bundle; onCreate reads them back, and the Bundle also
     * survives fragment re-creation.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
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


        // Throws ClassCastException unless the host is a MenuMainActivity; the cast activity also
        // provides the analytics tracker used by every click handler.
        menuMainActivity = (MenuMainActivity)getActivity();
        menuMainActivity.mTracker.setScreenName("Edit Profile");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        view_fragment =  inflater.inflate(R.layout.fragment_profile, container, false);
        UserRequest user_request = new UserRequest((MenuMainActivity) context, null);

        // Session values must be loaded here, before initUI, because the save and photo handlers
        // read them; `editor` is kept so the save click can write REQUEST_REGISTER.
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL", "");
        session_username = settings.getString("USERNAME", "");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_completed = settings.getBoolean("COMPLETED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", "");

        // from_calling stays null when the host intent carries no extras.
        Bundle extras = ((MenuMainActivity) context).getIntent().getExtras();
        if (extras != null) {
            from_calling = extras.getString("from_calling");
        }

        // Needs view_fragment already inflated, since every lookup in initUI searches it.
        initUI();
        return view_fragment;
    }

    /**
     * Looks up all views and attaches their listeners. It then copies each non-null field of
     * `user` into the form and draws the user's interests; on null `user` the form stays empty.
     */
    public void initUI(){

        header = view_fragment.findViewById(R.id.layout_header);
        tv_title = (TextView)header.findViewById(R.id.tv_title);
        fl_icon_back = (FrameLayout) header.findViewById(R.id.fl_icon_back);
        String profile = context.getResources().getString(R.string.profile);

        tv_title.setText(profile);


        btn_save = (Button) view_fragment.findViewById(R.id.btn_save);
        iv_selectphoto = (ImageView) view_fragment.findViewById(R.id.iv_selectphoto);
        btn_add_specialty = (Button) view_fragment.findViewById(R.id.btn_add_specialty);
        ac_city_filter = (AutoCompleteTextView) view_fragment.findViewById(R.id.ac_city_filter);

        ed_other_speciality = (EditText) view_fragment.findViewById(R.id.ed_other_speciality);

        ed_name = (EditText) view_fragment.findViewById(R.id.ed_name);
        ed_birthdate = (EditText) view_fragment.findViewById(R.id.ed_birthdate);
        ed_phone = (EditText) view_fragment.findViewById(R.id.ed_phone);
        ed_main_activity = (EditText) view_fragment.findViewById(R.id.ed_main_activity);
        ed_address = (EditText) view_fragment.findViewById(R.id.ed_address);

        rg_gender = (RadioGroup)view_fragment.findViewById(R.id.rg_gender);

        tv_validations = (TextView) view_fragment.findViewById(R.id.tv_validations);

        ed_other_speciality.setVisibility(View.GONE);

        iv_profile =(CircleImageView) view_fragment.findViewById(R.id.iv_profile);

        ll_content_specialties =(LinearLayout) view_fragment.findViewById(R.id.ll_content_specialties);


        cityAdapter =new CityAdapter(context, R.layout.spinner_item, new ArrayList<City>(),  ac_city_filter);
        ac_city_filter.setAdapter(cityAdapter);

        ac_city_filter.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                 // The city is kept both in the field and as the view's tag; validateInputs
                 // accepts either one as a chosen city.
                 city = (City)parent.getItemAtPosition(position);
                ac_city_filter.setTag(city);

                Log.e(tag, "onItemClick==>" +city.getName());
            }
        });

        fl_icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuMainActivity.onBackPressed();
            }
        });



        // Builds 83 strings, "18" through "100" inclusive.
        list_age =  new ArrayList<>();
        for(int i = 18; i <= 100 ; i++)
        {
            list_age.add(String.valueOf(i));
        }

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Log.i(tag,"datepicker-day"+dayOfMonth+"-month-"+monthOfYear+"-year-"+ year);
                String format_date = dayOfMonth+"-"+ (monthOfYear)+"-"+ year;
                // DatePicker months are zero-based, so 1 is added. Picking 5 March 2000 gives
                // monthOfYear 2 and the text "5-3-2000".
                ed_birthdate.setText(dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + year);

            }
        }, mYear, mMonth, mDay);


        ed_birthdate.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               // The one dialog built above is reused on each tap.
               datePickerDialog.show();
           }
        });

        iv_selectphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Edit Profile").setAction("Tap").setLabel("Save Profile").build());

                Intent add_photo = new Intent(context, CameraActivity.class);
                add_photo.putExtra(getPhotoFrom, GET_PICTURE);
                // The request code is GET_PICTURE, so onActivityResult always recognises this
                // result through its requestCode check, whatever source extra comes back.
                startActivityForResult(add_photo, GET_PICTURE);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Edit Profile").setAction("Tap").setLabel("Change Photo Success").build());


                // Nothing is sent unless every required field passes. REQUEST_REGISTER is
                // committed synchronously before the request starts.
                if(validateInputs()) {

                    editor.putBoolean("REQUEST_REGISTER", false);
                    editor.commit();

                    saveProfile();
                }

            }
        });

        btn_add_specialty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Edit Profile").setAction("Tap").setLabel("Open Interests").build());

                Intent add_interest = new Intent(context, InterestsActivity.class);
                // Passes the full list so InterestsActivity can show the choices; the reply comes
                // back under ADD_SPECIALTIES.
                add_interest.putExtra("interests",interests);
                startActivityForResult(add_interest, ADD_SPECIALTIES);

            }
        });

        // Each field is copied only when non-null, so missing values leave the view's default
        // text.
        if(user != null){

            if(user.getImage()!= null){
                Picasso.with(context).load(user.getImage()).into(iv_profile);
            }

            if(user.getName()!= null){
                ed_name.setText(user.getName());
            }

            if(user.getPhone()!= null){
                ed_phone.setText(user.getPhone());
            }

            if(user.getAddress()!= null){
                ed_address.setText(user.getAddress());
            }

            if(user.getMain_activity()!= null){
                ed_main_activity.setText(user.getMain_activity());
            }

            if(user.getBirthdate()!= null){
                ed_birthdate.setText(user.getBirthdate());
            }

            if(user.getCity()!= null){
                city = user.getCity();
                ac_city_filter.setText(city.getName());
            }

            if(user.getGender() != null){
                Log.i(tag,"user--sex==="+user.getGender());

                // Child 0 is taken as female and child 1 as male. Only "m" and "f" check a button;
                // any other value leaves both unchecked, and validateInputs then asks for a
                // gender.
                RadioButton rb_f =  (RadioButton)rg_gender.getChildAt(0);
                RadioButton rb_m =  (RadioButton)rg_gender.getChildAt(1);

                if(user.getGender().equals("m")){
                    rb_m.setChecked(true);
                }

                if(user.getGender().equals("f")){
                    rb_f.setChecked(true);
                }
            }
            else{
                Log.i(tag,"sex--null");
            }

            if(user.getInterests() != null && user.getInterests().size()>0){

                // Built from `my_interests` before it is replaced below, so the logged string
                // reflects the previous list; it is only logged.
                String specialties_ids = arrayToStringIds();


                if(specialties_ids != null) {
                    Log.e(tag, "interests_selecteds:::" + specialties_ids);
                }

                // The cast throws ClassCastException unless getInterests returns an ArrayList at
                // runtime.
                my_interests = (ArrayList<Interest>) user.getInterests();
                showMyInterests();
            }
        }

    }

    /**
     * Runs every check without returning early, so all failing fields show their error at once.
     * Each text field gets its own error, and the gender message is appended to tv_validations,
     * which is cleared first.
     */
    private boolean validateInputs(){

        boolean validRequest = true;
        tv_validations.setText("");

        String cant_be_blank = getResources().getString(R.string.cant_be_blank);


        if(!Validator.validateEditText(ed_name)){
            validRequest = false;
            ed_name.setError(cant_be_blank);
        }

        if(!Validator.validateEditText(ed_main_activity)){
            validRequest = false;
            ed_main_activity.setError(cant_be_blank);
        }

        // The city error is set only when validateAutoComplete returns true and neither the `city`
        // field nor the view tag holds a city.
        if(Validator.validateAutoComplete(ac_city_filter)) {

            City temp_city = (City)ac_city_filter.getTag();

            if(city == null && temp_city ==null) {
                validRequest = false;
                ac_city_filter.setError(cant_be_blank);
            }
        }

        if(!Validator.validateEditText(ed_phone)){
            validRequest = false;
            ed_phone.setError(cant_be_blank);
        }

        if(!Validator.validateEditText(ed_address)){
            validRequest = false;
            ed_address.setError(cant_be_blank);
        }

        if(!Validator.validateEditText(ed_birthdate)) {
            validRequest = false;
            ed_birthdate.setError(cant_be_blank);
        }

        // A RadioGroup has no setError, so the missing-gender message is written as a line of
        // tv_validations.
        if(!Validator.validateRadioGroup(rg_gender)) {
            validRequest = false;
            String gender = getResources().getString(R.string.gender);
            gender = gender + " " + cant_be_blank;
            tv_validations.append(gender+  " \n");
        }

        return validRequest;
    }


    /**
     * Builds a multipart form: the "_method" override, the text fields, an optional city id, the
     * gender and the interest ids, then device, email and token. If a StringBody constructor
     * throws UnsupportedEncodingException, the trace is printed and execute is never reached, so
     * nothing is sent.
     */
    private void saveProfile(){
        APIRequest request = new APIRequest(APIRequest.UPDATE_PROFILE, RestClient.RequestMethod.PUT);

        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        api_server.profileFragment = this;
        api_server.init_client();

        try {

            api_server.entity.addPart("_method", new StringBody("PUT"));

            Charset chars = Charset.forName("UTF-8");

            // The free-text parts (name, main activity, phone, address) pass UTF-8 explicitly. The
            // other StringBody parts use the library's default charset.
            api_server.entity.addPart("user[name]", new StringBody(ed_name.getText().toString(),chars));
            api_server.entity.addPart("user[main_activity]", new StringBody(ed_main_activity.getText().toString(),chars));

            // A city without an id, or no city, omits user[city_id] entirely rather than sending
            // an empty value.
            if(city != null && city.getId() != null) {
                api_server.entity.addPart("user[city_id]", new StringBody(String.valueOf(city.getId())));
            }

            api_server.entity.addPart("user[birthdate]", new StringBody(ed_birthdate.getText().toString()));

            api_server.entity.addPart("user[phone]", new StringBody(ed_phone.getText().toString(),chars));
            api_server.entity.addPart("user[address]", new StringBody(ed_address.getText().toString(),chars));

            if(rg_gender.getCheckedRadioButtonId() != -1) {

                Log.e(tag, "radioGroup" + (((RadioButton) view_fragment.findViewById(rg_gender.getCheckedRadioButtonId())).getTag().toString()));
                // The sent gender value is the checked RadioButton's view tag, not its label; with
                // no button checked the part is left out.
                api_server.entity.addPart("user[gender]", new StringBody(((RadioButton) view_fragment.findViewById(rg_gender.getCheckedRadioButtonId())).getTag().toString()));

            }

            if(my_interests != null && my_interests.size()>0){

                String specialties_ids = arrayToStringIds();

                // arrayToStringIds never returns null, so this test always passes once the list is
                // non-empty.
                if(specialties_ids != null){
                    Log.e(tag, "interests_selecteds:::" + specialties_ids);
                    api_server.entity.addPart("interests_ids", new StringBody(specialties_ids));
                }

            }

            api_server.entity.addPart("device", new StringBody("android"));
            api_server.entity.addPart("user_email", new StringBody(session_email));
            api_server.entity.addPart("user_token", new StringBody(session_token));

            // Runs only after every part is added; the request goes out in the background and this
            // method returns at once.
            api_server.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads the picture as user[image] in a multipart POST. The FileBody is created before this
     * method returns, so the caller can clear profileToUpload right after; with a null file only
     * the device and session parts are sent.
     */
    private void savePhoto(){
        APIRequest request = new APIRequest(APIRequest.UPDATE_PHOTO, RestClient.RequestMethod.POST);

        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        api_server.profileFragment = this;
        api_server.init_client();

        try {

            api_server.entity.addPart("_method", new StringBody("POST"));

            if(profileToUpload != null) {
                api_server.entity.addPart("user[image]", new FileBody(profileToUpload));
            }

            api_server.entity.addPart("device", new StringBody("android"));
            api_server.entity.addPart("user_email", new StringBody(session_email));
            api_server.entity.addPart("user_token", new StringBody(session_token));

            api_server.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the server's "message" when it is non-blank, and the local updated-data text when it
     * is blank. A null result or one without "message" shows nothing.
     */
    public void result_update_profile(JSONObject result){

        Log.i(tag, "result_update_profile: "+result);

        if(result != null) {

            if (result.has("message")) {

                try {

                    if(result.getString("message").trim().length()>0) {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    else{
                        String response =  context.getResources().getString(R.string.updated_data);
                        Toast.makeText(context,response , Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void callInterests(){

        InterestRequest request = new InterestRequest((MenuMainActivity) context, null, my_interests);
    }

    /**
     * Clears the container and inflates one row per selected interest with its name and a 10-pixel
     * top margin. my_interests must be non-null, since its size is read on each loop.
     */
    private void showMyInterests(){

        if(ll_content_specialties != null) {
            ll_content_specialties.removeAllViews();
        }
        LayoutInflater inflater = LayoutInflater.from(context);

        for(int i=0;i < my_interests.size(); i++) {

            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_my_interest, null, false);

            TextView tv_name =(TextView)layout.findViewById(R.id.tv_name);
            tv_name.setText(my_interests.get(i).getName());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = 10;

            layout.setLayoutParams(params);

            ll_content_specialties.addView(layout);
        }
    }

    /**
     * Joins the ids with commas, adding a comma only once the string already has text. Ids 4, 7
     * and 9 give "4,7,9", and an empty list gives "".
     */
    private String arrayToStringIds(){

        String response_ids = "";

        for(Interest sp : my_interests){

            if(response_ids.trim().length()==0){
                response_ids  = response_ids+sp.getId();
            }
            else if(response_ids.trim().length() >0){
               response_ids  = response_ids+","+sp.getId();
            }
        }

        return response_ids;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);

        // Kept because the click handlers and onActivityResult need a Context after onCreateView
        // has returned.
        context = _context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        context  = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This local Activity hides the `context` field; the Toast below therefore uses
        // this.context on purpose.
        Activity context = (Activity) this.context;

        // Cancelled results skip both the photo and the interests handling.
        if(resultCode == Activity.RESULT_OK) {

            if (data != null) {

                // The two source checks and the request-code check can all match the same result;
                // each assigns the same three values, so repeating them changes nothing.
                if (data.getExtras().getInt(getPhotoFrom) == TAKE_PICTURE) {
                    Picasso.with(this.context).load(data.getExtras().getString("response")).into(iv_profile);
                    pathProfile = data.getExtras().getString("response");
                    profileToUpload = (File) data.getExtras().get("object");
                }

                if (data.getExtras().getInt(getPhotoFrom) == SELECT_PICTURE) {

                    Picasso.with(this.context).load(data.getExtras().getString("response")).into(iv_profile);
                    pathProfile = data.getExtras().getString("response");
                    profileToUpload = (File) data.getExtras().get("object");
                }

                if (requestCode == GET_PICTURE) {

                    Picasso.with(this.context).load(data.getExtras().getString("response")).into(iv_profile);
                    pathProfile = data.getExtras().getString("response");
                    profileToUpload = (File) data.getExtras().get("object");
                }

                // A non-null file here, picked with this result, starts the upload through
                // savePhoto.
                if(profileToUpload != null ) {

                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Edit Profile").setAction("Tap").setLabel("Change Photo Success").build());

                    savePhoto();
                    // Sent once; a later result, such as the interests screen's, uploads nothing.
                    profileToUpload = null;
                }
                else{

                    Log.i(tag, "result_update_photo:null" );
                    menuMainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Edit Profile").setAction("Tap").setLabel("Change Photo Cancel").build());
                }
            }

            // Checked separately from the photo block, since an interests reply also goes through
            // that block first.
            if (requestCode == ADD_SPECIALTIES && data != null){

                if(data.getExtras()!= null) {
                    if (data.getExtras().get("interests") != null) {

                        // my_interests is replaced even when the extra is missing. A null list
                        // shows the add-your-interests prompt and keeps the old rows; saveProfile
                        // then sends no interests_ids because of its null check.
                        my_interests = (ArrayList<Interest>) data.getExtras().get("my_interests");
                        interests = (ArrayList<Interest>) data.getExtras().get("interests");

                        if (my_interests == null) {

                            String interests_no_zero = context.getResources().getString(R.string.add_your_interests);
                            Toast.makeText(this.context, interests_no_zero, Toast.LENGTH_LONG).show();

                        } else {

                            showMyInterests();
                        }
                    }
                }
            }


        }


    }

    /**
     * Callback type used by onButtonPressed; nothing is sent unless mListener holds an instance.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
