// Stand-in for Firebase Realtime Database's DatabaseException (unchecked, as the real one).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
