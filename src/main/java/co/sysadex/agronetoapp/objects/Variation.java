package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of Commodity.variations. value is kept as the raw string (it may be "").
 */
public class Variation implements Serializable{

    public Variation(JSONObject obj_info) {
        try {
            // An absent key leaves its field null. A JSONException is only logged, so the object
            // may be left half-filled.
            if(obj_info.has("date")){this.date = obj_info.getString("date");}
            if(obj_info.has("value")){this.value = obj_info.getString("value");}
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    String date;
    String value;
}
