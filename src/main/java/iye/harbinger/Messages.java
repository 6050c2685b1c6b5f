package iye.harbinger;

/**
 * Maps one child of "messages/<uid>/<other uid>". Field names must match the database keys.
 */
public class Messages {
    public String message, type, from;
    public Long time;

    /**
     * Firebase needs this constructor to instantiate the class before it fills the fields.
     */
    public Messages(){}
}
