package org.mozilla.focus.coin;

/**
 * A data model for the global control row.
 */

public class BluGlobalControl {

    /**
     * Has no fields; its type alone routes it to the global control binders.
     */
    public BluGlobalControl() {}
    
}
