/*
 * Shows and sends text messages between the signed-in user and one other user. onCreate reads both
 * uids, marks the conversation seen, and binds a FirebaseRecyclerAdapter to messages/<own
 * uid>/<other uid>, so the list follows the database live. The send button writes each message to
 * both users' copies and updates both Chat entries in one updateChildren call. Both uids and
 * rootReference are set in onCreate before any listener uses them. The adapter is cleaned up in
 * onDestroy.
 */
package iye.harbinger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The conversation of the signed-in user with the user given by the "senderUid" extra, read from
 * messages/<uid>/<senderUid>; sent texts are written to both users' copies and Chat entries.
 */
public class ChatActivity extends AppCompatActivity {

    Toolbar chatToolbar;
    RecyclerView messagesList;
    EditText chatMessageInput;
    Button chatSendButton;
    DatabaseReference rootReference;
    /**
     * current_user_id is the signed-in user and other_user_id the partner; every path below is
     * built from these two, with the own uid first for the own copy.
     */
    String current_user_id, other_user_id;
    FirebaseRecyclerAdapter<Messages, MessageViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        other_user_id = getIntent().getStringExtra("senderUid");
        current_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        rootReference = FirebaseDatabase.getInstance().getReference();

        chatToolbar = (Toolbar) findViewById(R.id.chat_toolbar);
        setSupportActionBar(chatToolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("user_name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow only finishes, returning to whichever screen started this one.
        chatToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chatMessageInput = (EditText) findViewById(R.id.chat_message_input);
        chatSendButton = (Button) findViewById(R.id.chat_send_button);
        messagesList = (RecyclerView) findViewById(R.id.chat_messages_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Children arrive in key order, and push keys grow with time, so the last row is the
        // newest message; stackFromEnd keeps that end in view.
        linearLayoutManager.setStackFromEnd(true);
        messagesList.setLayoutManager(linearLayoutManager);

        // Opening the conversation marks it seen, so ChatViewFragment stops showing it in bold.
        rootReference.child("Chat").child(current_user_id).child(other_user_id).child("seen").setValue(true);

        adapter = new FirebaseRecyclerAdapter<Messages, MessageViewHolder>(
                Messages.class,
                R.layout.message_single_layout,
                MessageViewHolder.class,
                rootReference.child("messages").child(current_user_id).child(other_user_id)) {
            @Override
            protected void populateViewHolder(MessageViewHolder viewHolder, Messages model, int position) {
                // A message whose type is anything but "text" shows its type string in place of a
                // body.
                viewHolder.messageText.setText("text".equals(model.type) ? model.message : model.type);
                // time holds epoch milliseconds; with "hh:mm a", a message at 13:05 shows as 01:05
                // PM.
                if (model.time != null) {
                    viewHolder.messageTime.setText(new SimpleDateFormat("hh:mm a").format(new Date(model.time)));
                }
                // Own messages sit on the right, the other user's on the left.
                viewHolder.messageLayout.setGravity(current_user_id.equals(model.from) ? Gravity.RIGHT : Gravity.LEFT);
            }
        };
        messagesList.setAdapter(adapter);

        chatSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimmed first, so input of only spaces sends nothing.
                String message = chatMessageInput.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                // One push key names the message in both users' copies; one update writes them and
                // both Chat entries together.
                String pushKey = rootReference.child("messages").child(current_user_id).child(other_user_id).push().getKey();

                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("message", message);
                messageMap.put("type", "text");
                // ServerValue.TIMESTAMP is filled in by the server, so both copies and both Chat
                // entries carry the server's clock, not the device's.
                messageMap.put("time", ServerValue.TIMESTAMP);
                messageMap.put("from", current_user_id);

                Map<String, Object> ownChatMap = new HashMap<>();
                ownChatMap.put("seen", true);
                ownChatMap.put("timestamp", ServerValue.TIMESTAMP);
                Map<String, Object> otherChatMap = new HashMap<>();
                // Only the receiver's entry turns unseen; the sender's own entry stays seen.
                otherChatMap.put("seen", false);
                otherChatMap.put("timestamp", ServerValue.TIMESTAMP);

                Map<String, Object> updateMap = new HashMap<>();
                // The same messageMap object is written to both copies, and updateChildren applies
                // all four paths together or none of them.
                updateMap.put("messages/" + current_user_id + "/" + other_user_id + "/" + pushKey, messageMap);
                updateMap.put("messages/" + other_user_id + "/" + current_user_id + "/" + pushKey, messageMap);
                updateMap.put("Chat/" + current_user_id + "/" + other_user_id, ownChatMap);
                updateMap.put("Chat/" + other_user_id + "/" + current_user_id, otherChatMap);
                rootReference.updateChildren(updateMap);

                // Cleared at once, without waiting for the write to finish.
                chatMessageInput.setText("");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the signed-in user online each time this screen starts.
        rootReference.child("Users").child(current_user_id).child("online").setValue("true");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter made in onCreate listens as long as the screen.
        adapter.cleanup();
    }

    /**
     * FirebaseRecyclerAdapter creates this holder by reflection from its class. It must stay
     * public static and keep a (View) constructor.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout messageLayout;
        TextView messageText, messageTime;

        public MessageViewHolder(View itemView) {
            super(itemView);

            // The ids come from message_single_layout, the row layout handed to the adapter.
            messageLayout = (LinearLayout) itemView.findViewById(R.id.message_single_layout);
            messageText = (TextView) itemView.findViewById(R.id.message_single_text);
            messageTime = (TextView) itemView.findViewById(R.id.message_single_message_time);
        }
    }
}
