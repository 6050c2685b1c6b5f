/*
 * Lets the signed-in user replace one of their own account pictures. onCreate asks the system for
 * an image, and onActivityResult uploads the picked file to Storage at folder/<uid>, then writes
 * the upload's download URL into Users/<uid>/key. The folder and key fields are the only state
 * this screen uses. A subclass sets them in its constructor, which runs before onCreate. Each
 * outcome (success, failed upload or no picked image) ends in backToSettings, which opens
 * AccountSettings and finishes this screen.
 */
package iye.harbinger;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

/**
 * Picks an image, uploads it to folder/<uid> in Storage, stores its download URL in
 * Users/<uid>/key and goes back to AccountSettings; AccCoverPicUpdateScreen changes folder and key.
 */
public class AccProfilePicUpdateScreen extends AppCompatActivity {

    /**
     * Overwritten by AccCoverPicUpdateScreen's constructor, so both values are final by the time
     * an upload reads them.
     */
    String folder = "Profile Pictures";
    String key = "profilePhoto";
    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    int GALLERY_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_pic_update);

        setSupportActionBar((Toolbar) findViewById(R.id.acc_pic_update_toolbar));

        // Only on first creation, so a recreated screen does not open a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Anything else, such as a cancelled pick, an empty result or another request code, goes
        // straight back to settings with nothing uploaded or written.
        if (requestCode == GALLERY_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The same uid names the Storage file and the database entry, so each user has one
            // file per folder, and a new upload to that path replaces the old one.
            final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

            FirebaseStorage.getInstance().getReference().child(folder).child(uid).putFile(data.getData())
                    .addOnSuccessListener(this, new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The URL is written only after the upload succeeds, so the database
                            // never points at a file that failed to upload; the screen leaves
                            // without waiting for this write.
                            FirebaseDatabase.getInstance().getReference().child("Users").child(uid).child(key)
                                    .setValue(taskSnapshot.getDownloadUrl().toString());
                            backToSettings();
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(AccProfilePicUpdateScreen.this, "Upload failed, please try again", Toast.LENGTH_SHORT).show();
                            backToSettings();
                        }
                    });
        } else {
            backToSettings();
        }
    }

    private void backToSettings() {
        startActivity(new Intent(this, AccountSettings.class));
        finish();
    }
}
