/*
 * Holds a dock site's name, identifier, default and in-use flags and icon; the bitmap is
 * transient, so serialization skips it.
 */
package org.mozilla.focus.dock;

import android.graphics.Bitmap;

public class Site {
    public boolean isDefault;
    public boolean isUse;

    String name;
    private String identifier;

    transient Bitmap bitmapIcon;

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Bitmap getIcon() {
        return bitmapIcon;
    }
}
