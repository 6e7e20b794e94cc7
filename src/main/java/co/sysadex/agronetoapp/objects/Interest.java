package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interest (specialty) from account/v1/interests.json or a user's "interests". The id is an int so
 * that InterestRequest.is_my can compare it with ==. is_self ("the user has it") is client state,
 * not read from JSON.
 */
public class Interest implements Serializable{

    public Interest(JSONObject obj_info) {
        try {
            // getInt also accepts a numeric string such as "7". A missing or non-numeric id leaves
            // id 0 and name null.
            this.id = obj_info.getInt("id");
            if(obj_info.has("name")){this.name = obj_info.getString("name");}
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    public int id;
    String name;
    public boolean is_self = false;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean is_self() {
        return is_self;
    }

    public void setIs_self(boolean is_self) {
        this.is_self = is_self;
    }
}
