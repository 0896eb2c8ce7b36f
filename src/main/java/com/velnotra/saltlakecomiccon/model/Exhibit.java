/*
 * Serializable, comparable exhibitor record built from one parsed map. The constructor reads the
 * company name, descriptions, image parts, booth, map id and optional app coordinates. It also
 * reads at most one category from the nested "SpaceOrderCategory" map and every tag from the
 * "SpaceOrderTag" list. Getters add fallbacks: a placeholder name, a promo image joined from path
 * and file name, and the description as the location name. compareTo orders exhibits by
 * upper-cased name, so sorted lists ignore letter case.
 */
package com.velnotra.saltlakecomiccon.model;

import com.velnotra.saltlakecomiccon.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Exhibit implements Serializable, Comparable<Exhibit> {

    private String id;
    private String name;
    private String description;
    private String html_description;
    private String thumbnailURL;
    private String imageURL;
    private String imagePath;
    private String imageName;
    private String locationName;
    private double x;
    private double y;
    private String booth;
    private String locationID;
    private String map_id;
    private List<String> categories;
    private List<String> tags;

    public Exhibit(Map<String, Object> exhibit)
    {
        id = (String)exhibit.get("id");
        // The display name is read from the "company" key.
        name = (String)exhibit.get("company");
        description = (String) exhibit.get("description");
        html_description = (String) exhibit.get("description_html");
        thumbnailURL = (String)exhibit.get("thumb");
        imagePath = (String)exhibit.get("space_order_file_path");
        imageName = (String)exhibit.get("space_order_file_name");
        imageURL = (String) exhibit.get("imageURL");
        booth = (String) exhibit.get("booth");

        Object x_result = exhibit.get("app_x");
        Object y_result = exhibit.get("app_y");
        // Coordinates are set only when both entries exist; otherwise x and y stay 0.0. Each value
        // passes through Utils.doubleFromStringOrDouble.
        if (x_result != null && y_result != null) {

            x = Utils.doubleFromStringOrDouble(x_result);
            y = Utils.doubleFromStringOrDouble(y_result);
        }

        map_id = (String) exhibit.get("event_map_id");
        categories = new ArrayList<String>();
        // The category map must be present or get throws NullPointerException; only its "name" is
        // kept, giving zero or one category.
        Map<String, String> catmap = (Map<String, String>) exhibit.get("SpaceOrderCategory");
        if (catmap.get("name") != null) {
            String cat = catmap.get("name");
            categories.add(cat);
        }

        List<Map<String, String>> tagslist = (List<Map<String, String>>) exhibit.get("SpaceOrderTag");
        tags = new ArrayList<String>();
        // A missing tag list throws NullPointerException. A tag map without "tag" adds a null
        // entry.
        for (Map<String, String> tag : tagslist) {
            tags.add(tag.get("tag"));
        }

    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        // A null name shows as "#Exhibit"; compareTo relies on this so that it never upper-cases
        // null.
        if (name == null) return "#Exhibit";
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getHTMLDescription() {
        return html_description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getImageURL()
    {
        return imageURL;
    }

    /**
     * Returns null only when the file name is missing; a missing path still yields a string
     * beginning "null/".
     */
    public String getPromoImage() {
        if (this.imageName == null) {
            return null;
        }
        return this.imagePath + "/" + this.imageName;
    }

    public void setImageURL(String imageURL)
    {
        this.imageURL = imageURL;
    }

    /**
     * The constructor never sets locationName, so this returns the description until
     * setLocationName is called.
     */
    public String getLocationName()
    {
        if (locationName != null) return locationName;
        return description;
    }

    public void setLocationName(String locationName)
    {
        this.locationName = locationName;
    }

    public double getX()
    {
        return x;
    }

    public void setX(double x)
    {
        this.x = x;
    }

    public double getY()
    {
        return y;
    }

    public void setY(double y)
    {
        this.y = y;
    }

    public void setBooth(String booth)
    {
        this.booth = booth;
    }

    public String getBooth()
    {
        return booth;
    }

    public String getLocationID()
    {
        return locationID;
    }

    public String getMapId() { return map_id; }

    public void setLocationID(String locationID)
    {
        this.locationID = locationID;
    }

    /**
     * Returns the exhibit's own list object, so callers that modify it change the exhibit's
     * categories.
     */
    public List<String> getCategories()
    {
        return categories;
    }

    public void setCategories(List<String> categories)
    {
        this.categories = categories;
    }

    public List<String> getTags()
    {
        return tags;
    }

    /**
     * Upper-casing makes the order case-insensitive. For example, "batman" versus "Aquaman"
     * compares "BATMAN" with "AQUAMAN" and gives a positive result. Unnamed exhibits compare as
     * "#EXHIBIT", and since '#' sorts before letters they come first.
     */
    @Override
    public int compareTo(Exhibit other) {
        return this.getName().toUpperCase().compareTo(other.getName().toUpperCase());
    }

}
