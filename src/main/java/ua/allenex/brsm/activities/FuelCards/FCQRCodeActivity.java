package ua.allenex.brsm.activities.FuelCards;

import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWQRCodeActivity;

/**
 * Shows the fuel card's one-time barcode (String extra "QRCODEDATA") as a QR code, the same way
 * the fuel wallet shows its code.
 */
public class FCQRCodeActivity extends FWQRCodeActivity {
}
