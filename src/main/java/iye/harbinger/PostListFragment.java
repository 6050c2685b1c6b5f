/*
 * Shows the Posts node of the Firebase Realtime Database as a scrolling feed of post rows. Each
 * row shows like and comment counts, the author's name and photo, an image or a video, and the
 * posting time. onCreateView prepares the list and the database references. onStart builds a
 * FirebaseRecyclerAdapter whose populateViewHolder wires each row, and onStop releases the row
 * listeners and cleans up that adapter. Each row's live listeners are registered through the
 * shared rowListeners against its holder. Tapping like toggles the current user's entry under
 * Likes/<postKey>, and adding a like also writes a notification under Push
 * Notifications/<authorUid>.
 */
package iye.harbinger;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class PostListFragment extends Fragment {
    private View mMainView;
    /**
     * The Posts node is the adapter's source and the base for the per-post lookups made while
     * binding rows.
     */
    private DatabaseReference mPostsDatabase;
    LinearLayoutManager linearLayoutManager;
    private RecyclerView mPostsList;
    private FirebaseAuth mAuth;
    private String mCurrent_user_id;
    /**
     * The signed-in user's own Users entry. When a like is added it is read for the liker's name
     * and photo.
     */
    private DatabaseReference mUsersDatabase;
    /**
     * postLikesPushNotifications is pointed at a fresh push key each time a like notification is
     * sent.
     */
    DatabaseReference likesReference,sharesReference,postLikesPushNotifications;
    String likername,profilePhoto,singlePostname,profilePic,sharedBy,sharedByProfilePhoto,postImage,postTime,postDescription,postUsername,posterUid,pushNotifyLikeKey,postUserImage,postType,postUid;


    /**
     * Set on each tap of a like button and cleared after one toggle, so taps made before the Likes
     * read answers toggle only once.
     */
    boolean processLike = false ;
    /**
     * The fragment has one registry, and every holder is handed this same instance when it is
     * bound, so setLikeButton can register through it.
     */
    RowListeners rowListeners = new RowListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.fragment_post_list, container, false);

        mPostsList = (RecyclerView) mMainView.findViewById(R.id.posts_list);

        mAuth = FirebaseAuth.getInstance();

        // Needs a signed-in user. getCurrentUser() returns null when nobody is signed in, and the
        // uid is read straight off it here and in the like handlers.
        mCurrent_user_id = mAuth.getCurrentUser().getUid();

        mPostsDatabase = FirebaseDatabase.getInstance().getReference().child("Posts");
        // keepSynced(true) keeps a local copy of Posts up to date even when no listener is
        // attached, so rows can fill from the cache.
        mPostsDatabase.keepSynced(true);
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());
        mUsersDatabase.keepSynced(true);

        // Likes holds one child per post key. Each of those has one child per liking uid, and that
        // child's value is the uid itself.
        likesReference = FirebaseDatabase.getInstance().getReference().child("Likes");
        linearLayoutManager = new LinearLayoutManager(getContext());

        // Tells RecyclerView that content changes do not resize the list view itself, so it can
        // skip some relayouts.
        mPostsList.setHasFixedSize(true);
        mPostsList.setLayoutManager(linearLayoutManager);
        mPostsList.scrollToPosition(0);
        linearLayoutManager.scrollToPositionWithOffset(0,0);
        // With reverseLayout the last adapter item, which is the last child under Posts, is drawn
        // first at the top of the list.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        return mMainView;

    }


    @Override
    public void onStart() {
        super.onStart();

        // The adapter is built in onStart and not in onCreateView. Each onStart that follows an
        // onStop therefore gets a fresh adapter in place of the one cleanup() released.
        FirebaseRecyclerAdapter<Posts, PostsViewHolder> postsRecyclerViewAdapter =
                new FirebaseRecyclerAdapter<Posts, PostsViewHolder>(
                        Posts.class,
                        R.layout.posts_screen,
                        PostsViewHolder.class,
                        mPostsDatabase
                ) {
                                @Override
                                protected void populateViewHolder(final PostsViewHolder postsViewHolder, final Posts post, final int position) {
                                    // getRef(position) is the database child behind this row. Its
                                    // key is the post's push key, and every lookup below uses it
                                    // under Likes, Posts and Comments.
                                    final String postkey = getRef(position).getKey();
                                    // The row drops the listeners it held for the post it showed
                                    // before.
                                    rowListeners.release(postsViewHolder);
                                    // This must be set before setLikeButton is called at the end
                                    // of this method, because setLikeButton registers through the
                                    // holder's own rowListeners field.
                                    postsViewHolder.rowListeners = rowListeners;
                                    // setOnClickListener replaces the listener from the row's
                                    // previous bind, so a tap acts on this row's postkey.
                                    postsViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            processLike = true ;

                                            // Reads the whole Likes node once, so the snapshot
                                            // holds every post's likes, and child(postkey) picks
                                            // out this post.
                                            likesReference.addListenerForSingleValueEvent(new ValueEventListener() {

                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (processLike){
                                                        // The post is already liked when Likes/<postKey> has
                                                        // a child named after the current uid. Example:
                                                        // Likes/P1 = {U1: "U1"} and U1 taps, so that child
                                                        // is removed and the count listener below then
                                                        // reports 0 and hides the count row.
                                                        if (dataSnapshot.child(postkey).hasChild(mAuth.getCurrentUser().getUid())){
                                                            likesReference.child(postkey).child(mAuth.getCurrentUser().getUid()).removeValue();
                                                            // Cleared right after the remove, so this tap
                                                            // toggles once.
                                                            processLike=false ;
                                                        }

                                                        else {

                                                            // Points at this post's own entry. It is read after
                                                            // the like is saved, to find the author's uid.
                                                            final DatabaseReference postsLikesPushNotification = FirebaseDatabase.getInstance().getReference().child("Posts").child(postkey);
                                                            // Reads the current user's name and photo, once,
                                                            // into fields shared by all rows. The notification
                                                            // map below takes whatever these fields hold when
                                                            // the like write completes.
                                                            mUsersDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {

                                                                    if (dataSnapshot.hasChild("name")) {
                                                                        likername = dataSnapshot.child("name").getValue().toString();

                                                                    }
                                                                    if (dataSnapshot.hasChild("profilePhoto")) {

                                                                        profilePhoto = dataSnapshot.child("profilePhoto").getValue().toString();

                                                                    }

                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });
                                                            // Stores the uid as both key and value, so
                                                            // getChildrenCount on Likes/<postKey> equals the
                                                            // number of distinct likers. A second like by the
                                                            // same uid overwrites rather than adds.
                                                            likesReference.child(postkey).child(mAuth.getCurrentUser().getUid()).setValue(mAuth.getCurrentUser().getUid()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    // The notification entry carries the liker's name
                                                                    // and photo, the post key, the kind "like" and the
                                                                    // display text.
                                                                    Map pushLikeMap = new HashMap();

                                                                    pushLikeMap.put("name",likername);

                                                                    pushLikeMap.put("postKey",postkey);

                                                                    pushLikeMap.put("type","like");

                                                                    pushLikeMap.put("comment","Liked Your Post");

                                                                    pushLikeMap.put("userPic",profilePhoto);

                                                                    // The author is looked up once the like is saved, and the
                                                                    // notification goes out from that lookup, so it always
                                                                    // has this post's author.
                                                                    postsLikesPushNotification.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                                            if (dataSnapshot.hasChild("uid")){
                                                                                posterUid = dataSnapshot.child("uid").getValue().toString();

                                                                                // push() makes a new unique child key, so each like
                                                                                // adds a separate entry under the author's uid
                                                                                // instead of replacing an earlier one.
                                                                                postLikesPushNotifications = FirebaseDatabase.getInstance().getReference().child("Push Notifications").child(posterUid).push();
                                                                                pushNotifyLikeKey = postLikesPushNotifications.getKey();

                                                                                Log.d("Posted Person Id", posterUid+ likername);

                                                                                // updateChildren writes every key of the map under
                                                                                // the new child in one update.
                                                                                postLikesPushNotifications.updateChildren(pushLikeMap);

                                                                            }

                                                                        }

                                                                        @Override
                                                                        public void onCancelled(DatabaseError databaseError) {

                                                                        }
                                                                    });


                                                                }
                                                            });

                                                            // Cleared straight away, not in the completion
                                                            // callback.
                                                            processLike=false ;

                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                        }
                                    });
                                    // A live listener on this post's likes, registered against the
                                    // holder so release can drop it when the row is rebound. It
                                    // fires once with the current value and then on every change.
                                    // Example: three liker uids under Likes/P1 show "3".
                                    rowListeners.listen(postsViewHolder, likesReference.child(postkey), new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            long likeCountings = dataSnapshot.getChildrenCount();
                                            postsViewHolder.likesCount.setText(String.valueOf(likeCountings));

                                            // With no likes, the count row is hidden, and shown
                                            // again once there are likes. INVISIBLE keeps its
                                            // space, so the row height does not change.
                                            if (likeCountings<=0){
                                                postsViewHolder.likesCountingsLayout.setVisibility(View.INVISIBLE);
                                            } else {
                                                postsViewHolder.likesCountingsLayout.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                    // This is the same Posts/<postKey> node as the listener
                                    // further down, watched here only for the author's uid.
                                    DatabaseReference usersProfileViewReference = FirebaseDatabase.getInstance().getReference().child("Posts").child(postkey);

                                    // The name view gets its click handler only when a snapshot
                                    // with a uid child arrives, because the handler needs that
                                    // uid.
                                    rowListeners.listen(postsViewHolder, usersProfileViewReference, new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            if (dataSnapshot.hasChild("uid")){
                                                final String uid = dataSnapshot.child("uid").getValue().toString();

                                                postsViewHolder.userNameView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        // ProfileActivity receives the author's uid as the
                                                        // "user_id" extra.
                                                        Intent profileViewerIntent = new Intent(getContext(), ProfileActivity.class);
                                                        profileViewerIntent.putExtra("user_id", uid);
                                                        profileViewerIntent.setFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(profileViewerIntent);
                                                    }
                                                });

                                            }


                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                    DatabaseReference commentsCountReference = FirebaseDatabase.getInstance().getReference().child("Comments").child(postkey);
                                    // This follows the same pattern as likes: each child of
                                    // Comments/<postKey> counts as one comment, and the count row
                                    // goes INVISIBLE at 0.
                                    rowListeners.listen(postsViewHolder, commentsCountReference, new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            Long commentsCountings = dataSnapshot.getChildrenCount();
                                            postsViewHolder.commentsCount.setText(String.valueOf(commentsCountings));

                                            if (commentsCountings<=0){
                                                postsViewHolder.commentsCountingsLayout.setVisibility(View.INVISIBLE);
                                            } else {
                                                postsViewHolder.commentsCountingsLayout.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                    postsViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Intent commentPost = new Intent(getContext(),SinglePostActivity.class);
                                            // The author's name as this row shows it, from its
                                            // own author lookup below.
                                            commentPost.putExtra("singlePostUserName",postsViewHolder.userNameView.getText().toString());
                                            // postid and postimage come from this row's key and
                                            // its Posts model, not from a fresh read.
                                            commentPost.putExtra("postid",postkey);
                                            commentPost.putExtra("postimage",post.getImage());

                                            startActivity(commentPost);
                                        }
                                    });
                                    // A second listener on this post's entry, which drives the
                                    // author details, the media views and the time. All of them
                                    // are redone on each change to the post.
                                    rowListeners.listen(postsViewHolder, mPostsDatabase.child(postkey), new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                                if (dataSnapshot.hasChild("uid")) {

                                                    final String uid = dataSnapshot.child("uid").getValue().toString();

                                                    DatabaseReference usersPostDetailReference = FirebaseDatabase.getInstance().getReference().child("Users").child(uid);

                                                    // Registered from inside the post callback, so it
                                                    // exists only once the author's uid is known. It
                                                    // keeps the name and photo current as the author's
                                                    // Users entry changes.
                                                    rowListeners.listen(postsViewHolder, usersPostDetailReference, new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                                            if (dataSnapshot.hasChild("name")){

                                                                // singlePostname and profilePic are fragment fields
                                                                // overwritten by whichever row's author read came
                                                                // last. The row's own views are set from the value
                                                                // just read.
                                                                singlePostname = dataSnapshot.child("name").getValue().toString();
                                                                postsViewHolder.userNameView.setText(singlePostname);


                                                            }

                                                            if (dataSnapshot.hasChild("profilePhoto")){

                                                                profilePic = dataSnapshot.child("profilePhoto").getValue().toString();
                                                                // Picasso loads the author photo into the round
                                                                // image view, and the load is asynchronous.
                                                                Picasso.with(getContext()).load(profilePic).into(postsViewHolder.userImageView);

                                                            }



                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }


                                                    });
                                                }

                                            // The image and video checks are independent. A post
                                            // with both children runs the image branch and then
                                            // the video branch, so the video view ends up visible
                                            // and the image view gone.
                                            if (dataSnapshot.hasChild("image")){
                                                postsViewHolder.videoProgressBar.setVisibility(View.INVISIBLE);
                                               postsViewHolder.postVideoView.setVisibility(View.GONE);
                                                postsViewHolder.postImageView.setVisibility(View.VISIBLE);
                                                postsViewHolder.setImage(post.getImage(),getContext());
                                            }
                                                if (dataSnapshot.hasChild("video")){
                                                postsViewHolder.postImageView.setVisibility(View.GONE);
                                                postsViewHolder.postVideoView.setVisibility(View.VISIBLE);
                                                postsViewHolder.imageprogressBar.setVisibility(View.INVISIBLE);
                                                // The video child holds a URI string that the
                                                // VideoView plays from.
                                                final String video = dataSnapshot.child("video").getValue().toString();
                                               postsViewHolder.postVideoView.setVideoURI(Uri.parse(video));
                                               postsViewHolder.postVideoView.requestFocus();
                                               postsViewHolder.postVideoView.canSeekForward();
                                               postsViewHolder.postVideoView.canSeekBackward();
                                               postsViewHolder.postVideoView.canPause();
                                               postsViewHolder.postVideoView.getDuration();
                                               // Start, rewind and the buffering indicator are
                                               // wired in onPrepared, which runs once the player
                                               // has loaded the source and can play.
                                               postsViewHolder.postVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mp) {
                                                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                                        @Override
                                                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                                        // Shows the spinner while the player stalls to
                                                        // buffer and hides it when buffering ends. Returning
                                                        // false reports the info as not handled.
                                                        if (what==MediaPlayer.MEDIA_INFO_BUFFERING_START){
                                                           postsViewHolder.videoProgressBar.setVisibility(View.VISIBLE);

                                                        }
                                                        if (what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
                                                            postsViewHolder.videoProgressBar.setVisibility(View.GONE);
                                                        }
                                                        return false;
                                                        }
                                                        });
                                                        // Playback starts at once and seekTo(0) puts it back
                                                        // at the beginning. The video spinner is hidden
                                                        // because the player is ready.
                                                        postsViewHolder.postVideoView.start();
                                                        postsViewHolder.postVideoView.seekTo(0);
                                                        postsViewHolder.videoProgressBar.setVisibility(View.GONE);
                                                        postsViewHolder.imageprogressBar.setVisibility(View.INVISIBLE);

                                                        }
                                                        });
                                               // A new MediaController is made for each post
                                               // snapshot and anchored to this row's video view,
                                               // giving play, pause and seek controls.
                                               MediaController mediaController = new MediaController(postsViewHolder.postVideoView.getContext());
                                               mediaController.setAnchorView( postsViewHolder.postVideoView);
                                               postsViewHolder.postVideoView.setMediaController(mediaController);
                                            }

                                            if (dataSnapshot.hasChild("time")){
                                                String posttime = dataSnapshot.child("time").getValue().toString();

                                                // time is parsed as a long, so a non-numeric value
                                                // throws NumberFormatException here. GetTimeAgo
                                                // turns the long into the displayed text.
                                                Long longTime = Long.parseLong(posttime);
                                                String postedtime = GetTimeAgo.getTimeAgo(longTime,getContext());
                                                postsViewHolder.postTime.setText(postedtime);


                                            }

                                        }

                                        @Override
                                        public void onCancelled( DatabaseError databaseError) {

                                        }
                                    });

                                 // The description comes from this row's Posts model rather than
                                 // from a listener snapshot.
                                 postsViewHolder.setDescription(post.getDescription());
                                    // This must come after rowListeners is assigned above, since
                                    // setLikeButton registers through it.
                                    postsViewHolder.setLikeButton(postkey);

                                }
                };
        mPostsList.setAdapter(postsRecyclerViewAdapter);
    }

    @Override
    public void onStop() {
        // The cast holds because onStart runs before onStop and always sets a
        // FirebaseRecyclerAdapter. cleanup() removes that adapter's own listener on Posts.
        super.onStop();
        // What onStart made is released; onStart makes it again.
        rowListeners.releaseAll();
        ((FirebaseRecyclerAdapter) mPostsList.getAdapter()).cleanup();
    }

    /**
     * FirebaseRecyclerAdapter creates holders from PostsViewHolder.class by reflection. That needs
     * a public static class with a public constructor taking a View.
     */
    public static class PostsViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ImageButton likeButton;
        TextView likesCount;
        TextView userNameView,commentsCount;
        CircleImageView userImageView;
        ImageButton commentButton;
        FirebaseAuth mAuth;
        DatabaseReference likeDatabase;
        ImageView postImageView;
        Context context;
        LinearLayout likesCountingsLayout,commentsCountingsLayout,commentLayout,shareLayout;
        ProgressBar imageprogressBar;
        VideoView postVideoView;
        ProgressBar videoProgressBar;
        TextView postTime;
        RowListeners rowListeners;

        /**
         * Looks up every row view once per holder. The bind code then reuses these fields as the
         * holder is recycled across posts.
         */
        public PostsViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mAuth = FirebaseAuth.getInstance();
            postVideoView = (VideoView) mView.findViewById(R.id.user_post_video);
            videoProgressBar = (ProgressBar) mView.findViewById(R.id.videoProgressSetup);
             imageprogressBar = (ProgressBar) mView.findViewById(R.id.imageProgressorSetup);
             shareLayout = (LinearLayout) mView.findViewById(R.id.shareLayout);
             commentLayout = (LinearLayout) mView.findViewById(R.id.commentLayout);
             commentsCount = (TextView) mView.findViewById(R.id.commentsCount);
             postImageView = (ImageView) mView.findViewById(R.id.user_post_photo);
             postTime = (TextView) mView.findViewById(R.id.posttime);
             likesCount = (TextView) mView.findViewById(R.id.likesCount);
            commentButton = (ImageButton) mView.findViewById(R.id.commentButton);
            likeButton = (ImageButton) mView.findViewById(R.id.likeButton);
            userNameView = (TextView) mView.findViewById(R.id.user_profile_name);
            // Reference to the whole Likes node, kept synced, which setLikeButton listens on.
            likeDatabase = FirebaseDatabase.getInstance().getReference().child("Likes");
            likesCountingsLayout = (LinearLayout) mView.findViewById(R.id.likeCountingsLayout);
            commentsCountingsLayout =  (LinearLayout) mView.findViewById(R.id.commentCountingsLayout);
            userImageView = (CircleImageView) mView.findViewById(R.id.user_profile_photo);
            likeDatabase.keepSynced(true);


        }

        /**
         * Colours the like button by whether Likes/<post_key> has the current uid: red when liked,
         * brown otherwise. It listens on the whole Likes node, so a like on any post reruns this
         * check for every bound row.
         */
        public void setLikeButton(final String post_key) {

            rowListeners.listen(this, likeDatabase, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.child(post_key).hasChild(mAuth.getCurrentUser().getUid())) {

                        likeButton.setImageResource(R.mipmap.like_red_new);
                    } else {

                        likeButton.setImageResource(R.mipmap.like_brown);

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        }

        public void setUsername(String name) {
        }

        public void setUserImage(String thumb_image, Context ctx) {
        }

        /**
         * Loads the post image with Picasso. The image spinner is hidden in both the success and
         * the error callback, so it goes away once a result is known.
         */
        public void setImage(String postimage, Context context) {
            ImageView postImageView = (ImageView) mView.findViewById(R.id.user_post_photo);
            Picasso.with(context).load(postimage)
                    .into(postImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                          imageprogressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {
                            imageprogressBar.setVisibility(View.GONE);
                        }
                    });
        }

        /**
         * Sets the text once per bind. An empty or null description leaves the view blank.
         */
        public void setDescription(String postdescription) {
            TextView postDescriptionView = (TextView) mView.findViewById(R.id.user_post_description);
            postDescriptionView.setText(postdescription);
        }
    }

}
