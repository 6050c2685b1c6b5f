// Stand-in for Firebase Realtime Database's OnDisconnect: the write is kept until the connection drops (FirebaseDatabase.goOffline).
package com.google.firebase.database;

public class OnDisconnect {

    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setValue(Object value) {
        ref.db.onDisconnect.put(ref.path, value);
    }
}
