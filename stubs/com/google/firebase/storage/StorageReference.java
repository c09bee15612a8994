// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// a path in Cloud Storage, kept as a file under a folder of this process in the temp dir.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class StorageReference {
    private static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + UUID.randomUUID());
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /** Copies the file of a file: Uri to this path. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        try {
            if (!"file".equals(uri.getScheme())) throw new IllegalArgumentException("Not a file: Uri: " + uri);
            File copy = new File(ROOT, path);
            copy.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The file: Uri of what was uploaded here; fails when nothing was. */
    public Task<Uri> getDownloadUrl() {
        File copy = new File(ROOT, path);
        return copy.isFile() ? Tasks.forResult(Uri.fromFile(copy))
                : Tasks.forException(new FileNotFoundException("Object does not exist at location " + path));
    }
}
