// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// one document of the in-memory Firestore: read, set, update (dotted names), delete, and an
// activity-scoped snapshot listener.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /** Replaces the document: a map is copied, any other object stored as a map of its getters. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        return FirebaseFirestore.write(path, (Map<String, Object>) FirebaseFirestore.toValue(data));
    }

    /** Sets the given fields; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> fields) {
        synchronized (FirebaseFirestore.LOCK) {
            try {
                return FirebaseFirestore.write(path, FirebaseFirestore.updated(FirebaseFirestore.DOCS.get(path), fields));
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(FirebaseFirestore.snapshot(path));
    }

    public Task<Void> delete() {
        return FirebaseFirestore.write(path, null);
    }

    /** Delivers the current snapshot, then one after every write to this document, until the activity stops. */
    public void addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        FirebaseFirestore.Watch watch = new FirebaseFirestore.Watch(path, listener);
        synchronized (FirebaseFirestore.LOCK) {
            FirebaseFirestore.WATCHES.add(watch);
            watch.post(FirebaseFirestore.snapshot(path));
        }
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity a) {
                if (a != activity) return;
                watch.live = false;
                synchronized (FirebaseFirestore.LOCK) {
                    FirebaseFirestore.WATCHES.remove(watch);
                }
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
