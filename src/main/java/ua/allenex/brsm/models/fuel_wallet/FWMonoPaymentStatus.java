/*
 * Models a payment-status reply that Gson fills from JSON. The keys mix naming styles: order_id
 * and order_sub_state in snake case, orderStatus in camel case and OrderState with a capital first
 * letter. Gson matches each key exactly, so a server key in another case leaves that field null.
 * The order id is a string here, while the creation reply keeps a numeric order id.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FWMonoPaymentStatus {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("order_sub_state")
    @Expose
    private String orderSubState;
    /**
     * orderStatus is a number while orderState is text; nothing in this class relates the two, so
     * each must be read on its own.
     */
    @SerializedName("orderStatus")
    @Expose
    private Integer orderStatus;
    /**
     * The key starts with a capital O, unlike the field, and only that exact spelling is read into
     * orderState.
     */
    @SerializedName("OrderState")
    @Expose
    private String orderState;
    @SerializedName("error")
    @Expose
    private String error;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderSubState() {
        return orderSubState;
    }

    public void setOrderSubState(String orderSubState) {
        this.orderSubState = orderSubState;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, so message comes first and error last, each null
        // shown as <null>.
        return FWMonoPaymentStatus.class.getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + "[message" + '=' + ((this.message == null)?"<null>":this.message) + ',' + "orderId" + '=' + ((this.orderId == null)?"<null>":this.orderId) + ',' + "orderSubState" + '=' + ((this.orderSubState == null)?"<null>":this.orderSubState) + ',' + "orderStatus" + '=' + ((this.orderStatus == null)?"<null>":this.orderStatus) + ',' + "orderState" + '=' + ((this.orderState == null)?"<null>":this.orderState) + ',' + "error" + '=' + ((this.error == null)?"<null>":this.error) + ']';
    }
}
