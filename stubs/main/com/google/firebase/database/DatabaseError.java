package com.google.firebase.database;

/** Stand-in for the Realtime Database's error: the tree file could not be read. */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
