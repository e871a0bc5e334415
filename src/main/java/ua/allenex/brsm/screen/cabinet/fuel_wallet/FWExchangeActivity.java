/*
 * Runs the fuel-wallet exchange screen, where the user trades an amount of one fuel in their
 * wallet for an amount of another. getInitData first reads the local user record and checks for a
 * confirmed phone and a network connection, then starts the configuration and exchange-preparation
 * requests in parallel; each callback sets its own completion flag and calls completeLoadData,
 * which picks the final panel only once both flags are set. Picking fuels in the dialogs and
 * typing a source amount both go through calculateOrderExchange, which clamps the input, computes
 * the target amount and writes it to tvAmountTo, whose watcher then enables or disables the
 * execute button. The selected fuels, order amounts and maxFromAmount are the state these handlers
 * share; a successful order locks the form and shows the success panel.
 */
package ua.allenex.brsm.screen.cabinet.fuel_wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.allenex.brsm.R;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.fuel_wallet.FWCreateExchangeRequest;
import ua.allenex.brsm.models.fuel_wallet.FWExchange;
import ua.allenex.brsm.models.fuel_wallet.FWExchangeItem;
import ua.allenex.brsm.repository.fuel_wallet.RepositoryProviderFW;
import ua.allenex.brsm.repository.other.RepositoryProviderOther;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.Constants;
import ua.allenex.brsm.viewmodel.FWViewModel;

public class FWExchangeActivity extends AppCompatActivity {

    final String LOG_TAG = "FUEL_WALLET_EXCHANGE";

    LinearLayout ll_back;
    /**
     * These panels show mutually exclusive states: phone not confirmed, no network, data missing
     * or exchange not allowed, the main form, and exchange done.
     */
    LinearLayout llPhoneNotConfirmed, llNotNetwork, llDataNotValid, llMain, llExchangeSuccess;
    ImageView ivProgress;
    private AnimationDrawable mAnimationDrawable;
    Button btnConfirmPhone, btnNotNetwork, btnDataNotValid, btnExecute, btnClose;
    TextView tvDataNotValid, tvFromAmount, tvToAmount;
    View l_footer;
    NestedScrollView nsv;

    private Dialog dialog;
    private CompositeDisposable compositeDisposable;
    private FWViewModel fwViewModel;
    private UserDbManager userDataDb;
    private ArrayList<UserDbItem> userData;

    /**
     * isFEComplete and isConfigComplete are each set by their own request's callback, on success
     * or on error, and together gate completeLoadData.
     */
    private boolean isPhoneConfirmed, isFEComplete, isConfigComplete;
    private MobileConfiguration config;

    //for fuels data
    private FWExchangeItem selectedFromFuel, selectedToFuel;
    /**
     * Stays null unless the prepare response carried both fuel lists; completeLoadData treats null
     * as an error, and the dialogs index into its lists.
     */
    private FWExchange fuelExchanges;
    TextView tvSelectFromFuel, tvSelectToFuel;
    ImageView iconFromFuel, iconToFuel;
    LinearLayout llFromFuel, llToFuel;
    EditText etAmountFrom;
    TextView tvAmountTo;
    /**
     * Maps a fuel ext id to a drawable resource; filled in onCreate and read through
     * getDrawableIconFuel.
     */
    private Map<Integer, Integer> iconsFuel;

