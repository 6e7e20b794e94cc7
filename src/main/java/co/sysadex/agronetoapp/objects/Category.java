/*
 * Holds a blog category's id and name, parsed from one JSON object.
 */
package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blog category (step 34, blog/v1/categories.json).
 */
public class Category implements Serializable{

    /**
     * A missing id is logged and leaves both fields null; a missing name leaves only name null.
     */
    public Category(JSONObject obj_info) {
        try {
            this.id = obj_info.getString("id");
            if(obj_info.has("name")){this.name = obj_info.getString("name");}
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    public String id;
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
