/*
 * Builds an ad record from a server JSON object, copying each optional key only when it is
 * present. Getters and setters expose the fields unchanged, and PublicityRequest reads the image
 * and Android link from it.
 */
package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Ad implements Serializable {

    /**
     * Fixed serial version id: if it changes, Ad instances serialized before the change will no
     * longer deserialize.
     */
    private static final long serialVersionUID = 10025L;

    public Ad(JSONObject obj_info) {
        try {
            // id is the only required key. getString throws when it is missing, the catch below
            // logs it, and every other field keeps its default (null, or 0 for kind). Any key
            // after a failing read is skipped too, because the exception leaves the try block.
            this.id = obj_info.getString("id");
            if(obj_info.has("message")){this.message = obj_info.getString("message");}
            if(obj_info.has("image")){this.image = obj_info.getString("image");}
            if(obj_info.has("title")){this.title = obj_info.getString("title");}
            if(obj_info.has("ad_visit_id")){this.ad_visit_id = obj_info.getString("ad_visit_id");}
            if(obj_info.has("link_android")){this.link_android = obj_info.getString("link_android");}
            if(obj_info.has("link_ios")){this.link_ios = obj_info.getString("link_ios");}
            // getInt needs a number or a numeric string; any other value throws, and kind stays 0.
            if(obj_info.has("kind")){this.kind = obj_info.getInt("kind");}
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    String id;
    String ad_visit_id;
    String message;
    String link_android;
    String image;
    String title;
    String link_ios;
    int kind;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAd_visit_id() {
        return ad_visit_id;
    }

    public void setAd_visit_id(String ad_visit_id) {
        this.ad_visit_id = ad_visit_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink_android() {
        return link_android;
    }

    public void setLink_android(String link_android) {
        this.link_android = link_android;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink_ios() {
        return link_ios;
    }

    public void setLink_ios(String link_ios) {
        this.link_ios = link_ios;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
