package org.mozilla.focus.coin;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Firebase record of a URL, update time and id; unknown stored fields are ignored.
 */
@IgnoreExtraProperties
public class AdReport {
    public String url;
    public long updatedAt;
    public String uuid;
}
