/*
 * Stand-in for the not-served Google Pay package (play-services-wallet): a plain local class with
 * only the members the app calls. Google Pay is a billing service this build can't reach, so the
 * stand-in keeps the app's checks in force: isReadyToPay answers false ("not ready") and
 * loadPaymentData produces no payment data (the payment fails, unpaid). Only test code may call
 * setTestPaymentData to play a payer who has Google Pay and pays.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    /** Set by tests only: the payment data JSON a ready payer's sheet returns; null = not ready. */
    private static volatile String testPaymentData;

    PaymentsClient() {
    }

    /**
     * For tests only: Google Pay is ready and pays with this Google Pay API PaymentData JSON
     * ({"paymentMethodData": {"description", "info", "tokenizationData": {"token"}}}); null puts
     * the stand-in back to not ready, unpaid.
     */
    public static void setTestPaymentData(String paymentDataJson) {
        testPaymentData = paymentDataJson;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(testPaymentData != null);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        String paid = testPaymentData;
        if (paid == null) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available")));
        }
        return Tasks.forResult(new PaymentData(paid));
    }
}
