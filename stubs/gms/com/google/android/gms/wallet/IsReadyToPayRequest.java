/*
 * Stand-in for the not-served Google Pay package (play-services-wallet): a plain local class with
 * only the members the app calls. See PaymentsClient for what the stand-in answers.
 */
package com.google.android.gms.wallet;

/** The Google Pay API JSON of a readiness check. */
public final class IsReadyToPayRequest {

    private IsReadyToPayRequest() {
    }

    /** PaymentsClient doesn't read the request, so the JSON isn't kept. */
    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest();
    }
}
