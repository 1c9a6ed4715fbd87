/*
 * Gson-mapped box holding an ad's left, top, width and height plus the window height, read through
 * getters only. Fields take the JSON names given in @SerializedName; a name missing from the JSON
 * leaves its Integer null, so each getter can return null.
 */
package org.mozilla.focus.adcrawl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdLocation {
    @SerializedName("height")
    @Expose
    private Integer height;
    @SerializedName("left")
    @Expose
    private Integer left;
    @SerializedName("top")
    @Expose
    private Integer top;
    @SerializedName("width")
    @Expose
    private Integer width;
    @SerializedName("windowHeight")
    @Expose
    private Integer windowHeight;

    public Integer getWindowHeight() {
        return windowHeight;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getLeft() {
        return left;
    }

    public Integer getTop() {
        return top;
    }

    public Integer getWidth() {
        return width;
    }
}
