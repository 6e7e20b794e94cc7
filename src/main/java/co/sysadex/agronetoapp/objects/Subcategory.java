/*
 * Holds a subcategory's id and name, parsed from one JSON object.
 */
package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of Notice.subcategories; nothing reads its fields yet.
 */
public class Subcategory implements Serializable{

    /**
     * A missing id is logged and leaves both fields null.
     */
    public Subcategory(JSONObject obj_info) {
        try {
            this.id = obj_info.getString("id");
            if(obj_info.has("name")){this.name = obj_info.getString("name");}
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    String id;
    String name;
}
