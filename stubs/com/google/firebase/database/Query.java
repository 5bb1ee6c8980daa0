/*
 * Stand-in for the Firebase Realtime Database client's Query: a path, optionally filtered to the
 * children whose value at a child path equals a given value. See FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Matching children keep their stored order rather than being sorted by the child value as
 * Firebase does, orderByChild alone filters nothing, and a second orderByChild silently replaces
 * the first where Firebase throws.
 */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Object equalTo;

    Query(FirebaseDatabase db, List<String> path, String orderBy, Object equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, path, null);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value);
    }

    public Query equalTo(boolean value) {
        return new Query(db, path, orderBy, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener, value());
    }

    private void deliver(final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
        db.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        db.watch(listener, new Runnable() {
            private boolean delivered;
            private Object last;

            @Override
            public void run() {
                Object now = value();
                if (delivered && same(now, last)) {
                    return;
                }
                delivered = true;
                last = now;
                deliver(listener, now);
            }
        });
        return listener;
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        db.watch(listener, new Runnable() {
            private Map<String, Object> last = Collections.emptyMap();

            @Override
            public void run() {
                final Map<String, Object> before = last;
                final Map<String, Object> now = children(value());
                last = now;
                db.post(new Runnable() {
                    @Override
                    public void run() {
                        String previous = null;
                        for (Map.Entry<String, Object> child : now.entrySet()) {
                            DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                            if (!before.containsKey(child.getKey())) {
                                listener.onChildAdded(snapshot, previous);
                            } else if (!same(child.getValue(), before.get(child.getKey()))) {
                                listener.onChildChanged(snapshot, previous);
                            }
                            previous = child.getKey();
                        }
                        for (Map.Entry<String, Object> child : before.entrySet()) {
                            if (!now.containsKey(child.getKey())) {
                                listener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
                            }
                        }
                    }
                });
            }
        });
        return listener;
    }

    /** Stops the listener's callbacks, wherever it was added. */
    public void removeEventListener(ValueEventListener listener) {
        db.unwatch(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unwatch(listener);
    }

    /** What this query covers now, as a copy: the node, or the matching children (null when none). */
    Object value() {
        Object node = db.read(path);
        if (equalTo == null) {
            return FirebaseDatabase.copy(node);
        }
        HashMap<String, Object> matches = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children(node).entrySet()) {
            if (equalTo.equals(FirebaseDatabase.at(child.getValue(), FirebaseDatabase.segments(orderBy)))) {
                matches.put(child.getKey(), FirebaseDatabase.copy(child.getValue()));
            }
        }
        return matches.isEmpty() ? null : matches;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