    //calculate
    private double orderFromAmount = 0, orderToAmount = 0, maxFromAmount = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fw_exchange);

        compositeDisposable = new CompositeDisposable();
        fwViewModel = new ViewModelProvider(this).get(FWViewModel.class);


        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FWExchangeActivity.this.finish();
            }
        });

        llPhoneNotConfirmed = findViewById(R.id.llPhoneNotConfirmed);
        llNotNetwork = findViewById(R.id.llNotNetwork);
        llDataNotValid = findViewById(R.id.llDataNotValid);
        tvDataNotValid = findViewById(R.id.tvDataNotValid);
        l_footer = findViewById(R.id.l_footer);

        //preloader
        ivProgress = findViewById(R.id.ivProgress);
        // The animation is set as the background so that getBackground returns the
        // AnimationDrawable that showProgress and hideProgress start and stop.
        ivProgress.setBackgroundResource(R.drawable.catanimation);
        mAnimationDrawable = (AnimationDrawable) ivProgress.getBackground();

        //buttons
        btnConfirmPhone = findViewById(R.id.btnConfirmPhone);
        btnNotNetwork = findViewById(R.id.btnNotNetwork);
        btnDataNotValid = findViewById(R.id.btnDataNotValid);
        btnDataNotValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FWExchangeActivity.this.finish();
            }
        });

        llMain = findViewById(R.id.llMain);
        // Tapping empty space in the form dismisses the keyboard and ends editing of the amount
        // field.
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(FWExchangeActivity.this);
                etAmountFrom.clearFocus();
            }
        });
        llExchangeSuccess = findViewById(R.id.llExchangeSuccess);

        nsv = findViewById(R.id.nsv);


        //init view
        tvSelectFromFuel = findViewById(R.id.tvSelectFromFuel);
        tvSelectFromFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogFromFuels();
            }
        });

        tvSelectToFuel = findViewById(R.id.tvSelectToFuel);
        tvSelectToFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogToFuels();
            }
        });

        llFromFuel = findViewById(R.id.llFromFuel);
        llToFuel = findViewById(R.id.llToFuel);

        iconFromFuel = findViewById(R.id.iconFromFuel);
        iconFromFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogFromFuels();
            }
        });
        iconToFuel = findViewById(R.id.iconToFuel);
        iconToFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogToFuels();
            }
        });

        tvFromAmount = findViewById(R.id.tvFromAmount);
        tvToAmount = findViewById(R.id.tvToAmount);

        etAmountFrom = findViewById(R.id.etAmountFrom);
        // Every edit recalculates the order. calculateOrderExchange can call setText on this same
        // field, which fires this watcher again synchronously before the outer call returns.
        etAmountFrom.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                calculateOrderExchange();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        etAmountFrom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Done or search on the soft keyboard, or a hardware Enter key press, closes the
                // keyboard; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard(FWExchangeActivity.this);
                    etAmountFrom.clearFocus();
                    return true;
                }
                return false;
            }
        });
        etAmountFrom.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolls to the bottom so the amount field and result stay in view when the
                // keyboard opens; returning false lets the normal touch and focus handling go on.
                nsv.fullScroll(ScrollView.FOCUS_DOWN);
                return false;
            }
        });

        tvAmountTo = findViewById(R.id.tvAmountTo);
        // The button state follows the computed result: each time the target amount is written,
        // switchButtonExecute checks again whether the order can be sent.
        tvAmountTo.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                switchButtonExecute();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        btnExecute = findViewById(R.id.btnExecute);
        btnExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //create exchange order
                createOrderExchange();
            }
        });

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FWExchangeActivity.this.finish();
            }
        });

        //fuel icons by fuel id
        iconsFuel = new HashMap<>();
        // Keys are fuel ext ids as they come from the exchange data; ids not in the map fall back
        // to the undefined icon in getDrawableIconFuel.
        iconsFuel.put(2, R.drawable.ic_stock_prod_gas92); //2
        iconsFuel.put(3, R.drawable.ic_stock_prod_gas95); //3
        iconsFuel.put(4, R.drawable.ic_stock_prod_gas95euro); //4
        iconsFuel.put(5, R.drawable.ic_stock_prod_gas95premium); //5
        iconsFuel.put(7, R.drawable.ic_stock_prod_gas_diesel); //7
        iconsFuel.put(8, R.drawable.ic_stock_prod_gas_diesel_euro_plus); //8
        iconsFuel.put(9, R.drawable.ic_stock_prod_gas_plus); //9
        iconsFuel.put(999, R.drawable.ic_fuel_undefined); //999

        //get data
        getInitData();

    }

    //fuel exchange press
    private void openDialogFromFuels() {
        // Type 0 lists the source fuels in the same order as getFromFuels, so the clicked index
        // maps straight back to that list.
        ListAdapter adapter = getAdapterFromFuel(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(FWExchangeActivity.this);
        builder.setTitle("Виберіть паливо для заміни")
                .setCancelable(false)
                .setNegativeButton("ВІДМІНИТИ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        selectedFromFuel = fuelExchanges.getFromFuels().get(item);

                        // A fuel cannot be on both sides: choosing a source equal to the current
                        // target clears the target and zeroes the result. Writing "0" to
                        // tvAmountTo also disables the button through its watcher.
                        if (selectedToFuel != null && selectedFromFuel.getFuelExtId().equals(selectedToFuel.getFuelExtId())) {
                            selectedToFuel = null;
                            orderToAmount = 0;
                            tvAmountTo.setText("0");
                        }
                        onSelectedFuels();
                    }
                })
                .show();
    }

    private void openDialogToFuels() {
        // Type 1 lists the target fuels, so the clicked index matches getToFuels.
        ListAdapter adapter = getAdapterFromFuel(1);

        AlertDialog.Builder builder = new AlertDialog.Builder(FWExchangeActivity.this);
        builder.setTitle("Виберіть паливо на заміну")
                .setCancelable(false)
                .setNegativeButton("ВІДМІНИТИ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        selectedToFuel = fuelExchanges.getToFuels().get(item);

                        // The reverse case clears the source instead; onSelectedFuels then empties
                        // the amount field and zeroes both order amounts.
                        if (selectedFromFuel != null && selectedToFuel.getFuelExtId().equals(selectedFromFuel.getFuelExtId())) {
                            selectedFromFuel = null;
                        }
                        onSelectedFuels();
                    }
                })
                .show();
    }

    /**
     * Syncs the views with the current selection and then recalculates. Example: picking a source
     * with a balance of 40 while the field is empty writes "40" and sets the hint to "макс. 40";
     * if the last computed order was 50, it is also cut back to 40.
     */
    private void onSelectedFuels() {
        //set from fuel data
        if (selectedFromFuel != null) {
            tvSelectFromFuel.setVisibility(View.GONE);

            iconFromFuel.setImageResource(getDrawableIconFuel(selectedFromFuel.getFuelExtId()));
            llFromFuel.setVisibility(View.VISIBLE);

            // The new maximum is stored before setText, because setText fires the watcher and the
            // recalculation it starts compares against maxFromAmount.
            maxFromAmount = selectedFromFuel.getCurrentAmount();
            if (etAmountFrom.getText().toString().isEmpty() || orderFromAmount > maxFromAmount) {
                etAmountFrom.setText(convertDoubleToString(selectedFromFuel.getCurrentAmount()));
            }

            etAmountFrom.setHint("макс. " + convertDoubleToString(maxFromAmount));
        } else {
            tvSelectFromFuel.setVisibility(View.VISIBLE);
            llFromFuel.setVisibility(View.GONE);
            // Clearing the text fires the watcher, but calculateOrderExchange does nothing for the
            // source while no source fuel is selected.
            etAmountFrom.setText("");

            maxFromAmount = 0;
            orderFromAmount = 0;
            orderToAmount = 0;
            tvAmountTo.setText("0");
            etAmountFrom.setHint("1-999");
        }
        //set to fuel data
        if (selectedToFuel != null) {
            tvSelectToFuel.setVisibility(View.GONE);

            iconToFuel.setImageResource(getDrawableIconFuel(selectedToFuel.getFuelExtId()));
            llToFuel.setVisibility(View.VISIBLE);
        } else {
            tvSelectToFuel.setVisibility(View.VISIBLE);
            llToFuel.setVisibility(View.GONE);
        }

        // Needed even when the field text was left unchanged, for example when only the target
        // fuel changed, since no watcher fires in that case.
        calculateOrderExchange();
    }

    /**
     * Builds the dialog rows with a name and an icon; type 0 gives the source fuels and any other
     * value gives the target fuels. ArrayAdapter shows each row through Item.toString.
     */
    private ListAdapter getAdapterFromFuel(int type) {
        final List<Item> list = new ArrayList<Item>();
        if (type == 0) {
            for (FWExchangeItem model : fuelExchanges.getFromFuels()) {
                list.add(new Item(model.getFuelNameShort(), getDrawableIconFuel(model.getFuelExtId())));
            }
        } else {
            for (FWExchangeItem model : fuelExchanges.getToFuels()) {
                list.add(new Item(model.getFuelNameShort(), getDrawableIconFuel(model.getFuelExtId())));
            }
        }

        ListAdapter adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item, android.R.id.text1, list) {

            public View getView(int position, View convertView, ViewGroup parent) {
//User super class to create the View
                View v = super.getView(position, convertView, parent);
                // Padding is in raw pixels, not dp, so it does not scale with screen density.
                v.setPadding(70, 0, 25, 0); //(int left, int top, int right, int bottom)
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setTextSize(14);

//Put the image on the TextView
                Drawable drawable = ContextCompat.getDrawable(FWExchangeActivity.this, list.get(position).icon);
                // Converts 48dp to pixels for a square icon; at a density of 2.0 that is 96 by 96
                // pixels.
                int size = (int) (getResources().getDisplayMetrics().density * 48);
                drawable.setBounds(0, 0, size, size);
                tv.setCompoundDrawables(drawable, null, null, null);

//Add margin between image and text
                int dp3 = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp3);

                return v;
            }
        };

        return adapter;
    }

    //create order exchange
    private void createOrderExchange() {
        // Uses the two selected fuel ids and the last computed source amount; the computed target
        // amount is not part of the request.
        FWCreateExchangeRequest request = new FWCreateExchangeRequest(selectedFromFuel.getFuelExtId(), orderFromAmount, selectedToFuel.getFuelExtId());

        compositeDisposable.add(RepositoryProviderFW
                .getsFWRepository().fwCreateExchange(request)
                .doOnSubscribe(disposable -> showLoading(disposable))
                .subscribe(result -> {
                            hideLoading();

                            // A null or zero result counts as a failed order; any other value
                            // counts as success.
                            if (result == null || result == 0) {
                                Log.d(LOG_TAG, "Error create order exchange");
                                AppUtils.showCustomToast(FWExchangeActivity.this, getResources().getString(R.string.fw_error_exchange_create), false);
                            } else {
                                Log.d(LOG_TAG, "Order exchange success = " + result.toString());
                                onSuccessOrder();
                            }
                        }, error -> {
                            hideLoading();
                            AppUtils.showCustomToast(FWExchangeActivity.this, getResources().getString(R.string.fw_error_exchange_create), false);
                        }
                ));
    }

    private void switchButtonExecute() {
        // Enabled only when a source is chosen, the amount is positive and within the source
        // balance, and the computed target is positive. Example: with a balance of 20, an order of
        // 25 keeps the button disabled.
        boolean isShow = selectedFromFuel == null ? false : selectedFromFuel.getCurrentAmount() >= orderFromAmount && orderFromAmount > 0 && orderToAmount > 0;
        if (isShow) {
            btnExecute.setEnabled(true);
            btnExecute.setAlpha(1.0f);
        } else {
            btnExecute.setEnabled(false);
            btnExecute.setAlpha(0.5f);
        }
    }

    /**
     * The target amount is the source amount times the source price, divided by the target price,
     * times the exchange coefficient. Example: 10 at price 30 into a fuel at price 40 with a
     * coefficient of 0.9 gives 10 × 30 / 40 × 0.9 = 6.75.
     */
    private void calculateOrderExchange() {
        //change from block
        if (selectedFromFuel != null) {

            // An empty field counts as 0, and text that does not parse also leaves the amount at
            // 0.
            String etAmount = etAmountFrom.getText().toString().isEmpty() ? "0" : etAmountFrom.getText().toString();

            Double dAmountFrom = 0.0d;
            try {
                dAmountFrom = Double.parseDouble(etAmount);
            } catch (Exception ignored) {
            }

            // Clamping writes the maximum back into the field, which re-enters this method through
            // the watcher and runs the calculation there. Example: typing 50 with a maximum of 40
            // writes "40", the nested call computes for 40, and this call returns.
            if (dAmountFrom > maxFromAmount) {
                etAmountFrom.setText(convertDoubleToString(maxFromAmount));
                hideKeyboard(this);
                etAmountFrom.clearFocus();
                return;
            } else {
                // Shows the source balance that would remain after the exchange, in litres.
                tvFromAmount.setText(convertDoubleToString(selectedFromFuel.getCurrentAmount() - dAmountFrom) + "л");
                //calculate
                if (selectedToFuel != null && fuelExchanges != null) {
                    Double dToAmount = ((dAmountFrom * selectedFromFuel.getPriceExchange()) / selectedToFuel.getPriceExchange()) * fuelExchanges.getKoefExchange();

                    orderFromAmount = dAmountFrom;
                    orderToAmount = dToAmount;

                    tvAmountTo.setText(convertDoubleToString(dToAmount));
                }
            }

        }

        if (selectedToFuel != null) {
            // Shows the target balance after the exchange: the current amount plus the incoming
            // amount.
            tvToAmount.setText(convertDoubleToString(selectedToFuel.getCurrentAmount() + orderToAmount) + "л");
        }
    }

    /**
     * Hides the execute button and turns off input on the amount field and the fuel selectors, so
     * a completed order cannot be edited; the success panel's close button ends the screen.
     */
    private void onSuccessOrder() {
        btnExecute.setVisibility(View.GONE);
        etAmountFrom.setClickable(false);
        etAmountFrom.setFocusable(false);
        etAmountFrom.setEnabled(false);
        llFromFuel.setClickable(false);
        llFromFuel.setFocusable(false);
        iconFromFuel.setClickable(false);
        iconFromFuel.setClickable(false);
        llToFuel.setClickable(false);
        llToFuel.setFocusable(false);
        iconToFuel.setClickable(false);
        iconToFuel.setFocusable(false);

        llExchangeSuccess.setVisibility(View.VISIBLE);
    }

    private String convertDoubleToString(Double value) {
        // Prints at most two decimals with no trailing zeros and swaps a locale comma for a dot,
        // so 12.5 gives "12.5", 3.0 gives "3" and 1.236 gives "1.24".
        return new DecimalFormat("#.##").format(value).replace(",", ".");
    }

    private void showLoading(Disposable disposable) {
        // Builds a new dialog on each call and keeps it in a field, so hideLoading and onDestroy
        // can cancel it.
        dialog = new Dialog(FWExchangeActivity.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getLayoutInflater().inflate(R.layout.progress, null);
        ImageView prImg = view.findViewById(R.id.progresDialAnim);
        prImg.setScaleType(ImageView.ScaleType.FIT_XY);
        prImg.setBackgroundResource(R.drawable.catanimation);
        dialog.setContentView(view);

        // The back key can dismiss it, but a touch outside cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        ((AnimationDrawable) prImg.getBackground()).start();
    }

    private void hideLoading() {
        dialog.cancel();
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; when nothing has focus,
     * a new View is used so the call still has a view to work with.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }

        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Asks for the soft keyboard with SHOW_IMPLICIT, using the focused view or a new View when
     * nothing has focus.
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }

        inputMethodManager.showSoftInput(
                view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void getInitData() {
        // The retry button calls this method again, so any earlier panel is hidden before the
        // check runs again.
        hideViews();
        showProgress();

        userDataDb = new UserDbManager(this);
        userDataDb.open();
        // The phone check reads the first row of this list, so it expects the local user table to
        // hold at least one row.
        userData = userDataDb.getUserData();
        if (userDataDb != null) {
            userDataDb.close();
        }

        // The phone counts as confirmed only when the stored value is non-null and non-empty.
        isPhoneConfirmed = userData.get(0).getPhoneConfirmed() != null && !userData.get(0).getPhoneConfirmed().isEmpty() ? true : false;

        if (isPhoneConfirmed == false) {
            hideProgress();

            //show phone not confirmed
            llPhoneNotConfirmed.setVisibility(View.VISIBLE);
            btnConfirmPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FWExchangeActivity.this.finish();
                }
            });
        } else {
            // The network is checked only after the phone check has passed; without a network the
            // screen waits for the retry button.
            if (!AppUtils.isNetworkConnected()) {
                hideProgress();

                //show no network
                llNotNetwork.setVisibility(View.VISIBLE);
                btnNotNetwork.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getInitData();
                    }
                });
            } else {
                // Both requests run at once, and the order in which they finish does not matter
                // because completeLoadData waits for both flags.
                getConfig();
                getFuelExchanges();
            }
        }
    }

    private void getFuelExchanges() {
        // The response is kept only if both fuel lists are present. An error still marks this
        // request complete, so the screen always leaves the loading state.
        compositeDisposable.add(RepositoryProviderFW
                .getsFWRepository().fwExchangePrepare(Constants.VER_APP_FUEL_SALES)
                .subscribe(result -> {
                            if (result != null && result.getFromFuels() != null && result.getToFuels() != null) {
                                Log.d(LOG_TAG, "fuel exchanges = " + result);
                                fuelExchanges = result;
                            }
                            isFEComplete = true;
                            completeLoadData();
                        }, error -> {
                            Log.d(LOG_TAG, "fuel exchanges error = " + error);
                            isFEComplete = true;
                            completeLoadData();
                        }
                ));
    }

    private void getConfig() {
        // A null result leaves config null, and completeLoadData then shows the not-allowed
        // message; an error also marks this request complete.
        compositeDisposable.add(RepositoryProviderOther.getsOtherRepository().getConfiguration().subscribe(result -> {
                    if (result != null) {
                        Log.d(LOG_TAG, "getConfiguration = " + result);
                        config = result;
                    }

                    isConfigComplete = true;
                    completeLoadData();
                }, error -> {
                    isConfigComplete = true;
                    completeLoadData();
                }
        ));
    }

    /**
     * The first callback to finish returns here with no effect. Once both have finished, missing
     * exchange data is checked before the configuration, and the form is shown only when exchange
     * data exists and exchange is allowed by a non-zero flag.
     */
    private void completeLoadData() {
        if (isFEComplete && isConfigComplete) {
            if (fuelExchanges == null) {
                hideProgress();
                llMain.setVisibility(View.GONE);

                llDataNotValid.setVisibility(View.VISIBLE);
                tvDataNotValid.setText(getResources().getString(R.string.fw_payment_not_fe));
            } else {
                if (config == null || config.getFuelSalesExchangeAllow() == 0) {
                    hideProgress();
                    llMain.setVisibility(View.GONE);

                    llDataNotValid.setVisibility(View.VISIBLE);
                    tvDataNotValid.setText(getResources().getString(R.string.fw_not_allow_all_status));
                } else {
                    hideProgress();
                    llMain.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideViews() {
        // Resets the three message panels; the main form and success panel are handled elsewhere.
        llPhoneNotConfirmed.setVisibility(View.GONE);
        llNotNetwork.setVisibility(View.GONE);
        llDataNotValid.setVisibility(View.GONE);
    }

    private void showProgress() {
        Log.d(LOG_TAG, "startAnimation()->");
        ivProgress.setVisibility(View.VISIBLE);
        // Starts the frame animation set up in onCreate from the image's background.
        mAnimationDrawable.start();
    }

    private void hideProgress() {
        Log.d(LOG_TAG, "stopAnimation()->");
        ivProgress.setVisibility(View.GONE);
        // Stops the animation as well as hiding it.
        mAnimationDrawable.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userDataDb != null) {
            userDataDb.close();
        }
        // Clearing the disposables drops pending requests, so their callbacks do not touch views
        // after the screen is gone; an open loading dialog is also cancelled here.
        compositeDisposable.clear();
        if (dialog != null && dialog.isShowing()) dialog.cancel();
    }

    /**
     * Looks up the fuel icon by ext id and falls back to the undefined icon; for example, an id of
     * 6, which is not in the map, gets ic_fuel_undefined.
     */
    private Integer getDrawableIconFuel(Integer fuelExtId) {
        if(iconsFuel.containsKey(fuelExtId)) {
            return iconsFuel.get(fuelExtId);
        }

        return R.drawable.ic_fuel_undefined;
    }

    /**
     * One row in a fuel dialog; toString returns the name because ArrayAdapter uses it for the
     * text1 label.
     */
    public static class Item {
        public final String text;
        public final int icon;

        /**
         * The Integer icon is unboxed into the int field, and getView passes it to
         * ContextCompat.getDrawable.
         */
        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
