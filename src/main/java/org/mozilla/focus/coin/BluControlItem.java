/*
 * Holds one grid control's id, its two titles and the enabled flag that binders use to choose an
 * icon and title; every field is set only in the constructor, with no setters.
 */
package org.mozilla.focus.coin;

public class BluControlItem {
    private int id; // unique per control; selects its icon, titles and click handler
    private String titleEnabled;
    private String titleDisabled;
    private boolean enabled;

    public BluControlItem(int id, String titleEnabled, String titleDisabled, boolean enabled) {
        this.id = id;
        this.titleEnabled = titleEnabled;
        this.titleDisabled = titleDisabled;
        this.enabled = enabled;
    }

    public String getTitleEnabled() {
        return titleEnabled;
    }

    public String getTitleDisabled() {
        return titleDisabled;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() { return enabled; }

}
