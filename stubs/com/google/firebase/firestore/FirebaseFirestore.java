// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// Cloud Firestore in memory. One store per process, shared by every getInstance(), plays the
// server: writes apply at once, and snapshot listeners hear of them later on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    static final Object LOCK = new Object();
    /** Documents by "collection/id". A stored map is never changed: each write puts a new one. */
    static final TreeMap<String, Map<String, Object>> DOCS = new TreeMap<>();
    static final List<Watch> WATCHES = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(name);
    }

    /** Runs the function at once on the current data; its writes apply only if it returns. */
    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        synchronized (LOCK) {
            T result;
            Map<String, Map<String, Object>> writes;
            try {
                Transaction transaction = new Transaction();
                result = function.apply(transaction);
                writes = transaction.staged();
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            commit(writes);
            return Tasks.forResult(result);
        }
    }

    /** Puts the new document (null deletes it) and tells its snapshot listeners. */
    static Task<Void> write(String path, Map<String, Object> doc) {
        commit(Collections.singletonMap(path, doc));
        return Tasks.forResult(null);
    }

    private static void commit(Map<String, Map<String, Object>> writes) {
        synchronized (LOCK) {
            for (Map.Entry<String, Map<String, Object>> w : writes.entrySet()) {
                if (w.getValue() == null) DOCS.remove(w.getKey());
                else DOCS.put(w.getKey(), w.getValue());
                for (Watch watch : WATCHES)
                    if (watch.path.equals(w.getKey())) watch.post(snapshot(w.getKey()));
            }
        }
    }

    static DocumentSnapshot snapshot(String path) {
        synchronized (LOCK) {
            return new DocumentSnapshot(path.substring(path.indexOf('/') + 1), DOCS.get(path));
        }
    }

    /** A copy of the document with each field set, dotted names reaching into nested maps. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> updated(Map<String, Object> doc, Map<String, ?> fields) throws FirebaseFirestoreException {
        if (doc == null) throw new FirebaseFirestoreException("NOT_FOUND: no document to update");
        doc = (Map<String, Object>) toValue(doc);
        for (Map.Entry<String, ?> f : fields.entrySet()) {
            String[] keys = f.getKey().split("\\.");
            Map<String, Object> m = doc;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = m.get(keys[i]);
                if (!(next instanceof Map)) m.put(keys[i], next = new LinkedHashMap<String, Object>());
                m = (Map<String, Object>) next;
            }
            Object value = f.getValue();
            if (value instanceof FieldValue) value = ((FieldValue) value).applyTo(m.get(keys[keys.length - 1]));
            m.put(keys[keys.length - 1], toValue(value));
        }
        return doc;
    }

    /** What gets stored: plain values as they are, maps and collections copied, beans as maps of their getters. */
    static Object toValue(Object o) {
        if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Timestamp)
            return o;
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object x : (Collection<?>) o) list.add(toValue(x));
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) map.put(String.valueOf(e.getKey()), toValue(e.getValue()));
            return map;
        }
        for (Method g : o.getClass().getMethods()) {
            String n = g.getName();
            int p = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
            if (p == 0 || n.length() == p || !Character.isUpperCase(n.charAt(p)) || n.equals("getClass")
                    || g.getParameterTypes().length > 0 || g.getReturnType() == void.class || Modifier.isStatic(g.getModifiers()))
                continue;
            try {
                map.put(Character.toLowerCase(n.charAt(p)) + n.substring(p + 1), toValue(g.invoke(o)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not read " + n + " of " + o.getClass().getName(), e);
            }
        }
        return map;
    }

    /** A snapshot listener on one document; dropped (live false) when its activity stops. */
    static final class Watch {
        final String path;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean live = true;

        Watch(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        void post(DocumentSnapshot snapshot) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (live) listener.onEvent(snapshot, null);
            });
        }
    }
}
