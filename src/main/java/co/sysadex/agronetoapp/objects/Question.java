/*
 * Parses one question, together with its author and its embedded answers, into a Serializable
 * object. Answer and User each catch their own parse errors.
 */
package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from one JSON question with its user and embedded answers. image is "none" when there is
 * no picture, never null.
 */
public class Question implements Serializable{

    /**
     * Only id is required. A JSONException ends parsing but keeps whatever was read before it.
     */
    public Question(JSONObject obj_info) {
        try {
            this.id = obj_info.getString("id");
            if(obj_info.has("text")){this.text = obj_info.getString("text");}
            if(obj_info.has("date")){this.date = obj_info.getString("date");}
            // When present, this replaces the "none" default, so callers can tell a missing
            // picture from a given one.
            if(obj_info.has("image")){this.image = obj_info.getString("image");}
            if(obj_info.has("liked")){this.liked = obj_info.getBoolean("liked");}
            if(obj_info.has("disliked")){this.disliked = obj_info.getBoolean("disliked");}
            // A user value that is not an object leaves user null.
            if (obj_info.has("user") && (obj_info.get("user") instanceof JSONObject)) {
                this.user = new User(obj_info.getJSONObject("user"));
            }
            // A value that is not an array leaves the list empty.
            if (obj_info.has("answers") && (obj_info.get("answers") instanceof JSONArray)) {
                // An element that is not an object throws here, ending the loop; the answers
                // already added are kept.
                for(int i = 0; i < obj_info.getJSONArray("answers").length(); i++){
                    // Answer catches its own errors, so a malformed answer is still added, with
                    // partial fields.
                    this.answers.add(new Answer(obj_info.getJSONArray("answers").getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    public String id;
    String text;
    String date;
    String image = "none";
    boolean liked = false;
    boolean disliked = false;
    public User user;
    /**
     * Initialised at declaration, so it is never null, even when parsing fails.
     */
    public ArrayList<Answer> answers = new ArrayList<Answer>();

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isDisliked() {
        return disliked;
    }

    public User getUser() {
        return user;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }
}
