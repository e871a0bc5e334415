/*
 * Plain mutable holder for one product row, filled through setters and read through getters. No
 * value is checked.
 */
package ua.allenex.brsm.models;

/**
 * A product row: icon resource id, name and description.
 */
public class ProductListItem {
    /**
     * image is a primitive int resource id, so a row never given an icon holds 0 rather than null.
     */
    private int image;
    private String name;
    private String description;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
