/*
 * Process-wide holder of the user's coin balance. init() reads the balance from the Firebase bank
 * node once; until that answers, reads fall back to the copy kept by BluStore or to a new zero
 * balance. Fractional earnings build up in currentCoin while bank.currentCoin keeps whole coins,
 * and each whole-coin change goes through update(), which notifies listeners. saveCoin writes the
 * balance to the server on a single background thread.
 */
package org.mozilla.focus.coin;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BankManager {

    private static final BankManager INSTANCE = new BankManager();

    private Context context;
    /**
     * Running balance including fractions; its whole part is compared with bank.currentCoin to
     * find changes.
     */
    private Double currentCoin;
    private Bank bank;
    public interface CoinChangeListener{
        void onCoinChange(boolean add, long change);
    }

    private HashMap<String, CoinChangeListener> listeners = new HashMap<>();

    /**
     * One worker thread, so server writes run in the order saveCoin was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private BankManager() {
    }

    public static BankManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        retrieveCoinFromServer();
    }

    private void retrieveCoinFromServer() {
        String uid = UserManager.getInstance().getUuid();
        FirebaseDatabaseHelper.getInstance().getDatabaseBank()
                .child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Locks the same monitor as the synchronized methods, so a late server
                        // answer cannot interleave with apply or update.
                        synchronized (BankManager.this) {
                            bank = dataSnapshot.getValue(Bank.class);
                            if (bank == null) {
                                bank = BluStore.getBank(context);
                                if (bank == null) {
                                    initBank();
                                } else {
                                    currentCoin  = new Double(bank.currentCoin);
                                }
                            } else {
                                currentCoin = new Double(bank.currentCoin);
                                BluStore.setBank(context, bank);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Creates a zero balance for this user and stores it locally; the server copy is written only
     * by saveCoin.
     */
    private void initBank() {
        bank = new Bank();
        bank.currentCoin = 0;
        bank.uuid = UserManager.getInstance().getUuid();
        bank.updatedAt = TimeUtil.getTimestamp();
        currentCoin = 0D;
        BluStore.setBank(context, bank);
    }


    public synchronized long getCurrentCoin() {
        if (bank == null) {
            Bank localBank = BluStore.getBank(context);
            if (localBank != null) {
                // Until the server answers (or when it can't), the stored bank is the one changed.
                bank = localBank;
                currentCoin = new Double(bank.currentCoin);
                return localBank.currentCoin;
            } else {
                initBank();
                return 0;
            }
        } else {
            return bank.currentCoin;
        }
    }

    public synchronized void apply(Double coin) {
        // Example: bank 10 and currentCoin 10.6; apply(0.6) makes 11.2, newCoin 11, delta 1, so
        // update(true, 1) sets bank to 11 while 0.2 stays in currentCoin.
        int lastCoin = (int)getCurrentCoin();
        currentCoin += coin;
        int newCoin = currentCoin.intValue();
        // The clamp comes after newCoin is taken: from 0.3, apply(-1.0) gives -0.7, whose int
        // value is 0, so delta is 0 and currentCoin resets to 0.
        if (currentCoin < 0) {
            currentCoin = 0D;
        }
        int delta = newCoin - lastCoin;
        if (delta > 0){
            update(true, delta);
        }else if(delta < 0){
            // A loss is passed as a negative change with add false, so update subtracts it.
            update(false, delta);
        }
    }

    /**
     * Does nothing while bank is null; otherwise the whole Bank object is written under the user's
     * uuid.
     */
    public void saveCoin() {
        executor.submit(new Runnable(){
            @Override
            public void run() {
                synchronized (BankManager.this) {
                    if (bank != null) {
                        bank.updatedAt = TimeUtil.getTimestamp();
                        bank.language = Locale.getDefault().getLanguage();
                        FirebaseDatabaseHelper.getInstance().getDatabaseBank()
                                .child(UserManager.getInstance().getUuid())
                                .setValue(bank);
                    }
                }
            }
        });
    }

    /**
     * Needs bank to be set, which apply ensures through getCurrentCoin; listeners run while this
     * object's lock is held.
     */
    public synchronized void update(boolean add, long change){
        bank.currentCoin += change;
        bank.updatedAt = TimeUtil.getTimestamp();
        for (CoinChangeListener listener : listeners.values()){
            listener.onCoinChange(add, change);
        }
    }

    public synchronized void saveBank(Context context) {
        if (bank != null) {
            BluStore.setBank(context, bank);
        }
    }
}
