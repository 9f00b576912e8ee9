// Stand-in for firebase-database's DataSnapshot (firebase-database is not served here): an unchanging view of one node of the in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * There is no getRef, hasChild or hasChildren, which firebase-database's DataSnapshot offers.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.nodeAt(node, Query.normalize(path)));
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    /** String, Boolean, Long, Double, a HashMap of children or, for keys 0, 1 … an ArrayList; null when nothing is stored. */
    public Object getValue() {
        return toValue(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (valueType == Integer.class || valueType == int.class) return (T) Integer.valueOf(n.intValue());
            if (valueType == Long.class || valueType == long.class) return (T) Long.valueOf(n.longValue());
            if (valueType == Double.class || valueType == double.class) return (T) Double.valueOf(n.doubleValue());
            if (valueType == Float.class || valueType == float.class) return (T) Float.valueOf(n.floatValue());
        }
        if (valueType == boolean.class && value != null) return (T) (Boolean) value;
        // Other classes are only cast, so a plain data class fails with ClassCastException;
        // firebase-database maps the node's fields onto it.
        return valueType.cast(value);
    }

    private static Object toValue(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean indexed = true;
        for (Object key : map.keySet()) {
            Integer index = FirebaseDatabase.asIndex((String) key);
            if (index == null) {
                indexed = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (indexed && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toValue(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> value = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) value.put((String) e.getKey(), toValue(e.getValue()));
        return value;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
