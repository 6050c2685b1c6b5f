// Stand-in for Firebase Auth's PhoneAuthCredential: a verification id and the code typed for it.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    private final String verificationId;
    private final String code;

    PhoneAuthCredential(String verificationId, String code) {
        super(null);
        this.verificationId = verificationId;
        this.code = code;
    }

    @Override
    String uid(FirebaseAuth auth) {
        String[] sent = auth.verifications.get(verificationId);
        return sent != null && sent[1].equals(code) ? FirebaseAuth.uid("phone:" + sent[0]) : null;
    }
}
