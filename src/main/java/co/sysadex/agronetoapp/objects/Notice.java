/*
 * Maps a notice JSON object onto text, image, video and styling fields, plus lists of Tag and
 * Subcategory objects. Keys are read in a fixed order inside one try block, so a JSONException on
 * any key ends parsing. Fields read before it keep their values, and the rest stay at their
 * defaults. The abstract key is stored as text_abstract because abstract is a reserved word in
 * Java.
 */
package co.sysadex.agronetoapp.objects;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable{

    public Notice(JSONObject obj_info) {
        try {
            // id is required: if it is missing, no other field is set.
            this.id = obj_info.getString("id");
            if(obj_info.has("title")){this.title = obj_info.getString("title");}
            if(obj_info.has("image")){this.image = obj_info.getString("image");}
            if(obj_info.has("abstract")){this.text_abstract = obj_info.getString("abstract");}
            if(obj_info.has("content")){this.content = obj_info.getString("content");}
            if(obj_info.has("slug")){this.slug = obj_info.getString("slug");}
            if(obj_info.has("date")){this.date = obj_info.getString("date");}
            if(obj_info.has("image_wide")){this.image_wide = obj_info.getString("image_wide");}
            if(obj_info.has("image_high")){this.image_high = obj_info.getString("image_high");}
            if(obj_info.has("video")){this.video = obj_info.getString("video");}
            if(obj_info.has("category_name")){this.category_name = obj_info.getString("category_name");}
            // A blank is_news string is skipped, so the field stays false. getBoolean accepts a
            // JSON boolean or the strings true and false in any case; any other text throws, which
            // also skips color, location, tags and subcategories. Example: "true" sets is_news to
            // true, while " " leaves it false.
            if(obj_info.has("is_news") && obj_info.getString("is_news").trim().length() > 0 ){this.is_news = obj_info.getBoolean("is_news");}
            if(obj_info.has("color")){this.color = obj_info.getString("color");}
            if(obj_info.has("location")){this.location = obj_info.getString("location");}
            // Each array is read only when its value is a JSONArray. An element that is not an
            // object stops that loop and skips the remaining keys, but the elements already added
            // are kept.
            if (obj_info.has("tags") && (obj_info.get("tags") instanceof JSONArray)) {
                for(int i = 0; i < obj_info.getJSONArray("tags").length(); i++){
                    JSONObject json_tag = obj_info.getJSONArray("tags").getJSONObject(i);

                    this.tags.add(new Tag(json_tag));
                }
            }
            if (obj_info.has("subcategories") && (obj_info.get("subcategories") instanceof JSONArray)) {
                for(int i = 0; i < obj_info.getJSONArray("subcategories").length(); i++){
                    JSONObject json_subcategory = obj_info.getJSONArray("subcategories").getJSONObject(i);

                    this.subcategories.add(new Subcategory(json_subcategory));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("exeptionJson", "exceptionJson=" + e.toString());
        }
    }

    public String id;
    String title;
    String text_abstract;
    String content;
    String slug;
    String image_wide;
    String image_high;
    String image;
    String video;
    String date;
    /**
     * Starts as false, so a notice with no usable is_news value reports false from is_news().
     */
    boolean is_news = false;
    String category_name;
    String color;
    String location;
    /**
     * Both lists are created by field initializers before the constructor body runs. They are
     * therefore non-null after construction, unless a setter later replaces them.
     */
    public ArrayList<Tag> tags = new ArrayList<Tag>();
    public ArrayList<Subcategory> subcategories = new ArrayList<Subcategory>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText_abstract() {
        return text_abstract;
    }

    public void setText_abstract(String text_abstract) {
        this.text_abstract = text_abstract;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getImage_wide() {
        return image_wide;
    }

    public void setImage_wide(String image_wide) {
        this.image_wide = image_wide;
    }

    public String getImage_high() {
        return image_high;
    }

    public void setImage_high(String image_high) {
        this.image_high = image_high;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean is_news() {
        return is_news;
    }

    public void setIs_news(boolean is_news) {
        this.is_news = is_news;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public ArrayList<Subcategory> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(ArrayList<Subcategory> subcategories) {
        this.subcategories = subcategories;
    }
}
