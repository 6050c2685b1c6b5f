/*
 * Builds a user's profile. The user can pick an image, which is uploaded to Profile Pictures/<auth
 * uid> in Firebase Storage. The name, device token and photo URL are then saved under Users/<uid
 * from the intent>. The `download_url` field is set by a successful upload and read when the
 * button is tapped. The photo is therefore included only if its upload has finished before the
 * tap.
 */
package iye.harbinger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class SetupAccount extends AppCompatActivity {

    CircleImageView profilePic;
    EditText profilename;
    Button setupAccount;
    FirebaseAuth mAuth;
    DatabaseReference usersReference;
    StorageReference profilePicStorageReference;
    Uri filePath;
    String uuid, dtoken, download_url;
    Toolbar setup_account_toolbar;
    LinearLayout setupAccntLayout;
    ProgressBar imageProgressor;
    RelativeLayout profilePicLayout;


    /**
     * onActivityResult compares the request code against this value to recognise the picker's
     * result.
     */
    int PICK_IMAGE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_account);

        setupAccntLayout = (LinearLayout) findViewById(R.id.setup_account_layout);


        dtoken = getIntent().getStringExtra("token");

        // This uid from the intent is the Users key. The storage path below uses the signed-in
        // user's uid instead.
        uuid = getIntent().getStringExtra("uid");


        mAuth = FirebaseAuth.getInstance();
        setup_account_toolbar = (Toolbar) findViewById(R.id.setup_account_toolbar);
        imageProgressor = (ProgressBar) findViewById(R.id.imageProgressorSetup);
        profilePicLayout = (RelativeLayout) findViewById(R.id.profile_pic_layout);
        profilePic = (CircleImageView) findViewById(R.id.setup_profile_picture);
        profilename = (EditText) findViewById(R.id.setup_profile_name);
        setupAccount = (Button) findViewById(R.id.setup_profile_button);

        setSupportActionBar(setup_account_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The path is fixed for each user, so a new upload replaces the earlier picture object.
        profilePicStorageReference = FirebaseStorage.getInstance().getReference().child("Profile Pictures").child(mAuth.getCurrentUser().getUid());

        profilePicLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);

            }


        });


        setupAccount.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                setupProfileAccount();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // A cancelled pick, or a result without a Uri, skips the upload entirely.
        if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null ){
            filePath = data.getData();

            profilePicStorageReference.putFile(filePath).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Snackbar.make(setupAccntLayout,"Upload Success",Snackbar.LENGTH_SHORT).show();
                    // The download URL is kept for setupProfileAccount to store; the preview below
                    // loads the local Uri, not this URL.
                    download_url = taskSnapshot.getDownloadUrl().toString();
                    Picasso.with(getApplicationContext()).load(filePath).into(profilePic, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            imageProgressor.setVisibility(View.INVISIBLE);
                            Snackbar.make(setupAccntLayout,"Success ",Snackbar.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onError() {
                            imageProgressor.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // After a failed upload, `download_url` keeps its previous value: null, or the
                    // URL from an earlier successful upload.
                    Snackbar.make(setupAccntLayout,"Please Try again ",Snackbar.LENGTH_SHORT).show();
                }
            });
        }

    }



    private void setupProfileAccount() {


        // Trimming turns "  Ann " into "Ann" and a name of only spaces into "", which the next
        // check rejects.
        String name = profilename.getText().toString().trim();
        // FirebaseInstanceId may not have a token yet and return null, in which case
        // "device_token" is sent as null.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();

        if(TextUtils.isEmpty(name)){
            Snackbar.make(setupAccntLayout,"Please Enter Your Name",Snackbar.LENGTH_SHORT).show();
        }else if(!TextUtils.isEmpty(name)){


            usersReference = FirebaseDatabase.getInstance().getReference().child("Users").child(uuid);
            Map<String, Object> setAccount = new HashMap<>();
            setAccount.put("name", name);
            setAccount.put("device_token", deviceToken);
            // Without a finished upload the stored photo is left as it is.
            if (download_url != null) {
                setAccount.put("profilePhoto", download_url);
            }
            // "coverPhoto" and "online" are reset on every save. updateChildren changes only the
            // keys in this map and leaves other children of the user node untouched.
            setAccount.put("coverPhoto", "default");
            setAccount.put("uid",uuid);
            setAccount.put("online", "true");
            // The update is not awaited; the app moves on to CheckOnline and finishes this screen
            // straight away.
            usersReference.updateChildren(setAccount);

            Intent mainIntent = new Intent(SetupAccount.this, CheckOnline.class);
            startActivity(mainIntent);
            finish();



        }


    }


}
