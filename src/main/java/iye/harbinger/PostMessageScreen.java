/*
 * Shows the image whose location arrives as the "media" extra and prepares a video view with
 * playback controls. When post is tapped, an empty caption gets a warning toast. Otherwise a new
 * key is pushed under Posts, references are built for that key under Post Images and for the
 * user's Users entry, and a success toast is shown.
 */
package iye.harbinger;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class PostMessageScreen extends AppCompatActivity {
    ImageView imageView;
    EditText edittext;
    Button postBtn;
    TextView typeField;
    String name,profilePhoto;
    DatabaseReference postsReference,postImagesReference,usersReference;
    FirebaseAuth mAuth;
    VideoView videoView;
    String type, mediaFile,caption;
    String answer;
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_message_screen);
        // Asks for both storage permissions with request code 1. The request is asynchronous, and
        // onCreate goes on without waiting for the answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);


        mAuth = FirebaseAuth.getInstance();
        imageView = (ImageView) findViewById(R.id.postimageview);
        videoView = (VideoView) findViewById(R.id.postvideoview);
        edittext = (EditText) findViewById(R.id.postcaption);
        postBtn = (Button) findViewById(R.id.addPostBtn);

        // media is the image location sent by the caller. The same string is used for the cached
        // load and for the network retry.
        final String media = getIntent().getStringExtra("media");
        // OFFLINE makes Picasso read only from its cache, skipping the network; an image that is not
        // cached yet is then fetched from the network.
        Picasso.with(getApplicationContext()).load(media).networkPolicy(NetworkPolicy.OFFLINE).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                Picasso.with(getApplicationContext()).load(media).into(imageView);
            }
        });

        videoView.canSeekForward();
        videoView.canSeekBackward();
        videoView.canPause();
        videoView.getDuration();
        // The controller is anchored to the video view so its play, pause and seek bar appear over
        // it.
        MediaController mediaController = new MediaController(videoView.getContext());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caption = edittext.getText().toString();
                // TextUtils.isEmpty treats both null and "" as empty. A caption made only of
                // spaces is not empty and passes.
                if (!TextUtils.isEmpty(caption)) {

                    // push() makes a new unique key on the device without a network round trip.
                    // The same key then names this post's entry under Post Images/<uid>.
                    postsReference = FirebaseDatabase.getInstance().getReference().child("Posts").push();
                    final String postPushKey = postsReference.getKey();
                    postImagesReference = FirebaseDatabase.getInstance().getReference().child("Post Images").child(mAuth.getCurrentUser().getUid()).child(postPushKey);
                    usersReference = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());
                    Toast.makeText(getApplicationContext(), "Posted Successfully", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "EditText is Empty", Toast.LENGTH_LONG).show();

                }

            }
        });

    }



}
