/*
 * Gson model of a catalog city, read-only. id is kept as text, and an absent key leaves its field
 * null.
 */
package ua.allenex.brsm.models.catalog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * City of a region in the catalog.
 */
public class City {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
