package org.mozilla.focus.coin;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Firebase record of a user's coin balance, update time, id and language.
 */
@IgnoreExtraProperties
public class Bank {
    public long currentCoin;
    public long updatedAt;
    public String uuid;
    public String language;
}
