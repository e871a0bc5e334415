package ua.allenex.brsm.models.fuel_wallet;

/**
 * The payment way chosen on the selection screen, passed back as JSON: the way and, for
 * Masterpass, the chosen card.
 */
public class FWClientSelectedPayment {
    public FWSelectedPayment paymentSelected;
    public FWMPClientCards cardInfoMP;
}
