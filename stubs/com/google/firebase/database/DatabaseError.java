// Stand-in for Firebase Realtime Database's DatabaseError; nothing fails here, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }

    public String getMessage() {
        return "Database error";
    }

    public DatabaseException toException() {
        return new DatabaseException("Database error");
    }
}
