/*
 * Takes a new passcode twice and saves it under "password" in the private "PREFS" preferences, but
 * only if both entries are non-empty and identical. It then opens phone authentication. onStart
 * sends an already signed-in user to EnterPasscodeActivity, so this form is shown only when no
 * Firebase user is signed in.
 */
package iye.harbinger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class SetPasscodeActivity extends AppCompatActivity {

    LinearLayout setPasscodeLayout;
    EditText newPassword, confirmPassword;
    FirebaseAuth mAuth;
    Toolbar set_passcode_toolbar;
    Button confirmPasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_passcode);
        mAuth = FirebaseAuth.getInstance();
        set_passcode_toolbar = (Toolbar) findViewById(R.id.set_passcode_toolbar);
        newPassword = (EditText) findViewById(R.id.editTextNewPassword);
        confirmPassword = (EditText) findViewById(R.id.editTextConfirmPassword);
        confirmPasswordButton = (Button) findViewById(R.id.confirmButton);
        setPasscodeLayout = (LinearLayout) findViewById(R.id.passcodeLayout);

        setSupportActionBar(set_passcode_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        confirmPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String newPass = newPassword.getText().toString();
                String confPss = confirmPassword.getText().toString();
                // The empty check comes first, so two empty fields show "No password entered"
                // rather than being treated as a match. Input is not trimmed.
                if(!newPass.equals("") && !confPss.equals("")) {
                    // The match is exact and case-sensitive: "abc" and "ABC" count as different.
                    if (newPass.equals(confPss)) {
                        // set up a string editor to edit the string in shared preferences
                        final SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = settings.edit();
                        // add to my shared preferences the password
                        editor.putString("password", newPass);
                        // save my shared preferences
                        editor.apply();
                        Intent phoneAuthIntent = new Intent(SetPasscodeActivity.this, OfficialPhoneAuthActivity.class);
                        startActivity(phoneAuthIntent);
                        // Finishing removes this screen, so Back from phone authentication does
                        // not return to it.
                        finish();
                    } else {
                        // alert passwords dont match
                        Snackbar.make(setPasscodeLayout, "Passwords dosen't match", Snackbar.LENGTH_SHORT).show();
                    }
                }else{
                    Snackbar.make(setPasscodeLayout, "No password entered", Snackbar.LENGTH_SHORT).show();
                }
            }
        });


        set_passcode_toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The Up arrow only closes this screen, returning to whatever is beneath it in the
                // back stack.
                finish();
            }
        });

    }



    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and each time the screen becomes visible again, so a user
        // who signs in elsewhere is redirected on return.
        if (mAuth.getCurrentUser() != null) {
            startActivity(new Intent(SetPasscodeActivity.this, EnterPasscodeActivity.class));
            finish();
        }
    }

}
