/*
 * Shows one post from the Firebase realtime database, with live like and comment counts, the
 * post's text, image or video, and a list of its comments, and lets the user add a comment or, as
 * the post's owner, delete the post. onCreate reads the post key from the intent, builds
 * references under Posts, Comments, Likes and the current user's Users node, and attaches live
 * listeners that onDestroy removes. onStart attaches the comments adapter and an online-status
 * listener, and onStop releases both and schedules an onDisconnect timestamp. Adding a comment
 * chains two reads of the user node, the comment write, a read of the post's owner and a
 * notification write, each step starting inside the previous callback.
 */
package iye.harbinger;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class SinglePostActivity extends AppCompatActivity {
    DatabaseReference postsReference;
    DatabaseReference usersReference;
    DatabaseReference likesCountReference;
    TextView commentsNumber;
    TextView likesNumber;
    TextView singlePostTitle;
    TextView singlePostDescription;
    TextView singlePostUserName;
    LinearLayout singlePostLayout;
    CircleImageView singlePostUserImage;
    ProgressBar videoProgressorPostViewer;
    ProgressDialog progressDialog;
    String single_like_key;
    String comment;
    String answer;
    TextInputLayout add_comment_text;
    Button add_comment_button;
    String single_post_key;
    FirebaseAuth mAuth;
    ImageView single_post_image;
    /**
     * Set only when the user node has a profilePhoto child, so a user without one keeps whatever
     * earlier value this field already had, or null.
     */
    String userImage;
    VideoView single_post_video;
    String single_add_post_key;
    String single_new_post_key;
    LinearLayout snackbarLayout;
    RecyclerView commentsList;
    Toolbar singlePostToolbar;
    /**
     * Holds the push child made by the latest click. The nested callbacks read this field when
     * they run, not when the click happened.
     */
    DatabaseReference commentsPostingReference;
String single_post_user_name;
    DatabaseReference commentsReference;
    /**
     * Kept so that onDestroy and onStop can detach exactly the listener objects that were
     * attached.
     */
    ValueEventListener likesCountListener, commentsCountListener, postListener, onlineListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_single_post );
        mAuth = FirebaseAuth.getInstance();
        // Asks for storage read and write access with request code 1 each time the screen is
        // created; nothing in this class reads the answer.
        ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 1 );
        singlePostToolbar = (Toolbar) findViewById( R.id.post_title_toolbar );
        videoProgressorPostViewer = (ProgressBar) findViewById( R.id.videoProgressBarPostViewer );
        commentsNumber = (TextView) findViewById( R.id.comments_number );
        add_comment_text = (TextInputLayout) findViewById( R.id.add_comment_text );
        add_comment_button = (Button) findViewById( R.id.add_comment_button );
        snackbarLayout = (LinearLayout) findViewById( R.id.snackbarLayout );
        likesNumber = (TextView) findViewById( R.id.likes_number );
        singlePostLayout = (LinearLayout) findViewById( R.id.single_post_layout );
        single_post_image = (ImageView) findViewById( R.id.postImage );
        single_post_video = (VideoView) findViewById( R.id.postVideo );
        progressDialog = new ProgressDialog( this );
        setSupportActionBar( singlePostToolbar );
        // The action bar is the toolbar set on the line before, so it is non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        single_post_user_name = getIntent().getStringExtra( "singlePostUserName" );
        // The post key is used to build every post, comment and like reference below, so the
        // caller must supply the postid extra.
        single_post_key = getIntent().getStringExtra( "postid" );
        commentsReference = FirebaseDatabase.getInstance().getReference().child( "Comments" ).child( single_post_key );
        postsReference = FirebaseDatabase.getInstance().getReference().child( "Posts" );
        // getUid is called on the current user without a null check, so the screen must be created
        // with a signed-in user.
        usersReference = FirebaseDatabase.getInstance().getReference().child( "Users" ).child( mAuth.getCurrentUser().getUid() );
        likesCountReference = FirebaseDatabase.getInstance().getReference().child( "Likes" ).child( single_post_key );
        commentsList = (RecyclerView) findViewById( R.id.comments_recyclerView );
        commentsList.setHasFixedSize( true );
        commentsList.setLayoutManager( new LinearLayoutManager( this ) );
        singlePostUserName = (TextView) findViewById( R.id.single_post_user_name );
        singlePostTitle = (TextView) findViewById( R.id.single_post_title );
        singlePostDescription = (TextView) findViewById( R.id.single_post_description );
        // keepSynced keeps the local cache of these four paths updated, so the listeners below
        // also get data while the device is offline.
        commentsReference.keepSynced( true );
        postsReference.keepSynced( true );
        usersReference.keepSynced( true );
        likesCountReference.keepSynced( true );
