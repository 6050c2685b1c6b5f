// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, 0);
    }

    /**
     * Keys containing '.', '#', '$', '[' or ']' are accepted here, while the real SDK throws a
     * DatabaseException for such paths.
     */
    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.join(this.path, path));
    }

    // Fixed-width, ever-growing keys: each sorts after every earlier one.
    public DatabaseReference push() {
        db.lastPush = Math.max(System.currentTimeMillis() * 1000, db.lastPush + 1);
        return child(String.format(Locale.US, "-%019d", db.lastPush));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return db.write(this, Collections.singletonMap("", value), null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(this, Collections.singletonMap("", value), listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return db.write(this, update, null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        db.write(this, update, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
