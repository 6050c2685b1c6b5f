package iye.harbinger;

/**
 * Maps one child of Chat/<uid>. The field name must match the database key seen.
 */
public class Conv {
    public boolean seen;

    /**
     * Firebase needs this constructor to instantiate the class before it fills the fields.
     */
    public Conv(){}

    public Conv(boolean seen) {
        this.seen = seen;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
