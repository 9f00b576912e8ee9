// Stand-in for the Firebase Realtime Database (firebase-database is not served here): one in-process tree for the whole app, with value listeners on the main thread.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import standin.AppScope;

public class FirebaseDatabase {
    /** Children in the database's order: integer keys first, by value, then the other keys as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIndex(a);
        Integer ib = asIndex(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    /** Nodes are never changed once made: a write builds new maps along its path. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return AppScope.get(FirebaseDatabase.class, FirebaseDatabase::new);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static final class Registration {
        final String path;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    synchronized Object read(String path) {
        return nodeAt(root, path);
    }

    void addListener(String path, ValueEventListener listener, boolean keep) {
        Registration registration = new Registration(path, listener);
        Object node;
        synchronized (this) {
            node = nodeAt(root, path);
            if (keep) registrations.add(registration);
        }
        deliver(registration, node, keep);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    void write(String path, Object value) {
        Object node = normalize(value);
        List<Registration> changed = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        synchronized (this) {
            Object oldRoot = root;
            root = put(root, segments(path), 0, node);
            for (Registration registration : registrations) {
                if (overlaps(registration.path, path)) {
                    Object after = nodeAt(root, registration.path);
                    if (!Objects.equals(nodeAt(oldRoot, registration.path), after)) {
                        changed.add(registration);
                        nodes.add(after);
                    }
                }
            }
        }
        for (int i = 0; i < changed.size(); i++) deliver(changed.get(i), nodes.get(i), true);
    }

    private void deliver(Registration registration, Object node, boolean onlyWhileActive) {
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, registration.path), node);
        AppScope.post(() -> {
            if (!onlyWhileActive || registration.active) registration.listener.onDataChange(snapshot);
        });
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static boolean overlaps(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    static Object nodeAt(Object node, String path) {
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
        }
        Object child = put(map.get(segments[i]), segments, i + 1, value);
        if (child == null) map.remove(segments[i]);
        else map.put(segments[i], child);
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    /** The stored form of a value: text, Boolean, Long or Double leaves and maps of children; lists become maps keyed "0", "1" … */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            if (value instanceof Double || value instanceof Float) {
                double d = ((Number) value).doubleValue();
                return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                Object child = normalize(Array.get(value, i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            // An object of any other class is refused here; firebase-database stores the values of
            // its public fields and getters.
            throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    static Integer asIndex(String key) {
        if (key.isEmpty() || key.length() > 10 || (key.length() > 1 && key.charAt(0) == '0')) return null;
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) return null;
        }
        long n = Long.parseLong(key);
        return n <= Integer.MAX_VALUE ? (Integer) (int) n : null;
    }
}
