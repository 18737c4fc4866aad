// Stand-in for Firebase Storage's StorageReference (firebase-storage, not served): a path in the local bucket folder.
package com.google.firebase.storage;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    private static final Executor uploads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "storage-upload");
        t.setDaemon(true);
        return t;
    });
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, p);
    }

    /** Copies the stream into the bucket folder in the background. */
    public UploadTask putStream(InputStream stream, StorageMetadata metadata) {
        // The metadata argument is ignored here, whereas Firebase Storage keeps the content type
        // with the uploaded object.
        File target = new File(storage.root, path);
        return new UploadTask(Tasks.call(uploads, () -> {
            target.getParentFile().mkdirs();
            Files.copy(stream, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask.TaskSnapshot();
        }));
    }
}
