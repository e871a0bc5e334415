/*
 * Plain mutable holder of a promotion: five string fields, each with a getter and setter. None is
 * validated, so an unset field stays null.
 */
package ua.allenex.brsm.models;

/**
 * A promotion. ffs holds the stations it runs at: each run of digits is a station ffs_id.
 */
public class StockItem {
    private String id;
    private String title;
    private String content;
    private String image;
    /**
     * Kept as raw text, and station ids are the digit runs in it, so any non-digit character works
     * as a separator. For example, "12,45" and "12 45" both name stations 12 and 45.
     */
    private String ffs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFfs() {
        return ffs;
    }

    public void setFfs(String ffs) {
        this.ffs = ffs;
    }
}
