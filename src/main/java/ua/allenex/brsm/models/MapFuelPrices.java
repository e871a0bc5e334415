/*
 * Binds one JSON object with four keys to Java fields through Gson annotations and renders it as
 * debug text; toString walks the fields in declaration order and prints absent ones as <null>.
 */
package ua.allenex.brsm.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MapFuelPrices {
    @SerializedName("fuelMobId")
    @Expose
    private Integer fuelMobId;
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("latName")
    @Expose
    private String latName;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(MapFuelPrices.class.getName())
                .append('@')
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append('[');
        builder.append("fuelMobId");
        builder.append('=');
        // Integer and String mix in this conditional, so append(Object) runs; a price of 41.5
        // prints as price=41.5.
        builder.append(((this.fuelMobId == null) ? "<null>" : this.fuelMobId));
        builder.append(',');
        builder.append("price");
        builder.append('=');
        builder.append(((this.price == null) ? "<null>" : this.price));
        builder.append(',');
        builder.append("name");
        builder.append('=');
        builder.append(((this.name == null) ? "<null>" : this.name));
        builder.append(',');
        builder.append("latName");
        builder.append('=');
        builder.append(((this.latName == null) ? "<null>" : this.latName));
        builder.append(',');
        if (builder.charAt((builder.length()- 1)) == ',') {
            builder.setCharAt((builder.length()- 1), ']');
        } else {
            builder.append(']');
        }
        return builder.toString();
    }

    public Integer getFuelMobId() {
        return fuelMobId;
    }

    public String getLatName() {
        return latName;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    public void setFuelMobId(Integer fuelMobId) {
        this.fuelMobId = fuelMobId;
    }

    public void setLatName(String latName) {
        this.latName = latName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
