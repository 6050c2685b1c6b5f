// Stand-in for Firebase Realtime Database's FirebaseDatabase: the whole tree in memory, one per FirebaseApp.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final int VALUE = 0, ADDED = 1, CHANGED = 2, MOVED = 3, REMOVED = 4;
    private static FirebaseApp app;
    private static FirebaseDatabase instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    long lastPush;
    // The writes kept for a dropped connection (OnDisconnect), by path.
    final Map<List<String>, Object> onDisconnect = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        // Identity, not equals: FirebaseApp.equals compares names only.
        if (app != FirebaseApp.getInstance()) {
            app = FirebaseApp.getInstance();
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    // The connection drops: the server makes the writes kept for that, once, as it does when a client goes.
    public void goOffline() {
        for (Map.Entry<List<String>, Object> e : onDisconnect.entrySet()) {
            write(new DatabaseReference(this, e.getKey()), Collections.singletonMap("", e.getValue()), null);
        }
        onDisconnect.clear();
    }

    static List<String> join(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                out.add(key);
            }
        }
        return out;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    // Copy-on-write: maps already stored are never changed, so snapshots stay as they were.
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    // Stored values: String, Long, Double, Boolean or a non-empty TreeMap; server timestamps resolved.
    private static Object normalize(Object value, long now) {
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if (in.containsKey(".sv")) {
                return now;
            }
            TreeMap<String, Object> out = new TreeMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object child = normalize(e.getValue(), now);
                if (child != null) {
                    out.put(String.valueOf(e.getKey()), child);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        // Any other object, such as a model class, is stored as that object itself; the real SDK
        // stores a model's properties as child values instead.
        return value instanceof Float ? (Object) ((Float) value).doubleValue() : value;
    }

    Task<Void> write(final DatabaseReference ref, Map<String, ?> values, final DatabaseReference.CompletionListener listener) {
        // One write, one server time, as a server resolves it once.
        long now = System.currentTimeMillis();
        // Overlapping paths in one update are applied one after another in map order, a later one
        // over an earlier; the real updateChildren rejects a path that is an ancestor of another
        // with a DatabaseException.
        for (Map.Entry<String, ?> e : values.entrySet()) {
            root = put(root, join(ref.path, e.getKey()), 0, normalize(e.getValue(), now));
        }
        for (Registration r : registrations) {
            raise(r);
        }
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(null, ref);
                }
                done.setResult(null);
            }
        });
        return done.getTask();
    }

    void listen(Query query, Object listener, boolean child, boolean once) {
        Registration r = new Registration(query, listener, child, once);
        registrations.add(r);
        raise(r);
    }

    /**
     * Removes the listener from every query it was added to, whereas the real removeEventListener
     * is called on one query and detaches it from that query only.
     */
    void unlisten(Object listener, boolean child) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.child == child) {
                r.removed = true;
                registrations.remove(r);
            }
        }
    }

    // Compares the listener's view with the one it was last given and queues the differences.
    private void raise(Registration r) {
        if (!r.child) {
            Object now = r.query.view(root);
            if (!Objects.equals(now, r.last)) {
                r.last = now;
                post(r, VALUE, new DataSnapshot(r.query.getRef(), now), null);
            }
            return;
        }
        List<Map.Entry<String, Object>> now = r.query.children(root);
        Map<String, Object> old = new HashMap<>();
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Object> e : (List<Map.Entry<String, Object>>) r.last) {
            old.put(e.getKey(), e.getValue());
            keys.add(e.getKey());
        }
        Set<String> current = new HashSet<>();
        for (Map.Entry<String, Object> e : now) {
            current.add(e.getKey());
        }
        for (Map.Entry<String, Object> e : (List<Map.Entry<String, Object>>) r.last) {
            if (!current.contains(e.getKey())) {
                keys.remove(e.getKey());
                post(r, REMOVED, snapshot(r, e), null);
            }
        }
        // keys mirrors the listener's list: after step i its first i + 1 keys match the new order.
        for (int i = 0; i < now.size(); i++) {
            Map.Entry<String, Object> e = now.get(i);
            String previous = i == 0 ? null : now.get(i - 1).getKey();
            int at = keys.indexOf(e.getKey());
            if (at < 0) {
                keys.add(i, e.getKey());
                post(r, ADDED, snapshot(r, e), previous);
                continue;
            }
            if (at != i) {
                keys.add(i, keys.remove(at));
                post(r, MOVED, snapshot(r, e), previous);
            }
            if (!e.getValue().equals(old.get(e.getKey()))) {
                post(r, CHANGED, snapshot(r, e), previous);
            }
        }
        r.last = now;
    }

    private static DataSnapshot snapshot(Registration r, Map.Entry<String, Object> e) {
        return new DataSnapshot(r.query.getRef().child(e.getKey()), e.getValue());
    }

    private void post(final Registration r, final int kind, final DataSnapshot snapshot, final String previous) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (r.removed) {
                    return;
                }
                if (kind == VALUE) {
                    if (r.once) {
                        r.removed = true;
                        registrations.remove(r);
                    }
                    ((ValueEventListener) r.listener).onDataChange(snapshot);
                    return;
                }
                ChildEventListener listener = (ChildEventListener) r.listener;
                if (kind == ADDED) {
                    listener.onChildAdded(snapshot, previous);
                } else if (kind == CHANGED) {
                    listener.onChildChanged(snapshot, previous);
                } else if (kind == MOVED) {
                    listener.onChildMoved(snapshot, previous);
                } else {
                    listener.onChildRemoved(snapshot);
                }
            }
        });
    }

    private static class Registration {
        final Query query;
        final Object listener;
        final boolean child, once;
        boolean removed;
        // The view last given: the children list of a child listener, else the value.
        Object last;

        Registration(Query query, Object listener, boolean child, boolean once) {
            this.query = query;
            this.listener = listener;
            this.child = child;
            this.once = once;
            // A fresh value listener has seen nothing, not even an absent node.
            last = child ? new ArrayList<Map.Entry<String, Object>>() : this;
        }
    }
}
