// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// hears snapshots of a document, on the main thread.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
