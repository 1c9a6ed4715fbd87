// Stand-in for the Firebase Realtime Database client: an immutable copy of the value at a path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /**
     * HashMap, ArrayList, String, Long, Double, Boolean, or null when there is no value. Each call
     * returns a fresh copy.
     */
    public Object getValue() {
        return Tree.toPlain(node);
    }

    /**
     * The value built as the given class from its public fields, or null when there is no value.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Tree.convert(getValue(), valueType);
    }

    /**
     * The children in key order; none for a leaf or a missing value.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
