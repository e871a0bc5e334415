/*
 * Pairs two int values, an image and a description, which can be set at construction or
 * afterwards.
 */
package ua.allenex.brsm.models;

public class DialogFragmentListItem {
    private int description;
    private int image;

    public DialogFragmentListItem() {}

    /**
     * Arguments come image first, then description, the reverse of the field declaration order;
     * swapping them at a call site still compiles.
     */
    public DialogFragmentListItem(int image, int description) {
        this.image = image;
        this.description = description;
    }

    public int getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
