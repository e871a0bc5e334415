/*
 * Runs the first step of buying fuel into a wallet: the user picks a fuel from a list passed in as
 * arguments, types a whole number of litres and chooses a payment type in a separate activity. The
 * fragment then computes the total, the discount and the remaining limits before it enables the
 * execute button. onCreateView inflates and wires the view once, and onViewCreated parses the fuel
 * prices and configuration from JSON arguments and registers the list and view model observers.
 * Pressing execute sends a create-payment request for the chosen type, and a successful result is
 * serialized to JSON and handed to the step-two destination. orderAmount, orderSumma,
 * orderDiscount and isRangeLimits are written by calculateOrderSumma and read by
 * switchButtonExecute and the request builders.
 */
package ua.allenex.brsm.screen.cabinet.fuel_wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.FWRVFuelPricesAdapter;
import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.fuel_wallet.FWClientSelectedPayment;
import ua.allenex.brsm.models.fuel_wallet.FWCreatePaymentRequest;
import ua.allenex.brsm.models.fuel_wallet.FWFuelPrices;
import ua.allenex.brsm.models.fuel_wallet.FWPaymentFragment;
import ua.allenex.brsm.models.fuel_wallet.FWSelectedPayment;
import ua.allenex.brsm.repository.fuel_wallet.RepositoryProviderFW;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.Constants;
import ua.allenex.brsm.utils.GPayUtils;
import ua.allenex.brsm.utils.RecyclerItemClickListener;
import ua.allenex.brsm.viewmodel.FWViewModel;

public class FWPaymentStep1Fragment extends Fragment {

    /**
     * Cached root view. onCreateView inflates and wires it only while this is null, so a later
     * call reuses the same views, listeners and field values instead of building new ones.
     */
    View inflatedView;

    String LOG_TAG = "FUEL_WALLET_PAYMENT_STEP1";
    SharedPreferences pref_FWPayment;
    /**
     * Holds the subscriptions for the three create-payment calls; onDestroy clears it so no result
     * callback runs against a destroyed fragment.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Obtained from the activity's ViewModelProvider, so the host activity and this fragment share
     * one instance.
     */
    private FWViewModel fwViewModel;
    private PaymentsClient paymentsClient;
    private Dialog dialog;
    /**
     * Kept in a field so onDestroy can remove it by reference; it is registered with the activity
     * as lifecycle owner, which outlives this fragment.
     */
    private Observer<PaymentData> gPayPaymentDataObserver;

    NestedScrollView nsv;
    LinearLayout llMain, llSelectedPayment;
    RecyclerView rvFuelsFP;
    FWRVFuelPricesAdapter adapterFP;
    /**
     * Parsed from the fuel_prices argument; the adapter shows the same list, so a clicked position
     * indexes straight into it.
     */
    private List<FWFuelPrices> fuelPrices;
    private MobileConfiguration config;
    /**
     * Null until the user taps a fuel. calculateOrderSumma does nothing while it is null, and
     * every create-payment method reads price, ids and name from it.
     */
    private FWFuelPrices selectedFuel;
    TextView tvSumma, tvDiscount, tvSelectTypePayment;
    TextView tvChangeTypePayment, tvPaymentComment, tvExpFuel;
    RelativeLayout rlDiscount, rlGPay, rlMono, rlMP;
    TextView tvMPName, tvMPMask;
    /**
     * Starts empty, so paymentSelected is null and the execute button stays disabled; replaced by
     * the object parsed from the SEL_PAYMENT extra when the selection activity returns OK.
     */
    private FWClientSelectedPayment selectedPayment;
    Button btnExecute;

    RelativeLayout rlLimitsMax, rlLimitsDay;
    TextView tvDayLimit1, tvDayLimit2, tvMaxLimit1, tvMaxLimit2;

