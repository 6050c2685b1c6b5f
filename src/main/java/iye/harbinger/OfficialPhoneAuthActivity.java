/*
 * Signs a user in through Firebase phone verification in two steps that share one button: first a
 * code is requested for the typed number, then the typed code is checked. The field btnType
 * decides which step a click runs, and onCodeSent moves it to the second step after storing the
 * verification id. Instant or automatic verification can skip the typing and go straight to
 * sign-in. After a successful sign-in it updates the user's record under Users/uid, pushes a token
 * entry under "Post Notification", subscribes to the "Posts" topic and opens SetupAccount. A
 * second button opens GoogleActivity instead.
 */
package iye.harbinger;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OfficialPhoneAuthActivity extends AppCompatActivity {
    Toolbar off_phone_toolbar;
    FirebaseAuth mAuth;
    String TAG="OfficialPhone";
    Button sendButton,googleSignInButton;
    DatabaseReference notificationsToAllUsersReference,usersReference;
    LinearLayout phoneLayout,codeLayout;
    ProgressBar phoneProgress,codeProgress;
    TextView mErrorText;
    EditText phoneEditText,codeEditText;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * Set only in onCodeSent and read by the verify branch to build the credential.
     */
    String mVerificationId;
    /**
     * 0 makes the send button request a code and 1 makes it verify one; it becomes 1 in onCodeSent
     * and nothing here sets it back to 0.
     */
    int btnType=0;
    PhoneAuthProvider.ForceResendingToken mResendToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_phone_auth);

        mAuth=FirebaseAuth.getInstance();

        phoneLayout=(LinearLayout)findViewById(R.id.phoneLayout);
        codeLayout=(LinearLayout)findViewById(R.id.codeLayout);
        mErrorText=(TextView)findViewById(R.id.mErrorText);
        phoneEditText=(EditText)findViewById(R.id.phoneEditText);
        codeEditText=(EditText)findViewById(R.id.codeEditText);
        sendButton=(Button)findViewById(R.id.sendButton);
        googleSignInButton=(Button)findViewById(R.id.googleAccntSignInButton);
        phoneProgress=(ProgressBar)findViewById(R.id.phoneProgress);
        codeProgress=(ProgressBar)findViewById(R.id.codeProgress);
        off_phone_toolbar=(Toolbar)findViewById(R.id.toolbar_official_phone_auth);

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent googleActivity = new Intent(OfficialPhoneAuthActivity.this, GoogleActivity.class);
                googleActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(googleActivity);

            }
        });

        // One listener serves both steps, so the button's label and role change while the same
        // handler stays attached.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(btnType==0){
                    phoneProgress.setVisibility(View.VISIBLE);
                    // Disabling the number field and button blocks a second request while one is
                    // pending; onVerificationFailed enables them again.
                    phoneEditText.setEnabled(false);
                    sendButton.setEnabled(false);
                    String phoneNumber= phoneEditText.getText().toString();
                    // The code expires after 60 seconds. callbacks is assigned further down in
                    // onCreate, which finishes before any click can happen, so it is never null
                    // here.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber,60, TimeUnit.SECONDS,
                            OfficialPhoneAuthActivity.this,callbacks);
                }else{
                    sendButton.setEnabled(false);
                    codeProgress.setVisibility(View.VISIBLE);

                    String verificationCode = codeEditText.getText().toString();
                    // mVerificationId is stored in onCodeSent before btnType turns 1, so this
                    // branch always has an id to pair with the typed code.
                    PhoneAuthCredential credential =
                            PhoneAuthProvider.getCredential(mVerificationId, verificationCode);
                    signInWithPhoneAuthCredential(credential);
                }

            }
        });

        callbacks=new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Reached when the provider verifies the number without the user typing a code, so
                // this path shares the same sign-in routine as the manual path.
                signInWithPhoneAuthCredential(phoneAuthCredential);

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Restores the first step's controls so the user can correct the number and try
                // again.
                mErrorText.setText("Some Error in Verifying Please Try again..");
                mErrorText.setVisibility(View.VISIBLE);
                phoneProgress.setVisibility(View.INVISIBLE);
                phoneEditText.setEnabled(true);
                sendButton.setEnabled(true);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(verificationId, forceResendingToken);
                mVerificationId=verificationId;
                mResendToken=forceResendingToken;
                // From here every click verifies a code; the code layout is shown and the button
                // relabelled to match.
                btnType=1;
                phoneProgress.setVisibility(View.INVISIBLE);
                codeLayout.setVisibility(View.VISIBLE);
                sendButton.setText("Verify Code");
                sendButton.setEnabled(true);
            }
        };

        off_phone_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfficialPhoneAuthActivity.super.onBackPressed();
            }
        });


    }
    /**
     * Both the automatic and the manual path end here. Success leads to the database writes and
     * navigation, and failure re-enables the button for another try.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");

                            // getCurrentUser is read only inside the success branch, where sign-in
                            // has just set a user.
                            usersReference= FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());
                            // push creates a new unique child each time, so every sign-in adds
                            // another entry rather than overwriting one.
                            notificationsToAllUsersReference=FirebaseDatabase.getInstance().getReference().child("Post Notification").push();
                            final String deviceToken = FirebaseInstanceId.getInstance().getToken();

                            Map userMap=new HashMap();

                            userMap.put("bio","Hey I'm a runner");
                            userMap.put("device_token",deviceToken);
                            // ServerValue.TIMESTAMP is replaced by the server's time in
                            // milliseconds when the write is applied.
                            userMap.put("online", ServerValue.TIMESTAMP);
                            userMap.put("uid",mAuth.getCurrentUser().getUid());


                            Map postNotificationMap=new HashMap();
                            postNotificationMap.put("device_token",deviceToken);
                            postNotificationMap.put("uid",mAuth.getCurrentUser().getUid());
                            // Written without a completion listener, so navigation does not wait
                            // for this write or react to its failure.
                            notificationsToAllUsersReference.setValue(postNotificationMap);

                            // updateChildren writes only these four fields of Users/uid, so a
                            // returning user keeps the others, such as name and photos.
                            usersReference.updateChildren(userMap, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // Runs whether or not databaseError is set, so the user moves
                                    // on to SetupAccount even if the update failed.
                                    FirebaseMessaging.getInstance().subscribeToTopic("Posts");
                                    Intent newUserSignIn = new Intent(OfficialPhoneAuthActivity.this, SetupAccount.class);
                                    newUserSignIn.putExtra("uid",mAuth.getCurrentUser().getUid());
                                    newUserSignIn.putExtra("token",deviceToken);
                                    startActivity(newUserSignIn);
                                    // Finishing removes this screen, so back from SetupAccount
                                    // does not return to phone sign-in.
                                    finish();

                                }
                            });

                        } else {
                            // btnType stays 1, so the next click retries code verification; the
                            // error view shows whatever text mErrorText currently holds, since
                            // none is set here.
                            mErrorText.setVisibility(View.VISIBLE);
                            sendButton.setEnabled(true);
                            codeProgress.setVisibility(View.INVISIBLE);
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid

                            }
                        }
                    }
                });
    }
}
