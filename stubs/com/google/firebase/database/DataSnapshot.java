/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot: a copy of what a location or
 * query held when it was read. See FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.List;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** Null when nothing is stored; a HashMap of the children for a node. */
    public Object getValue() {
        // Numbers come back in the type they were written with; the real client gives Long or
        // Double.
        return value;
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.segments(path);
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1), FirebaseDatabase.at(value, segments));
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
