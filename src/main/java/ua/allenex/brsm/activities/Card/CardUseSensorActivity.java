package ua.allenex.brsm.activities.Card;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import ua.allenex.brsm.utils.OrientationManager;

/**
 * The card opened by turning the phone to landscape (when the card setting is on). It follows the
 * sensor between the two landscape sides and closes once the phone is turned upright again.
 */
public class CardUseSensorActivity extends CardActivity implements OrientationManager.OrientationListener {

    private OrientationManager orientationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationManager = new OrientationManager(this, 3, this);
        orientationManager.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationManager.disable();
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        if (screenOrientation == OrientationManager.ScreenOrientation.PORTRAIT
                || screenOrientation == OrientationManager.ScreenOrientation.REVERSED_PORTRAIT) {
            finish();
        }
    }
}