//...........Get Single Post Likes Count.........
        likesCountListener = likesCountReference.addValueEventListener( new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each like is one child under Likes/postKey, so a post with three like children
                // shows "3"; a count of zero shows the prompt instead.
                Long likeCountings = dataSnapshot.getChildrenCount();
                if (likeCountings <= 0) {
                    likesNumber.setText( "Be The First To Like" );
                } else {
                    likesNumber.setText( String.valueOf( likeCountings ) );
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        } );
//...........Get Single Post Comments Count.........
        commentsCountListener = commentsReference.addValueEventListener( new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Counts one child per comment under Comments/postKey; with no children it shows
                // the prompt text.
                Long countings = dataSnapshot.getChildrenCount();
                if (countings <= 0) {
                    commentsNumber.setText( "Be The First To Comment" );
                } else {
                    commentsNumber.setText( String.valueOf( countings ) );
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        } );
// ..............Insert Comment And Notify The Post Owner................
        add_comment_button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // push creates a new, unique, time-ordered key on the client before anything is
                // written. The same key names the comment node and is stored inside it as
                // commentPushKey.
                commentsPostingReference = FirebaseDatabase.getInstance().getReference().child( "Comments" ).child( single_post_key ).push();
                final String pushKey = commentsPostingReference.getKey();
                comment = add_comment_text.getEditText().getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and only
                // shows the snackbar.
                if (TextUtils.isEmpty( comment )) {
                    Snackbar.make( singlePostLayout, "Please add a Comment", Snackbar.LENGTH_SHORT ).show();
                } else if (!TextUtils.isEmpty( comment )) {
                    // One read per step and per click, so a later change to the user or the post
                    // does not write this comment or its notification again.
                    usersReference.addListenerForSingleValueEvent( new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Read again when the user data arrives, so the saved comment is the
                            // text in the field at that moment.
                            final String comment = add_comment_text.getEditText().getText().toString().trim();
                            // A user who has not set a name yet comments without one.
                            String name = dataSnapshot.child( "name" ).getValue( String.class );
                            // A second single read of the same user node, used for the profile
                            // photo.
                            usersReference.addListenerForSingleValueEvent( new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.hasChild( "profilePhoto" )) {
                                        userImage = dataSnapshot.child( "profilePhoto" ).getValue().toString();
                                    }
                                    Map commentMap = new HashMap();
                                    commentMap.put( "commentPushKey", pushKey );
                                    commentMap.put( "comment", comment );
                                    commentMap.put( "name", name );
                                    commentMap.put( "userImage", userImage );
                                    // The server replaces TIMESTAMP with its own time in
                                    // milliseconds; the adapter later reads it back as the Long
                                    // passed to setCommentTime.
                                    commentMap.put( "commentTime", ServerValue.TIMESTAMP );
                                    // The notification step starts only from this completion
                                    // callback. The post owner is looked up only after the comment
                                    // write has succeeded.
                                    commentsPostingReference.setValue( commentMap, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            // If the comment write fails, nothing else happens and
                                            // the text stays in the input field.
                                            if (databaseError != null) {
                                                return;
                                            }
                                            postsReference.child( single_post_key ).addListenerForSingleValueEvent( new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // A post with no uid child gets no notification, and
                                                    // in that case the input field is also not cleared.
                                                    if (dataSnapshot.hasChild( "uid" )) {
                                                        String uid = dataSnapshot.child( "uid" ).getValue().toString();
                                                        DatabaseReference pushNotifications = FirebaseDatabase.getInstance().getReference().child( "Push Notifications" ).child( uid ).push();
                                                        Map<String, Object> pushnotificationmap = new HashMap<String, Object>();
                                                        pushnotificationmap.put( "comment", comment );
                                                        pushnotificationmap.put( "name", name );
                                                        pushnotificationmap.put( "postKey", single_post_key );
                                                        pushnotificationmap.put( "type", "comment" );
                                                        pushnotificationmap.put( "userPic", userImage );
                                                        // updateChildren on a fresh push child writes these
                                                        // five fields as a new notification node. The input
                                                        // is cleared only after this write succeeds, so
                                                        // clearing it marks the end of the whole chain.
                                                        pushNotifications.updateChildren( pushnotificationmap ).addOnSuccessListener( new OnSuccessListener() {
                                                            @Override
                                                            public void onSuccess(Object o) {
                                                                add_comment_text.getEditText().setText( "" );

                                                            }
                                                        } );
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }
                                            } );

                                        }
                                    } );
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            } );

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    } );


                }
            }
        } );
