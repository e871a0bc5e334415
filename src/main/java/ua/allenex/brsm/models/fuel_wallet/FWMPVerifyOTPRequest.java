/*
 * Immutable pairing of an int order id with an OTP string.
 */
package ua.allenex.brsm.models.fuel_wallet;

public class FWMPVerifyOTPRequest {

    final int orderId;
    final String otp;

    public FWMPVerifyOTPRequest(int orderId, String otp) {
        this.orderId = orderId;
        this.otp = otp;
    }

}
