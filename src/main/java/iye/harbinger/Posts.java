package iye.harbinger;

/**
 * Maps one child of "Posts". Field names must match the database keys image and description.
 */
public class Posts {
    public String image;
    public String description;

    /**
     * Firebase needs this constructor to instantiate the class before it fills the fields.
     */
    public Posts(){}

    public Posts(String image, String description) {
        this.image = image;
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
