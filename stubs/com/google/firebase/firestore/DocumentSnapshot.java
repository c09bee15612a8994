// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// a document as it was when read; fields are named with dots to reach into nested maps.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public String getString(String field) {
        return (String) get(field);
    }

    /** Any stored number, as a Double. */
    public Double getDouble(String field) {
        Object v = get(field);
        return v == null ? null : ((Number) v).doubleValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    Object get(String field) {
        Object v = data;
        for (String key : field.split("\\.")) v = v instanceof Map ? ((Map<?, ?>) v).get(key) : null;
        return v;
    }
}
