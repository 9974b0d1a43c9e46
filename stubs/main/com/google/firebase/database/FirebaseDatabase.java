package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database, which no registry serves: the database is the
 * JSON tree in the file that the system property "stubs.database" names (none: an empty tree).
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
