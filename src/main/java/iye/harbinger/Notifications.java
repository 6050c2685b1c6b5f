/*
 * A plain data holder for one push notification entry: the key of the post it points to, plus a
 * name, comment text and picture. The database mapper fills it through the empty constructor and
 * the public fields or setters.
 */
package iye.harbinger;

/**
 * Maps one child of "Push Notifications"/<uid>. Field names must match the database keys postKey,
 * name, comment and userPic.
 */
public class Notifications {
    public String postKey;
    public String name;
    public String comment;
    public String userPic;

    /**
     * The database mapper calls this to create each entry before setting its values, so reads fail
     * without it.
     */
    public Notifications(){}

    public Notifications(String postKey, String name, String comment, String userPic) {
        this.postKey = postKey;
        this.name = name;
        this.comment = comment;
        this.userPic = userPic;
    }

    public String getPostKey() {
        return postKey;
    }

    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }
}
