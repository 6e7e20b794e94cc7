package co.sysadex.agronetoapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import co.sysadex.agronetoapp.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP client for the non-multipart steps. The URL is R.string.local + path. GET sends the params
 * in the query string, POST/PUT as a UTF-8 form body. Execute returns {status, body} for
 * every status and throws only when the request itself fails.
 */
public class RestClient {

    public enum RequestMethod {GET, POST, PUT}

    String tag = "RestClient";
    public Context context;
    public ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    String url;

    // Builds no connection, so it can be created on any thread.
    public RestClient(String path, Context context) {
        this.context = context;
        // The path is appended as it stands. For example, "api/x" gives the base string followed
        // directly by "api/x", so any needed slash belongs on one side.
        this.url = context.getString(R.string.local) + path;
    }

    // A null value is sent as an empty string.
    public void AddParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value == null ? "" : value));
    }

    public String[] Execute(RequestMethod method) throws Exception {
        HttpRequestBase request;
        if (method == RequestMethod.GET) {
            // The params are encoded as UTF-8 in the query string. For example, name=Ana and q="a
            // b" give "?name=Ana&q=a+b". With no params there is no trailing "?".
            String query = URLEncodedUtils.format(params, "UTF-8");
            request = new HttpGet(query.length() > 0 ? url + "?" + query : url);
        } else {
            // Any method other than PUT, that is POST, gets an HttpPost.
            HttpEntityEnclosingRequestBase withBody = method == RequestMethod.PUT ? new HttpPut(url) : new HttpPost(url);
            withBody.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            request = withBody;
        }
        request.setHeader("Accept", "application/json");
        Log.i(tag, method + " " + request.getURI());

        // A fresh client is built per call. The finally block shuts its connections down even when
        // execute throws.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(request);
            // A response with no entity yields an empty body, not null.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            // Index 0 is the status code as a string, for example "422", and index 1 is the body.
            // Error statuses are returned here, not thrown.
            return new String[]{String.valueOf(response.getStatusLine().getStatusCode()), body};
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, and that counts as offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
