/*
 * Holds one friend request as read from the database: the requester's uid and the request time,
 * which ConnectionsFragment shows as how long ago it came.
 */
package iye.harbinger;

public class FriendRequests {
    public String requestor_uid;
    public Long requestor_time;

    /**
     * The empty constructor lets the database library build instances.
     */
    public FriendRequests(){}

    public FriendRequests(String requestor_uid, Long requestor_time) {
        this.requestor_uid = requestor_uid;
        this.requestor_time = requestor_time;
    }

    public String getRequestor_uid() {
        return requestor_uid;
    }

    public void setRequestor_uid(String requestor_uid) {
        this.requestor_uid = requestor_uid;
    }

    public Long getRequestor_time() {
        return requestor_time;
    }

    public void setRequestor_time(Long requestor_time) {
        this.requestor_time = requestor_time;
    }
}
