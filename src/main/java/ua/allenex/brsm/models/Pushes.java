/*
 * Holds one push notification record mapped from JSON by Gson. It has a numeric id and type, text
 * parts (title, content, header, footer), image and link strings, an addressing type and two
 * delivery time strings. Each field takes the JSON key named in its @SerializedName and stays null
 * when that key is missing. Nothing here validates or converts values: times stay as text, the
 * image and link are not checked, and the getters and setters pass values through. toString prints
 * every field in declaration order for logging.
 */
package ua.allenex.brsm.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pushes {
    @Expose
    @SerializedName("id")
    private Integer id;
    /**
     * An Integer code whose values this class does not interpret. Unboxing it when the key was
     * absent throws NullPointerException, and the same holds for addressingType.
     */
    @Expose
    @SerializedName("type")
    private Integer type;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("content")
    private String content;
    /**
     * The image and link are kept as plain strings. No URL parsing or check is done, so an empty
     * or malformed value passes through to whatever displays it.
     */
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("header")
    private String header;
    @Expose
    @SerializedName("footer")
    private String footer;
    /**
     * Like type, this is a bare Integer code that is stored and returned with no check against a
     * set of allowed values.
     */
    @Expose
    @SerializedName("addressingType")
    private Integer addressingType;
    /**
     * Both delivery times are kept as the raw JSON strings. Any parsing into a date, and the
     * choice between deliveryAt and deliveryAtLocal, has to happen in the code that reads them.
     */
    @Expose
    @SerializedName("deliveryAt")
    private String deliveryAt;
    @Expose
    @SerializedName("deliveryAtLocal")
    private String deliveryAtLocal;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(Pushes.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        builder.append("id");
        builder.append('=');
        builder.append(((this.id == null)?"<null>":this.id));
        builder.append(',');
        builder.append("type");
        builder.append('=');
        builder.append(((this.type == null)?"<null>":this.type));
        builder.append(',');
        builder.append("title");
        builder.append('=');
        builder.append(((this.title == null)?"<null>":this.title));
        builder.append(',');
        builder.append("content");
        builder.append('=');
        builder.append(((this.content == null)?"<null>":this.content));
        builder.append(',');
        builder.append("image");
        builder.append('=');
        builder.append(((this.image == null)?"<null>":this.image));
        builder.append(',');
        builder.append("link");
        builder.append('=');
        builder.append(((this.link == null)?"<null>":this.link));
        builder.append(',');
        builder.append("header");
        builder.append('=');
        builder.append(((this.header == null)?"<null>":this.header));
        builder.append(',');
        builder.append("footer");
        builder.append('=');
        builder.append(((this.footer == null)?"<null>":this.footer));
        builder.append(',');
        builder.append("addressingType");
        builder.append('=');
        builder.append(((this.addressingType == null)?"<null>":this.addressingType));
        builder.append(',');
        builder.append("deliveryAt");
        builder.append('=');
        builder.append(((this.deliveryAt == null)?"<null>":this.deliveryAt));
        builder.append(',');
        builder.append("deliveryAtLocal");
        builder.append('=');
        builder.append(((this.deliveryAtLocal == null)?"<null>":this.deliveryAtLocal));
        builder.append(',');
        // Each field step ends with a comma, so this overwrites the final comma with ']' rather
        // than leaving ",]" at the end of the text.
        if (builder.charAt((builder.length()- 1)) == ',') {
            builder.setCharAt((builder.length()- 1), ']');
        } else {
            builder.append(']');
        }
        return builder.toString();
    }

    public Integer getAddressingType() {
        return addressingType;
    }

    public String getContent() {
        return content;
    }

    public String getDeliveryAt() {
        return deliveryAt;
    }

    public String getDeliveryAtLocal() {
        return deliveryAtLocal;
    }

    public String getFooter() {
        return footer;
    }

    public String getHeader() {
        return header;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }

    public void setAddressingType(Integer addressingType) {
        this.addressingType = addressingType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeliveryAt(String deliveryAt) {
        this.deliveryAt = deliveryAt;
    }

    public void setDeliveryAtLocal(String deliveryAtLocal) {
        this.deliveryAtLocal = deliveryAtLocal;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
