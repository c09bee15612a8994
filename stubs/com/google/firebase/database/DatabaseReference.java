// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// a path in the in-memory Realtime Database: write, remove, push and listen there.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    /** A new child under a key that sorts after all earlier pushed keys; nothing is written yet. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** Keeps the value as given (null removes the node). */
    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.write(path, value);
    }

    public Task<Void> removeValue() {
        return FirebaseDatabase.write(path, null);
    }

    /** Fires with the current value, then after every write at or below this node or that changes it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.watch(path, listener);
        return listener;
    }

    /** onChildAdded for each child there and each new one; onChildRemoved for each one removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.watch(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unwatch(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unwatch(path, listener);
    }
}
