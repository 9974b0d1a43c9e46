package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the Realtime Database's snapshot: a key and its value in the JSON tree. */
public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(name, value instanceof JSONObject ? ((JSONObject) value).opt(name) : null, null);
    }

    public boolean hasChild(String name) {
        return child(name).exists();
    }

    /** Children by key, or by the value of the query's child: missing first, then false, true, numbers, text. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                children.add(child(keys.next()));
            }
        }
        // Keys compare as plain text here, so "10" sorts before "2", while the Realtime Database
        // puts integer keys first in numeric order.
        Comparator<DataSnapshot> order = Comparator.comparing(DataSnapshot::getKey);
        if (orderBy != null) {
            Comparator<DataSnapshot> byChild = (a, b) -> compare(a.child(orderBy).getValue(), b.child(orderBy).getValue());
            order = byChild.thenComparing(order);
        }
        Collections.sort(children, order);
        return children;
    }

    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    /** Text, Boolean, Long or Double, or a Map for an object, as the database gives them. */
    public Object getValue() {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (DataSnapshot child : getChildren()) map.put(child.getKey(), child.getValue());
            return map;
        }
        if (value instanceof Integer) return ((Integer) value).longValue();
        // A JSON array stays a JSONArray here and gives no children, while the Realtime Database
        // gives a List.
        return value;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
