/*
 * Holds one advertisement's tag, image, message, link, category and region as public fields that
 * default to empty strings, plus a show flag that defaults to false; the getters return the fields
 * unchanged.
 */
package com.calrodex.pepnews.models.pojo;

public class Ad {

    public String tag = "";
    public String image = "";
    public String message = "";
    public String link = "";
    public String category = "";
    public String region = "";
    public boolean show = false;

    public String getCategory() {
        return category;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public String getRegion() {
        return region;
    }

    public String getTag() {
        return tag;
    }

    public boolean showAd() {
        return show;
    }
}
