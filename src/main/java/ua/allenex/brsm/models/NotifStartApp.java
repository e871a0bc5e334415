/*
 * Holds one notification entry read from JSON through Gson, made of an id, a title, a message and
 * an active flag, each bound to the key in its @SerializedName. All four fields are boxed types,
 * so any key absent from the JSON leaves its field null. The getters and setters pass values
 * through unchanged. toString prints the class name, the identity hash and every field, writing
 * <null> for missing ones and replacing the trailing comma with ']'.
 */
package ua.allenex.brsm.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotifStartApp {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Declared as Boolean rather than boolean, so an absent key gives null, and if (getActive())
     * would then throw NullPointerException on unboxing. Boolean.TRUE.equals(getActive()) treats
     * null as false.
     */
    @Expose
    @SerializedName("active")
    private Boolean active;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(NotifStartApp.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        builder.append("id");
        builder.append('=');
        builder.append(((this.id == null)?"<null>":this.id));
        builder.append(',');
        builder.append("title");
        builder.append('=');
        builder.append(((this.title == null)?"<null>":this.title));
        builder.append(',');
        builder.append("message");
        builder.append('=');
        builder.append(((this.message == null)?"<null>":this.message));
        builder.append(',');
        builder.append("active");
        builder.append('=');
        builder.append(((this.active == null)?"<null>":this.active));
        builder.append(',');
        if (builder.charAt((builder.length()- 1)) == ',') {
            builder.setCharAt((builder.length()- 1), ']');
        } else {
            builder.append(']');
        }
        return builder.toString();
    }

    public Boolean getActive() {
        return active;
    }

    public Integer getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
