/*
 * Bundles a news source's identifier, display name, icon and category list; the constructor stores
 * the given list reference without copying it.
 */
package com.calrodex.pepnews.models.pojo;

import java.util.ArrayList;

public class NewsSource {

    public String source;
    public String display;
    public String icon;
    public ArrayList<String> categories;

    public NewsSource(String source, String display, String icon, ArrayList<String> categories) {
        this.source = source;
        this.display = display;
        this.icon = icon;
        this.categories = categories;
    }
}
