// Stand-in for Firebase Realtime Database's Query: a path with an optional child order and last-n window.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves reads from the in-memory tree of FirebaseDatabase and hands each listener to
 * FirebaseDatabase.listen.
 */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final List<String> orderBy;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, List<String> orderBy, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, true, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(listener, true);
    }

    public Query orderByChild(String key) {
        return new Query(db, path, FirebaseDatabase.join(new ArrayList<String>(), key), limit);
    }

    /**
     * Any limit is accepted here, and zero or less means no window, unlike Firebase, which throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(db, path, orderBy, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /**
     * Does nothing in this stub, unlike Firebase, which keeps this query's data cached and synced
     * even with no listeners attached.
     */
    public void keepSynced(boolean keepSynced) {
    }

    // The children this query shows, in its order.
    List<Map.Entry<String, Object>> children(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        if (node instanceof Map) {
            list.addAll(((Map<String, Object>) node).entrySet());
        }
        if (orderBy != null) {
            Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    Object x = FirebaseDatabase.get(a.getValue(), orderBy);
                    Object y = FirebaseDatabase.get(b.getValue(), orderBy);
                    int c = rank(x) - rank(y);
                    if (c == 0 && x instanceof Number) {
                        c = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                    } else if (c == 0 && (x instanceof String || x instanceof Boolean)) {
                        c = ((Comparable<Object>) x).compareTo(y);
                    }
                    return c != 0 ? c : a.getKey().compareTo(b.getKey());
                }
            });
        }
        return limit > 0 && list.size() > limit ? list.subList(list.size() - limit, list.size()) : list;
    }

    // Absent first, then booleans, numbers, strings, and nodes (never compared among themselves).
    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    // What a value listener sees: the node, or only the window of a limited query.
    Object view(Object root) {
        if (limit == 0) {
            return FirebaseDatabase.get(root, path);
        }
        TreeMap<String, Object> window = new TreeMap<>();
        for (Map.Entry<String, Object> e : children(root)) {
            window.put(e.getKey(), e.getValue());
        }
        return window.isEmpty() ? null : window;
    }
}
