// Stand-in for Firebase Storage's FirebaseStorage (firebase-storage, not served): a bucket that is a folder on this
// machine, named by the system property "firebase.storage.dir" (default: firebase-storage under the temp dir).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final File root;

    private FirebaseStorage(File root) { this.root = root; }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage(new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath())));
        return instance;
    }

    public StorageReference getReference() { return new StorageReference(this, ""); }
}
