/*
 * Launch screen that plays an animation and reads the stored user rows. It sets
 * MainActivity.navigationMenuAuthorized from whether a user exists and all token and card values
 * are non-empty. It then forwards to MainActivity with the launch extras. This happens at once for
 * a push-notification launch, when there is no stored user or no network connection, and otherwise
 * after AuthUserAsyncTask reports back. The controller flag, cleared in onDestroy, stops both the
 * auth start and the forward once the activity is gone.
 */
package ua.allenex.brsm.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URL;
import java.util.ArrayList;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.asyncTasks.AuthUserAsyncTask;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.OnEventListener;

public class SplashScreenActivity extends AppCompatActivity {

    private static final String LOG_TAG = SplashScreenActivity.class.getSimpleName();

    UserDbManager userDB;
    AnimationDrawable mAnimationDrawable;
    ArrayList<UserDbItem> userDataList;
    private Bundle extras;
    /**
     * Stays true until onDestroy; checked both before starting authentication and before
     * navigating.
     */
    private boolean controller = true;
    private Integer respCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        if (getIntent() != null && getIntent().getExtras() != null) {
            extras = getIntent().getExtras();
            Log.d(LOG_TAG, "onCreate()->getIntent() != null");
            Log.d(LOG_TAG, "onCreate()->extras=" + extras.toString());
        }

        ImageView imageView = findViewById(R.id.progress);
        imageView.setBackgroundResource(R.drawable.catanimation);

        mAnimationDrawable = (AnimationDrawable) imageView.getBackground();
        mAnimationDrawable.start();
        userDB = UserDbManager.getInstance();
        userDB.open();
        userDataList = userDB.getUserData();
        userDB.close();
        // Authorized only when a user row exists and all four token and card values are non-empty;
        // any single empty value gives false.
        if (!userDataList.isEmpty() && !App.getRefreshToken().isEmpty() && !App.getAccessToken().isEmpty()
                && !App.getCardVisual().isEmpty() && !App.getCardInternal().isEmpty()) {
            MainActivity.navigationMenuAuthorized = true;
        } else {
            MainActivity.navigationMenuAuthorized = false;
        }

        if (extras != null) {
            // A push launch skips re-authentication and goes straight on, carrying the push
            // extras.
            if (extras.containsKey("PUSH_NOTIFICATION") && extras.getBoolean("PUSH_NOTIFICATION", false)) {
                startMainActivity();
            } else {
                getAuthUserData();
            }
        } else {
            getAuthUserData();
        }
    }

    private void getAuthUserData() {
        if (controller) {
            if (userDataList.isEmpty()) {
                startMainActivity();
                return;
            } else if (!AppUtils.isNetworkConnected()) {
                startMainActivity();
                return;
            }
            // Every callback ends in startMainActivity. Success sets authorized to true, failure
            // sets it to false and clears tokens and cards, and onComplete keeps the value set in
            // onCreate.
            new AuthUserAsyncTask(getBaseContext().getApplicationContext(), new OnEventListener<String>() {
                @Override
                public void onComplete(String result) {
                    Log.d(LOG_TAG, "AuthUserAsyncTask COMPLETE: " + result);
                    startMainActivity();
                }

                @Override
                public void onSuccess(String result) {
                    Log.d(LOG_TAG, "AuthUserAsyncTask SUCCESS: " + result);
                    MainActivity.navigationMenuAuthorized = true;
                    startMainActivity();
                }

                @Override
                public void onFailure(Exception e) {
                    MainActivity.navigationMenuAuthorized = false;
                    App.clearDataTokensAndCards();
                    String message = "";
                    if (e != null) {
                        message = e.getMessage();
                    }
                    Log.d(LOG_TAG, "AuthUserAsyncTask ERROR: " + message);
                    startMainActivity();
                }
            }).execute(new URL[0]);
        }
    }

    private void startMainActivity() {
        if (controller) {
            mAnimationDrawable.stop();
            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            // The launch extras are copied into the MainActivity intent, so a push payload reaches
            // it.
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
            // Finishing removes the splash screen, so Back from MainActivity does not return to
            // it.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller = false;
        if (userDB != null) userDB.close();
    }

}
