/*
 * Lists categories fetched from the server and opens a notices screen for the tapped one. The
 * constructor reads the session email and token from the USER_DATA preferences and adds them, with
 * platform and locale parameters, to a GET request task. It then registers itself on that task and
 * starts it, so the list stays empty until setData receives a JSON array. setData parses each
 * element into a Category, appends it and refreshes the view. Each bound row shows the category
 * name, and its click handler logs an analytics event and hands a NoticesFragment to the host
 * activity.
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
import co.sysadex.agronetoapp.objects.Category;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.options.NoticesFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterCategories extends RecyclerView.Adapter{

    /**
     * Host activity, used for the tracker and for swapping fragments; the constructor's cast
     * throws ClassCastException if the context is not a MenuMainActivity.
     */
    private MenuMainActivity parentActivity;

    private ArrayList<Category> dataSet;
    /**
     * Second list that receives every parsed entry after dataSet is filled.
     */
    private ArrayList<Category> dataSetCopy = new ArrayList<>();
    SharedPreferences settings;
    public SharedPreferences.Editor editor;


    public String session_token;
    public String session_email;
    public String session_user_id;
    public String session_username;
    public String session_json_user;
    boolean session_receive_notifications;

    public Context context;

    /**
     * Set by setData to the length of the received array, which includes elements that failed to
     * parse.
     */
    int total_types;
    ServerAPIAsyncTask api_server;
    String tag = "AdapterAsks";
    int page = 1;
    int per = 10;
    boolean call_first_time = false;
    public String contact_id;
    public String user_id;
    User current_user;
    User user;
    Dialog dialog_request_contact;
    private static final String TOKEN_NULL = "";
    boolean session_confirmed;
    public String session_img_profile;
    /**
     * GET request for the categories endpoint; it is built at field initialisation, so it exists
     * before the constructor hands it to the task.
     */
    APIRequest request =
            new APIRequest( APIRequest.CATEGORIES_ADAPTER,
                    RestClient.RequestMethod.GET);
    AdapterCategories self;

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ListViewHolder(View itemView) {

            super(itemView);

            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);

        }

    }

    /**
     * Must be given the MenuMainActivity itself, because the context is cast to that class and
     * also to Activity to read preferences.
     */
    public AdapterCategories(Context parentContext) {
        parentActivity = (MenuMainActivity) parentContext;
        Log.i(tag,"inside==>adapterCategories");
        this.dataSet = new ArrayList<>();
        this.dataSetCopy.addAll(dataSet);
        this.context= parentContext;
        this.self = this;
        this.total_types = 0;

        settings = ((Activity)this.context).getSharedPreferences("USER_DATA",
                context.MODE_PRIVATE);
        editor = settings.edit();
        // Absent keys yield empty strings and false, for example before login, and those values
        // are sent to the server as they are.
        this.session_token = settings.getString("TOKEN",TOKEN_NULL);
        this.session_email = settings.getString("EMAIL", "");
        this.session_user_id = settings.getString("USERID","");
        this.session_username = settings.getString("USERNAME","");
        this.session_json_user = settings.getString("JSON_USER","");
        this.session_receive_notifications = settings.getBoolean("NOTIFICATIONS",
                false);
        Log.i(tag,"session_user_id==="+this.session_user_id);
        // The task is linked back to this adapter and its client is initialised before any
        // AddParam, because client is read right after init_client; execute runs last, once every
        // parameter is in place.
        this.api_server = new ServerAPIAsyncTask(this.request);
        this.api_server.adapterCategories = this;
        this.api_server.init_client();
        this.api_server.client.AddParam("user_email",this.session_email);
        this.api_server.client.AddParam("user_token",this.session_token);
        this.api_server.client.AddParam("platform","android");
        this.api_server.client.AddParam("locale","es");
        this.api_server.execute();


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_categories, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        // Captured as final so the click handler reads the entry bound at this position.
        final Category object = dataSet.get(listPosition);
        if (object != null) {
            ((ListViewHolder) holder).tv_name.setText(object.getName());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag,"id====>" + object.id);
                // The event is sent only when the host has a tracker; navigation happens either
                // way.
                if (parentActivity.mTracker != null) {
                    parentActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Categories Selection")
                            .setAction("Filter")
                            .setLabel("Category Selected")
                            .build());
                }
                NoticesFragment noticesFragment = new NoticesFragment();
                Bundle bundle = new Bundle();
                // The id goes into the fragment arguments as a string under category_id.
                bundle.putString("category_id",String.valueOf(object.getId()));
                noticesFragment.setArguments(bundle);
                parentActivity.changeFragment(noticesFragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setData has run.
        return dataSet.size();
    }
    /**
     * Appends to whatever is already held, so a second call adds the entries again after the
     * existing rows.
     */
    public void setData(JSONArray resultLiscontacts) {
        Log.i(tag,"resultLiscontacts==="+resultLiscontacts);
        for (int i = 0; i < resultLiscontacts.length() ; i++) {
            try {
                Category category = new Category(resultLiscontacts.getJSONObject(i));
                this.dataSet.add(category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.dataSetCopy.addAll(this.dataSet);
        this.total_types = resultLiscontacts.length();

        // Refreshes the whole list, since the range that was added is not tracked.
        this.self.notifyDataSetChanged();
    }
}
