package com.google.firebase.database;

/** Stand-in for the Realtime Database's reference: a path in the JSON tree. */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }
}
