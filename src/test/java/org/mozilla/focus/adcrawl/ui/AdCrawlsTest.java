/*
 * Opens SettingsActivity straight into its contents list through the shouldOpenContents extra,
 * against the local API server on port 8089. It checks the list's paging and that tapping a row
 * opens its site. Each scroll to the last row should load one more page. The tap starts an intent
 * that is replayed into a new MainActivity, which must select a session on that site and show the
 * browser fragment. The server is stopped in finally.
 */
package org.mozilla.focus.adcrawl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import bluapi.BluApiServer;

import net.bluehack.blu.R;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.activity.SettingsActivity;
import org.mozilla.focus.ext.ContextKt;
import org.robolectric.Robolectric;

public class AdCrawlsTest extends AppTestBase {

    @Test
    public void listPagesStylesAndRowOpensItsSite() {
        BluApiServer server = BluApiServer.start(8089);
        try {
            Intent contents = new Intent(app(), SettingsActivity.class).putExtra("shouldOpenContents", true);
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, contents).setup().get();
            RecyclerView list = settings.findViewById(R.id.adCrawlListView);
            // 42 Korean styles with a dataset: pages of 20, 20 and 2, then nothing more.
            waitUntil(() -> list.getAdapter().getItemCount() == 20);
            settle();
            assertEquals("m.news.example.kr", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_name)).getText());
            // Each value is awaited after one scroll to the current last row: 20 becomes 40, then
            // 42, and the final 42 shows that a further scroll adds nothing.
            for (int expected : new int[]{40, 42, 42}) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                settle();
                waitUntil(() -> list.getAdapter().getItemCount() == expected);
            }

            list.scrollToPosition(0);
            settle();
            // Child 1 is the second row once the list is back at the top; its site is expected to
            // open with an http scheme.
            list.getChildAt(1).performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            // Robolectric only records the started intent, so it is handed to a new MainActivity
            // here.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            settle();
            assertEquals("http://m.sports.example.kr",
                    ContextKt.getComponents(app()).getSessionManager().getSelectedSession().getUrl());
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag("browser"));
        } finally {
            server.stop();
        }
    }
}
