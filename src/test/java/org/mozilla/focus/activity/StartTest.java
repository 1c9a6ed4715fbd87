/*
 * Checks a first start with no server running: the main activity comes up showing the fragment
 * tagged url_input, the user manager already holds a uuid, and that same uuid later appears in
 * BluStore.
 */
package org.mozilla.focus.activity;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.coin.BluStore;
import org.mozilla.focus.coin.UserManager;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsHomeAndCreatesUser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("url_input");
        assertNotNull(home);
        String uuid = UserManager.getInstance().getUuid();
        assertNotNull(uuid);
        // Polled with waitUntil, which runs the main looper for up to ten seconds.
        waitUntil(() -> uuid.equals(BluStore.getUUID(app())));
    }
}
