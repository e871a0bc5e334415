/*
 * Stand-in for the not-served Google Pay package (play-services-wallet): a plain local class with
 * only the members the app calls. See PaymentsClient for what the stand-in answers.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

/** What the payer's Google Pay sheet hands back: the Google Pay API JSON of the chosen card. */
public final class PaymentData {

    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.stand_in.PAYMENT_DATA";

    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    public String toJson() {
        return json;
    }

    /** The payment data of a result intent that AutoResolveHelper delivered, or null. */
    public static PaymentData getFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String json = data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }
}
