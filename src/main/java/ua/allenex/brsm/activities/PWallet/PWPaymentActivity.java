/*
 * Gates entry to the wallet payment flow: reads the stored user data, requires a confirmed phone
 * and a network connection, then fetches the server configuration to decide whether replenishing
 * is allowed. The progress animation runs from the start of getInitData until one branch ends, and
 * each branch either reveals one panel or starts the navigation graph. The flow has four outcomes:
 * a phone, network or data-not-valid panel, or the payment area. config and isAllowedReplenish are
 * written by the configuration callback and read by completeLoadData.
 */
package ua.allenex.brsm.activities.PWallet;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.repository.other.RepositoryProviderOther;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.viewmodel.PWalletViewModel;

public class PWPaymentActivity extends AppCompatActivity {
    final String LOG_TAG = PWPaymentActivity.class.getName();

    /**
     * Holds the configuration subscription; it is cleared in onDestroy so the callback cannot
     * touch views after the activity is gone.
     */
    private CompositeDisposable compositeDisposable;
    private PWalletViewModel pwViewModel;

    private ArrayList<UserDbItem> userData;
    private UserDbManager userDataDb;

    LinearLayout ll_back;
    LinearLayout llPhoneNotConfirmed;
    LinearLayout llNotNetwork;
    LinearLayout llDataNotValid;
    TextView tvDataNotValid;
    Button btnNotNetwork;
    Button btnConfirmPhone;
    Button btnDataNotValid;

    ImageView ivProgress;
    /**
     * Set once in onCreate from the progress image and shared by showProgress and hideProgress.
     */
    private AnimationDrawable mAnimationDrawable;
    View l_pw_payment;
    View l_footer;

    private MobileConfiguration config;
    private boolean isPhoneConfirmed;
    /**
     * Starts false and is only ever set to true, so once a configuration allows replenishing, a
     * later retry cannot turn it off.
     */
    private boolean isAllowedReplenish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pw_payment);

        compositeDisposable = new CompositeDisposable();

        pwViewModel = new ViewModelProvider(this).get(PWalletViewModel.class);

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llPhoneNotConfirmed = findViewById(R.id.llPhoneNotConfirmed);
        llNotNetwork = findViewById(R.id.llNotNetwork);
        llDataNotValid = findViewById(R.id.llDataNotValid);
        tvDataNotValid = findViewById(R.id.tvDataNotValid);

        l_pw_payment = findViewById(R.id.l_pw_payment);
        l_footer = findViewById(R.id.l_footer);

        ivProgress = findViewById(R.id.ivProgress);
        // The background must be set before getBackground is read, or the cast below would not get
        // the frame animation.
        ivProgress.setBackgroundResource(R.drawable.catanimation);
        mAnimationDrawable = (AnimationDrawable) ivProgress.getBackground();

        btnConfirmPhone = findViewById(R.id.btnConfirmPhone);
        btnNotNetwork = findViewById(R.id.btnNotNetwork);
        btnDataNotValid = findViewById(R.id.btnDataNotValid);
        btnDataNotValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getInitData();
    }

    /**
     * Can run again from the network retry button, so it first hides any panel left visible by an
     * earlier attempt.
     */
    private void getInitData() {
        hideViews();
        showProgress();
        // The manager is opened only to read the rows and closed right away; onDestroy closes it
        // again if the field is still set.
        userDataDb = new UserDbManager(this);
        userDataDb.open();
        userData = userDataDb.getUserData();
        if (userDataDb != null) {
            userDataDb.close();
        }

        // Only the first row is checked, and a null or empty value counts as unconfirmed, so ""
        // blocks the flow.
        isPhoneConfirmed = (userData.get(0).getPhoneConfirmed() != null && !userData.get(0).getPhoneConfirmed().isEmpty()) ? true : false;

        if (!isPhoneConfirmed) {
            hideProgress();
            llPhoneNotConfirmed.setVisibility(View.VISIBLE);
            btnConfirmPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }

        if (!AppUtils.isNetworkConnected()) {
            hideProgress();
            llNotNetwork.setVisibility(View.VISIBLE);
            // Retrying reruns the whole check, including the database read and the phone test.
            btnNotNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInitData();
                }
            });
            return;
        }

        getConfig();
    }

    /**
     * Runs only after the phone and network checks pass; either callback ends in completeLoadData,
     * so the progress always stops.
     */
    private void getConfig(){
        compositeDisposable.add(RepositoryProviderOther.getsOtherRepository().getConfiguration()
                .subscribe(config -> {
                    // A null result keeps any configuration stored by an earlier call instead of
                    // clearing it.
                    if (config != null) {
                        Log.d(LOG_TAG, "getConfiguration = " + config);
                        this.config = config;
                    }
                    // Only the exact value 1 enables replenishing; a null, 0 or any other value
                    // leaves the flag as it was.
                    if(this.config != null && this.config.getAllowWalletReplenish() != null && this.config.getAllowWalletReplenish().intValue() == 1){
                        isAllowedReplenish = true;
                    }
                    completeLoadData();
                }, throwable -> {
                    // A failed request still ends loading, and with no earlier success the flag is
                    // false, so the data-not-valid panel appears.
                    completeLoadData();
                })
        );
    }

    private void completeLoadData() {
        hideProgress();
        if (!isAllowedReplenish) {
            llDataNotValid.setVisibility(View.VISIBLE);
            tvDataNotValid.setText(getResources().getString(R.string.fw_payment_not_fp));
            return;
        } else {
            Bundle bundle = new Bundle();
            l_pw_payment.setVisibility(View.VISIBLE);
            // Setting the graph here is what starts its first destination, so the payment screens
            // appear only after the replenish check passes; the bundle passes no arguments.
            NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            navController.setGraph(R.navigation.pw_nav_graph,bundle);
        }

    }

    /**
     * Leaves the payment area and footer alone; only the three message panels are reset.
     */
    private void hideViews() {
        llPhoneNotConfirmed.setVisibility(View.GONE);
        llNotNetwork.setVisibility(View.GONE);
        llDataNotValid.setVisibility(View.GONE);
    }

    private void showProgress() {
        Log.d(LOG_TAG, "startAnimation()->");
        ivProgress.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
    }

    private void hideProgress() {
        Log.d(LOG_TAG, "stopAnimation()->");
        ivProgress.setVisibility(View.GONE);
        mAnimationDrawable.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userDataDb != null) userDataDb.close();
        compositeDisposable.clear();
    }
}
