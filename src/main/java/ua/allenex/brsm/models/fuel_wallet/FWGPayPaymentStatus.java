/*
 * Holds a payment status reply parsed by Gson: identifiers, an integer amount, a status string,
 * card details, a nested bank response object and an error string. Gson fills the fields by
 * reflection from the snake_case keys named in @SerializedName, so Java names such as pmtId differ
 * from JSON keys such as pmt_id. getErrorBank reaches into the nested bank response for its error
 * group. toString prints each field, handing the nested object to its own toString.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FWGPayPaymentStatus {

    /**
     * Kept as a String, so the id is stored as text with no numeric conversion.
     */
    @SerializedName("pmt_id")
    @Expose
    private String pmtId;
    @SerializedName("invoice")
    @Expose
    private Integer invoice;
    /**
     * Integer, so a JSON amount with a fractional part fails to parse into this field, and an
     * absent amount stays null.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("pmt_status")
    @Expose
    private String pmtStatus;
    @SerializedName("card_alias")
    @Expose
    private String cardAlias;
    @SerializedName("card_mask")
    @Expose
    private String cardMask;
    @SerializedName("msisdn")
    @Expose
    private String msisdn;
    /**
     * Nested object Gson builds from the bank_response JSON object; it stays null when the key is
     * missing or holds JSON null.
     */
    @SerializedName("bank_response")
    @Expose
    private FWBankResponse bankResponse;
    /**
     * Distinct from the bank's error group that getErrorBank reads; this holds the error string
     * from the top level of the reply.
     */
    @SerializedName("error")
    @Expose
    private String error;

    /**
     *
     * @return
     * The amount
     */
    public Integer getAmount() {
        return amount;
    }

    /**
     *
     * @return
     * The bankResponse
     */
    public FWBankResponse getBankResponse() {
        return bankResponse;
    }

    /**
     *
     * @return
     * The cardAlias
     */
    public String getCardAlias() {
        return cardAlias;
    }

    /**
     *
     * @return
     * The cardMask
     */
    public String getCardMask() {
        return cardMask;
    }

    /**
     *
     *
     * @return
     * The error
     */
    public String getError() {
        return error;
    }

    /**
     *
     * @return
     * The invoice
     */
    public Integer getInvoice() {
        return invoice;
    }

    /**
     *
     * @return
     * The msisdn
     */
    public String getMsisdn() {
        return msisdn;
    }

    /**
     *
     * @return
     * The pmtId
     */
    public String getPmtId() {
        return pmtId;
    }

    /**
     *
     * @return
     * The pmtStatus
     */
    public String getPmtStatus() {
        return pmtStatus;
    }

    /**
     *
     * @param bankResponse
     * The bank_response
     */
    public void setBankResponse(FWBankResponse bankResponse) {
        this.bankResponse = bankResponse;
    }

    /**
     *
     * @param cardAlias
     * The card_alias
     */
    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    /**
     *
     * @param cardMask
     * The card_mask
     */
    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    /**
     *
     * @param error
     * The error
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     *
     * @param invoice
     * The invoice
     */
    public void setInvoice(Integer invoice) {
        this.invoice = invoice;
    }

    /**
     *
     * @param msisdn
     * The msisdn
     */
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    /**
     *
     * @param pmtId
     * The pmt_id
     */
    public void setPmtId(String pmtId) {
        this.pmtId = pmtId;
    }

    /**
     *
     * @param amount
     * The amount
     */
    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    /**
     *
     * @param pmtStatus
     * The pmt_status
     */
    public void setPmtStatus(String pmtStatus) {
        this.pmtStatus = pmtStatus;
    }

    /**
     * Returns the error group of the nested bank response; it needs bankResponse to be non-null,
     * since a reply without bank_response makes this call throw NullPointerException.
     */
    public String getErrorBank() {
        return getBankResponse().getErrorGroup();
    }

    @Override
    public String toString() {
        // Builds ClassName@hexIdentityHash[name=value,...] in field declaration order, with <null>
        // for any null field.
        StringBuilder sb = new StringBuilder();
        sb.append(FWGPayPaymentStatus.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("pmtId");
        sb.append('=');
        sb.append(((pmtId == null)?"<null>":pmtId));
        sb.append(',');
        sb.append("invoice");
        sb.append('=');
        sb.append(((invoice == null)?"<null>":invoice));
        sb.append(',');
        sb.append("amount");
        sb.append('=');
        sb.append(((amount == null)?"<null>":amount));
        sb.append(',');
        sb.append("pmtStatus");
        sb.append('=');
        sb.append(((pmtStatus == null)?"<null>":pmtStatus));
        sb.append(',');
        sb.append("cardAlias");
        sb.append('=');
        sb.append(((cardAlias == null)?"<null>":cardAlias));
        sb.append(',');
        sb.append("cardMask");
        sb.append('=');
        sb.append(((cardMask == null)?"<null>":cardMask));
        sb.append(',');
        sb.append("msisdn");
        sb.append('=');
        sb.append(((msisdn == null)?"<null>":msisdn));
        sb.append(',');
        sb.append("bankResponse");
        sb.append('=');
        // A non-null bankResponse is appended through its own toString, so its text is nested
        // inside this one.
        sb.append(((bankResponse == null)?"<null>":bankResponse));
        sb.append(',');
        sb.append("error");
        sb.append('=');
        sb.append(((error == null)?"<null>":error));
        sb.append(',');
        // The last field block always ends with a comma, which is turned into the closing bracket:
        // ...error=<null>, becomes ...error=<null>].
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

}
