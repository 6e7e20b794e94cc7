/*
 * Shows the answers to one question in a RecyclerView and sends like or dislike votes on them to
 * the server. The constructor takes the question's own answer list as the rows and reads the
 * signed-in user's email and token from the USER_DATA preferences, and each vote request carries
 * that email and token. A vote tap stores the row position and the vote sign in shared fields,
 * then starts a ServerAPIAsyncTask that is given this adapter. resultLike reads those same fields
 * to fill the matching icon on that row. setData appends parsed answers and redraws the whole
 * list.
 */
package co.sysadex.agronetoapp.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.Answer;
import co.sysadex.agronetoapp.objects.Question;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.options.ContactFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.google.android.gms.analytics.HitBuilders;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterAnswers extends RecyclerView.Adapter {

    /**
     * Rows in adapter position order. This is the same list object as question.answers, so answers
     * appended by setData also appear in the question.
     */
    private ArrayList<Answer> dataSet;
    private ArrayList<Answer> dataSetCopy = new ArrayList<>();
    public Context context;
    int total_types;
    AdapterAnswers self;
    String tag = "AdapterAnswers";
    Dialog dialog_request_contact;
    public Question question;
    /**
     * Position of the row whose like or dislike was tapped last. A later tap overwrites it, so
     * resultLike works on whichever row was tapped most recently.
     */
    int index = 0;
    /**
     * Sign of the last vote: 1 for like, -1 for dislike. resultLike resets it to 0, which makes a
     * later call leave both icons alone.
     */
    int like = -1;

    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public  String session_token;
    public String session_email;
    public  String session_user_id;
    public  String session_username;
    public String session_json_user;
    boolean session_receive_notifications;

    User current_user;
    /**
     * The answer last tapped for a vote, set together with index and like.
     */
    public Answer temp_answer;
    User user;
    public String user_id;
    public String contact_id;
    public String session_img_profile;

    /**
     * The activity that owns the analytics tracker and swaps fragments, taken by casting the
     * context.
     */
    private MenuMainActivity parentActivity;

    private static final String TOKEN_NULL = "";

    RecyclerView recyclerView;

    boolean session_confirmed;

    public AdapterAnswers(Context context, Question question, RecyclerView recyclerView)
    {
        // The context must be a MenuMainActivity, since it is cast to one here and to Activity
        // below; any other type throws ClassCastException.
        this.parentActivity = (MenuMainActivity) context;
        Log.i(tag, "inside==>adapterAsks");

        this.question = question;
        this.recyclerView = recyclerView;

        dataSet = new ArrayList<>();
        dataSet = question.answers;
        dataSetCopy.addAll(dataSet);
        this.context = context;
        self = this;

        // total_types counts the rows when the adapter is built; setData later sets it to the size
        // of each new batch instead.
        total_types = dataSet.size();
        self.notifyDataSetChanged();

        settings = ((Activity)context).getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Missing keys give empty strings and notifications off. The email and token read here are
        // sent unchanged with every vote request from this adapter.
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email =  settings.getString("EMAIL", "");
        session_user_id = settings.getString("USERID", "");
        session_username = settings.getString("USERNAME", "");
        session_json_user = settings.getString("JSON_USER", "");
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);

        Log.i(tag, "session_user_id===" + session_user_id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not read.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_answer, parent, false);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {
        // listPosition is captured by the vote listeners below, so a vote records the position
        // this row had when it was bound.
        final Answer object = dataSet.get(listPosition);

        if (object != null) {

            String name_complete = object.getUser().getName();
            ((ListViewHolder) holder).tv_name.setText(name_complete);
            ((ListViewHolder) holder).tv_time_ago.setText(object.getDate());
            ((ListViewHolder) holder).tv_answer.setText(object.getText());

            // Both icons start empty, so a recycled holder shows no vote from an earlier row; then
            // the one for this answer's vote is filled.
            Picasso.with(context)
                    .load(R.mipmap.ic_like_green)
                    .into(((ListViewHolder) holder).iv_like);
            Picasso.with(context)
                    .load(R.mipmap.ic_dislike_red)
                    .into(((ListViewHolder) holder).iv_dislike);
            // A liked answer fills the like icon, and only an answer that is not liked can fill
            // the dislike icon, so at most one icon is filled.
            if (object.isLiked())
            {
                Picasso.with(context)
                        .load(R.mipmap.ic_like_green_filled)
                        .into(((ListViewHolder) holder).iv_like);
            }
            else if(object.isDisliked())
            {
                Picasso.with(context)
                        .load(R.mipmap.ic_dislike_red_filled)
                        .into(((ListViewHolder) holder).iv_dislike);
            }

            ((ListViewHolder) holder).iv_profile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    parentActivity.mTracker.send(
                            new HitBuilders.EventBuilder()
                                    .setCategory("Question")
                                    .setAction("Tap")
                                    .setLabel("Open Answer User Profile")
                                    .build()
                    );

                    // The author is passed both as the serialized User and as its id in
                    // String.valueOf form, and the fragment carrying them is handed to
                    // parentActivity.changeFragment.
                    ContactFragment contactFragment = new ContactFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", object.getUser());
                    bundle.putString("user_id", String.valueOf(object.getUser().getId()));
                    contactFragment.setArguments(bundle);
                    parentActivity.changeFragment(contactFragment);
                }
            });

            // Profile images whose URL contains "no-profile-image" show the layout's default
            // picture, also in a recycled holder.
            if (object.user.image != null && !object.user.image.contains("no-profile-image"))
                Picasso.with(context)
                        .load(object.user.image)
                        .into(((ListViewHolder) holder).iv_profile);
            else
                Picasso.with(context)
                        .load(R.mipmap.ic_launcher)
                        .into(((ListViewHolder) holder).iv_profile);

            // An image counts as attached unless it is null or its URL contains
            // "no-profile-image" or "none"; otherwise both views are hidden.
            if (object.getImage() != null && !object.getImage().contains("no-profile-image") && !object.getImage().contains("none")) {
                ((ListViewHolder) holder).tv_attached_answer.setVisibility(View.VISIBLE);
                ((ListViewHolder) holder).iv_answer.setVisibility(View.VISIBLE);
            } else {
                ((ListViewHolder) holder).tv_attached_answer.setVisibility(View.GONE);
                ((ListViewHolder) holder).iv_answer.setVisibility(View.GONE);
            }

            Log.i(tag, "imagen_adjunta_answer_id======>"+object.getId());
            Log.i(tag, "imagen_adjunta===>"+object.getImage());

            ((ListViewHolder) holder).tv_attached_answer.setTag(object.getImage());

            ((ListViewHolder) holder).tv_attached_answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The URL comes from the view's tag, which the latest bind set, so a recycled
                    // row opens the image of the answer it now shows.
                    String url_image = (String) view.getTag();

                    Log.i(tag, "ver imagen ======>"+object.getId());

                    Log.i(tag, "ver imagen ======>"+url_image);
                    ((ListViewHolder) holder).iv_answer.setVisibility(View.VISIBLE);

                    // The image view is made visible even when the URL is null, empty or "none";
                    // in those cases nothing is loaded into it.
                    if (url_image!=null && !url_image.equals("") && !url_image.equals("none"))
                        Picasso.with(context)
                                .load(url_image)
                                .into(((ListViewHolder) holder).iv_answer);
                }
            });

            ((ListViewHolder) holder).iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    parentActivity.mTracker.send(
                            new HitBuilders.EventBuilder()
                                    .setCategory("Question")
                                    .setAction("Like")
                                    .setLabel("Like Answer")
                                    .build()
                    );

                    // The position and vote sign are stored before the request starts, because
                    // resultLike reads them to pick which row and which icon to fill.
                    index = listPosition;
                    temp_answer = object;
                    like = 1;

                    // Each tap builds a fresh request and task. Parameters go on
                    // api_server.client, so init_client runs before the first AddParam.
                    APIRequest request = new APIRequest(APIRequest.LIKE_ANSWER, RestClient.RequestMethod.POST);
                    ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
                    api_server.adapterAnswers = AdapterAnswers.this;
                    api_server.init_client();
                    // value is "1" for a like; the dislike handler sends "-1" with the same other
                    // parameters.
                    api_server.client.AddParam("value", "1");
                    api_server.client.AddParam("user_email", session_email);
                    api_server.client.AddParam("user_token", session_token);
                    api_server.client.AddParam("platform", "android");
                    api_server.client.AddParam("locale", "es");
                    api_server.execute();
                }
            });

            ((ListViewHolder) holder).iv_dislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    parentActivity.mTracker.send(
                            new HitBuilders.EventBuilder()
                                    .setCategory("Question")
                                    .setAction("Dislike")
                                    .setLabel("Dislike Answer")
                                    .build()
                    );

                    // Same steps as the like handler, with the stored sign set to -1.
                    index = listPosition;
                    temp_answer = object;
                    like = -1;

                    APIRequest request = new APIRequest(APIRequest.LIKE_ANSWER, RestClient.RequestMethod.POST);
                    ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
                    api_server.adapterAnswers = AdapterAnswers.this;
                    api_server.init_client();
                    api_server.client.AddParam("value", "-1");
                    api_server.client.AddParam("user_email", session_email);
                    api_server.client.AddParam("user_token", session_token);
                    api_server.client.AddParam("platform", "android");
                    api_server.client.AddParam("locale", "es");
                    api_server.execute();
                }
            });
        }

        // Tapping the row itself stores its author, and that author's id as a string, in the
        // public user and user_id fields, and does nothing else.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag, "id====>" + object.id);

                user = object.getUser();
                user_id = String.valueOf(user.getId());
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows dataSet, so rows appended by setData appear once a notify call runs.
        return dataSet.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets their
     * content.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_name, tv_time_ago, tv_answer, tv_attached_answer;
        CircleImageView iv_profile;
        ImageView iv_answer, iv_dislike, iv_like;

        public ListViewHolder(View itemView) {
            super(itemView);

            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.tv_time_ago = (TextView) itemView.findViewById(R.id.tv_time_ago);
            this.tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
            this.tv_attached_answer = (TextView) itemView.findViewById(R.id.tv_attached_answer);
            this.iv_profile = (CircleImageView) itemView.findViewById(R.id.iv_profile);
            this.iv_answer = (ImageView) itemView.findViewById(R.id.iv_answer);
            this.iv_dislike = (ImageView) itemView.findViewById(R.id.iv_dislike);
            this.iv_like = (ImageView) itemView.findViewById(R.id.iv_like);
        }
    }

    /**
     * Appends each answer parsed from the array to the end of the list. An element that fails to
     * parse is logged and skipped, and the rest still load.
     */
    public void setData(JSONArray arrayAnswers) {

        Log.i(tag, "resultAnswers===" + arrayAnswers);

        for(int i=0;i<arrayAnswers.length();i++)
        {
            try
            {
                Answer answer = new Answer(arrayAnswers.getJSONObject(i));

                dataSet.add(answer);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        dataSetCopy.addAll(dataSet);

        // total_types takes the array length, which counts skipped elements too; for example, 5
        // elements with one bad one give 4 new rows but total_types 5.
        total_types = arrayAnswers.length();

        // The whole list is redrawn, not only the appended rows.
        self.notifyDataSetChanged();
    }

    /**
     * Runs on the server reply for a like or dislike. The icons change only while the row at index
     * is on screen; findViewHolderForAdapterPosition returns null once it has scrolled off.
     */
    public void resultLike(JSONObject result)
    {
        RecyclerView.ViewHolder voted = self.recyclerView.findViewHolderForAdapterPosition(index);
        // A dislike fills the dislike icon and empties the like icon, so the row shows one vote.
        if (like == -1 && voted != null)
        {
            Picasso.with(context)
                    .load(R.mipmap.ic_dislike_red_filled)
                    .into((ImageView) voted.itemView.findViewById(R.id.iv_dislike));

            Picasso.with(context)
                    .load(R.mipmap.ic_like_green)
                    .into((ImageView) voted.itemView.findViewById(R.id.iv_like));
        }

        // A like does the reverse: the like icon is filled and the dislike icon emptied.
        if (like == 1 && voted != null)
        {
            Picasso.with(context)
                    .load(R.mipmap.ic_like_green_filled)
                    .into((ImageView) voted.itemView.findViewById(R.id.iv_like));

            Picasso.with(context)
                    .load(R.mipmap.ic_dislike_red)
                    .into((ImageView) voted.itemView.findViewById(R.id.iv_dislike));
        }

        // The server's message, if the reply has one, is shown whether or not the voted row is on
        // screen.
        if (result.has("message"))
        {
            try {
                Toast.makeText(context, result.getString("message"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Resetting to 0 keeps a repeated call from changing icons until the next tap sets a new
        // sign.
        like = 0;
    }
}
