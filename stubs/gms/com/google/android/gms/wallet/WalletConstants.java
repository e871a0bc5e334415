/*
 * Stand-in for the not-served Google Pay package (play-services-wallet): a plain local class with
 * only the members the app calls. See PaymentsClient for what the stand-in answers.
 */
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;

    private WalletConstants() {
    }
}
