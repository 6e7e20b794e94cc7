/*
 * Shows a paged list of questions for one scope and loads further pages as the user scrolls. The
 * constructor reads the user's email and token from USER_DATA and at once starts the request for
 * page 1, handing itself to the ServerAPIAsyncTask. setData appends each received batch and
 * notifies only the inserted range. Binding the last row asks for the next page. Binding row 0
 * after a later page was requested builds a fresh adapter, which fetches page 1 again, and sets it
 * on the RecyclerView. Tapping a question opens the activity's shared detail fragment with that
 * question.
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
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.Question;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.google.android.gms.analytics.HitBuilders;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterAsks extends RecyclerView.Adapter {

    /**
     * Questions in the order received, each page appended after the previous one.
     */
    private ArrayList<Question> dataSet;
    private ArrayList<Question> dataSetCopy = new ArrayList<>();
    public Context context;
    /**
     * Size of the last batch setData received; 0 before any batch arrives.
     */
    int total_types;
    AdapterAsks self;
    String tag = "AdapterAsks";
    Dialog dialog_request_contact;

    /**
     * Page number and page size sent with each request; page advances on each bind of the last
     * row.
     */
    int page = 1;
    int per = 25;

    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public String session_token;
    public String session_email;
    public String session_user_id;
    public String session_username;
    public String session_json_user;
    boolean session_receive_notifications;

    User current_user;
    User user;
    public String user_id;
    public String contact_id;
    public String session_img_profile;

    private MenuMainActivity parentActivity;

    private static final String TOKEN_NULL = "";

    boolean session_confirmed;
    /**
     * The scope string is sent unchanged with every request, including those of a refreshed
     * adapter, which receives the same value.
     */
    String scope;
    /**
     * One request description is shared by the first task and every later one; api_server holds
     * the task started last.
     */
    APIRequest request;
    ServerAPIAsyncTask api_server;
    RecyclerView recyclerView;

    public AdapterAsks(Context context, String scope) {
        // context must be a MenuMainActivity, since it is cast to one here.
        this.parentActivity = (MenuMainActivity) context;
        this.scope = scope;
        Log.i(tag, "inside==>adapterAsks");

        request = new APIRequest(APIRequest.QUESTIONS_ADAPTER, RestClient.RequestMethod.GET);

        dataSet = new ArrayList<>();
        dataSetCopy.addAll(dataSet);
        this.context = context;
        self = this;

        total_types = 0;

        settings = ((Activity) context).getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL", "");
        session_user_id = settings.getString("USERID", "");
        session_username = settings.getString("USERNAME", "");
        session_json_user = settings.getString("JSON_USER", "");
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);

        Log.i(tag, "session_user_id===" + session_user_id);

        // The first page is requested while the adapter is still being built, before it is
        // attached to any list, so getItemCount is 0 until setData runs.
        api_server = new ServerAPIAsyncTask(request);
        api_server.adapterAsks = this;
        api_server.init_client();
        api_server.client.AddParam("scope", scope);
        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("page", String.valueOf(page));
        api_server.client.AddParam("per", String.valueOf(per));
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
        api_server.execute();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question, parent, false);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {
        final Question object = dataSet.get(listPosition);

        if (object != null) {
            String name_complete = object.getUser().getName();
            ((ListViewHolder) holder).tv_name.setText(name_complete);

            ((ListViewHolder) holder).tv_time_ago.setText(object.getDate());

            ((ListViewHolder) holder).tv_text.setText(object.getText());

            // The label is the string resource followed by " x " and the answer count; for
            // example, a question with 3 answers gets the resource text followed by " x 3".
            String answers = context.getResources().getString(R.string.ansers);
            answers = answers + " x " + object.getAnswers().size();
            ((ListViewHolder) holder).tv_answers.setText(answers);

            // Without a picture the layout's default one shows, also in a recycled holder.
            if (object.user.image != null && !object.user.image.contains("no-profile-image"))
                Picasso.with(context)
                        .load(object.user.image)
                        .into(((ListViewHolder) holder).iv_profile);
            else
                Picasso.with(context)
                        .load(R.mipmap.ic_launcher)
                        .into(((ListViewHolder) holder).iv_profile);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag, "id====>" + object.id);

                parentActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Consults")
                        .setAction("Tap")
                        .setLabel("Open Question User Profile")
                        .build());

                // The tap stores the author, and the author's id as a string, in the public user
                // and user_id fields before opening the detail.
                user = object.getUser();
                user_id = String.valueOf(user.getId());

                // The detail fragment is one instance owned by the activity. Each tap replaces its
                // arguments with this question and its author's id before it is passed to
                // changeFragment.
                Bundle bundle = new Bundle();
                bundle.putSerializable("question", object);
                bundle.putString("user_id", String.valueOf(object.getUser().getId()));
                parentActivity.fragmentDetailQuestion.setArguments(bundle);
                parentActivity.changeFragment(parentActivity.fragmentDetailQuestion);
            }
        });

        // Binding the last row starts the next page load. Pages keep the same size, so page 2
        // holds items 26 to 50, page 3 items 51 to 75, and so on.
        if (listPosition == getItemCount() - 1)
        {
            Log.i(tag, "notices=======end+page" + page + "per" + per);
            page += 1;

            // total_types is the size of the last batch received; an empty batch stops further
            // loads, though page still advances.
            if (total_types > 0) {
                parentActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Consults")
                        .setAction("Filter")
                        .setLabel("Load More Questions")
                        .build());

                // Each page needs a new task, since an AsyncTask runs only once. The shared
                // request is reused, and the page parameter carries the new number.
                api_server = new ServerAPIAsyncTask(request);
                api_server.adapterAsks = this;
                api_server.init_client();
                api_server.client.AddParam("scope", scope);
                api_server.client.AddParam("user_email", session_email);
                api_server.client.AddParam("user_token", session_token);
                api_server.client.AddParam("page", String.valueOf(page));
                api_server.client.AddParam("per", String.valueOf(per));
                api_server.client.AddParam("platform", "android");
                api_server.client.AddParam("locale", "es");
                api_server.execute();
            }
        }
        else if (listPosition == 0 && page > 1)
        {
            // With a single row, position 0 is also the last one, so the branch above is taken and
            // no refresh happens.
            parentActivity.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Consults")
                    .setAction("Filter")
                    .setLabel("Refresh Questions")
                    .build());

            // page and per go back to their starting values on this adapter as well; the refreshed
            // adapter keeps its own copies.
            page = 1;
            per = 25;
            // The list shows the refreshed adapter once the current layout is done.
            final AdapterAsks refreshed = new AdapterAsks(self.context, scope);
            // The refreshed adapter requests page 1 in its own constructor, so its list stays
            // empty until setData runs on it.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(refreshed);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The list is kept for the refresh above, which sets the new adapter on it. It stays null
        // until this adapter is attached.
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Views of one question row, found once when the row is inflated.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_time_ago, tv_text, tv_answers;
        CircleImageView iv_profile;

        public ListViewHolder(View itemView) {
            super(itemView);

            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.tv_time_ago = (TextView) itemView.findViewById(R.id.tv_time_ago);
            this.tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            this.tv_answers = (TextView) itemView.findViewById(R.id.tv_answers);
            this.iv_profile = (CircleImageView) itemView.findViewById(R.id.iv_profile);
        }
    }

    /**
     * Parses each element as a Question and appends it. Elements that fail to parse are logged and
     * skipped.
     */
    public void setData(JSONArray arrayQuestions) {

        Log.i(tag, "resultLiscontacts===" + arrayQuestions);
        // first is where the new rows start; for example, with 25 rows already present, a batch of
        // 25 is inserted at positions 25 to 49.
        int first = dataSet.size();

        for (int i = 0; i < arrayQuestions.length(); i++) {
            try {
                Question question = new Question(arrayQuestions.getJSONObject(i));
                dataSet.add(question);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        dataSetCopy.addAll(dataSet);

        // total_types is the array length with bad elements included, so a batch made only of bad
        // elements still allows the next page load.
        total_types = arrayQuestions.length();

        // Only the new rows are bound, so row 0 is bound again (and refreshes the list) only when
        // it scrolls back into view, not each time a page arrives while it shows.
        self.notifyItemRangeInserted(first, dataSet.size() - first);
    }
}
