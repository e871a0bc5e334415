/*
 * Collects a whole-number amount, mirrors it into the sum fields and the displayed total, and
 * creates a payment on the server when the button is tapped. Typing updates etAmount, which
 * recalculates the sums and sets tvSumma; that text change then enables or disables the button, so
 * the fields are always set before the button state is decided. A tap builds a timestamped request
 * with the amount scaled by 100 and shows a blocking loading dialog while the request runs. On
 * success the amount, sums, display string and any returned order id and page URL are packed into
 * a model. The model is sent to the second step as JSON, and failures show a toast.
 */
package ua.allenex.brsm.activities.PWallet;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.p_wallet.PWCreatePaymentRequest;
import ua.allenex.brsm.models.p_wallet.PWPaymentFragment;
import ua.allenex.brsm.repository.p_wallet.RepositoryProviderPW;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.viewmodel.PWalletViewModel;

public class PWPaymentStep1Fragment extends Fragment {
    String LOG_TAG = PWPaymentStep1Fragment.class.getName();

    /**
     * Cached so later onCreateView calls return the same view with its listeners and entered text
     * kept.
     */
    View inflatedView;
    private CompositeDisposable compositeDisposable;
    private PWalletViewModel pwViewModel;

    NestedScrollView nsv;
    LinearLayout llMain;
    TextView tvSumma;
    TextView tvDiscount;
    EditText etAmount;

    Button btnExecute;

