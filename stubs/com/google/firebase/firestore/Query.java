// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// the documents of one collection, all of them or those whose field equals a value.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final String collection;
    private final String field;
    private final Object value;

    Query(String collection, String field, Object value) {
        this.collection = collection;
        this.field = field;
        this.value = FirebaseFirestore.toValue(value);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (FirebaseFirestore.LOCK) {
            for (Map.Entry<String, Map<String, Object>> e : FirebaseFirestore.DOCS.entrySet()) {
                if (!e.getKey().startsWith(collection + "/")) continue;
                QueryDocumentSnapshot d = new QueryDocumentSnapshot(e.getKey().substring(collection.length() + 1), e.getValue());
                Object v = field == null ? null : d.get(field);
                if (field == null || (v instanceof Number && value instanceof Number
                        ? ((Number) v).doubleValue() == ((Number) value).doubleValue() : Objects.equals(v, value)))
                    found.add(d);
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
