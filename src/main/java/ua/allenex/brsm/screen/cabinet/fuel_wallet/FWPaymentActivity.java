/*
 * Gates and sets up the fuel-wallet payment screen. It first reads the stored user's phone
 * confirmation and checks the network, then starts the configuration and fuel-price requests. If
 * the configuration enables sales limits, it also observes fuel amounts from the view model. Three
 * completion flags, each set on success or error, let completeLoadData act only after the last
 * callback. It then shows an error panel, or merges amounts into prices and starts the navigation
 * graph with prices and config as JSON arguments. A Google Pay result arriving here is pushed into
 * the view model's payment LiveData.
 */
package ua.allenex.brsm.screen.cabinet.fuel_wallet;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.fuel_wallet.FWFuelAmounts;
import ua.allenex.brsm.models.fuel_wallet.FWFuelPrices;
import ua.allenex.brsm.repository.fuel_wallet.RepositoryProviderFW;
import ua.allenex.brsm.repository.other.RepositoryProviderOther;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.Constants;
import ua.allenex.brsm.viewmodel.FWViewModel;

public class FWPaymentActivity extends AppCompatActivity {

    final String LOG_TAG = "FUEL_WALLET_PAYMENT";
    /**
     * Results that come back with this request code are read as Google Pay payment data in
     * onActivityResult.
     */
    public static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;

    ImageView ivProgress;
    private AnimationDrawable mAnimationDrawable;
    LinearLayout ll_back, llPhoneNotConfirmed, llNotNetwork, llDataNotValid;
    TextView tvDataNotValid;
    View l_fw_payment, l_footer;
    Button btnConfirmPhone, btnNotNetwork, btnDataNotValid;

    private UserDbManager userDataDb;
    private ArrayList<UserDbItem> userData;
    /**
     * The three completion flags start false and are only ever set to true; completeLoadData
     * proceeds once all of them are true.
     */
    private boolean isPhoneConfirmed, isConfigComplete, isFuelAmountsComplete;
    private CompositeDisposable compositeDisposable;
    private MobileConfiguration config;
    private FWViewModel fwViewModel;

    private LiveData<List<FWFuelAmounts>> fuelAmounts;
    private List<FWFuelPrices> fuelPrices;
    private List<FWFuelAmounts> fuelAmountsList;

