/*
 * Parses a message JSON object into its id, text and creation time, plus two User objects read
 * from the nested user and interested keys.
 */
package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable{

    public Message(JSONObject obj_info) {
        try {
            // A missing id jumps to the catch; all fields stay null and no later keys are read.
            this.id = obj_info.getString("id");
            if(obj_info.has("message")){this.message = obj_info.getString("message");}
            if(obj_info.has("created_at")){this.created_at = obj_info.getString("created_at");}
            // A nested value is parsed only when it is a JSON object, so a null or string value
            // leaves the field null instead of throwing.
            if (obj_info.has("user") && (obj_info.get("user") instanceof JSONObject)) {
                this.user = new User(obj_info.getJSONObject("user"));
            }
            if (obj_info.has("interested") && (obj_info.get("interested") instanceof JSONObject)) {
                this.interested = new User(obj_info.getJSONObject("interested"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    String id;
    String created_at;
    String message;
    /**
     * When set, both User fields are serialized along with the Message, so User must be
     * serializable as well.
     */
    User interested;
    User user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public User getInterested() {
        return interested;
    }

    public void setInterested(User interested) {
        this.interested = interested;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
