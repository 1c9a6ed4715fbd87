/*
 * Handles ad reports for a host. It checks the host's entry under ads_done, then under ads, in the
 * report database for the device language, and writes a new report only when neither exists. Each
 * step chains from the previous read's callback. The outcome reaches the caller through the
 * listener stored by the latest reportAd call, so overlapping reports all notify that last
 * listener.
 */
package org.mozilla.focus.coin;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ReportSuccessListener listener;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * A URL with host a.b.c under an English default locale is checked as key a?b?c in the en
     * node. A URL with no host, such as a relative one, ends here with no callback; only a parse
     * error reports FAILED.
     */
    public void reportAd(String url, ReportSuccessListener listener) {
        Locale locale = Locale.getDefault();
        this.listener = listener;
        try {
            URI uri = new URI(url);
            String domain = uri.getHost();

            if (domain != null) {
                // Dots are replaced because Firebase keys may not contain them. SiteManager turns
                // ? back into dots when reading its own keys.
                checkAlreadyDone(domain.replaceAll("\\.", "?"), locale.getLanguage());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            notifyResult(Status.FAILED);
        }
    }

    private void sendToServer(final String url, final String language) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                AdReport adReport = new AdReport();
                adReport.url = url;
                adReport.uuid = UserManager.getInstance().getUuid();
                // Seconds since the epoch, from TimeUtil.
                adReport.updatedAt = TimeUtil.getTimestamp();

                // Writes under ads, then language, then host key, replacing any value already at
                // that key.
                FirebaseDatabaseHelper
                        .getInstance()
                        .getDatabaseReport()
                        .child("ads")
                        .child(language)
                        .child(url)
                        .setValue(adReport);
            }
        });
    }

    private void checkAlreadyReported(final String url, final String language) {
        DatabaseReference ref = FirebaseDatabaseHelper
                .getInstance()
                .getDatabaseReport()
                .child("ads")
                .child(language)
                .child(url);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(AdReport.class) == null) {
                    // 중복된 아이템이 없음. 요청 처리
                    sendToServer(url, language);
                    // ACCEPTED is sent as soon as the write is queued, before it reaches the
                    // server.
                    notifyResult(Status.ACCEPTED);
                } else {
                    notifyResult(Status.PROCESSING);
                }
            }

            // A cancelled or denied read calls nothing, so the listener gets no result.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void checkAlreadyDone(final String url, final String language) {
        DatabaseReference ref = FirebaseDatabaseHelper
                .getInstance()
                .getDatabaseReport()
                .child("ads_done")
                .child(language)
                .child(url);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object data = dataSnapshot.getValue();

                // A string value, or a report (read untyped, it comes as a map), marks the host as
                // done. No entry goes on to the pending-report check.
                if (data instanceof String) {
                    notifyResult(Status.DONE);
                } else if (data instanceof Map) {
                    notifyResult(Status.DONE);
                } else {
                    checkAlreadyReported(url, language);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void notifyResult(Status status) {
        listener.onResult(status);
    }

    public void init() {
    }

    public interface ReportSuccessListener {
        void onResult(Status status);
    }

    /**
     * DONE means the host was found under ads_done, PROCESSING under ads, ACCEPTED means a new
     * report was queued, and FAILED means the URL could not be parsed.
     */
    public enum Status {
        ACCEPTED, PROCESSING, DONE, FAILED
    }
}
