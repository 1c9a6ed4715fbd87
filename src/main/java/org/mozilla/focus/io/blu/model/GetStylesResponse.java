/*
 * Gson model for the styles response, holding the list from the JSON items field, null when that
 * field is absent.
 */
package org.mozilla.focus.io.blu.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetStylesResponse {

    @SerializedName("items")
    @Expose
    private List<Item> items = null;

    public List<Item> getItems() {
        return items;
    }

}
