package ua.allenex.brsm.screen.cabinet.fuel_wallet;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import ua.allenex.brsm.R;

/**
 * Shows the one-time code of the String extra "QRCODEDATA" as a QR code, with its text below,
 * for the station's scanner. Without the extra there is nothing to show and the screen closes.
 */
public class FWQRCodeActivity extends AppCompatActivity {

    public static final String EXTRA_QR_CODE_DATA = "QRCODEDATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fw_qr_code);

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String data = getIntent().getStringExtra(EXTRA_QR_CODE_DATA);
        if (data == null || data.isEmpty()) {
            finish();
            return;
        }
        TextView tvQRCode = findViewById(R.id.tvQRCode);
        tvQRCode.setText(data);
        ImageView ivQRCode = findViewById(R.id.ivQRCode);
        ivQRCode.setImageBitmap(drawCode(data, BarcodeFormat.QR_CODE, 600, 600));
    }

    /**
     * Draws the text as a black-on-white code of the given format, or returns null when the format
     * can't hold the text.
     */
    public static Bitmap drawCode(String text, BarcodeFormat format, int width, int height) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(text, format, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