    private Dialog dialog;
    /**
     * Display form of the total, shown in tvSumma and handed to the next step.
     */
    private String orderSummaView;
    /**
     * Both counters hold the same whole number entered by the user; 0 means nothing entered.
     */
    private int orderAmount = 0;
    private int orderSumma = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_pw_payment_step1, container, false);

            compositeDisposable = new CompositeDisposable();
            // Scoped to the activity, so it is the same instance the hosting activity gets.
            pwViewModel = new ViewModelProvider(getActivity()).get(PWalletViewModel.class);

            nsv = inflatedView.findViewById(R.id.nsv);
            llMain = inflatedView.findViewById(R.id.llMain);
            // Tapping empty space moves focus off the amount field and closes the keyboard.
            llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    llMain.requestFocus();
                    hideKeyboard(getActivity());
                }
            });

            tvSumma = inflatedView.findViewById(R.id.tvSumma);
            tvDiscount = inflatedView.findViewById(R.id.tvDiscount);
            // The button state follows tvSumma rather than etAmount, and calculateOrderSumma sets
            // tvSumma only after both counters are updated, so switchButtonExecute reads fresh
            // values.
            tvSumma.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    switchButtonExecute();
                }
            });
            etAmount = inflatedView.findViewById(R.id.etAmount);
            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    calculateOrderSumma();
                }
            });

            etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done, search or Enter closes the keyboard and moves focus away, and the
                    // event is consumed; other actions return false and keep their default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        hideKeyboard(getActivity());
                        llMain.requestFocus();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            etAmount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Scrolls to the bottom on each touch; returning false lets the EditText still
                    // take the touch and place the cursor.
                    nsv.fullScroll(View.FOCUS_DOWN);
                    return false;
                }
            });

            btnExecute = inflatedView.findViewById(R.id.btnExecute);
            btnExecute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPaymentMono();
                }
            });

        } else {
            // The cached view is detached from container before it is returned again.
            container.removeView(inflatedView);
        }
        return inflatedView;
    }

    private void createPaymentMono(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp uses the device clock and default time zone, and the amount is multiplied
        // by 100, so an entry of 250 is sent as 25000.
        PWCreatePaymentRequest createPaymentMono = new PWCreatePaymentRequest(formatter.format(Calendar.getInstance().getTime()), orderAmount * 100, 0);

        compositeDisposable.add(RepositoryProviderPW.getsPWRepository().pwCreatePayment(createPaymentMono)
                .doOnSubscribe(disposable -> showLoading(disposable))
                .subscribe(response -> {
                    hideLoading();
                    // The model is filled before the error check, but on an error code it is
                    // discarded and no navigation happens.
                    PWPaymentFragment pwPaymentFragment = new PWPaymentFragment();
                    pwPaymentFragment.setAmount(orderAmount);
                    pwPaymentFragment.setSumma(orderSumma);
                    pwPaymentFragment.setSummaView(orderSummaView);

                    // A response counts as failed when errCode is positive; a null or zero code
                    // goes on to the success path.
                    if(response.getErrCode() != null && response.getErrCode().intValue() > 0){
                        Log.e(LOG_TAG, response.toString());
                        showError(null, null, getResources().getString(R.string.pw_error_payment_create));
                        return;
                    }

                    // When no order id comes back, the next step is still opened, but without an
                    // order id or page URL.
                    if(response.getOrderId() != null){
                        Log.d(LOG_TAG, "success order create = " + response.toString());
                        pwPaymentFragment.setMonoPaymentUrl(response.getPageUrl());
                        pwPaymentFragment.setOrderId(response.getOrderId());
                    }

                    Bundle bundle = new Bundle();
                    // The next step must read the same "payment_info" key and parse the JSON back
                    // into the same model.
                    bundle.putString("payment_info", new Gson().toJson(pwPaymentFragment));
                    NavHostFragment.findNavController(this).navigate(R.id.action_pw_payment_step1_to_step2, bundle);
                }, throwable -> {
                    hideLoading();
                    showError(throwable, null, getResources().getString(R.string.pw_error_payment_create));
                }));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focuses the amount field and asks for the keyboard each time the view is created,
        // including when the cached view is reused.
        etAmount.requestFocus();
        showKeyboard(getActivity());
    }

    private void switchButtonExecute() {
        // Both values come from the same input, so in practice the button is enabled exactly when
        // the entry is above 0.
        if (orderAmount > 0 && orderSumma > 0) {
            btnExecute.setEnabled(true);
            btnExecute.setAlpha(1.0f);
        } else {
            btnExecute.setEnabled(false);
            btnExecute.setAlpha(0.5f);
        }
    }

    /**
     * Empty text counts as 0; for input "250", both counters become 250, the view string is "250"
     * and tvSumma shows "250 ₴".
     */
    private void calculateOrderSumma() {
        int sum = Integer.parseInt(etAmount.getText().toString().isEmpty() ? "0" : etAmount.getText().toString());
        Double summa = sum * 1D;
        orderSumma = sum;
        orderAmount = sum;
        orderSummaView = convertDoubleToString(summa);
        tvSumma.setText(orderSummaView + " ₴");
    }

    private String convertDoubleToString(Double curSum) {
        // Allows up to four decimals, with no grouping and no trailing zeros, and a comma decimal
        // separator is turned into a dot, so 250.0 gives "250" and 12.5 gives "12.5".
        DecimalFormat df = new DecimalFormat("#.####");
        return df.format(curSum).replace(",", ".");
    }

    private void showLoading(final Disposable d) {
        dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.progress, null);
        ImageView progresDialAnim = dialogView.findViewById(R.id.progresDialAnim);
        progresDialAnim.setScaleType(ImageView.ScaleType.FIT_XY);
        progresDialAnim.setBackgroundResource(R.drawable.catanimation);
        dialog.setContentView(dialogView);
        // The back key can close the dialog, but taps outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        AnimationDrawable animationDrawable = (AnimationDrawable) progresDialAnim.getBackground();
        animationDrawable.start();
    }

    private void hideLoading() {
        dialog.cancel();
    }

    /**
     * Callers here always pass defMessage, which is shown as given; when it is null, the text is
     * looked up by the throwable message or by message. Any null or empty result falls back to the
     * default operation string.
     */
    private void showError(Throwable throwable, String message, String defMessage) {
        String errorMsg = defMessage;
        Map<String, String> errorMessages = new HashMap<>();

        if (defMessage == null) {
            if (throwable != null) {
                Log.e(LOG_TAG, "showError()->throwable=" + throwable.toString());
                if (errorMessages.containsKey(throwable.getMessage())) {
                    errorMsg = errorMessages.get(throwable.getMessage());
                } else {
                    errorMsg = errorMessages.get("error_default");
                }
            } else if (message != null) {
                if (errorMessages.containsKey(message)) {
                    errorMsg = errorMessages.get(message);
                } else {
                    errorMsg = errorMessages.get("error_default");
                }
            } else {
                errorMsg = null;
            }
        }
        if (errorMsg == null || errorMsg.isEmpty()) errorMsg = getResources().getString(R.string.pw_error_default_operation);
        AppUtils.showCustomToast(getContext(), errorMsg, false);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new unattached View stands in so the call still gets a
        // non-null view.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // Same fallback as hideKeyboard when no view has focus.
        if (view == null) {
            view = new View(activity);
        }
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the subscriptions stops callbacks that would use a destroyed fragment, and an
        // open dialog is cancelled with it.
        if(compositeDisposable != null)compositeDisposable.clear();
        if (dialog != null && dialog.isShowing()) dialog.cancel();
    }
}
