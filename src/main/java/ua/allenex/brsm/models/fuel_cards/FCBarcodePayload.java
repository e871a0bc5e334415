/*
 * Holds a barcode and two expiry values that Gson reads from a nested JSON object. All three are
 * kept as raw strings, and toString prints them for logging.
 */
package ua.allenex.brsm.models.fuel_cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class FCBarcodePayload {

    @SerializedName("barcode")
    @Expose
    private String barcode;
    /**
     * Both expiry values stay unparsed strings, so a caller must parse them before comparing them
     * with a time. A missing key leaves null.
     */
    @SerializedName("expiredProcessing")
    @Expose
    private String expiredProcessing;
    @SerializedName("expiredBalance")
    @Expose
    private String expiredBalance;


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(FCBarcodePayload.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("barcode");
        sb.append('=');
        sb.append(((this.barcode == null)?"<null>":this.barcode));
        sb.append(',');
        sb.append("expiredProcessing");
        sb.append('=');
        sb.append(((this.expiredProcessing == null)?"<null>":this.expiredProcessing));
        sb.append(',');
        sb.append("expiredBalance");
        sb.append('=');
        sb.append(((this.expiredBalance == null)?"<null>":this.expiredBalance));
        sb.append(',');
        // Each of the three fields leaves a trailing comma, which becomes the closing bracket,
        // giving ...[barcode=<null>,expiredProcessing=<null>,expiredBalance=<null>] when nothing
        // is set.
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }


    public String getBarcode()
    {
        return barcode;
    }

    public String getExpiredBalance()
    {
        return expiredBalance;
    }

    public String getExpiredProcessing()
    {
        return expiredProcessing;
    }

    /**
     * Setters store any string, null included, without checking its format.
     */
    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    public void setExpiredBalance(String expiredBalance)
    {
        this.expiredBalance = expiredBalance;
    }

    public void setExpiredProcessing(String expiredProcessing)
    {
        this.expiredProcessing = expiredProcessing;
    }

}
