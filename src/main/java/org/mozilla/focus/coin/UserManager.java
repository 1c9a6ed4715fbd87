/*
 * Gives the device a lasting client id and makes sure a matching user record exists both remotely
 * and locally. init reuses the stored id or generates a random one, then reads that id's database
 * node once: a missing record is created with the messaging token and written to local storage and
 * the database, while an existing one is copied to local storage. The returned first-run flag
 * depends only on the stored id, not on the database reply.
 */
package org.mozilla.focus.coin;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserManager {

    private static final UserManager INSTANCE = new UserManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private String uuid;

    private User user;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context) {
        this.context = context;
        String uuid = BluStore.getUUID(context);
        boolean isFirst = false;
        if(uuid == null) {
            isFirst = true;
            this.uuid = generateClientId(context);
        } else {
            this.uuid = uuid;
        }
        FirebaseDatabaseHelper.getInstance().getDatabaseUser().child(this.uuid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if(user == null) {
                    createUser();
                } else {
                    BluStore.setUser(context, user);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return isFirst;
    }

    public String getUuid() {
        return uuid;
    }

    private void createUser() {
        DatabaseReference databaseUser = FirebaseDatabaseHelper.getInstance().getDatabaseUser();
        this.user = new User(uuid);
        user.fcm_token = FirebaseInstanceId.getInstance().getToken();
        BluStore.setUser(context, user);
        databaseUser.child(uuid).setValue(user);
    }

    private synchronized String generateClientId(final Context context) {
        final String uuid = UUID.randomUUID().toString();
        // The new id is saved on the single background thread, so init can use and return it
        // before it is stored.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                BluStore.setUUID(context, uuid);
            }
        });
        return uuid;
    }
}
