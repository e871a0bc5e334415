/*
 * Drives the second step of a fuel wallet payment and shows its final success or error state. It
 * parses a JSON payment description from the fragment arguments, fills in a summary (fuel, litres,
 * sum, discount, card mask), then takes one of several paths. For Masterpass and Google Pay it
 * uses the bank error or verification type from the previous step to query the payment status,
 * show an SMS code form, or open a web view for 3-D Secure. After a 3-D Secure return it checks
 * the status again in onResume. For monobank it polls the status every five seconds through a
 * Handler until a final state arrives. All requests share one CompositeDisposable and one progress
 * dialog, which are released in onDestroy.
 */
package ua.allenex.brsm.screen.cabinet.fuel_wallet;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.PWallet.PWalletWebViewActivity;
import ua.allenex.brsm.models.fuel_wallet.FWMPVerifyOTPRequest;
import ua.allenex.brsm.models.fuel_wallet.FWPaymentFragment;
import ua.allenex.brsm.models.fuel_wallet.FWSelectedPayment;
import ua.allenex.brsm.repository.fuel_wallet.RepositoryProviderFW;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.Constants;

/**
 * Keeps its inflated view across onCreateView calls, so views and click listeners are bound only
 * once per fragment instance.
 */
public class FWPaymentStep2Fragment extends Fragment {

    /**
     * A non-null value means the views below are already looked up and wired, so onCreateView must
     * not rebuild them.
     */
    View inflatedView;
    String LOG_TAG = "FUEL_WALLET_PAYMENT_STEP2";
    /**
     * Created together with the view in onCreateView, so every request method assumes onCreateView
     * has run; cleared in onDestroy.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * The single progress dialog; showLoading reuses a visible one instead of stacking a second
     * dialog on top.
     */
    private Dialog dialog;
    /**
     * Set when a 3-D Secure page is opened or the status response is "1", and cleared at the start
     * of every getPaymentStatus, so one return to the app triggers at most one status check.
     */
    private boolean isNeedGetPStatus = false; // true - если после 3Ds при переходе в приложение надо проверить статус оплаты
    /**
     * Lets onResume skip the resume that directly follows onViewCreated, so the status is
     * re-requested only after the user comes back from another screen.
     */
    private boolean isFirstRender = true;
    /**
     * Created each time monobank polling starts; stopHandlerMono needs it to remove the pending
     * poll.
     */
    private Handler mHandlerMono;
    /**
     * Parsed in onViewCreated; every later method and click handler reads it without a null check,
     * relying on the early finish there when parsing fails.
     */
    private FWPaymentFragment _pInfo;
    
