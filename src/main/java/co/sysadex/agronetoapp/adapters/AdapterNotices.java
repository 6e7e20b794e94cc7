/*
 * Loads notices from the server ten at a time and shows them as cards with category, title,
 * abstract, location, date and image. The constructor reads the session from the USER_DATA
 * preferences and starts the page-1 request at once, handing the task a reference to this adapter;
 * setData appends parsed notices and inserts just the new rows. Binding the last row requests the
 * next page with the same scope and category, while binding row 0 after paging replaces the
 * adapter with a fresh one that starts again at page 1. Tapping a card opens DetailNoticeFragment
 * through the hosting MenuMainActivity.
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

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.Notice;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.options.DetailNoticeFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.google.android.gms.analytics.HitBuilders;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * {@link RecyclerView.Adapter} that loads and displays the notices page by page.
 */

public class AdapterNotices extends RecyclerView.Adapter {
    /**
     * Grows only by appending in setData, so earlier positions keep their notices while pages
     * arrive.
     */
    private ArrayList<Notice> dataSet;
    private ArrayList<Notice> dataSetCopy = new ArrayList<>();
    private MenuMainActivity parentActivity;


    String tag = "AdapterCategories";
    public Context context;

    AdapterNotices self;
    /**
     * Number of entries in the latest response, not the list size; it decides whether reaching the
     * end asks for another page.
     */
    int total_types;
    /**
     * Next page to request; it rises by one each time the last row binds and goes back to 1 on a
     * refresh.
     */
    int page = 1;
    int per = 10;

    public String category_id;

    // Session data
    SharedPreferences settings;
    public SharedPreferences.Editor editor;

    public String session_token;
    public String session_email;
    public String session_user_id;
    public String session_username;
    public String session_json_user;
    public String session_img_profile;
    boolean session_receive_notifications;

    String scope;

    User current_user;

    // Api Client objects
    ServerAPIAsyncTask api_server;
    RecyclerView recyclerView;

    User user;
    private static final String TOKEN_NULL = "";



    boolean call_first_time = false;

    APIRequest request = new APIRequest(APIRequest.NOTICES_ADAPTER, RestClient.RequestMethod.GET);


    boolean session_confirmed;

    Dialog dialog_request_contact;

    public String contact_id;
    public String user_id;

    /**
     * The context must be a MenuMainActivity; the first request is sent here, before the adapter
     * is attached to any list.
     */
    public AdapterNotices(Context context, String _category_id, String _scope) {
        this.parentActivity = (MenuMainActivity) context;
        this.category_id = _category_id;
        this.scope = _scope;

        Log.i(tag, "inside==>adapterAsks");

        dataSet = new ArrayList<>();
        this.dataSetCopy.addAll(this.dataSet);
        this.context = context;
        this.self = this;
        this.total_types = 0;

        // Missing keys read as empty strings and are sent as such with every request.
        settings = ((Activity) context).getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        this.session_token = settings.getString("TOKEN", "");
        this.session_email = settings.getString("EMAIL", "");
        this.session_user_id = settings.getString("USERID", "");
        this.session_username = settings.getString("USERNAME", "");
        this.session_json_user = settings.getString("JSON_USER", "");
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);

        Log.i(tag, "session_user_id==="+session_user_id);
        Log.i(tag, "session_user_token set==="+(session_token != null && !session_token.isEmpty()));

        // A fresh task is built for every request because an AsyncTask instance can be executed
        // only once; all of them share the same request description.
        api_server = new ServerAPIAsyncTask(request);
        api_server.adapterNotices = this;
        api_server.init_client();
        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("scope", scope);
        api_server.client.AddParam("page", String.valueOf(page));
        api_server.client.AddParam("per", String.valueOf(per));

