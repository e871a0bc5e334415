/*
 * Gson model of one fuel card transaction, read only through getters. Every field is boxed or a
 * string, so any key absent from the JSON reads back as null.
 */
package ua.allenex.brsm.models.fuel_cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A fuel card transaction.
 */
public class FCTransactionsPayload {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("azkAddress")
    @Expose
    private String azkAddress;
    @SerializedName("fuelNameFull")
    @Expose
    private String fuelNameFull;
    /**
     * card is a string, so any leading zeros in the value are kept.
     */
    @SerializedName("card")
    @Expose
    private String card;
    @SerializedName("fuelId")
    @Expose
    private Integer fuelId;
    /**
     * amount, price, total and totalNoDiscount are Float, which keeps only about seven significant
     * digits. For example, 123456.78 is stored as 123456.78125, so round these values before
     * showing or comparing them.
     */
    @SerializedName("amount")
    @Expose
    private Float amount;
    @SerializedName("price")
    @Expose
    private Float price;
    @SerializedName("total")
    @Expose
    private Float total;
    @SerializedName("totalNoDiscount")
    @Expose
    private Float totalNoDiscount;

    public Integer getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getAzkAddress() {
        return azkAddress;
    }

    public String getFuelNameFull() {
        return fuelNameFull;
    }

    public String getCard() {
        return card;
    }

    public Integer getFuelId() {
        return fuelId;
    }

    public Float getAmount() {
        return amount;
    }

    public Float getPrice() {
        return price;
    }

    public Float getTotal() {
        return total;
    }

    public Float getTotalNoDiscount() {
        return totalNoDiscount;
    }
}
