/*
 * Signs the user in through Google and then Firebase. onCreate launches Google's account chooser
 * once. onActivityResult takes the chosen account's id token, and firebaseAuthWithGoogle signs in
 * to Firebase with it. On success, SetupAccount opens with the new uid and this install's
 * messaging token; on failure a toast is shown. Once a result for the request arrives, the screen
 * finishes.
 */
package iye.harbinger;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Signs in with a Google account: Google's chooser hands back the account, whose id token signs in
 * to Firebase; then SetupAccount opens with "uid" and "token" as after a phone sign-in.
 */
public class GoogleActivity extends AppCompatActivity {

    FirebaseAuth mAuth;
    int RC_SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google);

        mAuth = FirebaseAuth.getInstance();

        // Only on first creation, so a recreated screen does not open a second chooser.
        if (savedInstanceState == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult throws ApiException when the chooser is cancelled or fails; the catch
                // turns that into a toast and closes the screen.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Toast.makeText(this, "Google sign in failed", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // Only the id token is passed; the access-token argument is null.
        mAuth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Intent setupIntent = new Intent(GoogleActivity.this, SetupAccount.class);
                            setupIntent.putExtra("uid", mAuth.getCurrentUser().getUid());
                            setupIntent.putExtra("token", FirebaseInstanceId.getInstance().getToken());
                            startActivity(setupIntent);
                        } else {
                            Toast.makeText(GoogleActivity.this, "Google sign in failed", Toast.LENGTH_SHORT).show();
                        }
                        // Finishes whether or not sign-in worked, so this screen does not stay on
                        // the back stack.
                        finish();
                    }
                });
    }
}
