// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// a cancelled listen; the in-memory database never cancels one.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
