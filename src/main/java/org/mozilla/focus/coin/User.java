/*
 * Account record mapped to and from the database through its public fields and no-argument
 * constructor; unknown stored fields are ignored and shareTokens starts empty.
 */
package org.mozilla.focus.coin;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;

@IgnoreExtraProperties
public class User {
    public String uuid;
    public String fcm_token;
    public ArrayList<Object> shareTokens;

    public User() {
        shareTokens = new ArrayList<>();
    }

    public User(String uuid) {
        this();
        this.uuid = uuid;
    }
}
