/*
 * Describes one saved card as Gson reads it from JSON: an alias, a mask, a uid and two integer
 * flags. Fields map from snake_case keys through @SerializedName, and a missing key leaves its
 * boxed field null. toString prints the five fields in order for logs.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FWMPClientCards {

    @SerializedName("card_alias")
    @Expose
    private String cardAlias;
    /**
     * The JSON key is mask, whereas the payment status classes use card_mask; the key here must
     * match mask exactly.
     */
    @SerializedName("mask")
    @Expose
    private String mask;
    /**
     * Kept as a String with no format check.
     */
    @SerializedName("uid")
    @Expose
    private String uid;
    /**
     * Integer flags rather than Boolean, so Gson accepts JSON numbers here but not JSON true or
     * false; callers compare the number themselves and must guard against null before unboxing.
     */
    @SerializedName("is_expired")
    @Expose
    private Integer isExpired;
    @SerializedName("is_corporate")
    @Expose
    private Integer isCorporate;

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
     * The isCorporate
     */
    public Integer getIsCorporate() {
        return isCorporate;
    }

    /**
     *
     * @return
     * The isExpired
     */
    public Integer getIsExpired() {
        return isExpired;
    }

    /**
     *
     * @return
     * The mask
     */
    public String getMask() {
        return mask;
    }

    /**
     *
     * @return
     * The uid
     */
    public String getUid() {
        return uid;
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
     * @param isCorporate
     * The is_corporate
     */
    public void setIsCorporate(Integer isCorporate) {
        this.isCorporate = isCorporate;
    }

    /**
     *
     * @param isExpired
     * The is_expired
     */
    public void setIsExpired(Integer isExpired) {
        this.isExpired = isExpired;
    }

    /**
     *
     * @param mask
     * The mask
     */
    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     *
     * @param uid
     * The uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Output form:
        // ClassName@hexIdentityHash[cardAlias=...,mask=...,uid=...,isExpired=...,isCorporate=...],
        // using <null> for null fields.
        StringBuilder sb = new StringBuilder();
        sb.append(FWMPClientCards.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("cardAlias");
        sb.append('=');
        sb.append(((cardAlias == null)?"<null>":cardAlias));
        sb.append(',');
        sb.append("mask");
        sb.append('=');
        sb.append(((mask == null)?"<null>":mask));
        sb.append(',');
        sb.append("uid");
        sb.append('=');
        sb.append(((uid == null)?"<null>":uid));
        sb.append(',');
        sb.append("isExpired");
        sb.append('=');
        sb.append(((isExpired == null)?"<null>":isExpired));
        sb.append(',');
        sb.append("isCorporate");
        sb.append('=');
        sb.append(((isCorporate == null)?"<null>":isCorporate));
        sb.append(',');
        // Each field block ends in a comma, so the last one becomes the closing bracket, e.g.
        // isCorporate=1, turns into isCorporate=1].
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

}
