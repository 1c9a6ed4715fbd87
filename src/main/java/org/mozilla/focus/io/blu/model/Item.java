/*
 * Gson model for one style entry, mapping the JSON keys language, sub_domain and items onto
 * read-only fields; items is a list of strings and stays null whenever the response omits it.
 */
package org.mozilla.focus.io.blu.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Item {

    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("sub_domain")
    @Expose
    private String subDomain;
    @SerializedName("items")
    @Expose
    private List<String> items = null;

    public String getLanguage() {
        return language;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public List<String> getItems() {
        return items;
    }

}
