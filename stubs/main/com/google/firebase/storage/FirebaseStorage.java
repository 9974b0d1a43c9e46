package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage, which no registry serves: a gs:// URL names a file under the
 * folder that the system property "stubs.storage" names (gs://bucket/a/b.png -> folder/a/b.png).
 */
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// URL: " + url);
        }
        String path = url.substring("gs://".length());
        int slash = path.indexOf('/');
        return new StorageReference(slash < 0 ? "/" : path.substring(slash));
    }
}
