// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// hears the value at a node, on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