        // With no category the parameter is left out, so the server is asked for all categories.
        if (category_id != null)
            api_server.client.AddParam("category_id", category_id);

        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
        api_server.execute();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notice, parent, false);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listPosition) {
        final Notice object = dataSet.get(listPosition);
        if (object != null) {
            ((ListViewHolder) holder).tv_category.setText(object.getCategory_name());
            ((ListViewHolder) holder).tv_title.setText(object.getTitle());
            ((ListViewHolder) holder).tv_text_abstract.setText(object.getText_abstract());
            ((ListViewHolder) holder).tv_location.setText(object.getLocation());
            Log.i(tag, "location===>"+object.getLocation());
            ((ListViewHolder) holder).tv_date.setText(object.getDate());
            // With no image URL the layout's placeholder shows, also in a recycled holder.
            if(object.getImage() != null)
                Picasso.with(context).load(object.getImage()).into(((ListViewHolder) holder).iv_image);
            else
                Picasso.with(context).load(R.mipmap.ic_no_image).into(((ListViewHolder) holder).iv_image);
        }

        // The listener captures this bind's notice; it passes only the notice id, and the detail
        // fragment is shown through the activity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag, "id====>"+object.id);

                DetailNoticeFragment detailNoticeFragment = new DetailNoticeFragment();
                Bundle arguments = new Bundle();
                arguments.putString("notice_id", object.getId());
                detailNoticeFragment.setArguments(arguments);
                parentActivity.changeFragment(detailNoticeFragment);
            }
        });


        // Detect end of scroll
        if (listPosition == getItemCount() - 1) {
            Log.i(tag, "notices=======end");

            page++;
            // Example: pages return 10, 10 and 3 notices; after the third, total_types is 3 so the
            // last row still asks for page 4, and if that returns 0 entries total_types becomes 0
            // and no further page is requested.
            if (total_types > 0) {
                    // Calls when the end of scroll is detected on the call list.
                    parentActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Blog")
                            .setAction("Filter")
                            .setLabel("Load More Posts")
                            .build());
                    api_server = new ServerAPIAsyncTask(request);
                    api_server.adapterNotices = this;
                    api_server.init_client();
                    api_server.client.AddParam("user_email", session_email);
                    api_server.client.AddParam("user_token", session_token);
                    // The next page keeps the first page's scope and category filter.
                    api_server.client.AddParam("scope", scope);
                    api_server.client.AddParam("page", String.valueOf(page));
                    api_server.client.AddParam("per", String.valueOf(per));
                    if (category_id != null)
                        api_server.client.AddParam("category_id", category_id);

                    api_server.client.AddParam("platform", "android");
                    api_server.client.AddParam("locale", "es");
                    api_server.execute();
            }
        }

        else if (listPosition == 0) {
            // page is above 1 only after at least one end-of-list request, so reaching the top on
            // the first page does not refresh.
            if(page > 1){
                    // Scrolled back to the top: reset paging and reload.
                    parentActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Blog")
                            .setAction("Filter")
                            .setLabel("Refresh Posts")
                            .build());
                    // Resetting here means a second bind of row 0 before the swap runs finds page
                    // at 1 and does not start another refresh.
                    page = 1;
                    per = 10;
                    // The new adapter starts its own page-1 request with the same scope and
                    // category; the list shows it once the current layout is done.
                    final AdapterNotices refreshed = new AdapterNotices(self.context, category_id, scope);
                    // This bind runs inside the list's layout pass, so the adapter change is
                    // posted to run afterwards.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(refreshed);
                        }
                    });

            }
        }
    }


    /**
     * recyclerView stays null until the adapter is attached, and the refresh path above depends on
     * it.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Appends the notices parsed from one response page and inserts only the new rows.
     */
    public void setData(JSONArray jsonArray) {
        Log.i(tag, "resultLiscontacts==="+jsonArray);
        // Start of the inserted range; for example, with 10 notices shown and a page of 10, the
        // range is (10, 10).
        int first = dataSet.size();
        for (int i = 0; i < jsonArray.length(); i++) {
            // An element that fails to parse is skipped with a stack trace, so fewer rows than the
            // array length may be inserted, while total_types still counts them all.
            try {
                Notice notice = new Notice(jsonArray.getJSONObject(i));
                dataSet.add(notice);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        dataSetCopy.addAll(dataSet);
        total_types = jsonArray.length();

        // Only the new rows are bound, so row 0 is bound again (and refreshes the list) only when
        // it scrolls back into view, not each time a page arrives while it shows.
        self.notifyItemRangeInserted(first, dataSet.size() - first);
    }


    /**
     * Holds the six card views, looked up once when the row view is inflated.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder{

        TextView tv_category;
        TextView tv_title;
        TextView tv_text_abstract;
        TextView tv_location;
        TextView tv_date;
        ImageView iv_image;

        public ListViewHolder(View itemView) {
            super(itemView);

            this.tv_category = (TextView) itemView.findViewById(R.id.tv_category);
            this.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            this.tv_text_abstract = (TextView) itemView.findViewById(R.id.tv_text_abstract);
            this.tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            this.tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            this.iv_image = (ImageView) itemView.findViewById(R.id.iv_image);

        }

    }
}
