// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// a failed Firestore operation, e.g. an update of a document that does not exist.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
