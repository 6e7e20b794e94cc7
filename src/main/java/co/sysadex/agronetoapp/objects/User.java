/*
 * Parses a user object into a Serializable model. Any key that is present is copied, and the rest
 * stay at their defaults. A nested city and the interests array become City and Interest objects.
 * RegisterActivity stores the raw JSON, while UserRequest builds this object and reads confirmed
 * and percent to update the session flags.
 */
package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from one JSON user object, from the thin login user to the full profile; every key but
 * "id" is optional. city and interests are parsed into their own models.
 */
public class User implements Serializable{

    public User(JSONObject obj_info) {
        try {
            // A missing id, or a value of the wrong type, throws. The exception is logged and
            // parsing stops, so any later fields keep their defaults.
            this.id = obj_info.getString("id");
            if(obj_info.has("name")){this.name = obj_info.getString("name");}
            // The image may be a plain URL or an object {"url": ...}.
            if(obj_info.has("image")){
                // An object such as {"url": "a.png"} gives "a.png"; an object without url leaves
                // image null.
                if(obj_info.get("image") instanceof JSONObject){
                    JSONObject json_image = obj_info.getJSONObject("image");
                    if(json_image.has("url")){this.image = json_image.getString("url");}
                }else{
                    this.image = obj_info.getString("image");
                }
            }
            if(obj_info.has("confirmed")){this.confirmed = obj_info.getBoolean("confirmed");}
            // Kept as a string; UserRequest parses it as an int and treats 100 or more as a
            // completed profile.
            if(obj_info.has("percent")){this.percent = obj_info.getString("percent");}
            if(obj_info.has("profession")){this.profession = obj_info.getString("profession");}
            if(obj_info.has("main_activity")){this.main_activity = obj_info.getString("main_activity");}
            if(obj_info.has("location")){this.location = obj_info.getString("location");}
            if(obj_info.has("likes")){this.likes = obj_info.getString("likes");}
            if(obj_info.has("dislikes")){this.dislikes = obj_info.getString("dislikes");}
            if(obj_info.has("phone")){this.phone = obj_info.getString("phone");}
            if(obj_info.has("address")){this.address = obj_info.getString("address");}
            if(obj_info.has("birthdate")){this.birthdate = obj_info.getString("birthdate");}
            if(obj_info.has("gender")){this.gender = obj_info.getString("gender");}
            // A city value that is not an object leaves city null.
            if (obj_info.has("city") && (obj_info.get("city") instanceof JSONObject)) {
                this.city = new City(obj_info.getJSONObject("city"));
            }
            // A value that is not an array leaves the list empty. An element that is not an object
            // throws, ending parsing, but the interests already added are kept.
            if (obj_info.has("interests") && (obj_info.get("interests") instanceof JSONArray)) {
                for(int i = 0; i < obj_info.getJSONArray("interests").length(); i++){
                    // Interest catches its own errors, so a malformed element is still added, with
                    // partial fields.
                    this.interests.add(new Interest(obj_info.getJSONArray("interests").getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    public String id;
    String name;
    public String image;
    /**
     * Stays false when absent, and UserRequest then stores that false as CONFIRMED.
     */
    public boolean confirmed = false;
    String percent;
    public City city;
    String profession;
    String main_activity;
    String location;
    String likes;
    String dislikes;
    String phone;
    String address;
    String birthdate;
    String gender;
    /**
     * Never null; it is empty when no interests are sent or parsing stops before them.
     */
    ArrayList<Interest> interests = new ArrayList<Interest>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPercent() {
        return percent;
    }

    public City getCity() {
        return city;
    }

    public String getProfession() {
        return profession;
    }

    public String getMain_activity() {
        return main_activity;
    }

    public String getLocation() {
        return location;
    }

    public String getLikes() {
        return likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns the list itself, so changes made by callers change this user.
     */
    public ArrayList<Interest> getInterests() {
        return interests;
    }
}
