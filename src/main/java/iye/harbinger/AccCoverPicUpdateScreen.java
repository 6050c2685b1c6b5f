package iye.harbinger;

/** AccProfilePicUpdateScreen for the cover photo: Cover Pictures/<uid>, Users/<uid>/coverPhoto. */
public class AccCoverPicUpdateScreen extends AccProfilePicUpdateScreen {

    public AccCoverPicUpdateScreen() {
        folder = "Cover Pictures";
        key = "coverPhoto";
    }
}
