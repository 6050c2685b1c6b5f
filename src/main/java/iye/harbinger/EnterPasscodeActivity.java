/*
 * Asks for a passcode before going on: the typed text is compared with the value saved under
 * "password" in the private "PREFS" preferences. A match opens CheckOnline, while a mismatch shows
 * "Wrong Password" in a Snackbar. The toolbar's up arrow just closes the screen.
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

public class EnterPasscodeActivity extends AppCompatActivity {

    EditText
            editTextEnterPassword;
    Button
            btnEnterPassword;
    LinearLayout
            enterPasswordLayout;
    FirebaseAuth mAuth;
    String password;
    Toolbar
            enter_passcode_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_passcode);
        mAuth = FirebaseAuth.getInstance();

        SharedPreferences settings = getSharedPreferences("PREFS",MODE_PRIVATE);
         // Read once in onCreate, so a passcode saved while this screen is open is not seen until
         // the screen is created again; the empty default applies when none was saved.
         password = settings.getString("password",  "");

        enter_passcode_toolbar = (Toolbar)findViewById(R.id.enter_passcode_toolbar);
        editTextEnterPassword = (EditText)findViewById(R.id.editTextEnterPassword);
        btnEnterPassword = (Button)findViewById(R.id.enterPasswordButton);
        enterPasswordLayout = (LinearLayout)findViewById(R.id.enterPasswordLayout);

        setSupportActionBar(enter_passcode_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnEnterPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String entPass = editTextEnterPassword.getText().toString();
                // equals is exact and case-sensitive, and nothing is trimmed, so a trailing space
                // makes the entry wrong.
                if (entPass.equals(password)){

                    Intent intent = new Intent(getApplicationContext(), CheckOnline.class);
                    startActivity(intent);
                    // Finishing here keeps this screen off the back stack, so Back from
                    // CheckOnline does not return to the passcode prompt.
                    EnterPasscodeActivity.this.finish();

                } else {
                    Snackbar.make(enterPasswordLayout,"Wrong Password", Snackbar.LENGTH_LONG).show();
                }

            }
        });

        enter_passcode_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EnterPasscodeActivity.this.finish();

            }
        });
    }
}
