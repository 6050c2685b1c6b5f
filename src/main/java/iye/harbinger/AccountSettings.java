/*
 * Lets the signed-in user edit the name and bio of their Users record, shows their current profile
 * fields and photos, and sends them to separate screens to change either photo. onCreate resolves
 * the user's Users node and attaches two value listeners on it: one fills the text fields and one
 * loads the two images. The save button merges the trimmed non-empty fields and a server timestamp
 * into that node. While the activity is started, a third listener writes "true" to "online". Each
 * listener is kept in a field so that onStop or onDestroy can remove the same instance that was
 * added.
 */
package iye.harbinger;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AccountSettings extends AppCompatActivity {


    TextInputLayout accountProfileName, accountProfileBio, accountProfileCountry;
    CircleImageView accountProfilePhoto, accountCoverPhotoChooser;
    ImageView accountCoverPhoto;
    Button accountSaveDetails;
    FirebaseAuth mAuth;

    DatabaseReference usersReference;
    DatePicker dobPicker;
    StorageReference profilePicStorage, coverPhotoStorage;


    String profile_pic_url, cover_pic_url;
    Uri profileUri;
    Uri coverUri = null;

    String answer;

    int day, month, year;
    int GALLERY_PICK = 1;
    /**
     * Kept so removeEventListener gets the exact object that addValueEventListener returned; a new
     * anonymous listener would not match and would leave the original attached.
     */
    ValueEventListener fieldsListener, photosListener, onlineListener;


    /**
     * super.onBackPressed() finishes this activity first; the CheckOnline intent then starts a
     * fresh task, because NEW_TASK together with CLEAR_TASK clears every activity left in the
     * current one.
     */
    public void onBackPressed() {

        super.onBackPressed();


        Intent mainIntent = new Intent(AccountSettings.this, CheckOnline.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);


        // Asks for both storage permissions each time the screen is created, with request code 1;
        // no result callback is shown here.
        ActivityCompat.requestPermissions(AccountSettings.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);


        // The extra keys differ in case ("profileUrl" and "coverurl"), so callers must use exactly
        // these spellings or the fields stay null.
        profile_pic_url = getIntent().getStringExtra("profileUrl");
        cover_pic_url = getIntent().getStringExtra("coverurl");

        mAuth = FirebaseAuth.getInstance();

        profilePicStorage = FirebaseStorage.getInstance().getReference().child("Profile Pictures");
        coverPhotoStorage = FirebaseStorage.getInstance().getReference().child("Cover Pictures");
        // getCurrentUser() must be non-null here, since getUid() is called on it directly; this
        // screen assumes the user is already signed in.
        usersReference = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());


        accountCoverPhoto = (ImageView) findViewById(R.id.account_cover_photo);


        accountCoverPhotoChooser = (CircleImageView) findViewById(R.id.account_coverPhoto_chooser);


        accountProfilePhoto = (CircleImageView) findViewById(R.id.account_profile_photo);
        accountProfileName = (TextInputLayout) findViewById(R.id.account_profile_name);
        accountProfileBio = (TextInputLayout) findViewById(R.id.account_profile_bio);
        accountProfileCountry = (TextInputLayout) findViewById(R.id.account_profile_country);
        accountSaveDetails = (Button) findViewById(R.id.account_save_details_button);
        // Keeps this node cached and synced locally, so the listeners below can fire from the
        // local copy even before the server answers.
        usersReference.keepSynced(true);


        accountSaveDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveDetails();
                // Text and colour change as soon as the write is issued; the result of
                // updateChildren is not observed, so this does not confirm the server accepted it.
                accountSaveDetails.setText("Saved");
                accountSaveDetails.setBackgroundColor(Color.RED);
            }
        });


        // Fires once with the current node and again on every change, so edits saved from any
        // device overwrite the text fields; a missing child leaves its field as it is. Removed in
        // onDestroy, as is the photos listener below.
        fieldsListener = usersReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // getValue().toString() turns any stored type into text, so a number stored as
                // "name" would still be shown, for example 42 as "42".
                if (dataSnapshot.hasChild("name")) {

                    String name = dataSnapshot.child("name").getValue().toString();


                    accountProfileName.getEditText().setText(name);
                }
                if (dataSnapshot.hasChild("bio")) {


                    String bio = dataSnapshot.child("bio").getValue().toString();

                    accountProfileBio.getEditText().setText(bio);

                }

                if (dataSnapshot.hasChild("country")) {


                    String country = dataSnapshot.child("country").getValue().toString();
                    accountProfileCountry.getEditText().setText(country);

                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Unlike the cover chooser below, this does not call finish(); CLEAR_TASK still clears the
        // task.
        accountProfilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profilePhotoIntent = new Intent(AccountSettings.this, AccProfilePicUpdateScreen.class);
                profilePhotoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(profilePhotoIntent);
            }
        });


        accountCoverPhotoChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent coverPhotoIntent = new Intent(AccountSettings.this, AccCoverPicUpdateScreen.class);
                coverPhotoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(coverPhotoIntent);
                finish();
            }


        });


        // To retrieve the profile photo and cover photo.

        photosListener = usersReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                if (dataSnapshot.hasChild("profilePhoto")) {

                    String profilePhoto = dataSnapshot.child("profilePhoto").getValue().toString();
                    // Uses the application context, so the load is not tied to this activity's
                    // context; default_avatar is shown until the URL loads and is used for the
                    // cover photo too.
                    Picasso.with(getApplicationContext()).load(profilePhoto)
                            .placeholder(R.mipmap.default_avatar)
                            .into(accountProfilePhoto);

                }
                if (dataSnapshot.hasChild("coverPhoto")) {

                    String coverPhoto = dataSnapshot.child("coverPhoto").getValue().toString();
                    Picasso.with(getApplicationContext()).load(coverPhoto)
                            .placeholder(R.mipmap.default_avatar)
                            .into(accountCoverPhoto);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    //   adding server timestamp to check for a user's online status.

    private void saveDetails() {

        // Only name and bio are read; the country field is shown but never written back by this
        // method.
        String name = accountProfileName.getEditText().getText().toString().trim();
        String bio = accountProfileBio.getEditText().getText().toString().trim();


        Map<String, Object> userDetailsMap = new HashMap<>();

        // Blank or whitespace-only input is skipped rather than stored, so clearing a field in the
        // UI leaves the old value on the server. For example, a name of "  " trims to "" and is
        // not put in the map.
        if (!TextUtils.isEmpty(name)) {
            userDetailsMap.put("name", name);
        }

        if (!TextUtils.isEmpty(bio)) {
            userDetailsMap.put("bio", bio);
        }
        // "online" is always part of the map, so even with both fields empty the update still
        // writes the server's current time.
        userDetailsMap.put("online", ServerValue.TIMESTAMP);

        // updateChildren merges: keys not in the map, such as country and the photo URLs, keep
        // their stored values.
        usersReference.updateChildren(userDetailsMap);
    }


    @Override
    protected void onStart() {
        super.onStart();

        FirebaseUser currentUser = mAuth.getCurrentUser();

        // Without a signed-in user no online listener is attached, and onlineListener keeps
        // whatever it held before.
        if (currentUser != null) {

            // While a user is signed in, each update of the node writes the string "true" to
            // "online", so this child holds either "true" or a timestamp. onStop removes it.
            onlineListener = usersReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {


                    if (dataSnapshot != null) {

                        usersReference.child("online").setValue("true");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers a start where no user was signed in and no listener was ever
        // created.
        if (onlineListener != null) {
            usersReference.removeEventListener(onlineListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners from onCreate stay attached through stop and restart and are removed only
        // when the activity is destroyed.
        usersReference.removeEventListener(fieldsListener);
        usersReference.removeEventListener(photosListener);
    }


    /**
     * Builds a string of 0 to 9 characters with codes 32 to 127. For example, if nextInt(10)
     * returns 3 and the next draws are 1, 33 and 65, the result is "!Aa".
     */
    public static String random() {
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        // nextInt(10) can return 0, in which case the loop never runs and the empty string is
        // returned.
        int randomLength = generator.nextInt(10);
        char tempChar;
        for (int i = 0; i < randomLength; i++) {
            // nextInt(96) gives 0 to 95; adding 32 shifts this to 32 to 127, which starts at the
            // space character.
            tempChar = (char) (generator.nextInt(96) + 32);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

}
