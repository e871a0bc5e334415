/*
 * Describes one gift entry parsed by Gson, with every identifier kept as a String, category, gift,
 * gift transaction and schema alike, so the server's values are stored without numeric conversion.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gift {
    @Expose
    @SerializedName("categoryId")
    private String categoryId;
    /**
     * giftId and giftTransId are separate values; nothing here checks that either is set, or that
     * they differ.
     */
    @Expose
    @SerializedName("giftId")
    private String giftId;
    @Expose
    @SerializedName("giftTransId")
    private String giftTransId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("schemaId")
    private String schemaId;

    public String getCategoryId() {
        return categoryId;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftTransId() {
        return giftTransId;
    }

    public String getName() {
        return name;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftTransId(String giftTransId) {
        this.giftTransId = giftTransId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
