/*
 * Calls the notice endpoint of the local BluApiServer through the Retrofit interface built by
 * BluApiClient. The server is started before each test and stopped after it. The tests check how
 * DBWriter2 stores the returned notices and how DBReader2 reads them back by id.
 */
package org.mozilla.focus.io.blu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import bluapi.BluApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.io.blu.model.Notice;

import retrofit2.HttpException;

public class NoticeTest extends AppTestBase {
    private BluApiServer server;

    @Before
    public void startServer() {
        server = BluApiServer.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * blockingGet() waits for the single result, so an HTTP error surfaces as a thrown
     * HttpException.
     */
    private static Notice notice(String country, int version) {
        return BluApiClient.getClient().create(BluApiInterface.class)
                .getNotice("blu-browser", "release", country, version).blockingGet();
    }

    @Test
    public void theServersNoticeIsStoredAndReadBack() throws Exception {
        // Asking for version 12 in KR gets notice 102, whose minimum version is 10.
        Notice notice = notice("KR", 12);
        assertEquals(102, notice.getId());
        assertEquals("코인 이벤트", notice.getTitle());
        assertEquals(10, notice.getMinVersion());

        // get() waits for the write to finish before the read.
        DBWriter2.addNotice(notice).get();
        // NoticeR keeps no version range.
        assertEquals(new Notice(102, notice.getTitle(), notice.getDescription(), notice.getType(), notice.getUrl(),
                notice.getUrlFlag(), notice.getColor(), notice.getNotification(), 0, 0),
                DBReader2.getNotice(102).blockingGet());
    }

    @Test
    public void noNoticeForTheVersionNoneForAnUnknownIdAndTheLastOfAnIdKept() throws Exception {
        try {
            // Version 100 has no notice and the call fails with 404. fail() breaks the test if the
            // call returns instead.
            notice("KR", 100);
            fail();
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
        // An id with nothing stored reads back as null, not as an error.
        assertNull(DBReader2.getNotice(404).blockingGet());

        DBWriter2.addNotice(notice("US", 1));
        Notice second = new Notice(201, "Changed", "Other text", Notice.TYPE_DIALOG, "https://blu.example.com/other",
                Notice.URL_FLAG_EXTERNAL, Notice.COLOR_RED, true, 0, 0);
        DBWriter2.addNotice(second).get();
        // The read-back must match the last write for id 201, field for field.
        assertEquals(second, DBReader2.getNotice(201).blockingGet());
    }
}
