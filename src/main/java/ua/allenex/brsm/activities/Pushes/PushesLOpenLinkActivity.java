/*
 * Handles a tap on a link push without showing any screen: it marks the push "Id" as read, opens
 * the "Link" extra with ACTION_VIEW and then finishes in every case.
 */
package ua.allenex.brsm.activities.Pushes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ua.allenex.brsm.utils.PushesIdsUnReadUtils;

/**
 * <h1>Відкрити посилання з пушу</h1>
 *
 */

public class PushesLOpenLinkActivity extends AppCompatActivity {

    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null  && getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
        } else {
            finish();
            return;
        }

        if (bundle.containsKey("Id")) {
            PushesIdsUnReadUtils pushesIdsUnReadUtils = new PushesIdsUnReadUtils(this);

            pushesIdsUnReadUtils.addIsReadId(bundle.getString("Id"));
        }

        if (bundle.containsKey("Link")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("Link")));
            // When no installed app can open the link, the exception is swallowed and the activity
            // simply closes.
            try {
                startActivity(i);
            } catch (ActivityNotFoundException ignored) {
            }
        }


        finish();

    }

}
