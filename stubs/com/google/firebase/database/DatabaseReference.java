/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference: reads and writes one
 * location of the in-memory tree. See FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null);
    }

    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(FirebaseDatabase.segments(path));
        return new DatabaseReference(db, childPath);
    }

    public DatabaseReference push() {
        // Keys are a dash and a 13-digit millisecond count, unlike the real 20-character push IDs.
        return child(db.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    /** Null removes the node. */
    public void setValue(Object value, CompletionListener listener) {
        db.write(path, value);
        done(listener);
    }

    public void updateChildren(Map<String, Object> values) {
        updateChildren(values, null);
    }

    /** Each key is a path below this reference; all are written before anyone hears of it. */
    public void updateChildren(Map<String, Object> values, CompletionListener listener) {
        // Overlapping paths simply apply in map order; the real client rejects them.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            db.write(child(entry.getKey()).path, entry.getValue());
        }
        done(listener);
    }

    private void done(final CompletionListener listener) {
        db.changed();
        if (listener != null) {
            db.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }
}
