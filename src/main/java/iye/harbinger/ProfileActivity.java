/*
 * Shows another user's profile and offers two actions. onCreate reads the "user_id" extra and
 * attaches a value listener to Users/<user_id>. That listener refills the name, bio, country and
 * both photos on each change. The two buttons are then wired up: one writes a friend request under
 * Friend Requests/<user_id>/<own uid>, and the other opens ChatActivity for that user. The
 * listener is kept in a field so onDestroy can remove it. userName, filled by that listener, is
 * what the chat screen gets as its title.
 */
package iye.harbinger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the user given by the "user_id" extra, read from Users/<user_id>, and lets the signed-in
 * user send that user a friend request or open a chat with them.
 */
public class ProfileActivity extends AppCompatActivity {

    Toolbar profileToolbar;
    TextView profileName, profileBio, profileCountry;
    CircleImageView profilePhoto;
    ImageView profileCoverPhoto;
    Button sendRequestButton, sendMessageButton;
    DatabaseReference usersReference;
    /**
     * user_id is the profile shown, and current_user_id is the signed-in viewer; userName stays
     * null until the listener has seen a name.
     */
    String user_id, current_user_id, userName;
    ValueEventListener profileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        user_id = getIntent().getStringExtra("user_id");
        current_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        usersReference = FirebaseDatabase.getInstance().getReference().child("Users");

        profileToolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(profileToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        profileToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profileName = (TextView) findViewById(R.id.profile_name);
        profileBio = (TextView) findViewById(R.id.profile_bio);
        profileCountry = (TextView) findViewById(R.id.profile_country);
        profilePhoto = (CircleImageView) findViewById(R.id.profile_photo);
        profileCoverPhoto = (ImageView) findViewById(R.id.profile_cover_photo);
        sendRequestButton = (Button) findViewById(R.id.profile_send_request_button);
        sendMessageButton = (Button) findViewById(R.id.profile_send_message_button);

        // addValueEventListener returns the listener it was given; it is kept for removal. It
        // fires once with the current data and again on each later change.
        profileListener = usersReference.child(user_id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each view is set only when its child exists, so a missing field keeps the
                // layout's own text or image.
                if (dataSnapshot.hasChild("name")) {
                    userName = dataSnapshot.child("name").getValue().toString();
                    profileName.setText(userName);
                }
                if (dataSnapshot.hasChild("bio")) {
                    profileBio.setText(dataSnapshot.child("bio").getValue().toString());
                }
                if (dataSnapshot.hasChild("country")) {
                    profileCountry.setText(dataSnapshot.child("country").getValue().toString());
                }
                if (dataSnapshot.hasChild("profilePhoto")) {
                    // Picasso shows default_avatar while loading; the cover photo below uses the
                    // same placeholder.
                    Picasso.with(getApplicationContext()).load(dataSnapshot.child("profilePhoto").getValue().toString())
                            .placeholder(R.mipmap.default_avatar).into(profilePhoto);
                }
                if (dataSnapshot.hasChild("coverPhoto")) {
                    Picasso.with(getApplicationContext()).load(dataSnapshot.child("coverPhoto").getValue().toString())
                            .placeholder(R.mipmap.default_avatar).into(profileCoverPhoto);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Written where ConnectionsFragment of the other user lists it, through FriendRequests.
                Map<String, Object> requestMap = new HashMap<>();
                requestMap.put("requestor_uid", current_user_id);
                requestMap.put("requestor_time", ServerValue.TIMESTAMP);
                // Keyed by the requester's uid under the recipient, so repeated taps overwrite one
                // request rather than adding more.
                FirebaseDatabase.getInstance().getReference().child("Friend Requests").child(user_id)
                        .child(current_user_id).setValue(requestMap, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // The label and toast change once the database reports the write complete.
                        sendRequestButton.setText("Friend Request Sent");
                        Toast.makeText(ProfileActivity.this, "Friend Request Sent", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent chatIntent = new Intent(ProfileActivity.this, ChatActivity.class);
                // ChatActivity reads the partner's uid from the "senderUid" extra.
                chatIntent.putExtra("senderUid", user_id);
                chatIntent.putExtra("user_name", userName);
                startActivity(chatIntent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the signed-in viewer online each time this screen starts.
        usersReference.child(current_user_id).child("online").setValue("true");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener added in onCreate lives as long as the screen.
        usersReference.child(user_id).removeEventListener(profileListener);
    }
}
