/*
 * Stand-in for the Firebase Realtime Database client. The hosted database can't be reached here,
 * so this keeps one in-memory tree for the whole process and answers the client calls that the
 * app makes. As with the real client, every callback is posted to the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The root node: null when empty, else a TreeMap of children (leaves are strings, booleans, numbers). */
    private Object root;
    /** Each watcher, with the listener that it serves. */
    private final Map<Runnable, Object> watchers = new LinkedHashMap<>();
    private long lastPushTime;

    /**
     * Needs no initialised FirebaseApp, unlike the real getInstance, which throws without one.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, segments(path));
    }

    /** Push keys are unique and sort in the order they were made. */
    synchronized String nextPushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return String.format(Locale.US, "-%013d", lastPushTime);
    }

    synchronized Object read(List<String> path) {
        return at(root, path);
    }

    /** Writes without telling the watchers; {@link #changed()} does that once the writes are done. */
    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, toNode(value));
    }

    /** A watcher runs now and after every write; it posts what changed for its listener. */
    void watch(Object listener, Runnable watcher) {
        synchronized (this) {
            watchers.put(watcher, listener);
        }
        watcher.run();
    }

    synchronized void unwatch(Object listener) {
        watchers.values().removeAll(Collections.singleton(listener));
    }

    void changed() {
        List<Runnable> all;
        synchronized (this) {
            all = new ArrayList<>(watchers.keySet());
        }
        for (Runnable watcher : all) {
            watcher.run();
        }
    }

    void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static List<String> segments(String path) {
        // Keys are never checked here; the real client rejects paths containing '.', '#', '$', '['
        // or ']'.
        List<String> segments = new ArrayList<>(Arrays.asList(path.split("/")));
        segments.removeAll(Arrays.asList(""));
        return segments;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of a node as callers see it: children in HashMaps (in key order), leaves as stored. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) child.getKey(), copy(child.getValue()));
        }
        return copy;
    }

    /** Empty nodes don't exist: a child set to null is removed, and so is a parent left empty. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> children = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
        String key = path.get(depth);
        Object child = put(children.get(key), path, depth + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Maps become nested children, other objects their public fields, by field name. */
    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        Map<?, ?> children = value instanceof Map ? (Map<?, ?>) value : fields(value);
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            Object child = toNode(entry.getValue());
            if (child != null) {
                node.put(String.valueOf(entry.getKey()), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static Map<String, Object> fields(Object value) {
        Map<String, Object> fields = new HashMap<>();
        // Only public fields are read; the real client also maps public getX and isX getters.
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    fields.put(field.getName(), field.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return fields;
    }
}
