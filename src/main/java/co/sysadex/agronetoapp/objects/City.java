/*
 * Holds a city's id and name, parsed from one JSON object.
 */
package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * City from the autocomplete (step 29, account/v1/cities.json) or a user's "city".
 */
public class City implements Serializable{

    public City(JSONObject obj_info) {
        try {
            // If id is missing, the exception is logged and name is never read.
            this.id = obj_info.getString("id");
            if(obj_info.has("name")){this.name = obj_info.getString("name");}
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    /**
     * id is package-private while name is public, so code outside the package reads the id only
     * through getId.
     */
    String id;
    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
