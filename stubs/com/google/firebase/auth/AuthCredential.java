// Stand-in for Firebase Auth's AuthCredential; as made by GoogleAuthProvider, it holds an id token.
package com.google.firebase.auth;

public class AuthCredential {

    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    // The uid this credential signs in, or null if it is invalid.
    String uid(FirebaseAuth auth) {
        return idToken == null || idToken.isEmpty() ? null : FirebaseAuth.uid("google:" + idToken);
    }
}
