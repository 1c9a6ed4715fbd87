/*
 * Pairs a site id with flags for whether it is in use and whether it is a default.
 */
package org.mozilla.focus.dock;

public class SiteOn {
    public String id;
    public boolean isUse;
    public boolean isDefault;

    public SiteOn(String id, boolean isUse, boolean isDefault) {
        this.id = id;
        this.isUse = isUse;
        this.isDefault = isDefault;
    }
}