    /**
     * Recomputed together by calculateOrderSumma; orderAmount always holds whole litres because
     * the input is parsed as an int.
     */
    private double orderAmount = 0, orderSumma = 0, orderDiscount = 0;
    EditText etAmount;
    /**
     * isAllowLimits mirrors the config flag. isRangeLimits turns false only when
     * calculateOrderSumma finds the order over a day or balance limit, and switchButtonExecute
     * consults it only while limits are allowed.
     */
    private Boolean isRangeLimits = true, isAllowLimits = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view; later calls take the else branch, which detaches
        // the cached view from the container before returning it again.
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_fw_payment_step1, container, false);

            compositeDisposable = new CompositeDisposable();
            fwViewModel = new ViewModelProvider(getActivity()).get(FWViewModel.class);
            // Used later by createPaymentGPayGoogleApi to open the payment sheet.
            paymentsClient = GPayUtils.createPaymentsClient(getActivity());

            pref_FWPayment = getActivity().getSharedPreferences("saveFWPayment", Context.MODE_PRIVATE);
            selectedPayment = new FWClientSelectedPayment();

            nsv = inflatedView.findViewById(R.id.nsv);
            rvFuelsFP = inflatedView.findViewById(R.id.rvFuelsFP);
            tvSelectTypePayment = inflatedView.findViewById(R.id.tvSelectTypePayment);
            tvChangeTypePayment = inflatedView.findViewById(R.id.tvChangeTypePayment);

            llSelectedPayment = inflatedView.findViewById(R.id.llSelectedPayment);
            rlLimitsDay = inflatedView.findViewById(R.id.rlLimitsDay);
            rlLimitsMax = inflatedView.findViewById(R.id.rlLimitsMax);
            rlGPay = inflatedView.findViewById(R.id.rlGPay);
            rlMono = inflatedView.findViewById(R.id.rlMono);
            rlMP = inflatedView.findViewById(R.id.rlMP);
            tvMPName = inflatedView.findViewById(R.id.tvMPName);
            tvMPMask = inflatedView.findViewById(R.id.tvMPMask);
            tvPaymentComment = inflatedView.findViewById(R.id.tvPaymentComment);

            tvDayLimit1 = inflatedView.findViewById(R.id.tvDayLimit1);
            tvDayLimit2 = inflatedView.findViewById(R.id.tvDayLimit2);
            tvMaxLimit1 = inflatedView.findViewById(R.id.tvMaxLimit1);
            tvMaxLimit2 = inflatedView.findViewById(R.id.tvMaxLimit2);

            // view Fuel Prices list
            FlexboxLayoutManager fbLayoutManagerFP = new FlexboxLayoutManager(getActivity());
            // Fuel items are laid out in rows, with free space spread evenly between and around
            // them.
            fbLayoutManagerFP.setFlexDirection(FlexDirection.ROW);
            fbLayoutManagerFP.setJustifyContent(JustifyContent.SPACE_EVENLY);
            rvFuelsFP.setLayoutManager(fbLayoutManagerFP);

            llMain = inflatedView.findViewById(R.id.llMain);
            // Tapping the background moves focus off etAmount and closes the soft keyboard.
            llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    llMain.requestFocus();
                    hideKeyboard(getActivity());
                }
            });

            rlDiscount = inflatedView.findViewById(R.id.rlDiscount);

            tvSumma = inflatedView.findViewById(R.id.tvSumma);
            tvDiscount = inflatedView.findViewById(R.id.tvDiscount);

            // Each run of calculateOrderSumma sets this text last, after it has updated the limit
            // flag, so the button state is refreshed from current values.
            tvSumma.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    switchButtonExecute();
                }
            });

            tvExpFuel = inflatedView.findViewById(R.id.tvExpFuel);

            etAmount = inflatedView.findViewById(R.id.etAmount);
            // Recomputes totals and limits on every edit; an empty field counts as zero litres.
            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    calculateOrderSumma();
                }
            });
            etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Search, Done or a hardware Enter press closes the keyboard and returns focus
                    // to the container; returning true consumes the action.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                            && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        hideKeyboard(getActivity());
                        llMain.requestFocus();
                        return true;
                    }
                    return false;
                }
            });

            etAmount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent arg1) {
                    // Scrolls to the bottom when the field is touched so the lower part of the
                    // form is in view; returning false lets the touch reach the field as usual.
                    nsv.fullScroll(View.FOCUS_DOWN);
                    return false;
                }
            });

            btnExecute = inflatedView.findViewById(R.id.btnExecute);
            btnExecute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dispatches on the chosen payment type; with no type chosen nothing happens,
                    // and switchButtonExecute keeps the button disabled in that case.
                    if (selectedPayment.paymentSelected == FWSelectedPayment.MASTERPASS) {
                        createPaymentMP();

                    } else if (selectedPayment.paymentSelected == FWSelectedPayment.GOOGLEPAY) {
                        // createPaymentGPayGoogleApi uses java.util.Optional, which exists from
                        // API 24, so on older devices this tap does nothing.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                            createPaymentGPayGoogleApi();

                    } else if (selectedPayment.paymentSelected == FWSelectedPayment.MONOBANK) {
                        createPaymentMono();
                    }
                }
            });
        } else {
            container.removeView(inflatedView);
        }
        return inflatedView;
    }

    /**
     * Sends a create-payment request for a saved card identified by its alias, then builds the
     * step-two payload. A result whose error is exactly "bank error" still moves on to step two
     * carrying the bank error; any other error, or a result lacking an order id or verification
     * type, shows a toast and stays on this screen.
     */
    private void createPaymentMP() {

        FWCreatePaymentRequest paymentRequest = new FWCreatePaymentRequest(
                selectedFuel.getDateTime(), selectedFuel.getFuelExtId(),
                selectedFuel.getPrice(), orderAmount,
                selectedPayment.cardInfoMP.getCardAlias(), null,
                selectedFuel.getLoyaltyTransId());

        // showLoading runs on subscribe and hideLoading runs in both callbacks, so the dialog
        // opened for a request is closed on success and on failure.
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository()
                .fwMPCreatePayment(paymentRequest)
                .doOnSubscribe(this::showLoading)
                .subscribe(result -> {
                    // Closing the dialog before any branch means every outcome, including the
                    // early returns below, leaves the screen usable.
                    hideLoading();

                    // The order values are read when the response arrives, so they reflect the
                    // fields at that moment rather than at the tap.
                    FWPaymentFragment fwPaymentFragment = new FWPaymentFragment();
                    fwPaymentFragment.setFuelName(selectedFuel.getFuelFullName());
                    fwPaymentFragment.setAmount(orderAmount);
                    fwPaymentFragment.setPrice(selectedFuel.getPrice());
                    fwPaymentFragment.setDiscount(orderDiscount);
                    fwPaymentFragment.setSumma(orderSumma);

                    fwPaymentFragment.setCardAlias(selectedPayment.cardInfoMP.getCardAlias());
                    fwPaymentFragment.setCardMask(selectedPayment.cardInfoMP.getMask());
                    fwPaymentFragment.setSelectedPayment(selectedPayment.paymentSelected);

                    if (result.getError() != null) {
                        // The literal "bank error" is the only error that is passed on to step
                        // two; every other error stops here.
                        if (result.getError().equals("bank error")) {
                            fwPaymentFragment.setErrorBank(result.getErrorBank());

                        } else {
                            showError(null, result.getError(), null);
                            return;
                        }
                    } else if (result.getOrderId() != null && result.getVerificationType() != null) {
                        Log.d(LOG_TAG, "success order create = " + result.toString());
                        fwPaymentFragment.setOrderId(result.getOrderId());
                        fwPaymentFragment.setVerificationType(result.getVerificationType());
                        fwPaymentFragment.setUrl(result.getUrl());

                    } else {
                        // A result with no error but without both an order id and a verification
                        // type is treated as a failed creation.
                        showError(null, null, getResources().getString(R.string.fw_error_payment_create));
                        return;
                    }

                    // Step two receives the whole order as one JSON string under the payment_info
                    // key.
                    Bundle bundle = new Bundle();
                    bundle.putString("payment_info", new Gson().toJson(fwPaymentFragment));
                    NavHostFragment.findNavController(FWPaymentStep1Fragment.this)
                            .navigate(R.id.action_fw_payment_step1_to_step2, bundle);

                }, throwable -> {
                    hideLoading();
                    // showError checks the message argument first, so this fixed text is shown
                    // whatever the throwable holds.
                    showError(throwable, null, getResources().getString(R.string.fw_error_payment_create));
                }));
    }

    /**
     * Converts the order total to minor units and opens the payment sheet for that price; the
     * outcome arrives later through the observer, not as a return value.
     */
    private void createPaymentGPayGoogleApi() {
        // Rounding rather than casting keeps floating error from losing a unit: with a multiplier
        // of 100, a total of 0.29 gives 28.999999999999996, which Math.round turns into 29 where a
        // cast would give 28.
        long priceCents = Math.round(orderSumma * GPayUtils.CENTS_IN_A_UNIT.longValue());

        Optional<JSONObject> paymentDataRequestJson = GPayUtils.getPaymentDataRequest(priceCents);
        // An empty Optional means no request could be built; the method then returns without any
        // message.
        if (!paymentDataRequestJson.isPresent()) {
            return;
        }

        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());
        // AutoResolveHelper returns the sheet's result to the activity under request code
        // FWPaymentActivity.LOAD_PAYMENT_DATA_REQUEST_CODE. The PaymentData then reaches this
        // fragment through the view model observer set up in onViewCreated.
        AutoResolveHelper.resolveTask(
                paymentsClient.loadPaymentData(request), getActivity(), FWPaymentActivity.LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    /**
     * Handles the PaymentData delivered by the observer: it extracts the token and the card
     * description from its JSON, sends the token with the order to the repository and then follows
     * the same result rules as the saved-card path. It acts only while the selected type is
     * GOOGLEPAY, so data arriving after the user switched types is ignored.
     */
    private void createPaymentGPayIPayApi(PaymentData paymentData) {

        JSONObject paymentMethodData;
        if (selectedPayment.paymentSelected != null
                && selectedPayment.paymentSelected == FWSelectedPayment.GOOGLEPAY
                && paymentData != null) {

            String payData = paymentData.toJson();
            // Without the JSON string no token can be extracted, so the user gets the generic
            // creation error.
            if (payData == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.fw_error_payment_create), Toast.LENGTH_LONG).show();
                return;
            }

            String token;
            try {
                // getJSONObject and getString throw when a key is missing, so any absent field
                // lands in the catch below; info is read only for the log line.
                paymentMethodData = new JSONObject(payData).getJSONObject("paymentMethodData");
                JSONObject tokenizationData = paymentMethodData.getJSONObject("tokenizationData");
                token = tokenizationData.getString("token");
                JSONObject info = paymentMethodData.getJSONObject("info");

                Log.d(LOG_TAG, "GPay paymentMethodData info: " + info);
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage());
                Toast.makeText(getActivity(), getResources().getString(R.string.fw_error_payment_create), Toast.LENGTH_LONG).show();
                return;
            }

            // The token goes in the sixth argument where the saved-card path passes the alias in
            // the fifth; each path sets one of them and leaves the other null.
            FWCreatePaymentRequest paymentRequest = new FWCreatePaymentRequest(
                    selectedFuel.getDateTime(), selectedFuel.getFuelExtId(),
                    selectedFuel.getPrice(), orderAmount,
                    null, token, selectedFuel.getLoyaltyTransId());

            compositeDisposable.add(RepositoryProviderFW.getsFWRepository()
                    .fwGPayCreatePayment(paymentRequest)
                    .doOnSubscribe(this::showLoading)
                    .subscribe(result -> {
                        // Closed first so the early returns below also leave the screen usable.
                        hideLoading();

                        FWPaymentFragment fwPaymentFragment = new FWPaymentFragment();
                        fwPaymentFragment.setFuelName(selectedFuel.getFuelFullName());
                        fwPaymentFragment.setAmount(orderAmount);
                        fwPaymentFragment.setPrice(selectedFuel.getPrice());
                        fwPaymentFragment.setDiscount(orderDiscount);
                        fwPaymentFragment.setSumma(orderSumma);
                        // The description field of the payment method data is shown as the card
                        // mask in step two; paymentMethodData is the object parsed above.
                        fwPaymentFragment.setCardMask(paymentMethodData.getString("description"));
                        fwPaymentFragment.setSelectedPayment(selectedPayment.paymentSelected);

                        if (result.getError() != null) {
                            if (result.getError().equals("bank error")) {
                                fwPaymentFragment.setErrorBank(result.getErrorBank());

                            } else {
                                showError(null, result.getError(), null);
                                return;
                            }
                        } else if (result.getOrderId() != null && result.getVerificationType() != null) {
                            Log.d(LOG_TAG, "success order create = " + result.toString());
                            fwPaymentFragment.setOrderId(result.getOrderId());
                            fwPaymentFragment.setVerificationType(result.getVerificationType());
                            fwPaymentFragment.setUrl(result.getUrl());

                        } else {
                            showError(null, null, getResources().getString(R.string.fw_error_payment_create));
                            return;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("payment_info", new Gson().toJson(fwPaymentFragment));
                        NavHostFragment.findNavController(FWPaymentStep1Fragment.this)
                                .navigate(R.id.action_fw_payment_step1_to_step2, bundle);

                    }, throwable -> {
                        hideLoading();
                        showError(throwable, null, getResources().getString(R.string.fw_error_payment_create));
                    }));
        }
    }

    /**
     * Creates an order with neither card alias nor token. Unlike the other two paths, any error
     * stops here, "bank error" included, and success needs an order id plus status 4; step two
     * also receives the string id from getMonoOrderId.
     */
    private void createPaymentMono() {
        FWCreatePaymentRequest paymentRequest = new FWCreatePaymentRequest(
                selectedFuel.getDateTime(), selectedFuel.getFuelExtId(),
                selectedFuel.getPrice(), orderAmount, null, null,
                selectedFuel.getLoyaltyTransId());

        compositeDisposable.add(RepositoryProviderFW.getsFWRepository()
                .fwMonoCreatePayment(paymentRequest)
                .doOnSubscribe(this::showLoading)
                .subscribe(result -> {
                    hideLoading();

                    FWPaymentFragment fwPaymentFragment = new FWPaymentFragment();
                    fwPaymentFragment.setFuelName(selectedFuel.getFuelFullName());
                    fwPaymentFragment.setAmount(orderAmount);
                    fwPaymentFragment.setPrice(selectedFuel.getPrice());
                    fwPaymentFragment.setDiscount(orderDiscount);
                    fwPaymentFragment.setSumma(orderSumma);
                    fwPaymentFragment.setSelectedPayment(selectedPayment.paymentSelected);

                    if (result.getError() != null) {
                        // The full result is logged before the error text is mapped by showError.
                        Log.e(LOG_TAG, result.toString());
                        showError(null, result.getError(), null);
                        return;

                    } else if (result.getOrderId() != null && result.getStatus()!=null && result.getStatus() == 4) {
                        Log.d(LOG_TAG, "success order create = " + result.toString());
                        fwPaymentFragment.setOrderIdStr(result.getMonoOrderId());
                        fwPaymentFragment.setOrderId(result.getOrderId());

                    } else {
                        showError(null, null, getResources().getString(R.string.fw_error_payment_create));
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("payment_info", new Gson().toJson(fwPaymentFragment));
                    NavHostFragment.findNavController(FWPaymentStep1Fragment.this)
                            .navigate(R.id.action_fw_payment_step1_to_step2, bundle);

                }, throwable -> {
                    hideLoading();
                    showError(throwable, null, getResources().getString(R.string.fw_error_payment_create));
                }));
    }

    /**
     * Registered as a field initializer so registration happens while the fragment is being
     * created, as the Activity Result API requires. On RESULT_OK with a SEL_PAYMENT extra it
     * replaces selectedPayment and shows only the row for that type; a cancelled result leaves the
     * previous choice and display as they were.
     */
    ActivityResultLauncher<Intent> activityResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                String json = bundle.getString("SEL_PAYMENT");
                                Type type = new TypeToken<FWClientSelectedPayment>() {
                                }.getType();
                                selectedPayment = new Gson().fromJson(json, type);

                                tvSelectTypePayment.setVisibility(View.GONE);
                                llSelectedPayment.setVisibility(View.VISIBLE);

                                // All three rows and the comment are hidden first so only the one
                                // matching the new type ends up visible.
                                rlGPay.setVisibility(View.GONE);
                                rlMono.setVisibility(View.GONE);
                                rlMP.setVisibility(View.GONE);

                                tvPaymentComment.setVisibility(View.GONE);
                                if (selectedPayment.paymentSelected == FWSelectedPayment.MASTERPASS) {
                                    rlMP.setVisibility(View.VISIBLE);
                                    tvMPName.setText(selectedPayment.cardInfoMP.getCardAlias());
                                    tvMPMask.setText(selectedPayment.cardInfoMP.getMask());

                                } else if (selectedPayment.paymentSelected == FWSelectedPayment.GOOGLEPAY) {
                                    rlGPay.setVisibility(View.VISIBLE);

                                } else if (selectedPayment.paymentSelected == FWSelectedPayment.MONOBANK) {
                                    rlMono.setVisibility(View.VISIBLE);
                                    tvPaymentComment.setVisibility(View.VISIBLE);

                                    // strip trailing zeros and a trailing decimal point
                                    String sum = config.getMonobankMinSum().toString();
                                    // Only strings with a point are trimmed: "100.50" becomes
                                    // "100.5" and "100.0" becomes "100", while "100" without this
                                    // check would lose its zeros and read "1".
                                    if (sum.contains(".")) {
                                        sum = sum.replaceAll("0*$", "").replaceAll("\\.$", "");
                                    }
                                    String desc = getResources().getString(R.string.fw_payment_monobank_desc);
                                    tvPaymentComment.setText(desc + " " + sum + " грн.");
                                }

                                // The discount rule depends on the payment type, so totals and the
                                // button are recomputed right after the type changes.
                                calculateOrderSumma();
                                switchButtonExecute();
                            }
                        }
                    }
                }
            });

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A parse failure is only printed; it leaves the affected field null, and the check below
        // then closes the activity.
        try {
            Type typeFP = new TypeToken<ArrayList<FWFuelPrices>>() {
            }.getType();
            Type typeC = new TypeToken<MobileConfiguration>() {
            }.getType();

            fuelPrices = new Gson().fromJson(getArguments().getString("fuel_prices"), typeFP);
            config = new Gson().fromJson(getArguments().getString("config"), typeC);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both values are required for every calculation on this screen, so without either one the
        // host activity is finished after a toast.
        if (fuelPrices == null || config == null) {
            AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fw_error_default), false);
            getActivity().finish();
            return;
        }

        // Limits are on only when the config flag equals 1; any other value hides both limit rows.
        isAllowLimits = config.getAllowFuelSalesLimits() == 1;

        if (!isAllowLimits) {
            rlLimitsDay.setVisibility(View.GONE);
            rlLimitsMax.setVisibility(View.GONE);
        }

        String note = getResources().getString(R.string.fw_payment_note);
        String noteExp = "";
        // The expiry sentence is prepended only for a positive day count, with its #expDays
        // placeholder replaced by that count; otherwise only the plain note is shown.
        if (config.getFuelSalesExpiresDays() != null && config.getFuelSalesExpiresDays() > 0) {
            noteExp = getResources().getString(R.string.fw_payment_note_exp)
                    .replace("#expDays", config.getFuelSalesExpiresDays().toString());
        }
        tvExpFuel.setText(noteExp + note);

        adapterFP = new FWRVFuelPricesAdapter(getContext(), fuelPrices);
        rvFuelsFP.setAdapter(adapterFP);
        rvFuelsFP.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                rvFuelsFP, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks the row, stores the fuel and recomputes the order with the newly chosen
                // price.
                adapterFP.setSelected(position);
                selectedFuel = fuelPrices.get(position);
                calculateOrderSumma();

                // Uses the same threshold as switchButtonExecute, which needs more than 1.99
                // litres, so the keyboard prompt appears whenever the amount is still too small to
                // order.
                if (orderAmount < 2) {
                    nsv.fullScroll(View.FOCUS_DOWN);
                    etAmount.requestFocus();
                    showKeyboard(getActivity());
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // The first-time link and the change link open the same selection activity, whose answer
        // arrives in activityResult.
        tvSelectTypePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), FWSelectTypePayment.class);
                activityResult.launch(it);
            }
        });
        tvChangeTypePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), FWSelectTypePayment.class);
                activityResult.launch(it);
            }
        });

        // A null value is ignored; only real payment data starts the order request.
        gPayPaymentDataObserver = new Observer<PaymentData>() {
            @Override
            public void onChanged(@Nullable PaymentData paymentData) {
                if (paymentData != null)
                    createPaymentGPayIPayApi(paymentData);
            }
        };
        // The activity is the lifecycle owner here, so the observer stays registered past this
        // fragment's lifetime until onDestroy removes it.
        fwViewModel.getFWGpayPaymentData().observe(getActivity(), gPayPaymentDataObserver);
    }

    /**
     * Enables the button only when a type is chosen, at least 2 whole litres are entered, the
     * total is positive and, with limits on, the order fits them; for MONOBANK the total must also
     * reach the configured minimum. Disabled is shown at half opacity. Example: 1 litre gives
     * orderAmount 1.0, below 1.99, so the button stays disabled; 2 litres passes that test.
     */
    private void switchButtonExecute() {
        if (selectedPayment.paymentSelected != null && orderAmount > 1.99 && orderSumma > 0 && (!isAllowLimits || isRangeLimits)) {
            if (selectedPayment.paymentSelected == FWSelectedPayment.MONOBANK
                    && orderSumma < config.getMonobankMinSum()) {
                btnExecute.setEnabled(false);
                btnExecute.setAlpha(0.5f);
                return;
            }
            btnExecute.setEnabled(true);
            btnExecute.setAlpha(1f);
        } else {
            btnExecute.setEnabled(false);
            btnExecute.setAlpha(0.5f);
        }
    }

    /**
     * Recomputes the order from the typed litres and the selected fuel, taking the per-litre
     * loyalty discount off the price. Example: price 50, discount 2 per litre and 10 litres give
     * summa 480 and discount 20. It then updates the discount row, the limit rows and
     * isRangeLimits, and sets the total text last.
     */
    private void calculateOrderSumma() {
        if (selectedFuel != null) {
            // Empty input counts as 0; parsing as an int keeps the amount in whole litres.
            int amount = Integer.parseInt((etAmount.getText().toString().isEmpty() ? "0" : etAmount.getText().toString()));
            // A missing loyalty discount counts as zero.
            Double loyaltyDiscount = selectedFuel.getLoyaltyDiscLitr() != null ? selectedFuel.getLoyaltyDiscLitr() : 0;

            // With MONOBANK selected and the config flag at 0 the discount is dropped, so price 50
            // with discount 2 costs 50 per litre instead of 48.
            if (selectedPayment.paymentSelected != null && selectedPayment.paymentSelected == FWSelectedPayment.MONOBANK
                    && config.getAllowMonobankDiscount() == 0) {
                loyaltyDiscount = 0d;
            }

            orderSumma = (selectedFuel.getPrice() - loyaltyDiscount) * amount;
            orderAmount = amount;
            orderDiscount = loyaltyDiscount * amount;

            // The discount row is visible only for a positive discount total.
            if (orderDiscount > 0) {
                rlDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(convertDoubleToString(orderDiscount) + " ₴");

            } else rlDiscount.setVisibility(View.GONE);


            // Limits apply only when both the config and this fuel enable them; in the fuel's else
            // branch isRangeLimits is reset to true so a previous fuel's overrun does not keep the
            // button disabled.
            if (isAllowLimits) {
                if (selectedFuel.getLimitEnable() == 1) {

                    rlLimitsDay.setVisibility(View.VISIBLE);
                    rlLimitsMax.setVisibility(View.VISIBLE);

                    // Both limits are displayed truncated to whole litres.
                    double dayLimit = selectedFuel.getLimitPayDayClientLiters();
                    double maxLimit = selectedFuel.getLimitMaxBalanceClientLiters();
                    tvDayLimit2.setText(String.valueOf((int) dayLimit));
                    tvMaxLimit2.setText(String.valueOf((int) maxLimit));

                    double current = selectedFuel.getFWAmountsCurrent() != null ? selectedFuel.getFWAmountsCurrent() : 0;
                    // Remaining litres after this order: the day limit minus the amount counted
                    // for today minus the order, and the balance limit minus the current wallet
                    // amount minus the order. Example: day limit 100, 60 counted today and 30
                    // ordered leave 10; ordering 50 gives -10, displayed as 0.
                    double confidentDay = dayLimit - selectedFuel.getClientPayForCurrentDay() - orderAmount;
                    double confidentMax = maxLimit - current - orderAmount;

                    tvDayLimit1.setText(String.valueOf(confidentDay < 0 ? 0 : (int) confidentDay));
                    tvMaxLimit1.setText(String.valueOf(confidentMax < 0 ? 0 : (int) confidentMax));

                    // The order fits only when neither remainder is negative; a remainder of
                    // exactly 0 still fits.
                    isRangeLimits = confidentDay >= 0 && confidentMax >= 0;
                    // A remainder turns red only when the order is over a limit and that remainder
                    // is at or below zero, so an exact 0 is red only when the other limit is
                    // exceeded.
                    if (confidentDay <= 0 && !isRangeLimits)
                        tvDayLimit1.setTextColor(Color.RED);
                    else tvDayLimit1.setTextColor(Color.WHITE);

                    if (confidentMax <= 0 && !isRangeLimits)
                        tvMaxLimit1.setTextColor(Color.RED);
                    else tvMaxLimit1.setTextColor(Color.WHITE);
                } else {
                    rlLimitsDay.setVisibility(View.GONE);
                    rlLimitsMax.setVisibility(View.GONE);
                    isRangeLimits = true;
                }
            } else {
                rlLimitsDay.setVisibility(View.GONE);
                rlLimitsMax.setVisibility(View.GONE);
            }

            tvSumma.setText(convertDoubleToString(orderSumma) + " ₴");
        }
    }

    /**
     * Formats with up to four decimals and no trailing zeros, so 480.0 becomes "480" and 12.34567
     * becomes "12.3457"; the replace turns a locale decimal comma into a point.
     */
    private String convertDoubleToString(Double d) {
        DecimalFormat df = new DecimalFormat("#.####");
        return df.format(d).replace(",", ".");
    }

    /**
     * Takes the Disposable so it can be passed as a doOnSubscribe method reference. Each call
     * builds a new titleless dialog with an animated image and stores it in dialog for
     * hideLoading.
     */
    private void showLoading(Disposable disposable) {
        dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.progress, null);

        ImageView progressDialAnim = dialogView.findViewById(R.id.progresDialAnim);
        progressDialAnim.setScaleType(ImageView.ScaleType.FIT_XY);
        progressDialAnim.setBackgroundResource(R.drawable.catanimation);

        dialog.setContentView(dialogView);
        // The back button can cancel the dialog, but a tap outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();

        // Started after show so the frame animation runs on a displayed view.
        AnimationDrawable progressDialAnimDrawable =
                (AnimationDrawable) progressDialAnim.getBackground();
        progressDialAnimDrawable.start();
    }

    /**
     * Cancels whichever dialog showLoading created last.
     */
    private void hideLoading() {
        dialog.cancel();
    }

    /**
     * Picks the toast text in priority order: an explicit message, then the throwable's message
     * looked up in the error table, then the error code looked up in the same table. Unknown keys
     * map to the table's error_default entry, and a null or empty result falls back to a string
     * resource.
     */
    private void showError(Throwable throwable, String errorType, String errorMessage) {
        String message = "";

        Map<String, String> errorsMessages = Constants.getFWErrorsMess();
        if (errorMessage != null) {
            message = errorMessage;

        } else if (throwable != null) {
            Log.e(LOG_TAG, "showError()->throwable=" + throwable.toString());

            if (errorsMessages.containsKey(throwable.getMessage()))
                message = errorsMessages.get(throwable.getMessage());
            else
                message = errorsMessages.get("error_default");

        } else if (errorType != null) {
            if (errorsMessages.containsKey(errorType))
                message = errorsMessages.get(errorType);
            else
                message = errorsMessages.get("error_default");
        }

        if (message == null || message.isEmpty())
            message = getResources().getString(R.string.fw_error_default_operation);

        AppUtils.showCustomToast(getContext(), message, false);
    }

    /**
     * The focused view supplies the window token; when nothing has focus a new, unattached View is
     * used so the call still gets a non-null view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Same view lookup as hideKeyboard; SHOW_IMPLICIT requests the keyboard without forcing it.
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * clear ends the pending subscriptions while leaving the container usable, the loading dialog
     * is closed if it is still showing, and the activity-owned observer is removed so it no longer
     * calls into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        if (dialog != null && dialog.isShowing()) dialog.cancel();
        if (fwViewModel != null && gPayPaymentDataObserver != null) {
            fwViewModel.getFWGpayPaymentData().removeObserver(gPayPaymentDataObserver);
        }
    }
}