    private boolean isFPComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fw_payment);

        compositeDisposable = new CompositeDisposable();
        // Scoped to this activity, so the same FWViewModel instance is returned for as long as the
        // activity lives.
        fwViewModel = new ViewModelProvider(this).get(FWViewModel.class);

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

        l_fw_payment = findViewById(R.id.l_fw_payment);
        l_footer = findViewById(R.id.l_footer);

        ivProgress = findViewById(R.id.ivProgress);
        ivProgress.setBackgroundResource(R.drawable.catanimation);
        // The cast holds only while the catanimation drawable is an animation list; any other
        // drawable type throws ClassCastException here.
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

    private void getInitData() {

        // Clears any panel from an earlier pass, so a retry from the no-network panel starts with
        // no error panel shown.
        hideViews();
        showProgress();

        userDataDb = new UserDbManager(this);
        userDataDb.open();
        userData = userDataDb.getUserData();

        if (userDataDb != null) {
            userDataDb.close();
        }

        // A phone counts as confirmed when the first stored row has a non-null, non-empty value.
        // An empty user list would throw on get(0).
        isPhoneConfirmed = userData.get(0).getPhoneConfirmed() != null && !userData.get(0).getPhoneConfirmed().isEmpty();

        if (!isPhoneConfirmed) {
            hideProgress();
            llPhoneNotConfirmed.setVisibility(View.VISIBLE);

            btnConfirmPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } else if (!AppUtils.isNetworkConnected()) {

            hideProgress();
            llNotNetwork.setVisibility(View.VISIBLE);

            btnNotNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reruns the whole check chain: phone, then network, then loading.
                    getInitData();
                }
            });

        } else {

            //load config
            getConfig();

            //load fw fuel prices
            getFuelPrices();
        }
    }

    private void getFuelPrices() {
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwFuelPrices(Constants.VER_APP_FUEL_SALES)
                .subscribe(fw_fuelPrices -> {
                    // A null or empty response leaves fuelPrices null, which completeLoadData
                    // reports as missing prices.
                    if (fw_fuelPrices != null && fw_fuelPrices.size() > 0) {
                        Log.d(LOG_TAG, "fuel prices = " + fw_fuelPrices);
                        fuelPrices = fw_fuelPrices;
                    }
                    // Set in both the success and the error branch, so a failed request still lets
                    // the completion gate open.
                    isFPComplete = true;
                    completeLoadData();

                }, throwable -> {
                    isFPComplete = true;
                    completeLoadData();
                }));
    }

    private void getFuelAmount() {

        fuelAmounts = fwViewModel.getFWFuelAmounts();
        if (fuelAmounts != null) {
            // Each emission replaces the amounts list and rechecks completion, so a later update
            // runs completeLoadData again.
            fuelAmounts.observe(FWPaymentActivity.this, it -> {
                fuelAmountsList = it;
                isFuelAmountsComplete = true;
                completeLoadData();
            });
        }
    }

    private void getConfig() {
        compositeDisposable.add(RepositoryProviderOther.getsOtherRepository().getConfiguration()
                .subscribe(configuration -> {
                    if (configuration != null) {
                        Log.d(LOG_TAG, "getConfiguration = " + configuration);
                        config = configuration;
                    }
                    isConfigComplete = true;

                    // Only a limits value of 1 makes the gate wait for fuel amounts. Any other
                    // value, or a missing config, marks amounts as done at once.
                    if (config != null && config.getAllowFuelSalesLimits() == 1) {
                        //load fw fuel amounts
                        getFuelAmount();
                    } else {
                        isFuelAmountsComplete = true;
                    }
                    completeLoadData();

                }, throwable -> {
                    // On error config stays null, so completeLoadData shows the not-allowed
                    // message instead of waiting.
                    isConfigComplete = true;
                    isFuelAmountsComplete = true;

                    completeLoadData();
                }));
    }

    private void completeLoadData() {

        // Example: prices arrive first, so only isFPComplete is true and nothing happens. Config
        // then arrives with limits 0, which sets both other flags, and this call proceeds.
        if (isFPComplete && isConfigComplete && isFuelAmountsComplete) {

            // Missing prices are checked first, so this message wins even when the config is also
            // unusable.
            if (fuelPrices == null) {
                hideProgress();
                llDataNotValid.setVisibility(View.VISIBLE);
                tvDataNotValid.setText(getResources().getString(R.string.fw_payment_not_fp));
            } else {

                // Sales are blocked when config is missing, when allowSalesFuels is 0 or 2 (1
                // passes), or when limits are on but no amounts list arrived.
                if (config == null || (config.getAllowSalesFuels() == 0 || config.getAllowSalesFuels() == 2)
                        || (config.getAllowFuelSalesLimits() == 1 && fuelAmountsList == null)) {

                    hideProgress();
                    llDataNotValid.setVisibility(View.VISIBLE);
                    tvDataNotValid.setText(getResources().getString(R.string.fw_not_allow_all_status));
                } else {

                    // An empty amounts list skips the merge but still opens the payment screen.
                    if (config.getAllowFuelSalesLimits() == 1 && fuelAmountsList.size() > 0) {

                        for (FWFuelPrices listFuelPrice : fuelPrices) {
                            for (FWFuelAmounts listFuelAmount : fuelAmountsList) {
                                // Fuels are matched by price fuelExtId against amount id. If
                                // several amounts share an id, the last one in the list sets the
                                // value.
                                if (listFuelPrice.getFuelExtId().equals(listFuelAmount.getId())) {
                                    listFuelPrice.setFwAmountsCurrent(listFuelAmount.getAmount());
                                }
                            }
                        }
                    }

                    Bundle bundle = new Bundle();
                    // The price list already carries the merged amounts, so the JSON sent to the
                    // fragments includes them.
                    bundle.putString("fuel_prices", new Gson().toJson(fuelPrices));
                    bundle.putString("config", new Gson().toJson(config));

                    hideProgress();
                    l_fw_payment.setVisibility(View.VISIBLE);
                    // setGraph with a bundle hands these values to the graph's start destination
                    // as its arguments.
                    Navigation.findNavController(this, R.id.nav_host_fragment)
                            .setGraph(R.navigation.fw_nav_graph, bundle);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case LOAD_PAYMENT_DATA_REQUEST_CODE:

                switch (resultCode) {

                    case RESULT_OK:
                        // Parses the payment payload that Google Pay put into the result intent.
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        Log.d(LOG_TAG, "GPAY RESULT_OK");
                        // onActivityResult runs on the main thread, so setValue delivers the
                        // payment data to observers synchronously.
                        fwViewModel.getFWGpayPaymentData().setValue(paymentData);
                        break;

                    case RESULT_CANCELED:
                        break;

                    // The error case only shows a toast; the view model's payment data is left
                    // unchanged.
                    case AutoResolveHelper.RESULT_ERROR:
                        AutoResolveHelper.getStatusFromIntent(data);
                        Toast.makeText(this, getResources().getString(R.string.fw_error_payment_create), Toast.LENGTH_LONG).show();
                        break;
                }
        }
    }

    /**
     * Hides only the three error panels; the payment container and progress image are handled
     * elsewhere.
     */
    private void hideViews() {
        llPhoneNotConfirmed.setVisibility(View.GONE);
        llNotNetwork.setVisibility(View.GONE);
        llDataNotValid.setVisibility(View.GONE);
    }

    /**
     * Pairs with hideProgress; every branch that ends loading calls hideProgress before showing a
     * panel or the payment content.
     */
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

        if (userDataDb != null) {
            userDataDb.close();
        }

        if (fwViewModel != null) {
            fwViewModel.getFWGpayPaymentData().removeObservers(this);

            fwViewModel.getFWFuelAmounts().removeObservers(this);
        }

        // Disposes any pending requests, so their callbacks don't run against this destroyed
        // activity's views.
        compositeDisposable.clear();
    }
}
