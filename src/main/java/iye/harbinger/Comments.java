/*
 * A plain data holder for one post comment. The empty constructor lets the database mapper create
 * it and then set its fields; the four-argument constructor builds a value to write.
 */
package iye.harbinger;

/**
 * Maps one child of Comments/<post>. Field names must match the database keys userImage, name,
 * comment and commentTime.
 */
public class Comments {
    public String userImage;
    public String name;
    public String comment;
    /**
     * A boxed Long, so a missing key leaves it null instead of reading as zero.
     */
    public Long commentTime;

    /**
     * Reading from the database needs this constructor, because the mapper creates the object
     * before filling in its fields.
     */
    public Comments(){}

    public Comments(String userImage, String name, String comment, Long commentTime) {
        this.userImage = userImage;
        this.name = name;
        this.comment = comment;
        this.commentTime = commentTime;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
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

    public Long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(Long commentTime) {
        this.commentTime = commentTime;
    }
}
