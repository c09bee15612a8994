// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// one signed-in user per process; anonymous sign-in makes a user under a new random uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser user;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return user;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        FirebaseUser u = user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        return Tasks.<AuthResult>forResult(() -> u);
    }

    public synchronized void signOut() {
        user = null;
    }
}
