/*
 * Drives a city AutoCompleteTextView. Each filter pass matches the typed text as a
 * case-insensitive prefix against a stored snapshot of cities. When the field has text, the pass
 * also starts a background server search for the same term. The search task holds a back-reference
 * to the adapter. Its JSON answer comes back through result_search_cities, which builds a fresh
 * CityAdapter over the returned cities, or over a single "Otro" entry when none came back, and
 * installs it on the same text view.
 */
package co.sysadex.agronetoapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.City;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityAdapter extends ArrayAdapter<City> {
    CityAdapter self;
    AutoCompleteTextView completeTextView;
    private final String tag = "CityAdapter";
    /**
     * The list getView reads. The first constructor passes this same list object to ArrayAdapter,
     * so clear() and add() in publishResults change it too.
     */
    private ArrayList<City> items = new ArrayList<City>();
    /**
     * One request description is reused by every ServerAPIAsyncTask this adapter creates. Each new
     * task is set up with init_client and its own parameters.
     */
    APIRequest request = new APIRequest(APIRequest.SEARCH_CITIES_ADAPTER, RestClient.RequestMethod.GET);
    /**
     * A copy taken at construction and never changed afterwards. Prefix filtering therefore always
     * runs over the full set, even after publishResults has narrowed the displayed list.
     */
    private ArrayList<City> itemsAll;
    /**
     * Holds the matches of the latest filter pass. It is replaced, not cleared, on each pass.
     */
    private ArrayList<City> suggestions;
    private int viewResourceId;

    // shared pref session
    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public String session_username;
    public String session_json_user;
    public String session_user_id;
    public String session_token;
    public String session_email;
    public String session_img_profile;
    boolean session_confirmed;
    boolean session_receive_notifications;

    public Context context;


    /**
     * Copies items into itemsAll. The task built here stays PENDING and carries no term, so the
     * first filter pass replaces it. The context must be an Activity, or the cast used to read
     * preferences throws ClassCastException.
     */
    public CityAdapter(Context context, int viewResourceId, ArrayList<City> items, AutoCompleteTextView autoCompleteTextView) {
        super(context, viewResourceId, items);
        this.items = items;
        this.itemsAll = (ArrayList<City>) items.clone();
        this.suggestions = new ArrayList<City>();
        this.viewResourceId = viewResourceId;
        this.completeTextView = autoCompleteTextView;
        this.context = context;
        self = CityAdapter.this;

        api_server = new ServerAPIAsyncTask(request);
        api_server.cityAdapter = this;
        api_server.init_client();

        settings = ((Activity) context).getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL", "");
        session_user_id = settings.getString("USERID", "");
        session_username = settings.getString("USERNAME", "");
        session_json_user = settings.getString("JSON_USER", "");
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
    }

    public CityAdapter(Context context, int viewResourceId, AutoCompleteTextView autoCompleteTextView,String country_id) {
        super(context, viewResourceId);
        // items is still the empty field list here, so itemsAll starts empty. Local filtering
        // finds nothing until a server answer produces a new adapter through the first
        // constructor.
        this.itemsAll = (ArrayList<City>) items.clone();
        this.suggestions = new ArrayList<City>();
        this.viewResourceId = viewResourceId;
        this.completeTextView = autoCompleteTextView;
        this.context = context;
        self = CityAdapter.this;

        api_server = new ServerAPIAsyncTask(request);
        api_server.cityAdapter = this;
        api_server.init_client();

        settings = ((Activity) context).getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL", "");
        session_user_id = settings.getString("USERID", "");
        session_username = settings.getString("USERNAME", "");
        session_json_user = settings.getString("JSON_USER", "");
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
    }

    ServerAPIAsyncTask api_server;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        City city = items.get(position);
        if (city != null) {
            TextView cityNameLabel = (TextView) v.findViewById(R.id.tv_name);
            if (cityNameLabel != null) {
                cityNameLabel.setText(city.getName());
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((City) resultValue).getName();
        }

        // Runs on the Filter's worker thread. It returns the local prefix matches at once and, as
        // a side effect, may start a server search whose answer arrives later through
        // result_search_cities.
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass, so the list an earlier pass published is not changed
                // while the UI thread reads it.
                suggestions = new ArrayList<City>();
                for (City city : itemsAll) {
                    // Both sides are lowercased, so for constraint "bo" both "Bogotá" and "BOYACÁ"
                    // match, while "Cali" does not.
                    if (city.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(city);
                    }
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                // Tests the field's own text rather than constraint. Text made only of spaces
                // still gets local filtering but starts no server search.
                if (self.completeTextView.getText().toString().trim().length() > 0) {

                    // At most one search starts per pass. After execute() in the PENDING branch
                    // the status is RUNNING, so the next check only logs and the FINISHED branch
                    // is skipped. While a search is running, new keystrokes start nothing; a term
                    // typed meanwhile is sent only on a later pass, after that search has
                    // finished.
                    if (api_server != null) {
                        if (api_server.getStatus() == AsyncTask.Status.PENDING) {
                            Log.i("status", "status-pending");
                            api_server = new ServerAPIAsyncTask(request);
                            api_server.cityAdapter = CityAdapter.this;
                            api_server.init_client();
                            api_server.client.AddParam("user_email", session_email);
                            api_server.client.AddParam("user_token", session_token);
                            api_server.client.AddParam("platform", "android");
                            api_server.client.AddParam("locale", "es");
                            api_server.client.AddParam("term", constraint.toString());
                            api_server.execute();
                        }
                        if (api_server.getStatus() == AsyncTask.Status.RUNNING) {
                            Log.i("status","status-running");
                        }
                        if (api_server.getStatus() == AsyncTask.Status.FINISHED) {
                            Log.i("status", "status-finished");
                            api_server = new ServerAPIAsyncTask(request);
                            api_server.cityAdapter = CityAdapter.this;
                            api_server.init_client();
                            api_server.client.AddParam("user_email", session_email);
                            api_server.client.AddParam("user_token", session_token);
                            api_server.client.AddParam("platform", "android");
                            api_server.client.AddParam("locale", "es");
                            api_server.client.AddParam("term", constraint.toString());
                            api_server.execute();
                        }
                    }
                }
                return filterResults;
            } else {
                return new Filter.FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread. When the pass found no matches, the displayed list is left as
            // it was, so the previous suggestions stay visible.
            ArrayList<City> filteredList = (ArrayList<City>) results.values;
            if (results != null && results.count > 0) {
                clear();
                for (City c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };


    /**
     * Value session_token takes when no TOKEN entry is stored.
     */
    private static final String TOKEN_NULL = "";

    public void method() {

    }

    // when the search finds nothing, show only the "Otro" option
    private void addOtherOption() {
        // json de otro

        JSONObject json_otro = new JSONObject();
        // Builds one City from JSON with id "0", name "Otro" and a logo whose url is "none". It
        // then installs a new adapter over that one-entry list. The new adapter's itemsAll is a
        // copy of this list, so its local filtering can only match "Otro" until another server
        // answer replaces it.
        try {
            // Clearing empties the list the current adapter may share with ArrayAdapter. The fresh
            // list then becomes the new adapter's data.
            if (items != null) {
                items.clear();
                items = new ArrayList<City>();
            }
            json_otro.put("id", "0");
            json_otro.put("name", "Otro");
            JSONObject jsonLogo = new JSONObject();
            jsonLogo.put("url", "none");
            json_otro.put("logo", jsonLogo);
            items.add(new City(json_otro));
            Log.i("AsyncTaskSearchTerm", "resultTeamsSIZE=" + items.size());
            self = new CityAdapter(self.getContext(), R.layout.spinner_item, self.items, self.completeTextView);
            // After setAdapter the text view uses the new adapter's filter and search task. This
            // adapter keeps only self as a link to it.
            self.completeTextView.setAdapter(self);
            self.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty array gives the single "Otro" entry. Otherwise each element is read and turned into
     * a City, and one that throws JSONException is skipped after printing its trace. For example,
     * a three-element answer with one malformed entry yields a two-row adapter.
     */
    public void result_search_cities(JSONArray result) {
        if (result.length() == 0) {
            // add otro to list
            addOtherOption();
        }
        if (result.length() > 0) {
            Log.i("AsyncTaskSearchTerm", "resultTerms=" + result.toString());
            if (items != null) {
                items.clear();
                items = new ArrayList<City>();
            }
            for (int i = 0; i < result.length(); i++) {
                try {
                    items.add(new City(result.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.e("AsyncTaskSearchTerm", "resultCitiesResponseLength>0=" + items.size());
            Log.i("AsyncTaskSearchTerm", "resultCitiesSIZE=" + items.size());
            // Going through the first constructor makes this server list both the displayed rows
            // and the new itemsAll. The next keystrokes therefore filter these cities locally
            // while the new adapter's own task runs the next search.
            self = new CityAdapter(self.getContext(), R.layout.spinner_item, self.items, self.completeTextView);
            self.completeTextView.setAdapter(self);
            self.notifyDataSetChanged();
            // getCount reads the new adapter, whose ArrayAdapter list is self.items, so this logs
            // the number of parsed cities.
            Log.i("AsyncTaskSearchTerm", "citiesYFounds=" + self.getCount());
        }
    }


}
