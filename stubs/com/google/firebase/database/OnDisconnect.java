// Stand-in for Firebase Realtime Database's OnDisconnect: the write is kept for a dropped connection, which never comes here.
package com.google.firebase.database;

public class OnDisconnect {

    Object value;

    public void setValue(Object value) {
        this.value = value;
    }
}
