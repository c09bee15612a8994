// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// the Realtime Database as one in-memory tree per process, shared by every getInstance(), that
// plays the server. Writes apply at once; listeners hear of them later on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    static final Object LOCK = new Object();
    /**
     * The tree: inner nodes are Nodes, anything else a value kept as given; null when empty. A
     * write builds new Nodes along its path only, so a Node never changes once built, snapshots
     * can keep it, and a node whose value did not change keeps its identity.
     */
    private static Object root;
    static final List<Watch> WATCHES = new ArrayList<>();
    private static long pushes;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    static final class Node extends TreeMap<String, Object> {
    }

    static String pushKey() {
        synchronized (LOCK) {
            return String.format("-%019d", ++pushes);
        }
    }

    static Object get(Object node, String path) {
        for (String key : keys(path)) node = node instanceof Node ? ((Node) node).get(key) : null;
        return node;
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** The node with value set at keys[i..] (null removes it), dropping nodes left empty. */
    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        Node n = new Node();
        if (node instanceof Node) n.putAll((Node) node);
        Object child = with(n.get(keys[i]), keys, i + 1, value);
        if (child == null) n.remove(keys[i]);
        else n.put(keys[i], child);
        return n.isEmpty() ? null : n;
    }

    /** Sets (null: removes) the value at path and tells the listeners it concerns. */
    static Task<Void> write(String path, Object value) {
        synchronized (LOCK) {
            Object before = root;
            root = with(root, keys(path), 0, value);
            for (Watch w : WATCHES) w.fire(before, root, path);
        }
        return Tasks.forResult(null);
    }

    /** Adds a listener and sends it the current state, as though all of it had just been written. */
    static void watch(String path, Object listener) {
        synchronized (LOCK) {
            Watch w = new Watch(path, listener);
            WATCHES.add(w);
            w.fire(null, root, path);
        }
    }

    static void unwatch(String path, Object listener) {
        synchronized (LOCK) {
            for (Watch w : new ArrayList<>(WATCHES)) {
                if (w.listener == listener && w.path.equals(path)) {
                    w.live = false;
                    WATCHES.remove(w);
                }
            }
        }
    }

    /** A ValueEventListener or ChildEventListener at a path. */
    static final class Watch {
        final String path;
        final Object listener;
        volatile boolean live = true;

        Watch(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }

        void fire(Object before, Object after, String written) {
            Object old = get(before, path), now = get(after, path);
            boolean atOrBelow = path.isEmpty() || written.equals(path) || written.startsWith(path + "/");
            if (listener instanceof ValueEventListener) {
                if (atOrBelow || old != now) post(() -> ((ValueEventListener) listener).onDataChange(new DataSnapshot(now)));
                return;
            }
            if (old == now) return;
            ChildEventListener l = (ChildEventListener) listener;
            Map<String, Object> was = old instanceof Node ? (Node) old : new Node();
            Map<String, Object> is = now instanceof Node ? (Node) now : new Node();
            for (Map.Entry<String, Object> c : was.entrySet())
                if (!is.containsKey(c.getKey())) post(() -> l.onChildRemoved(new DataSnapshot(c.getValue())));
            String previous = null;
            for (Map.Entry<String, Object> c : is.entrySet()) {
                String prev = previous;
                if (!was.containsKey(c.getKey())) post(() -> l.onChildAdded(new DataSnapshot(c.getValue()), prev));
                else if (was.get(c.getKey()) != c.getValue()) post(() -> l.onChildChanged(new DataSnapshot(c.getValue()), prev));
                previous = c.getKey();
            }
        }

        private void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (live) r.run();
            });
        }
    }
}
