/*
 * Previews one media item passed in by intent and publishes it as a post with a caption. The
 * "extension" extra decides whether the item is treated as an image or a video, and which preview
 * view stays visible. Posting reads the current user's name and photo once from Users. It then
 * writes one identical map to two places: Posts/<pushKey> and Post Images/<uid>/<pushKey>. The
 * `type` field is set in onCreate and `caption` in the click handler, and the asynchronous read
 * callback uses both.
 */
package iye.harbinger;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class PostTitleScreen extends AppCompatActivity {

    LinearLayout titleAddLayout;
    ProgressBar videoProgressBar;
    VideoView videoView;
    ImageView imageView;
    EditText edittext;
    Button postBtn;
    Toolbar postTitleToolbar;
    String caption;
    DatabaseReference postsReference, usersReference, postImagesReference ;
    FirebaseAuth mAuth;
    String mediaFile;
    String type, name, profilePhoto;

    String answer;
    TextView typeField;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_title_screen);
        // Asks for storage read and write access with request code 1; the rest of onCreate runs at
        // once, without waiting for the user's answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},1);

        mAuth = FirebaseAuth.getInstance();
        postTitleToolbar = (Toolbar) findViewById(R.id.post_title_toolbar);
        videoProgressBar = (ProgressBar) findViewById(R.id.videoProgressBarTitle);
        titleAddLayout = (LinearLayout) findViewById(R.id.title_add_layout);
        videoView = (VideoView) findViewById(R.id.postvideoview);
        imageView = (ImageView) findViewById(R.id.postimageview);
        edittext = (EditText) findViewById(R.id.postcaption);
        postBtn = (Button) findViewById(R.id.addPostBtn);


        // The extension is expected with its leading dot; the checks below ignore case, so ".JPG"
        // takes the ".jpg" branch.
        String typeofFile = getIntent().getStringExtra("extension");
        final String media = getIntent().getStringExtra("media");

        setSupportActionBar(postTitleToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        postTitleToolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent homeIntent = new Intent(PostTitleScreen.this, CheckOnline.class);
                startActivity(homeIntent);
            }
        });


        // Picasso loads the media into the image view for every type; in the video branch that
        // view is then hidden.
        Picasso.with(getApplicationContext()).load(media).into(imageView);

        // For an extension not listed here, `type` stays null and both the image and video views
        // remain visible.
        if(typeofFile.equalsIgnoreCase(".png")){

            type = "image";
            videoView.setVisibility(View.GONE);
            videoProgressBar.setVisibility(View.GONE);

        }else if(typeofFile.equalsIgnoreCase(".jpeg")){

            type = "image";
            videoView.setVisibility(View.GONE);
            videoProgressBar.setVisibility(View.GONE);

        }else if(typeofFile.equalsIgnoreCase(".mp4")){

            type = "video";
            imageView.setVisibility(View.GONE);
        }else if(typeofFile.equalsIgnoreCase(".jpg")){

            type = "image";
            videoView.setVisibility(View.GONE);
            videoProgressBar.setVisibility(View.GONE);
        }


        // The path is set and playback started for images too; in that case the video view is GONE
        // and shows nothing.
        videoView.setVideoPath(media);
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer){
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        // Buffering start and end show and hide the spinner, so it is visible only
                        // while playback is stalled.
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                            videoProgressBar.setVisibility(View.VISIBLE);
                        }
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)  {
                            videoProgressBar.setVisibility(View.INVISIBLE);
                        }

                        // Returning false reports the info event as not handled by this listener.
                        return false;
                    }
                });
            }
        });

        videoView.canSeekForward();
        videoView.canSeekBackward();
        videoView.canPause();
        videoView.getDuration();
        // Anchoring a MediaController to the video view gives the user play, pause and seek
        // controls.
        MediaController mediaController = new MediaController(videoView.getContext());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);



        postBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                caption = edittext.getText().toString();

                // TextUtils.isEmpty rejects only an empty caption; there is no trim, so a caption
                // of spaces is accepted.
                if(TextUtils.isEmpty(caption)){

                    Snackbar.make(titleAddLayout,"Please Enter a Caption For the Pic", Snackbar.LENGTH_LONG).show();

                }else {


                    // push() creates a new unique key on the client; the same key names the Post
                    // Images copy and is stored as "key", so both copies can be matched.
                    postsReference = FirebaseDatabase.getInstance().getReference().child("Posts").push();
                    final String postPushKey = postsReference.getKey();

                    postImagesReference = FirebaseDatabase.getInstance().getReference().child("Post Images")
                            .child(mAuth.getCurrentUser().getUid()).child(postPushKey);

                    usersReference = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());

                    // Read once: the post is written from the profile as it is now, and a later
                    // profile change does not write it again.
                    usersReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // If the profile has no "name", the field keeps its previous value,
                            // which is null on the first post from this screen.
                            if(dataSnapshot.hasChild("name")){

                                name = dataSnapshot.child("name").getValue().toString();

                            }

                            if(dataSnapshot.hasChild("profilePhoto")){

                                profilePhoto = dataSnapshot.child("profilePhoto").getValue().toString();
                            }

                            Map postImageMap = new HashMap();

                            postImageMap.put("description", caption);
                            postImageMap.put("username", name);
                            // The media is stored under a key equal to the type, so an image post
                            // has an "image" field and a video post a "video" field.
                            postImageMap.put(type, media);
                            postImageMap.put("userImage",profilePhoto);
                            // ServerValue.TIMESTAMP is a marker that the database server replaces
                            // with its own time in epoch milliseconds when it applies the write.
                            postImageMap.put("time", ServerValue.TIMESTAMP);
                            postImageMap.put("type", type);
                            postImageMap.put("uid", mAuth.getCurrentUser().getUid());
                            postImageMap.put("key", postPushKey);

                            // The two writes are separate calls, so one can succeed while the
                            // other fails.
                            postsReference.setValue(postImageMap);
                            postImagesReference.setValue(postImageMap);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                    // This runs right after the listener is registered, without waiting for the
                    // read or the writes. The activity then finishes while they are still pending.
                    Snackbar.make(titleAddLayout,"Posted Successfully", Snackbar.LENGTH_LONG).show();
                    Intent addPostIntent = new Intent(PostTitleScreen.this, CheckOnline.class);
                    addPostIntent.putExtra("uid", mAuth.getCurrentUser().getUid());
                    startActivity(addPostIntent);
                    finish();
                }


            }

        });


    }









}
