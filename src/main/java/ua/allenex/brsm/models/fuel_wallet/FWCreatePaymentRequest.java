/*
 * Immutable request body, set once by the constructor and serialized by Gson. It has no getters.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fuel purchase order: a card alias (Masterpass), a token (Google Pay) or neither (monobank).
 */
public class FWCreatePaymentRequest {
    /**
     * dateTime is passed through as given text; this class applies no date format.
     */
    @SerializedName("dateTime")
    @Expose
    private String dateTime;
    @SerializedName("fuelExtId")
    @Expose
    private Integer fuelExtId;
    @SerializedName("price")
    @Expose
    private Double price;
    /**
     * A primitive double, so it is always present, while the boxed fields beside it may be null.
     */
    @SerializedName("amount")
    @Expose
    private double amount;
    @SerializedName("cardAlias")
    @Expose
    private String cardAlias;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("loyaltyTransId")
    @Expose
    private Integer loyaltyTransId;

    /**
     * Stores each argument as given, with no checks. price and amount are adjacent and both accept
     * a double, so the compiler will not catch them passed in the wrong order.
     */
    public FWCreatePaymentRequest(String dateTime, Integer fuelExtId, Double price, double amount, String cardAlias, String token, Integer loyaltyTransId) {
        this.dateTime = dateTime;
        this.fuelExtId = fuelExtId;
        this.price = price;
        this.amount = amount;
        this.cardAlias = cardAlias;
        this.token = token;
        this.loyaltyTransId = loyaltyTransId;
    }
}
