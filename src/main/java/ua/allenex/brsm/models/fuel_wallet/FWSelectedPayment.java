/*
 * Lists the three payment methods a payment fragment can record.
 */
package ua.allenex.brsm.models.fuel_wallet;

public enum FWSelectedPayment {
    MASTERPASS,
    GOOGLEPAY,
    MONOBANK,
}
