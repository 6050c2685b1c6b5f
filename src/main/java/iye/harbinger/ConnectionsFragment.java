/*
 * Shows the signed-in user's incoming friend requests, read live from "Friend Requests/<uid>", as
 * a list whose rows give the requester's name and how long ago the request came. Tapping a row
 * opens that requester's profile. onCreateView builds the view, the list layout and the database
 * references, and onStart builds a fresh adapter over those references. onStop releases the
 * adapter and every per-row name listener, and onStart depends on onCreateView having run first.
 */
package iye.harbinger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ConnectionsFragment extends Fragment {

    RecyclerView friendReqList;
    View mainView;
    DividerItemDecoration dividerItemDecoration;
    DatabaseReference friendsReqDatabase,usersDatabase;
    FirebaseAuth mAuth;
    /**
     * Shared by all rows: each name callback overwrites it, so it holds only the most recently
     * received name, never a per-row value.
     */
    String name;
    RowListeners rowListeners = new RowListeners();
    private LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_friend_request, container, false);

        mAuth = FirebaseAuth.getInstance();
        friendReqList = (RecyclerView) mainView.findViewById(R.id.friend_req_list);
        // getCurrentUser() is dereferenced without a check, so opening this view needs a signed-in
        // user; with none, this line throws a NullPointerException.
        friendsReqDatabase = FirebaseDatabase.getInstance().getReference()
                .child("Friend Requests").child(mAuth.getCurrentUser().getUid());
        usersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");

        mLayoutManager = new LinearLayoutManager(getContext());


        friendReqList.setHasFixedSize(true);
        // Reverse layout with stack-from-end puts the last child in query order at the top: for
        // children A, B, C the list reads C, B, A from the top down.
        mLayoutManager.setStackFromEnd(true);
        mLayoutManager.setReverseLayout(true);
        friendReqList.setLayoutManager(mLayoutManager);

        dividerItemDecoration = new DividerItemDecoration(getContext(), mLayoutManager.getOrientation());
        friendReqList.addItemDecoration(dividerItemDecoration);


        return mainView;
    }

    @Override
    public void onStart() {

        super.onStart();
        // A new adapter is built on each onStart because onStop calls cleanup() on the previous
        // one, which stops it from following the database.
        final FirebaseRecyclerAdapter<FriendRequests, FriendsReqHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<FriendRequests, FriendsReqHolder>
                (FriendRequests.class, R.layout.friend_request_screen, FriendsReqHolder.class, friendsReqDatabase) {
            @Override
            protected void populateViewHolder(final FriendsReqHolder viewHolder, final FriendRequests model, int position) {

                // The name comes from a separate lookup in "Users" for each row. The listener
                // stays attached while the row shows this request, so the text is rewritten whenever
                // that user's record changes; the row first drops what it showed before.
                rowListeners.release(viewHolder);
                viewHolder.friend_requestor_name.setText(null);
                rowListeners.listen(viewHolder, usersDatabase.child(model.getRequestor_uid()), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If the user record has no "name" child, the row keeps the text it
                        // already had for this request.
                        if (dataSnapshot.hasChild("name")){

                            name = dataSnapshot.child("name").getValue().toString();
                            viewHolder.friend_requestor_name.setText(name+" Has Sent You a Friend Request");

                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // requestor_time is unboxed on its way to GetTimeAgo, so a request stored without
                // it throws. A future or non-positive time gives null, which leaves the time text
                // empty.
                viewHolder.setRequestor_time(model.getRequestor_time(), getContext());

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent friendRequestIntent = new Intent(getContext(), ProfileActivity.class);
                        // ProfileActivity receives the requester's uid under the extra key
                        // "user_id".
                        friendRequestIntent.putExtra("user_id", model.getRequestor_uid());
                        startActivity(friendRequestIntent);

                    }
                });

            }
        };
        friendReqList.setAdapter(firebaseRecyclerAdapter);


    }

    @Override
    public void onStop() {
        super.onStop();
        // What onStart made is released; onStart makes it again.
        rowListeners.releaseAll();
        ((FirebaseRecyclerAdapter) friendReqList.getAdapter()).cleanup();
    }
    public static class FriendsReqHolder extends RecyclerView.ViewHolder{

        /**
         * Field initializers run after super(itemView) returns, so itemView is already set when
         * mView copies it, and the constructor can look up both text views through it.
         */
        View mView = itemView;
        TextView
                friend_requestor_name,
                friend_requestor_time;

        public FriendsReqHolder(View itemView) {
            super(itemView);

            friend_requestor_name = (TextView)mView.findViewById(R.id.friend_requestor_name);
            friend_requestor_time = (TextView)mView.findViewById(R.id.friend_requestor_time);

        }

        public void setRequestor_uid(String requestor_uid) {

        }

        public void setRequestor_time(Long requestor_time, Context ctx) {

            String timeReq = GetTimeAgo.getTimeAgo(requestor_time,ctx);
            friend_requestor_time.setText(timeReq);
        }
    }
}
