// Stand-in for Realm's RealmQuery: equality conditions over the copies kept by Realm.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    /** A copy of the first stored object (in insertion order) meeting every condition, or null. */
    public E findFirst() {
        synchronized (Realm.STORE) {
            Map<Object, RealmObject> byId = Realm.STORE.get(clazz);
            if (byId == null) return null;
            for (RealmObject object : byId.values()) {
                // This gives a detached copy, so changing it changes nothing stored, unlike Realm,
                // which returns a managed object backed by the database.
                if (matches(object)) return clazz.cast(Realm.copy(object));
            }
            return null;
        }
    }

    private boolean matches(Object object) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = Realm.get(object, fields.get(i));
            Object expected = values.get(i);
            boolean equal = actual instanceof Number && expected instanceof Number
                    ? ((Number) actual).longValue() == ((Number) expected).longValue()
                    : actual == null ? expected == null : actual.equals(expected);
            if (!equal) return false;
        }
        return true;
    }
}
