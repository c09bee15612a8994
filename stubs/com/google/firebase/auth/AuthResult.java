// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// the result of a sign-in, holding the user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
