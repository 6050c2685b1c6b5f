/*
 * Shows the signed-in user's conversations as a list of rows driven by Chat/<uid>. Each row shows
 * the newest message under messages/<uid>/<other uid> and the other user's name and photo from
 * Users/<other uid>. onCreateView resolves these references and sets up the list. onStart marks
 * the user online and builds the adapter, and onStop undoes both, so onStop relies on onStart
 * having set the adapter. Per-row listeners are tracked in rowListeners so they can be released
 * when a holder is reused or the fragment stops.
 */
package iye.harbinger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChatViewFragment extends Fragment {

    View mainView;
    RecyclerView convList;
    DividerItemDecoration dividerItemDecoration;
    /**
     * convReference and messagesReference are both scoped to the current uid; usersReference is
     * the whole Users node so rows can reach any other user, while usersOnlineReference is only
     * the current user's node.
     */
    DatabaseReference convReference, messagesReference, usersReference, usersOnlineReference;
    FirebaseAuth mAuth;
    /**
     * userThumb is shared by every row and holds the photo URL of whichever row's profile loaded
     * last; userName here is separate from the local of the same name in the row listener.
     */
    String current_user_id, answer, userName, userThumb;
    ValueEventListener onlineListener;
    /**
     * Keyed by view holder, so each recycled holder's earlier subscriptions can be found and
     * released.
     */
    RowListeners rowListeners = new RowListeners();


    public ChatViewFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_chat_view, container, false);

        convList = (RecyclerView) mainView.findViewById(R.id.convList);
        mAuth = FirebaseAuth.getInstance();
        // Like the rest of this method, this assumes a signed-in user; a null getCurrentUser()
        // would throw here.
        current_user_id = mAuth.getCurrentUser().getUid();
        convReference = FirebaseDatabase.getInstance().getReference().child("Chat").child(current_user_id);
        // keepSynced on these nodes keeps local copies current, so the list and profiles can fill
        // from cache before the network replies.
        convReference.keepSynced(true);

        usersOnlineReference = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());
        usersReference = FirebaseDatabase.getInstance().getReference().child("Users");
        messagesReference = FirebaseDatabase.getInstance().getReference().child("messages").child(current_user_id);
        usersReference.keepSynced(true);
        usersOnlineReference.keepSynced(true);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The adapter's query sorts ascending by timestamp; reversing the layout draws the last
        // item, the newest conversation, at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        // The list's own size does not depend on its contents, so item changes do not force the
        // RecyclerView to re-measure itself.
        convList.setHasFixedSize(true);

        dividerItemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        convList.addItemDecoration(dividerItemDecoration);

        convList.setLayoutManager(linearLayoutManager);

        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same pattern as the account screen: while signed in, any change to the user's node
        // writes "true" to "online".
        if (mAuth.getCurrentUser() != null) {

            onlineListener = usersOnlineReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {


                    if (dataSnapshot != null) {

                        usersOnlineReference.child("online").setValue("true");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }


        // Rows follow Chat/<uid> ordered by "timestamp"; each row key is the other user's uid, and
        // each row attaches its own listeners for the last message and the profile, dropping those
        // it held for the row it showed before.
        FirebaseRecyclerAdapter<Conv, ConvViewHolder> adapter = new FirebaseRecyclerAdapter<Conv, ConvViewHolder>(

                Conv.class,
                R.layout.conv_view_layout,
                ConvViewHolder.class,
                convReference.orderByChild("timestamp")) {
            @Override
            protected void populateViewHolder(final ConvViewHolder viewHolder, final Conv model, int position) {

                final String list_user_id = getRef(position).getKey();
                rowListeners.release(viewHolder);


                // limitToLast(1) keeps a window of one message. onChildAdded fires for the newest
                // message now, and again whenever a newer one arrives and takes its place in the
                // window.
                rowListeners.listen(viewHolder, messagesReference.child(list_user_id).limitToLast(1), new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        // Every message must have a "type" child; without one, getValue() returns
                        // null and toString() throws.
                        String type = dataSnapshot.child("type").getValue().toString();





                        if (dataSnapshot.hasChild("time")) {

                            String messageTime = dataSnapshot.child("time").getValue().toString();


                            // "time" is expected to hold epoch milliseconds as text; a non-numeric
                            // value makes parseLong throw NumberFormatException.
                            Long longTime = Long.parseLong(messageTime);
                            // The 12-hour pattern uses the device's default time zone; a message
                            // sent at 14:05 local time shows as "02:05 PM".
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                            String dateString = sdf.format(new Date(longTime));
                            viewHolder.messageTime.setText(dateString);
                        }

                        if (type.equals("text")) {

                            viewHolder.messageIcon.setVisibility(View.VISIBLE);


                            Glide.with(getContext()).load(R.drawable.chat_message_icon)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(viewHolder.messageIcon);


                            String message = dataSnapshot.child("message").getValue().toString();
                            // The preview's weight comes from the conversation's seen flag, not
                            // from the message itself: bold while unseen, normal once seen.
                            viewHolder.setMessage(message, model.isSeen());
                        } else if (type.equals("image")) {

                            viewHolder.messageIcon.setVisibility(View.VISIBLE);
                            Glide.with(getContext()).load(R.drawable.photo_message_icon)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(viewHolder.messageIcon);
                            // For media, the type word itself ("image" or "video") is the preview
                            // text. A type other than text, image or video leaves the icon and
                            // text as they were.
                            viewHolder.setMessage(type, model.isSeen());
                        } else if (type.equals("video")) {

                            viewHolder.messageIcon.setVisibility(View.VISIBLE);
                            Glide.with(getContext()).load(R.drawable.video_message_icon)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(viewHolder.messageIcon);
                            viewHolder.setMessage(type, model.isSeen());

                        }


                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                rowListeners.listen(viewHolder, usersReference.child(list_user_id), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // This row's own name, for its click below.
                        final String userName = dataSnapshot.hasChild("name") ? dataSnapshot.child("name").getValue().toString() : null;
                        if (dataSnapshot.hasChild("name")) {

                            // Without a "name" child, the name view keeps its old text and the
                            // click below passes a null user_name.
                            viewHolder.setName(userName);

                        }

                        if (dataSnapshot.hasChild("profilePhoto")) {
                            userThumb = dataSnapshot.child("profilePhoto").getValue().toString();
                            viewHolder.setProfilePhoto(userThumb, getContext());
                        }

                        // The click listener is replaced on every profile update, so it always
                        // carries the latest name for this row.
                        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent chatIntent = new Intent(getContext(), ChatActivity.class);
                                // The other user's uid travels as "senderUid" and is the key
                                // ChatActivity receives for this conversation.
                                chatIntent.putExtra("senderUid", list_user_id);
                                chatIntent.putExtra("user_name", userName);
                                startActivity(chatIntent);
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Set on every bind; the listener captures list_user_id, so after reuse it acts on
                // the row now shown.
                viewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final CharSequence[] options = {"Delete Chat"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Choose");
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                if (i == 0) {

                                    // Only the message history under messages/<uid>/<other uid> is
                                    // removed; the Chat/<uid> entry that produces this row is left
                                    // as it is.
                                    messagesReference.child(list_user_id).removeValue();
                                    // The toast appears right away and does not wait for
                                    // removeValue to complete.
                                    Toast.makeText(getContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        builder.show();

                        return true;
                    }
                });
            }
        };
        convList.setAdapter(adapter);


    }

    @Override
    public void onStop() {
        super.onStop();

        // The listeners and the adapter made in onStart are released here; onStart makes them again.
        if (onlineListener != null) {
            usersOnlineReference.removeEventListener(onlineListener);
        }
        // Releases every per-row subscription, including those of holders still on screen.
        rowListeners.releaseAll();
        ((FirebaseRecyclerAdapter) convList.getAdapter()).cleanup();
        // When a user is signed in at stop, a one-time read registers an onDisconnect write of the
        // server timestamp to "online", applied by the server when the connection drops.
        if (mAuth.getCurrentUser() != null) {


            // A single read, so nothing stays attached after it fires once; the onDisconnect
            // registration it makes persists on the server side.
            usersOnlineReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {


                    if (dataSnapshot != null) {

                        // Assumes onStart ran and set this fragment's FirebaseRecyclerAdapter;
                        // cleanup() stops that adapter from listening to the conversation query.
                        usersOnlineReference.child("online").onDisconnect().setValue(ServerValue.TIMESTAMP);

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

    }

    /**
     * Static so the adapter can create holders through reflection from ConvViewHolder.class
     * without a fragment instance.
     */
    public static class ConvViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run right after super(itemView) returns, so itemView is already set
         * when these lookups happen.
         */
        View mView = this.itemView;
        ImageView messageIcon = (ImageView) mView.findViewById(R.id.message_single_icon);
        TextView messageTime = (TextView) mView.findViewById(R.id.message_single_time);

        public ConvViewHolder(View itemView) {
            super(itemView);


        }

        /**
         * The status view is looked up on every call instead of being cached like messageIcon and
         * messageTime.
         */
        public void setMessage(String message, boolean isSeen) {

            TextView userStatusView = (TextView) mView.findViewById(R.id.user_single_status);
            userStatusView.setText(message);

            if (isSeen) {

                // The current typeface is passed in along with the style, so only the weight
                // changes while the font family stays the same.
                userStatusView.setTypeface(userStatusView.getTypeface(), Typeface.NORMAL);
            } else {

                userStatusView.setTypeface(userStatusView.getTypeface(), Typeface.BOLD);
            }

        }

        public void setName(String name) {

            TextView userNameView = (TextView) mView.findViewById(R.id.friends_name);
            userNameView.setText(name);

        }

        public void setProfilePhoto(String thumb_image, Context context) {

            CircleImageView profileImage = (CircleImageView) mView.findViewById(R.id.friends_image);
            // Shows default_avatar until the URL loads, and keeps it if the load fails.
            Picasso.with(context).load(thumb_image).placeholder(R.mipmap.default_avatar).into(profileImage);
        }

    }
}