    /**
     * Result panels are switched on by the status handlers; hideViews resets only some of them,
     * and llMonoWaitConfirm is hidden separately by the monobank handlers.
     */
    LinearLayout llMain, llPaymentError, llPaymentSuccess, llPayment3ds, llPaymentOTP, llCardInfo, llMonoWaitConfirm;
    TextView tvTypePayment, tvFuelName, tvCardMask, tvAmount, tvSuma, tvDiscount, tvPaymentError;
    RelativeLayout rlDiscount, rlReceipt;
    EditText etSMSCode;
    Button btnConfirmOTP, btnClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_fw_payment_step2, container, false);
            // The disposable container is created only on first inflation, so requests added while
            // the cached view is reused stay in the same container.
            compositeDisposable = new CompositeDisposable();

            llMain = inflatedView.findViewById(R.id.llMain);
            llPaymentError = inflatedView.findViewById(R.id.llPaymentError);
            llPaymentSuccess = inflatedView.findViewById(R.id.llPaymentSuccess);
            llPayment3ds = inflatedView.findViewById(R.id.llPayment3ds);
            llPaymentOTP = inflatedView.findViewById(R.id.llPaymentOTP);
            llCardInfo = inflatedView.findViewById(R.id.llCardInfo);
            tvTypePayment = inflatedView.findViewById(R.id.tvTypePayment);

            llMonoWaitConfirm = inflatedView.findViewById(R.id.llMonoWaitConfirm);

            tvFuelName = inflatedView.findViewById(R.id.tvFuelName);
            tvCardMask = inflatedView.findViewById(R.id.tvCardMask);
            tvAmount = inflatedView.findViewById(R.id.tvAmount);
            tvSuma = inflatedView.findViewById(R.id.tvSuma);
            rlDiscount = inflatedView.findViewById(R.id.rlDiscount);
            tvDiscount = inflatedView.findViewById(R.id.tvDiscount);
            tvPaymentError = inflatedView.findViewById(R.id.tvPaymentError);
            rlReceipt = inflatedView.findViewById(R.id.rlReceipt);

            etSMSCode = inflatedView.findViewById(R.id.etSMSCode);
            btnConfirmOTP = inflatedView.findViewById(R.id.btnConfirmOTP);
            btnClose = inflatedView.findViewById(R.id.btnClose);

            btnConfirmOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty SMS code only shows a toast; no request is sent.
                    if(etSMSCode.length() == 0) {
                        showError(null, null, "Введіть код з смс");
                    } else {
                        // Only the Masterpass path sends the code for verification; for other
                        // payment types the click has no further effect.
                        if(_pInfo.getSelectedPayment() == FWSelectedPayment.MASTERPASS) {
                            verifyMPOTP(_pInfo.getOrderId(), etSMSCode.getText().toString());
                        }
                    }
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishing the host activity ends the whole payment flow, not just this
                    // fragment.
                    getActivity().finish();
                }
            });

        } else {
            // The cached view is detached from the container before being returned again, since a
            // view that still has a parent cannot be added to another one.
            container.removeView(inflatedView); // удаляем, если кадр инициализирован.
        }

        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState);

        try {
            // TypeToken supplies the reflected type Gson needs to build the payment model.
            Type type = new TypeToken<FWPaymentFragment>(){}.getType();
            // A missing argument or malformed JSON leaves _pInfo null, either because Gson returns
            // null or because the exception is caught here; the check below handles both cases.
            _pInfo = new Gson().fromJson(getArguments().getString("payment_info"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning right after finish() keeps the rest of the method from dereferencing the null
        // model.
        if(_pInfo == null) {
            showError(null, null, "Виникла неочікувана помилка ...");
            getActivity().finish();
            return;
        }

        // The title follows the payment type; any other enum value shows a placeholder.
        switch (_pInfo.getSelectedPayment()) {
            case MASTERPASS:
                tvTypePayment.setText(getResources().getString(R.string.fw_payment_masterpass_title));
                break;
            case GOOGLEPAY:
                tvTypePayment.setText(getResources().getString(R.string.fw_payment_google_pay_title));
                break;
            case MONOBANK:
                tvTypePayment.setText(getResources().getString(R.string.fw_payment_monobank_title));
                break;
            default:
                tvTypePayment.setText("...");
        }

        tvFuelName.setText(_pInfo.getFuelName());
        // Amounts go through convertDoubleToString, so 45.5 litres shows as "45.5л" and a sum of
        // 1000.0 shows as "1000₴".
        tvAmount.setText(convertDoubleToString(_pInfo.getAmount()) + "л");
        tvSuma.setText(convertDoubleToString(_pInfo.getSumma()) + "₴");
        // The discount row is made visible only for a positive discount; zero leaves the row as
        // the layout defines it.
        if(_pInfo.getDiscount() > 0) {
            rlDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText(convertDoubleToString(_pInfo.getDiscount()) + "₴");
        }
        // The card row appears only when a card mask was passed in.
        if(_pInfo.getCardMask() != null) {
            llCardInfo.setVisibility(View.VISIBLE);
            tvCardMask.setText(_pInfo.getCardMask());
        }

        // All result panels are reset before one of them is chosen below.
        hideViews();

        if(_pInfo.getSelectedPayment() == FWSelectedPayment.MASTERPASS || _pInfo.getSelectedPayment() == FWSelectedPayment.GOOGLEPAY) {
            // A bank error reported by the previous step is shown right away, mapped through the
            // Masterpass/Google Pay table; no status request is made.
            if(_pInfo.getErrorBank() != null) {
                tvPaymentError.setText(getErrorBank(0, _pInfo.getErrorBank()));
                llPaymentError.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
            } else {
                // Verification type 0 queries the status now, type 1 waits for the user to enter
                // the SMS code, and type 2 opens the 3-D Secure page and relies on onResume to
                // re-check when the user returns.
                if(_pInfo.getVerificationType() == 0) {
                    getPaymentStatus();
                } else if (_pInfo.getVerificationType() == 1) {
                    llPaymentOTP.setVisibility(View.VISIBLE);
                } else if (_pInfo.getVerificationType() == 2) {
                    isNeedGetPStatus = true;
                    llPayment3ds.setVisibility(View.VISIBLE);

                    // The web view activity gets the bank URL and a POST method marker as extras.
                    Intent i = new Intent(getContext(), PWalletWebViewActivity.class);
                    i.putExtra("URL", _pInfo.getUrl());
                    i.putExtra("REQUEST", "POST");
                    startActivity(i);
                }
            }
        } else if(_pInfo.getSelectedPayment() == FWSelectedPayment.MONOBANK) {
            // The wait panel stays until a final monobank status hides it.
            llMonoWaitConfirm.setVisibility(View.VISIBLE);
            getPaymentStatus();
        }

    }
    
    /**
     * Resets the Masterpass/Google Pay result panels and the close button; it leaves the summary
     * rows, the receipt row and the monobank wait panel untouched.
     */
    private void hideViews() {
        llPaymentError.setVisibility(View.GONE);
        llPaymentSuccess.setVisibility(View.GONE);
        llPayment3ds.setVisibility(View.GONE);
        llPaymentOTP.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
    }

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 3.456 becomes "3.46" and 7.0
     * becomes "7". Replacing comma with dot keeps a dot separator on locales that format with a
     * comma.
     */
    private String convertDoubleToString(Double val) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(val).replace(",", "."); // форматируем до сотых
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows view creation directly, so nothing is re-checked then.
        if(!isFirstRender) {
            // при переходе в приложение из мастерпаса (з'является после 3Ds)
            if(isNeedGetPStatus && (_pInfo.getSelectedPayment() == FWSelectedPayment.MASTERPASS || _pInfo.getSelectedPayment() == FWSelectedPayment.GOOGLEPAY)) {
                // Coming back from the 3-D Secure page clears the panels and queries the status
                // again; getPaymentStatus clears the flag so a later resume does not repeat the
                // check.
                hideViews();
                getPaymentStatus();
            }
        }
        // After the first resume, every later resume goes through the check above.
        if(isFirstRender) isFirstRender = false;
    }

    /**
     * Shows the error panel and the close button; an empty string still opens the panel, just
     * without text.
     */
    private void showErrorPaymentOrBank(String err) {
        llPaymentError.setVisibility(View.VISIBLE);
        tvPaymentError.setText(err);
        btnClose.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the re-check flag first, so a status "1" response can set it again for the next
     * return from 3-D Secure.
     */
    private void getPaymentStatus() {
        isNeedGetPStatus = false;
        if(_pInfo.getSelectedPayment() == FWSelectedPayment.MASTERPASS) {
            // The Masterpass status request shows the dialog on subscribe, and both the result and
            // error callbacks hide it before reacting.
            compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMPPaymentStatus(_pInfo.getOrderId())
                    .doOnSubscribe(this::showLoading)
                    .subscribe(resp -> {
                        hideLoading();
                        // A backend error only raises a toast; all result panels stay hidden.
                        if (resp.getError() != null) {
                            showError(null, resp.getError(), null);

                        } else {
                            // A null status leaves every result panel hidden after the dialog
                            // closes.
                            if(resp.getPmtStatus() != null) {
//            "pmt_status": "0" // статус оплаты
//            1 - 3ds аутентификация
//            4 - ошибка проведения оплаты
//            5 - оплата успешно проведена
                                if(resp.getPmtStatus().equals("0")) {
                                    // проверка это обычная оплата или нужно ввести смс
                                    // 1 - if verification type = 2 then Load 3ds
                                    // 2 - if verification type = 1 then Get OTP
                                    // 3 - if verification type = 0 then Show Error
                                    if(_pInfo.getVerificationType() == 1) {
                                        // For a pending status, the verification type from the
                                        // previous step decides what to show; any type other than
                                        // 0, 1 or 2 shows nothing.
                                        llPaymentOTP.setVisibility(View.VISIBLE);
                                    } else if (_pInfo.getVerificationType() == 2) {
                                        llPayment3ds.setVisibility(View.VISIBLE);
                                    } else if (_pInfo.getVerificationType() == 0) {
                                        showErrorPaymentOrBank("Помилка\n" + getResources().getString(R.string.fw_error_payment_type_verif));
                                    }
                                } else if(resp.getPmtStatus().equals("1")) {
                                    // Status "1" marks that the next resume should query the
                                    // status again.
                                    isNeedGetPStatus = true;
                                    llPayment3ds.setVisibility(View.VISIBLE);
                                } else if(resp.getPmtStatus().equals("4")) {
                                    // Status "4" maps the bank code through table 0 of
                                    // getErrorBank; without a code the error panel opens with
                                    // empty text.
                                    if(resp.getErrorBank() != null) {
                                        showErrorPaymentOrBank(getErrorBank(0, resp.getErrorBank()));
                                    } else {
                                        showErrorPaymentOrBank("");
                                    }
                                } else if(resp.getPmtStatus().equals("5")) {
                                    // Status "5" shows success and makes the receipt row open the
                                    // Masterpass invoice; the listener is replaced each time this
                                    // status arrives.
                                    llPaymentSuccess.setVisibility(View.VISIBLE);
                                    rlReceipt.setVisibility(View.VISIBLE);
                                    btnClose.setVisibility(View.VISIBLE);
                                    rlReceipt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            getMPPaymentInvoice(_pInfo.getOrderId());
                                        }
                                    });
                                } else {
                                    // Any other status string counts as a failed operation.
                                    showErrorPaymentOrBank("Помилка\n" + getResources().getString(R.string.fw_error_payment_operation));
                                }
                            }
                        }
                    }, e -> {
                        // A transport failure shows a toast through showError with a fixed
                        // request-failure message; the result panels stay hidden.
                        hideLoading();
                        showError(e, null, getResources().getString(R.string.fw_error_payment_request));
                    } ));
        } else if(_pInfo.getSelectedPayment() == FWSelectedPayment.GOOGLEPAY) {
            // Mirrors the Masterpass branch step for step, but calls the Google Pay status
            // endpoint and links the receipt to the Google Pay invoice.
            compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwGPayPaymentStatus(_pInfo.getOrderId())
                    .doOnSubscribe(this::showLoading)
                    .subscribe(resp -> {
                        hideLoading();
                        if (resp.getError() != null) {
                            showError(null, resp.getError(), null);

                        } else {
                            if(resp.getPmtStatus() != null) {
//            "pmt_status": "0" // статус оплаты
//            1 - 3ds аутентификация
//            4 - ошибка проведения оплаты
//            5 - оплата успешно проведена
                                if(resp.getPmtStatus().equals("0")) {
                                    // проверка это обычная оплата или нужно ввести смс
                                    // 1 - if verification type = 2 then Load 3ds
                                    // 2 - if verification type = 1 then Get OTP
                                    // 3 - if verification type = 0 then Show Error
                                    if(_pInfo.getVerificationType() == 1) {
                                        llPaymentOTP.setVisibility(View.VISIBLE);
                                    } else if (_pInfo.getVerificationType() == 2) {
                                        llPayment3ds.setVisibility(View.VISIBLE);
                                    } else if (_pInfo.getVerificationType() == 0) {
                                        showErrorPaymentOrBank("Помилка\n" + getResources().getString(R.string.fw_error_payment_type_verif));
                                    }
                                } else if(resp.getPmtStatus().equals("1")) {
                                    isNeedGetPStatus = true;
                                    llPayment3ds.setVisibility(View.VISIBLE);
                                } else if(resp.getPmtStatus().equals("4")) {
                                    if(resp.getErrorBank() != null) {
                                        showErrorPaymentOrBank(getErrorBank(0, resp.getErrorBank()));
                                    } else {
                                        showErrorPaymentOrBank("");
                                    }
                                } else if(resp.getPmtStatus().equals("5")) {
                                    llPaymentSuccess.setVisibility(View.VISIBLE);
                                    rlReceipt.setVisibility(View.VISIBLE);
                                    btnClose.setVisibility(View.VISIBLE);
                                    rlReceipt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            getGPayPaymentInvoice(_pInfo.getOrderId());
                                        }
                                    });
                                } else {
                                    showErrorPaymentOrBank("Помилка\n" + getResources().getString(R.string.fw_error_payment_operation));
                                }
                            }
                        }
                    }, e -> {
                        hideLoading();
                        showError(e, null, getResources().getString(R.string.fw_error_payment_request));
                    } ));
        } else if(_pInfo.getSelectedPayment() == FWSelectedPayment.MONOBANK) {
            // The dialog is shown once for the whole polling period, because each poll subscribes
            // without doOnSubscribe; it stays up until a final monobank status or a failure hides
            // it.
            showLoading(compositeDisposable);

            // The Handler is bound to the calling thread's Looper, so the polls run on that
            // thread.
            mHandlerMono = new Handler();
            // Calling run() directly sends the first poll at once and schedules the next one five
            // seconds later.
            monoStatusUpdate.run();
        }
    }

    private void stopHandlerMono() {
        // Removes the pending poll; does nothing if polling never started.
        if(mHandlerMono != null) mHandlerMono.removeCallbacks(monoStatusUpdate);
    }

    private void getPaymentStatusMono() {
        // Each poll is a separate subscription added to the shared container, so onDestroy cancels
        // any poll still in flight.
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMonoPaymentStatus(_pInfo.getOrderId())
                .subscribe(resp -> {
                    // An error field in the response stops polling and replaces the wait panel
                    // with a request error.
                    if (resp.getError() != null) {
                        hideLoading();
                        stopHandlerMono();
                        llMonoWaitConfirm.setVisibility(View.GONE);
                        showErrorPaymentOrBank("Помилка\n" + getResources().getString(R.string.fw_error_payment_request));
                    } else {
                        // Statuses 0 and 1 keep the dialog and the schedule running. Any status
                        // above 4 also falls through every branch, so polling continues.
                        if(resp.getOrderStatus() == 0 || resp.getOrderStatus() == 1) {
                            // продолжаем загрузку
                        } else if(resp.getOrderStatus() == 2 || resp.getOrderStatus() == 3) {
                            // Statuses 2 and 3 both count as success; no receipt link is offered
                            // for monobank.
                            hideLoading();
                            stopHandlerMono();

                            llMonoWaitConfirm.setVisibility(View.GONE);
                            llPaymentSuccess.setVisibility(View.VISIBLE);
                            btnClose.setVisibility(View.VISIBLE);
                        } else if(resp.getOrderStatus() == 4) {
                            // Status 4 ends polling; the sub-state is mapped through the monobank
                            // table (type 1).
                            hideLoading();
                            stopHandlerMono();
                            llMonoWaitConfirm.setVisibility(View.GONE);

                            if(resp.getOrderSubState() != null) {
                                showErrorPaymentOrBank(getErrorBank(1, resp.getOrderSubState()));
                            } else {
                                showErrorPaymentOrBank("");
                            }
                        }
                    }
                }, e -> {
                    // A transport failure also ends polling and shows the request error.
                    hideLoading();
                    stopHandlerMono();

                    llMonoWaitConfirm.setVisibility(View.GONE);
                    showErrorPaymentOrBank("Помилка\n" + getResources().getString(R.string.fw_error_payment_request));
                } ));

    }

    // опрос статуса оплаты monobank каждые 5 секунд
    private final Runnable monoStatusUpdate = new Runnable() {
        @Override
        public void run() {

            // The request is asynchronous, so the next poll is scheduled before this response
            // arrives. For example, a final response at 6 s removes the poll queued for 10 s.
            getPaymentStatusMono();

            mHandlerMono.postDelayed(this, 5000L);
        }
    };

    /**
     * Sends the order id and SMS code for Masterpass verification; the code panel stays open only
     * for the first two error kinds, so the user can retry.
     */
    private void verifyMPOTP(Integer orderId, String otp) {
        FWMPVerifyOTPRequest data = new FWMPVerifyOTPRequest(orderId, otp);
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMPVerifyOTP(data)
                .doOnSubscribe(this::showLoading)
                .subscribe(resp -> {
                    hideLoading();
                    // The error text is matched exactly against backend strings; any unmatched
                    // text goes through the showError message table.
                    if(resp.getError() != null) {
                        switch (resp.getError()) {
                            case "invalid value": // не пройшла валідація
                                showError(null, null, getResources().getString(R.string.fw_error_payment_otp_1));
                                break;
                            case "wrong otp":
                                showError(null, null, getResources().getString(R.string.fw_error_payment_otp_2));
                                break;
                            case "otp max attempts": // перевищена кількість спроб ввода OTP
                                // Once the attempts are exhausted the code form is hidden, so the
                                // user can only close.
                                llPaymentOTP.setVisibility(View.GONE);
                                showErrorPaymentOrBank("Помилка\n" + getResources().getString(R.string.fw_error_payment_otp_3));
                                break;
                            case "Order doesn't waiting for OTP": // в базі заказ не в статусі чекання платежу
                                llPaymentOTP.setVisibility(View.GONE);
                                showErrorPaymentOrBank("Помилка\n" + getResources().getString(R.string.fw_error_payment_otp_4));
                                break;
                            case "bank error":
                                llPaymentOTP.setVisibility(View.GONE);
                                // A "bank error" response is mapped through table 0; without a
                                // code, an empty code is looked up the same way.
                                if(resp.getErrorBank() != null) {
                                    showErrorPaymentOrBank(getErrorBank(0, resp.getErrorBank()));
                                } else {
                                    showErrorPaymentOrBank(getErrorBank(0, ""));
                                }
                                break;
                            default:
                                showError(null, resp.getError(), null);
                        }
                    } else {
                        // With no error, success still requires a payment id; without one, the
                        // generic operation error is shown.
                        llPaymentOTP.setVisibility(View.GONE);
                        if (resp.getPmtId() != null) {
                            llPaymentSuccess.setVisibility(View.VISIBLE);
                            btnClose.setVisibility(View.VISIBLE);
                        } else {
                            showErrorPaymentOrBank("Помилка\n" + getResources().getString(R.string.fw_error_payment_operation));
                        }
                    }
                }, e -> {
                    hideLoading();
                    showError(e, null, getResources().getString(R.string.fw_error_payment_request));
                } ));
    }

    /**
     * Fetches the Masterpass receipt link and opens it with ACTION_VIEW, so whichever app handles
     * the URL shows the receipt.
     */
    private void getMPPaymentInvoice(Integer orderId) {
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMPPaymentInvoice(orderId)
                .doOnSubscribe(this::showLoading)
                .subscribe(resp -> {
                    hideLoading();
                    if (resp.getError() != null) {
                        showError(null, resp.getError(), null);
                    } else {
                        if(resp.getUrl() != null) {
                            // переходим на сcылку Url
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resp.getUrl()));
                            startActivity(browserIntent);
                        } else {
                            // Here resp.getError() is null, so showError gets three nulls: msg
                            // stays null and falls back to the default operation message.
                            showError(null, resp.getError(), null);
                        }
                    }
                }, e -> {
                    hideLoading();
                    showError(e, null, getResources().getString(R.string.fw_error_payment_request));
                } ));
    }

    /**
     * Same flow as the Masterpass invoice, against the Google Pay invoice endpoint.
     */
    private void getGPayPaymentInvoice(Integer orderId) {
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwGPayPaymentInvoice(orderId)
                .doOnSubscribe(this::showLoading)
                .subscribe(resp -> {
                    hideLoading();
                    if (resp.getError() != null) {
                        showError(null, resp.getError(), null);
                    } else {
                        if(resp.getUrl() != null) {
                            // переходим на сcылку Url
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resp.getUrl()));
                            startActivity(browserIntent);
                        } else {
                            showError(null, resp.getError(), null);
                        }
                    }
                }, e -> {
                    hideLoading();
                    showError(e, null, getResources().getString(R.string.fw_error_payment_request));
                } ));
    }


    // region -- Progress Dialog
    private void showLoading(Disposable disposable) {
        // Returns early while a dialog is showing, so nested or repeated requests share one
        // dialog.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.progress, null);
        ImageView imgproges = view.findViewById(R.id.progresDialAnim);
        imgproges.setScaleType(ImageView.ScaleType.FIT_XY);
        imgproges.setBackgroundResource(R.drawable.catanimation);
        dialog.setContentView(view);
        // Not cancelable by back press or an outside touch, so only hideLoading closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        // The background set above is a frame animation; it must be started after the dialog is
        // shown, or it stays on its first frame.
        AnimationDrawable frameAnimation = (AnimationDrawable) imgproges.getBackground();
        frameAnimation.start();
    }

    /**
     * Does nothing when no dialog exists or it is already closed, so the callbacks may call it
     * repeatedly.
     */
    private void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
    // endregion

    private String getErrorBank(int type, String err_code) {
        // type 0 - masterpass | google pay
        // type 1 - monopay
        Map<String, String> m = new HashMap<>();
        // Type 0 uses the Masterpass/Google Pay table and type 1 the monobank table; any other
        // type keeps the empty map and always yields the default message.
        if(type == 0) {
            m = Constants.getFWErrorsBank();
        } else if(type == 1) {
            m = Constants.getFWErrorsMonoBank();
        }

        // An unknown code produces the generic bank-rejection text; for example, a code absent
        // from the table still gives the error prefix plus that resource string.
        if(m.containsKey(err_code)) {
            return "Помилка\n" + m.get(err_code);
        } else {
            return "Помилка\n" + getResources().getString(R.string.fw_error_payment_bank_reject);
        }

    }

    /**
     * Picks the message in order: an explicit mess wins; then the throwable's message, then
     * strError, each used as a key into the error table, with unknown keys taking its
     * "error_default" entry.
     */
    private void showError(Throwable throwable, String strError, String mess) {
        String msg = null;
        Map<String, String> errsM = Constants.getFWErrorsMess();

        if(mess == null) {
            if(throwable != null) {
                Log.e(LOG_TAG, "showError()->throwable=" + throwable.toString());
                // The throwable's message, not its class, is the lookup key; the full throwable is
                // only logged.
                msg = errsM.containsKey(throwable.getMessage()) ? errsM.get(throwable.getMessage()) : errsM.get("error_default");
            } else if(strError != null) {
                msg = errsM.containsKey(strError) ? errsM.get(strError) : errsM.get("error_default");
            }
        } else {
            msg = mess;
        }

        // A null or empty result falls back to the default operation string. For example, all
        // three arguments null give no table lookup and reach this fallback.
        if(msg == null || msg.isEmpty()) msg = getResources().getString(R.string.fw_error_default_operation);

        AppUtils.showCustomToast(getContext(), msg, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the container ends pending requests; then polling is stopped and the dialog
        // closed, so no callback or dialog outlives the fragment.
        if(compositeDisposable != null) compositeDisposable.clear();
        stopHandlerMono();
        hideLoading();
    }

}
