/*
 * Carries the reply to a payment-creation request, read from JSON by Gson through the
 * @SerializedName keys. It pairs a numeric order id with a separate string order id and adds a
 * message, two error texts and a numeric status. No method checks or links these fields, so
 * callers decide which ones mean success. Every field is boxed, so keys absent from the JSON stay
 * null.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FWMonoCreatePaymentResponse {

    @SerializedName("orderId")
    @Expose
    private Integer orderId;
    @SerializedName("monoOrderId")
    @Expose
    private String monoOrderId;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("errorBank")
    @Expose
    private String errorBank;
    @SerializedName("status")
    @Expose
    private Integer status;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getMonoOrderId() {
        return monoOrderId;
    }

    public void setMonoOrderId(String monoOrderId) {
        this.monoOrderId = monoOrderId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorBank() {
        return errorBank;
    }

    public void setErrorBank(String errorBank) {
        this.errorBank = errorBank;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The prefix comes from the identity hash, not the content, so two replies with equal
        // fields print different prefixes; a null status prints as status=<null>, not 0.
        return FWMonoCreatePaymentResponse.class.getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + "[orderId" + '=' + ((this.orderId == null)?"<null>":this.orderId) + ',' + "monoOrderId" + '=' + ((this.monoOrderId == null)?"<null>":this.monoOrderId) + ',' + "message" + '=' + ((this.message == null)?"<null>":this.message) + ',' + "error" + '=' + ((this.error == null)?"<null>":this.error) + ',' + "errorBank" + '=' + ((this.errorBank == null)?"<null>":this.errorBank) + ',' + "status" + '=' + ((this.status == null)?"<null>":this.status) + ']';
    }
}
