// Stand-in for Firebase Auth's FirebaseAuth: local sign-in state, one per FirebaseApp.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseApp app;
    private static FirebaseAuth instance;

    // verification id -> {phone number, code}
    final Map<String, String[]> verifications = new HashMap<>();
    private FirebaseUser user;

    public static synchronized FirebaseAuth getInstance() {
        // Identity, not equals: FirebaseApp.equals compares names only.
        if (app != FirebaseApp.getInstance()) {
            app = FirebaseApp.getInstance();
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The uid is a name-based UUID of the raw id token or phone number, so a new token for the
     * same Google account gives a new user here, unlike the real service.
     */
    static String uid(String key) {
        return UUID.nameUUIDFromBytes(key.getBytes()).toString();
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String uid = credential.uid(FirebaseAuth.this);
                if (uid == null) {
                    source.setException(new FirebaseAuthInvalidCredentialsException("The credential is invalid."));
                } else {
                    user = new FirebaseUser(uid);
                    source.setResult(new AuthResult(user));
                }
            }
        });
        return source.getTask();
    }
}
