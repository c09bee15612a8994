// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// the value at a node when an event happened: the stored object, or a map of the children.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return plain(value);
    }

    /** The stored object; a stored number is converted to Integer, Long or Double as asked. */
    public <T> T getValue(Class<T> type) {
        Object v = plain(value);
        if (v instanceof Number) {
            Number n = (Number) v;
            v = type == Integer.class ? (Object) n.intValue() : type == Long.class ? (Object) n.longValue()
                    : type == Double.class ? (Object) n.doubleValue() : v;
        }
        return type.cast(v);
    }

    private static Object plain(Object v) {
        if (!(v instanceof FirebaseDatabase.Node)) return v;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> c : ((FirebaseDatabase.Node) v).entrySet()) map.put(c.getKey(), plain(c.getValue()));
        return map;
    }
}
