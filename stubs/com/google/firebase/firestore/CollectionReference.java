// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// a collection of the in-memory Firestore; get() (from Query) lists all its documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(String name) {
        super(name, null, null);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(collection + "/" + id);
    }

    public Query whereEqualTo(String field, Object value) {
        return new Query(collection, field, value);
    }
}
