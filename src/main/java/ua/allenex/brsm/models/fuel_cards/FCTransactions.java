/*
 * Gson envelope whose payload key holds the transaction list. A missing key leaves getPayload
 * returning null, not an empty list.
 */
package ua.allenex.brsm.models.fuel_cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response envelope of the fuel card transactions.
 */
public class FCTransactions {
    @SerializedName("payload")
    @Expose
    private List<FCTransactionsPayload> payload;

    public List<FCTransactionsPayload> getPayload() {
        return payload;
    }
}
