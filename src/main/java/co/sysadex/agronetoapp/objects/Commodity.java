/*
 * Turns a commodity JSON object into an id, name, last value and status, plus one Variation for
 * each element of the optional variations array. Commodity is Serializable, so serializing one
 * with a non-empty list also requires Variation to be serializable.
 */
package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commodity implements Serializable{

    public Commodity(JSONObject obj_info) {
        try {
            // A missing id throws straight to the catch, so every field stays null and variations
            // stays empty.
            this.id = obj_info.getString("id");
            if(obj_info.has("name")){this.name = obj_info.getString("name");}
            if(obj_info.has("last_value")){this.last_value = obj_info.getString("last_value");}
            if(obj_info.has("last_status")){this.last_status = obj_info.getString("last_status");}
            // The instanceof test skips a variations value that is null or not an array, instead
            // of throwing.
            if (obj_info.has("variations") && (obj_info.get("variations") instanceof JSONArray)) {
                // If an element is not an object, getJSONObject throws and the loop ends;
                // variations added before that element are kept.
                for(int i = 0; i < obj_info.getJSONArray("variations").length(); i++){
                    JSONObject json_variation = obj_info.getJSONArray("variations").getJSONObject(i);

                    this.variations.add(new Variation(json_variation));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    public String id;
    String name;
    String last_value;
    String last_status;
    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor's loop adds to it, even though it is declared later in the file.
     */
    public ArrayList<Variation> variations = new ArrayList<Variation>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLast_value() {
        return last_value;
    }

    public void setLast_value(String last_value) {
        this.last_value = last_value;
    }

    public String getLast_status() {
        return last_status;
    }

    public void setLast_status(String last_status) {
        this.last_status = last_status;
    }

    public ArrayList<Variation> getVariations() {
        return variations;
    }

    public void setVariations(ArrayList<Variation> variations) {
        this.variations = variations;
    }
}
