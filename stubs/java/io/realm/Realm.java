// Stand-in for the Realm database (its engine is native to devices): in-memory copies by class and id.
package io.realm;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    /** Every stored copy by class, then by id; a test may clear it (synchronize on it). */
    public static final Map<Class<?>, Map<Object, RealmObject>> STORE = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Runs the transaction alone against the store. */
    public void executeTransaction(Transaction transaction) {
        // Changes stay when the transaction throws, unlike Realm, which cancels the transaction
        // and rolls them back.
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    /** Keeps a copy of the object; one with the same id is replaced. */
    public void insertOrUpdate(RealmObject object) {
        // The key is the field named id, and no write transaction is needed, unlike Realm, which
        // keys on the @PrimaryKey field and throws outside a transaction.
        Object id = get(object, field(object.getClass(), "id"));
        synchronized (STORE) {
            Map<Object, RealmObject> byId = STORE.get(object.getClass());
            if (byId == null) {
                byId = new LinkedHashMap<>();
                STORE.put(object.getClass(), byId);
            }
            byId.put(id, copy(object));
        }
    }

    @Override
    public void close() {
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copy(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Field f : fields(object.getClass())) {
                f.set(copy, f.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }
}
