// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// only holds TaskSnapshot, the result of a finished upload.
package com.google.firebase.storage;

public class UploadTask {
    private UploadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
