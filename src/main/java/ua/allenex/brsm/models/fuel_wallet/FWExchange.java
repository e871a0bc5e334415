/*
 * Gson model of the exchange offer: a source fuel list, a target fuel list and one coefficient.
 * All are read-only and null when absent.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Fuels that can be exchanged and the exchange coefficient.
 */
public class FWExchange {
    @SerializedName("fromFuels")
    @Expose
    private List<FWExchangeItem> fromFuels;
    @SerializedName("toFuels")
    @Expose
    private List<FWExchangeItem> toFuels;
    /**
     * A boxed Double, so a missing coefficient is null, and unboxing it in arithmetic throws
     * NullPointerException.
     */
    @SerializedName("koefExchange")
    @Expose
    private Double koefExchange;

    public List<FWExchangeItem> getFromFuels() {
        return fromFuels;
    }

    public List<FWExchangeItem> getToFuels() {
        return toFuels;
    }

    public Double getKoefExchange() {
        return koefExchange;
    }
}
