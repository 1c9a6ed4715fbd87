package org.mozilla.focus.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** One test only: BlockManager fetches its lists once per process, when it first hears the versions. */
public class BlocksTest extends AppTestBase {

    // The seeds hold no version and no ad blocks for French: English ones are used.
    @Test
    @Config(qualifiers = "fr-rFR")
    public void adBlocksOfTheLanguageElseEnglishAndHostExpiriesAreLoadedAndKept() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ServicesTest.started();
        BlockManager blocks = BlockManager.getInstance();
        waitUntil(() -> blocks.shouldBlockResource("ad.doubleclick.net"));
        assertFalse(blocks.shouldBlockResource("adcr.naver.com"));
        assertEquals("div.ad-banner, #top-ad", blocks.getDisplayAdBlocks().get("www.example.com"));
        assertEquals(14 * 86400, blocks.getExpireTimeMillis("www.daum.net") - TimeUtil.getTimestamp(), 1);
        assertEquals(30 * 86400, blocks.getExpireTimeMillis("www.unknown.example") - TimeUtil.getTimestamp(), 1);

        ServicesTest.restart(controller);
        assertTrue(blocks.shouldBlockResource("ad.doubleclick.net"));
        assertEquals("div.ad-banner, #top-ad", blocks.getDisplayAdBlocks().get("www.example.com"));
    }
}
