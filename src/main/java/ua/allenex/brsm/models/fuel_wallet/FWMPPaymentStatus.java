/*
 * Holds a payment status reply whose fields, JSON keys and types match FWGPayPaymentStatus one for
 * one, though the two classes share no supertype, so code handling both must treat them
 * separately. Gson fills the fields by reflection from the keys in @SerializedName, leaving any
 * absent key null. The nested bank response is the only non-scalar field; getErrorBank reads its
 * error group, and toString prints every field including that nested object.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FWMPPaymentStatus {

    @SerializedName("pmt_id")
    @Expose
    private String pmtId;
    /**
     * Integer, so Gson rejects a non-integer invoice value in the JSON with a parse error rather
     * than truncating it.
     */
    @SerializedName("invoice")
    @Expose
    private Integer invoice;
    /**
     * Integer, like invoice; a fractional amount in the JSON fails to parse and an absent one
     * stays null.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    /**
     * Raw status text as sent; no set of allowed values is checked here, so callers compare the
     * string themselves.
     */
    @SerializedName("pmt_status")
    @Expose
    private String pmtStatus;
    @SerializedName("card_alias")
    @Expose
    private String cardAlias;
    @SerializedName("card_mask")
    @Expose
    private String cardMask;
    /**
     * Stored as text, which keeps any leading zeros or plus sign that a numeric type would drop.
     */
    @SerializedName("msisdn")
    @Expose
    private String msisdn;
    /**
     * Gson builds this FWBankResponse from the nested bank_response object; a missing key or JSON
     * null leaves it null.
     */
    @SerializedName("bank_response")
    @Expose
    private FWBankResponse bankResponse;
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
     * Delegates to the nested bank response, so it throws NullPointerException when bankResponse
     * is null; check getBankResponse() first when the reply may lack bank_response.
     */
    public String getErrorBank() {
        return getBankResponse().getErrorGroup();
    }

    @Override
    public String toString() {
        // Renders ClassName@hexIdentityHash[pmtId=...,...,error=...] with <null> standing for each
        // null field.
        StringBuilder sb = new StringBuilder();
        sb.append(FWMPPaymentStatus.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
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
        // A non-null bank response contributes the text of its own toString, nested inside this
        // string.
        sb.append(((bankResponse == null)?"<null>":bankResponse));
        sb.append(',');
        sb.append("error");
        sb.append('=');
        sb.append(((error == null)?"<null>":error));
        sb.append(',');
        // Because every field block appends a comma, the final one is overwritten with the
        // bracket: ...error=declined, becomes ...error=declined].
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

}
