// Stand-in for Firebase Storage's StorageMetadata (firebase-storage, not served): metadata of an uploaded object.
package com.google.firebase.storage;

public class StorageMetadata {
    private String contentType;

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public StorageMetadata build() { return metadata; }
    }
}
