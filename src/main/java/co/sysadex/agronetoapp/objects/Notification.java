/*
 * Holds one notification parsed from JSON. Only id is required, and the other fields stay null
 * when absent.
 */
package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app notification (step 11, account/v1/notifications.json). object_type and object_id say what
 * a tap opens.
 */
public class Notification implements Serializable{

    /**
     * A JSONException stops parsing at the key that failed, so the fields after it stay null,
     * while the ones before it keep their values.
     */
    public Notification(JSONObject obj_info) {
        try {
            this.id = obj_info.getString("id");
            if(obj_info.has("text")){this.text = obj_info.getString("text");}
            if(obj_info.has("created_at")){this.created_at = obj_info.getString("created_at");}
            if(obj_info.has("image")){this.image = obj_info.getString("image");}
            if(obj_info.has("object_type")){this.object_type = obj_info.getString("object_type");}
            if(obj_info.has("object_id")){this.object_id = obj_info.getString("object_id");}
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    public String id;
    String text;
    String created_at;
    String image;
    /**
     * These two fields are public without getters, unlike the displayed text, date and image.
     */
    public String object_type;
    public String object_id;

    public String getText() {
        return text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getImage() {
        return image;
    }
}
