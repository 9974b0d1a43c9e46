package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Realtime Database's query: reads the tree file and hands the value at its
 * path to each listener on the main thread, children ordered as the query says.
 */
public class Query {
    final String path;
    final String orderBy;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    Query(String path, String orderBy) {
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String name) {
        return new Query(path, name);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        // One read of the file is delivered here, and later file changes are never sent, while the
        // Realtime Database calls the listener again on every change.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) return;
                Object value;
                try {
                    value = read();
                } catch (IOException | JSONException e) {
                    listener.onCancelled(new DatabaseError(e.getMessage()));
                    return;
                }
                String[] names = path.split("/");
                listener.onDataChange(new DataSnapshot(names[names.length - 1], value, orderBy));
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private Object read() throws IOException, JSONException {
        String file = System.getProperty("stubs.database");
        if (file == null) return null;
        Object value = new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue();
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
        }
        return value;
    }
}