//...........Get The Post Data From Database.........
        postListener = postsReference.child( single_post_key ).addValueEventListener( new ValueEventListener() {
            // Runs on every change to the post node, so the views below update live while the
            // screen is open.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild( "username" )) {
                    String name = dataSnapshot.child( "username" ).getValue().toString();
                    singlePostUserName.setText( name );
                }
                if (dataSnapshot.hasChild( "description" )) {
                    String description = dataSnapshot.child( "description" ).getValue().toString();
                    singlePostDescription.setText( description );
                } else if (TextUtils.isEmpty( singlePostDescription.getText() )) {
                    singlePostTitle.setVisibility( View.GONE );
                }
                // An image post shows the image and hides the video view and its progress bar.
                if (dataSnapshot.hasChild( "image" )) {
                    single_post_image.setVisibility( View.VISIBLE );
                    single_post_video.setVisibility( View.GONE );
                    videoProgressorPostViewer.setVisibility( View.GONE );
                    String postImage = dataSnapshot.child( "image" ).getValue().toString();
                    Picasso.with( getApplicationContext() ).load( postImage ).into( single_post_image );
                }
                if (dataSnapshot.hasChild( "video" )) {
                    final String postVideo = dataSnapshot.child( "video" ).getValue().toString();
                    // The video is played straight from the stored path or URL. Each change to the
                    // post sets the path again and restarts playback.
                    single_post_video.setVideoPath( postVideo );
                    single_post_video.start();
                    single_post_video.requestFocus();
                    single_post_video.canSeekForward();
                    single_post_video.canSeekBackward();
                    single_post_video.canPause();
                    single_post_video.getDuration();
                    MediaController mediaController = new MediaController( single_post_video.getContext() );
                    mediaController.setAnchorView( single_post_video );
                    single_post_video.setMediaController( mediaController );
                    // Once the player is prepared, buffering start and end events show and hide
                    // the progress bar while the video streams.
                    single_post_video.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mp) {
                            mp.setOnInfoListener( new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                        videoProgressorPostViewer.setVisibility( View.VISIBLE );

                                    }
                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                        videoProgressorPostViewer.setVisibility( View.GONE );

                                    }
                                    // Returning false reports the info event as not handled, so
                                    // the player's default handling also runs.
                                    return false;
                                }
                            } );
                        }
                    } );
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        } );
        singlePostToolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly, so the toolbar arrow acts like the
                // system back button.
                SinglePostActivity.super.onBackPressed();
            }
        } );

    }


    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            // While the screen is visible, every change to the user node writes "true" to its
            // online child.
            onlineListener = usersReference.addValueEventListener( new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot == null) {

                    } else {
                        usersReference.child( "online" ).setValue( "true" );
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            } );
        }
        // Maps each child of Comments/postKey to a Comments model and a comment_screen row. A new
        // adapter is made on each start and cleaned up in onStop.
        FirebaseRecyclerAdapter<Comments, CommentsHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Comments, CommentsHolder>
                (Comments.class, R.layout.comment_screen, CommentsHolder.class, commentsReference) {

            @Override
            protected void populateViewHolder(CommentsHolder viewHolder, Comments model, int position) {
                viewHolder.setUserImage( model.getUserImage(), getApplicationContext() );
                viewHolder.setName( model.getName() );
                viewHolder.setComment( model.getComment() );
                viewHolder.setCommentTime( model.getCommentTime(), getApplicationContext() );
            }
        };
        commentsList.setAdapter( firebaseRecyclerAdapter );


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.delete_post_menu, menu );
        final MenuItem deleteItem = menu.findItem( R.id.delete_post );
        // The delete item is made visible only when the post's uid equals the current user's uid.
        // The read is async, so the item can appear after the menu is first shown.
        postsReference.child( single_post_key ).addListenerForSingleValueEvent( new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild( "uid" )) {
                    String uid = dataSnapshot.child( "uid" ).getValue().toString();
                    if (mAuth.getCurrentUser().getUid().equals( uid )) {
                        deleteItem.setVisible( true );
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        } );
        // Returning true lets the menu be shown while the ownership read is still pending.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_post) {
            // Fresh references to the same post and comment paths used in onCreate.
            DatabaseReference removePostsReference = FirebaseDatabase.getInstance().getReference().child( "Posts" ).child( single_post_key );
            final DatabaseReference removePostCommentsReference = FirebaseDatabase.getInstance().getReference().child( "Comments" ).child( single_post_key );
            // The post is removed first, and its comments only once the post removal has
            // succeeded. After both, the screen opens CheckOnline and finishes, so the deleted post
            // is not on the back stack.
            removePostsReference.removeValue( new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Snackbar.make( snackbarLayout, databaseError.getMessage(), Snackbar.LENGTH_LONG ).show();
                        return;
                    }
                    removePostCommentsReference.removeValue( new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // This step does not check its own error, so the success message and
                            // navigation follow whatever the comment removal returns.
                            Snackbar.make( snackbarLayout, "Post Deleted Successfully", Snackbar.LENGTH_LONG ).show();
                            Intent mainPost = new Intent( SinglePostActivity.this, CheckOnline.class );
                            startActivity( mainPost );
                            finish();
                        }
                    } );

                }
            } );
        }
        // Returns true for every item, so selecting any menu item counts as handled here.
        return true;
    }



    /**
     * Row holder for one comment. Java runs the field initializers after super(itemView), so mView
     * already points at the row view when comment_time is looked up.
     */
    public static class CommentsHolder extends RecyclerView.ViewHolder {
        View mView = itemView;
        /**
         * The time view is looked up once per holder; the name, comment and photo views are looked
         * up on each call.
         */
        TextView comment_time = (TextView) mView.findViewById( R.id.comment_time );

        public CommentsHolder(View itemView) {
            super( itemView );
        }

        public void setName(String name) {
            // Looks up the name view on every bind, because only the time view is kept in a field.
            TextView nameText = (TextView) mView.findViewById( R.id.commentor_name );
            nameText.setText( name );
        }

        public void setComment(String comment) {
            // Same per-call lookup for the comment text view.
            TextView commentText = (TextView) mView.findViewById( R.id.commentor_comment );
            commentText.setText( comment );
        }

        public void setUserImage(final String userImage, final Context context) {
            final CircleImageView userPhoto = (CircleImageView) mView.findViewById( R.id.commentor_photo );
            // OFFLINE makes Picasso load only from its local cache; a commenter photo that was
            // never cached is then fetched from the network.
            Picasso.with( context ).load( userImage ).networkPolicy( NetworkPolicy.OFFLINE ).into( userPhoto, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // The fallback load uses Picasso's default policy, which may go to the network
                    // and fill the cache for later binds.
                    Picasso.with( context ).load( userImage ).into( userPhoto );
                }
            } );

        }

        public void setCommentTime(Long time, Context c) {
            // Converts the stored server time in milliseconds into relative text through
            // GetTimeAgo, which also gets the context.
            String timeReq = GetTimeAgo.getTimeAgo( time, c );
            comment_time.setText( timeReq );
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // What onStart made is released; onStart makes it again.
        if (onlineListener != null) {
            // Detaches the online-status listener from onStart, so it stops writing "true" while
            // the screen is hidden.
            usersReference.removeEventListener( onlineListener );
        }
        ((FirebaseRecyclerAdapter) commentsList.getAdapter()).cleanup();
        if (currentUser != null) {
            usersReference.addListenerForSingleValueEvent( new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot == null) {

                    } else {
                        // onDisconnect registers the write on the server, which stores the server
                        // timestamp in online only when this client's connection drops, not right
                        // away.
                        usersReference.child( "online" ).onDisconnect().setValue( ServerValue.TIMESTAMP );
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            } );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners added in onCreate live as long as the screen.
        likesCountReference.removeEventListener( likesCountListener );
        commentsReference.removeEventListener( commentsCountListener );
        // Builds a reference to the same post path as in onCreate, so the listener registered
        // there is found and removed.
        postsReference.child( single_post_key ).removeEventListener( postListener );
    }
}
