/*
 * Lists the signed-in user's entries under "Push Notifications/<uid>", each showing a name,
 * comment text and profile picture, and opens SinglePostActivity for that post on tap. While the
 * fragment is started it also listens to the user's own "Users" record and writes "online" as
 * "true" on each snapshot. onStop removes that listener, releases the list adapter, and registers
 * a server-side write that sets "online" to the server's timestamp when the connection drops.
 * onCreateView must run before onStart, which uses the references it sets.
 */
package iye.harbinger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationsFragment extends Fragment {

    String answer;
    DatabaseReference usersReference;
    FirebaseAuth mAuth;
    DatabaseReference postsDatabase;
    boolean isClicked;
    /**
     * Holds the listener added in onStart so onStop can remove that same instance; it stays null
     * until onStart runs with a signed-in user.
     */
    ValueEventListener setOnlineListener;
    private LinearLayoutManager mLayoutManager;
    private DatabaseReference mNotificationsDatabase;
    private RecyclerView mNotificationsList;
    View mView;

    DividerItemDecoration dividerItemDecoration;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notification, container, false);
        mAuth = FirebaseAuth.getInstance();
        if(mAuth.getCurrentUser()!= null){
            usersReference = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());
        }
        isClicked = false;

        // This line dereferences getCurrentUser() without a check, so a signed-out user causes a
        // NullPointerException here.
        mNotificationsDatabase = FirebaseDatabase.getInstance().getReference().child("Push Notifications").child(mAuth.getCurrentUser().getUid());

        // keepSynced keeps the local cache of this path updated even while no listener is
        // attached, so the list can fill from cache when onStart attaches the adapter.
        mNotificationsDatabase.keepSynced(true);

        mLayoutManager = new LinearLayoutManager(getContext());
        mNotificationsList = (RecyclerView) mView.findViewById(R.id.friend_request_list);
        mNotificationsList.setHasFixedSize(true);
        // Same ordering as the connections list: the last child in query order is shown at the
        // top.
        mLayoutManager.setStackFromEnd(true);
        mLayoutManager.setReverseLayout(true);
        mNotificationsList.setLayoutManager(mLayoutManager);

        dividerItemDecoration = new DividerItemDecoration(mNotificationsList.getContext(), mLayoutManager.getOrientation());
        mNotificationsList.addItemDecoration(dividerItemDecoration);


        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mAuth.getCurrentUser()!= null){

            // The listener is attached only when signed in, because usersReference is null
            // otherwise. onStop removes it.
            setOnlineListener = usersReference.addValueEventListener(new SetOnlineListener());
        }
        FirebaseRecyclerAdapter<Notifications, NotificationsViewHolder> notificationsRecyclerViewAdapter =
                new FirebaseRecyclerAdapter<Notifications, NotificationsViewHolder>(Notifications.class, R.layout.notification_screen, NotificationsViewHolder.class, mNotificationsDatabase) {
            @Override
            protected void populateViewHolder(final NotificationsViewHolder notificationsViewHolder, final Notifications notification, int position) {

                // Reads the "type" of the entry keyed by this post key under the user's own
                // notifications path, once. The value is only logged.
                mNotificationsDatabase.child(notification.getPostKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.hasChild("type")){

                            String type = dataSnapshot.child("type").getValue().toString();
                            if (type.equalsIgnoreCase("like")){

                                Log.d("Likeddd.dddddddddd",type);


                            } else if (type.equalsIgnoreCase("comment")){

                                Log.d("Commentedddddd.dddd",type);


                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                notificationsViewHolder.setPostKey(notification.getPostKey());
                notificationsViewHolder.setName(notification.getName());
                notificationsViewHolder.setComment(notification.getComment());
                // Picasso loads the URL asynchronously into the round image, and neither callback
                // acts on the result.
                notificationsViewHolder.setUserPic(notification.getUserPic(),getContext());
                isClicked = true;

                // The badge is shown for every bound row, so it is already visible before the
                // click handler sets it again.
                notificationsViewHolder.notification_verify_image.setVisibility(View.VISIBLE);


                notificationsViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notificationsViewHolder.notification_verify_image.setVisibility(View.VISIBLE);

                        Intent postIntent = new Intent(getContext(), SinglePostActivity.class);
                        // SinglePostActivity receives the post key under the extra key "postid".
                        postIntent.putExtra("postid", notification.getPostKey());
                        startActivity(postIntent);

                    }
                });

                isClicked = true;

            }
        };

        // A fresh adapter is built on each onStart because onStop's cleanup() stops the previous
        // one from following the database.
        mNotificationsList.setAdapter(notificationsRecyclerViewAdapter);
    }
    /**
     * The holder keeps the picture and badge views found once in its constructor, while setName
     * and setComment look up their text views on each call.
     */
    public static class NotificationsViewHolder extends RecyclerView.ViewHolder{

        View mView;
        CircleImageView profilePic;
        ImageView notification_verify_image;

        public NotificationsViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            profilePic = (CircleImageView) mView.findViewById(R.id.requestor_photo);
            notification_verify_image = (ImageView) mView.findViewById(R.id.notification_verify_image);
        }

        public void setName(String name) {
            TextView userName = (TextView) mView.findViewById(R.id.requestor_name);
            userName.setText(name);

        }

        public void setPostKey(String postKey) {

        }

        public void setComment(String comment) {

            TextView commentText = (TextView) mView.findViewById(R.id.requestor_request);
            commentText.setText(comment);

        }
        public void setUserPic(String userPic, Context ctx) {

            Picasso.with(ctx).load(userPic).into(profilePic, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        }

    }
    /**
     * Writes the string "true", not a boolean, to "online" for the first snapshot and again for
     * each later change anywhere in the user's record.
     */
    class SetOnlineListener implements ValueEventListener {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            if (dataSnapshot != null) {
                usersReference.child("online").setValue("true");
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // What onStart attached is released; onStart attaches it again.
        if(setOnlineListener != null){
            // Removal needs the same listener instance that addValueEventListener returned in
            // onStart.
            usersReference.removeEventListener(setOnlineListener);
        }
        ((FirebaseRecyclerAdapter) mNotificationsList.getAdapter()).cleanup();
        if(mAuth.getCurrentUser()!=null){
            // The single read only delays registration until the user record has been fetched
            // once; the disconnect write itself is set up in the listener below.
            usersReference.addListenerForSingleValueEvent(new OnDisconnectOnlineListener());
        }
    }

    class OnDisconnectOnlineListener implements ValueEventListener{

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if(dataSnapshot != null){
                // onDisconnect() stores this write on the server, which applies it when this
                // client's connection drops, so "online" then holds the server's time in
                // milliseconds instead of "true". The pending write is registered again on each
                // onStop.
                usersReference.child("online").onDisconnect().setValue(ServerValue.TIMESTAMP);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    }
}
