package ua.allenex.brsm.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ua.allenex.brsm.R;

/**
 * <h1>Паспорт пального</h1>
 * The int extra "passport_fuel" (0 A-80, 1 A-92, 2 A-95, 3 A-95 Euro, 4 A-95 premium, 5 diesel,
 * 6 diesel Euro, 7 gas, as the StockProdFuel* pages send it) picks the title and the text from
 * the passport_fuel_titles / passport_fuel_contents arrays; any other value closes the screen.
 */
public class PassportFuelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_fuel);

        String[] titles = getResources().getStringArray(R.array.passport_fuel_titles);
        String[] contents = getResources().getStringArray(R.array.passport_fuel_contents);
        int fuel = getIntent().getIntExtra("passport_fuel", -1);
        if (fuel < 0 || fuel >= titles.length) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tvPassportTitle)).setText(titles[fuel]);
        ((TextView) findViewById(R.id.tvPassportContent)).setText(contents[fuel]);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
