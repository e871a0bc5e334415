/*
 * Builds the card screen from values App keeps in Hawk. The printed card number goes into the text
 * view, and the internal number is drawn as a 600×200 CODE_128 barcode by the fuel wallet's
 * drawCode helper. Back simply finishes the activity.
 */
package ua.allenex.brsm.activities.Card;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWQRCodeActivity;

/**
 * The loyalty card to show at the till: its internal number as a barcode for the scanner and
 * the number printed on the card.
 */
public class CardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvCardNumber = findViewById(R.id.tvCardNumber);
        tvCardNumber.setText(App.getCardVisual());

        String cardInternal = App.getCardInternal();
        // getCardInternal returns "" rather than null, so an empty check is enough; with no
        // internal number the barcode view keeps whatever the layout gives it.
        if (!cardInternal.isEmpty()) {
            ImageView ivCardCode = findViewById(R.id.ivCardCode);
            ivCardCode.setImageBitmap(FWQRCodeActivity.drawCode(cardInternal, BarcodeFormat.CODE_128, 600, 200));
        }
    }
}
