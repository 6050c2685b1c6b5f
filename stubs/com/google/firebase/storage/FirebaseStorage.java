// Stand-in for Firebase Storage's FirebaseStorage: uploads kept in local files, one per FirebaseApp.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseStorage {

    private static FirebaseApp app;
    private static FirebaseStorage instance;

    final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseStorage getInstance() {
        // Identity, not equals: FirebaseApp.equals compares names only.
        if (app != FirebaseApp.getInstance()) {
            app = FirebaseApp.getInstance();
            instance = new FirebaseStorage(app.getApplicationContext());
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
