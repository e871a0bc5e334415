/*
 * Displays one push notification built from the launching intent's extras. It records the push as
 * read when an "Id" is present and loads an optional image with Picasso. It also fills the title,
 * header, content, footer and delivery-time views, each made visible only when its key is in the
 * extras. Without any extras the screen closes at once.
 */
package ua.allenex.brsm.activities.Pushes;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import ua.allenex.brsm.R;
import ua.allenex.brsm.utils.DateTimeParseUtils;
import ua.allenex.brsm.utils.PushesIdsUnReadUtils;

/**
 * <h1>Екран пушу</h1>
 *
 */

public class PushesActivity extends AppCompatActivity {

    private static final String LOG_TAG = "PushesActivity";
    private Bundle bundle;
    ImageView imagePush;
    TextView tvDate;
    TextView tvTitle;
    TextView tvHeader;
    TextView tvContent;
    TextView tvFooter;
    LinearLayout ll_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushes);

        // The early return is needed because every later step reads bundle.
        if (getIntent() != null  && getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
        } else {
            finish();
            return;
        }


        // Locks the screen to portrait only on configurations where the portrait_only boolean
        // resource is true.
        if (getResources().getBoolean(R.bool.portrait_only)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        imagePush = findViewById(R.id.imagePush);
        tvDate = findViewById(R.id.tvDate);
        tvTitle = findViewById(R.id.tvTitle);
        tvHeader = findViewById(R.id.tvHeader);
        tvContent = findViewById(R.id.tvContent);
        tvFooter = findViewById(R.id.tvFooter);
        ll_back = findViewById(R.id.ll_back);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Stores the push Id through PushesIdsUnReadUtils so it counts as read.
        if (bundle.containsKey("Id")) {
            PushesIdsUnReadUtils pushesIdsUnReadUtils = new PushesIdsUnReadUtils(this);

            pushesIdsUnReadUtils.addIsReadId(bundle.getString("Id"));
        }

        if (bundle.containsKey("Image")) {
            // The image view is shown once Picasso loads the picture and hidden if loading fails;
            // without an "Image" key its layout visibility is left unchanged.
            Picasso.get().load(bundle.getString("Image")).into(imagePush, new Callback() {

                @Override
                public void onSuccess() {
                    imagePush.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    imagePush.setVisibility(View.GONE);
                }
            });
        }

        if (bundle.containsKey("Title")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(bundle.getString("Title"));
        }

        if (bundle.containsKey("Header")) {
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(bundle.getString("Header"));
        }

        if (bundle.containsKey("Content")) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(bundle.getString("Content"));
        }

        if (bundle.containsKey("Footer")) {
            tvFooter.setVisibility(View.VISIBLE);
            tvFooter.setText(bundle.getString("Footer"));
        }

        if (bundle.containsKey("DeliveryAtLocal")) {
            tvDate.setVisibility(View.VISIBLE);
            tvDate.setText(formatDateTime(bundle.getString("DeliveryAtLocal")));
        }

    }

    /**
     * Parses the raw delivery string with DateTimeParseUtils and reprints it as "yyyy-MM-dd HH:mm"
     * in the default locale and time zone, dropping seconds and zero-padding fields. For example,
     * 14:07:30 on the 5th of March prints ending in "-03-05 14:07".
     */
    private String formatDateTime(String dateTime) {
        Date newDate = DateTimeParseUtils.parseDateTime(dateTime);

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return outputFormat.format(newDate);
    }
}
