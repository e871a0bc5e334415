package ua.allenex.brsm.models;

/**
 * A row of the map filter: icon and text resource ids and the checked state.
 */
public class FilterItem {
    private int image;
    private int description;
    private boolean selected;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getDescription() {
        return description;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
