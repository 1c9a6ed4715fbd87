/*
 * Watches version/<language> in the default Firebase database and passes each value to every
 * registered listener. When the language has no entry, it also watches version/en and forwards
 * that value instead. It drops the en watch once the language's own entry appears. Listeners added
 * after a value arrives receive only later changes.
 */
package org.mozilla.focus.coin;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Locale;

public class CoinVersionHelper {
    private static final CoinVersionHelper INSTANCE = new CoinVersionHelper();

    public static CoinVersionHelper getInstance(){
        return INSTANCE;
    }

    /**
     * Listeners are never removed, and each one receives every later change.
     */
    private ArrayList<CoinVersionListener> listeners = new ArrayList<>();
    private CoinVersion version;
    private ValueEventListener defaultVersionListener;

    private CoinVersionHelper() {}

    public void init() {
        Locale locale = Locale.getDefault();

        FirebaseDatabaseHelper.getInstance().getDatabaseDefault().child("version").child(locale.getLanguage()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Holds the latest value from whichever path reported last.
                version = dataSnapshot.getValue(CoinVersion.class);
                if(version == null) {
                    retrieveDefaultVersion();
                } else {
                    // The language's own entry is back, so the "en" entry no longer stands in.
                    if(defaultVersionListener != null) {
                        FirebaseDatabaseHelper.getInstance().getDatabaseDefault().child("version").child("en").removeEventListener(defaultVersionListener);
                        defaultVersionListener = null;
                    }
                    update(version);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void retrieveDefaultVersion(){
        // If "en" is also empty, listeners receive null. Listened to until the language's own entry
        // comes.
        defaultVersionListener = FirebaseDatabaseHelper.getInstance().getDatabaseDefault().child("version").child("en").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                version = dataSnapshot.getValue(CoinVersion.class);
                update(version);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void update(CoinVersion coinVersion){
        // Listeners run in registration order on the thread delivering the Firebase callback.
        for(CoinVersionListener listener : listeners){
            listener.onChange(coinVersion);
        }
    }

    public void addCoinVersionListener(CoinVersionListener coinVersionListener){
        listeners.add(coinVersionListener);
    }

    public interface CoinVersionListener {
        void onChange(CoinVersion coinVersion);
    }
}
