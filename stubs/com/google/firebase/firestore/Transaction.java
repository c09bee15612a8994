// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// reads the current documents and buffers updates and deletes, which runTransaction applies
// only when the function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Transaction {
    /** Buffered writes in order: {path, fields to set, or null to delete}. */
    private final List<Object[]> writes = new ArrayList<>();

    Transaction() {
    }

    public DocumentSnapshot get(DocumentReference ref) {
        return FirebaseFirestore.snapshot(ref.path);
    }

    public Transaction update(DocumentReference ref, String field, Object value) {
        return update(ref, Collections.singletonMap(field, value));
    }

    public Transaction update(DocumentReference ref, Map<String, Object> fields) {
        writes.add(new Object[]{ref.path, fields});
        return this;
    }

    public Transaction delete(DocumentReference ref) {
        writes.add(new Object[]{ref.path, null});
        return this;
    }

    /** The new documents (null: deleted) by path; fails if an update finds no document. */
    @SuppressWarnings("unchecked")
    Map<String, Map<String, Object>> staged() throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> docs = new LinkedHashMap<>();
        for (Object[] w : writes) {
            String path = (String) w[0];
            Map<String, Object> doc = docs.containsKey(path) ? docs.get(path) : FirebaseFirestore.DOCS.get(path);
            docs.put(path, w[1] == null ? null : FirebaseFirestore.updated(doc, (Map<String, Object>) w[1]));
        }
        return docs;
    }

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }
}
