/*
 * Runs the second step of a payment: it reads the payment info JSON from the fragment arguments,
 * shows its amount and sum, then asks the repository for the order status and reacts to the
 * answer. A single check can open the payment web page, show a waiting panel and schedule a
 * 15-second polling loop, or end in a success or error panel with a close button. The fragment's
 * views, the parsed _pInfo, the handler mHandlerMono, the subscription container and the loading
 * dialog are shared by all steps. onCreateView must bind the views before onViewCreated uses them,
 * and onResume re-checks the status only after the first render.
 */
package ua.allenex.brsm.activities.PWallet;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.p_wallet.PWPaymentFragment;
import ua.allenex.brsm.repository.p_wallet.RepositoryProviderPW;
import ua.allenex.brsm.utils.AppUtils;

public class PWPaymentStep2Fragment extends Fragment {
    String LOG_TAG = PWPaymentStep2Fragment.class.getName();
    private PWPaymentFragment _pInfo;

    View inflatedView;
    LinearLayout llMain;
    LinearLayout llPaymentSuccess, llPaymentError, llMonoWaitConfirm;
    TextView tvAmount, tvSuma, tvPaymentError;
    Button btnClose;

    private Handler mHandlerMono;


    private CompositeDisposable compositeDisposable;
    private Dialog dialog;
    private boolean isFirstRender = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so views and listeners are bound and the
        // CompositeDisposable is created only on the first call. Later calls detach the cached
        // view from its old parent before returning it, because a view with a parent cannot be
        // attached again.
        if (inflatedView == null) {
            // Inflate the layout for this fragment
            inflatedView = inflater.inflate(R.layout.fragment_pw_payment_step2, container, false);
            compositeDisposable = new CompositeDisposable();
            llMain = inflatedView.findViewById(R.id.llMain);

            llPaymentError = inflatedView.findViewById(R.id.llPaymentError);
            llPaymentSuccess = inflatedView.findViewById(R.id.llPaymentSuccess);
            llMonoWaitConfirm = inflatedView.findViewById(R.id.llMonoWaitConfirm);

            tvAmount = inflatedView.findViewById(R.id.tvAmount);
            tvSuma = inflatedView.findViewById(R.id.tvSuma);
            tvPaymentError = inflatedView.findViewById(R.id.tvPaymentError);

            btnClose = inflatedView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            container.removeView(inflatedView);
        }
        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Type paymentCallbackInfoType = new TypeToken<PWPaymentFragment>() {
            }.getType();
            _pInfo = new Gson().fromJson(getArguments().getString("payment_info"), paymentCallbackInfoType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // _pInfo stays null when the argument is missing or the Gson parse throws. In that case a
        // toast is shown and the host activity finishes. The return keeps the lines below from
        // dereferencing null.
        if (_pInfo == null) {
            showError(null, null, "Виникла неочікувана помилка ...");
            getActivity().finish();
            return;
        }

        // The amount is shown through its own toString, while the sum text gets the hryvnia sign
        // appended.
        tvAmount.setText(_pInfo.getAmount().toString());
        tvSuma.setText(_pInfo.getSummaView() + " ₴");

        hideViews();
        // The first status check runs here as a single check (isPolling false). Because onResume
        // skips its first call, this is the only check during the initial render.
        getPaymentStatus(false);
    }

    private void hideViews() {
        llPaymentError.setVisibility(View.GONE);
        llPaymentSuccess.setVisibility(View.GONE);

        btnClose.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on later resumes, for example on returning from the payment web page opened on
        // status 1. Those resumes ask for polling. With no handler yet, polling starts at once:
        // the loop runs an immediate check, then repeats it every 15 seconds.
        if (!isFirstRender) {
            hideViews();
            getPaymentStatus(true);
        }
        if (isFirstRender) {
            isFirstRender = false;
        }
    }

    private void showErrorPaymentOrBank(String text) {
        llPaymentError.setVisibility(View.VISIBLE);
        tvPaymentError.setText(text);
        btnClose.setVisibility(View.VISIBLE);
    }


    /**
     * The 15-second loop starts when polling is asked for and no handler exists yet, or when a
     * single check finds a waiting status. Every other call makes a single check with isPolling
     * false, where status 1 opens the payment page.
     * The handler is never set back to null, so once it exists, resumes start with a single check.
     */
    private void getPaymentStatus(Boolean isPolling) {
        if (isPolling && mHandlerMono == null) {
            mHandlerMono = new Handler();
            monoStatusUpdate.run();
        } else  {
            getPaymentStatusMono(false);
        }
    }

    /**
     * Only removes pending runs of the loop. The handler object is kept, which is why later
     * getPaymentStatus(true) calls no longer start a new loop.
     */
    private void stopHandlerMono() {
        if (mHandlerMono != null)  mHandlerMono.removeCallbacks(monoStatusUpdate);
    }

    private final Runnable monoStatusUpdate = new Runnable() {
        // The request is started first and the next run is queued right after (15 * 1000 = 15000
        // ms). The loop therefore keeps going until some branch calls stopHandlerMono.
        public void run() {
            getPaymentStatusMono(true);
            mHandlerMono.postDelayed(this, 15 * 1000);
        }
    };


    /**
     * Each call adds one subscription to compositeDisposable, so onDestroy can drop pending
     * results. The loading dialog is requested on every subscribe, but showLoading returns early
     * while one is already showing, so polling does not stack dialogs.
     */
    private void getPaymentStatusMono(Boolean isPolling) {
        compositeDisposable.add(
                RepositoryProviderPW.getsPWRepository().pwPaymentOrderStatus(_pInfo.getOrderId())
                        .doOnSubscribe(this::showLoading)
                        .subscribe(res -> {
                                    // A positive error code wins over any status. The loop is
                                    // stopped and the wait panel hidden before the generic request
                                    // error is shown, so no further poll can overwrite the error
                                    // view.
                                    if ((res.getErrCode() != null && res.getErrCode() > 0)) {
                                        hideLoading();
                                        stopHandlerMono();
                                        llMonoWaitConfirm.setVisibility(View.GONE);

                                        showErrorPaymentOrBank("Помилка\n" + this.getResources().getString(R.string.pw_error_payment_request));
                                    } else {
                                        // Status 1 opens the payment page only on a single check.
                                        // While polling, status 1 falls into the waiting branch
                                        // below, so the web page is not reopened every 15 seconds.
                                        if (res.getMonoStatus() == 1 && !isPolling) {
                                            llMonoWaitConfirm.setVisibility(View.VISIBLE);
                                            Intent customWebOptions = new Intent(getContext(), PWalletWebViewActivity.class);
                                            customWebOptions.putExtra("URL", _pInfo.getMonoPaymentUrl());
                                            startActivity(customWebOptions);
                                        } else if (res.getMonoStatus() == 2 || res.getMonoStatus() == 3 || (res.getMonoStatus() == 1 && isPolling)) {
                                            llMonoWaitConfirm.setVisibility(View.VISIBLE);
                                            // Only a single check schedules polling here, because
                                            // in polling mode monoStatusUpdate reposts itself. The
                                            // handler is created if needed, and pending runs are
                                            // removed first so that two loops never run at once.
                                            // The first poll then comes 15 seconds later.
                                            if (!isPolling) {
                                                if (mHandlerMono == null) mHandlerMono = new Handler();
                                                stopHandlerMono();
                                                mHandlerMono.postDelayed(monoStatusUpdate, 15 * 1000);
                                            }
                                        } else if (res.getMonoStatus() == 4) { //"success"
                                            hideLoading();
                                            stopHandlerMono();
                                            llMonoWaitConfirm.setVisibility(View.GONE);

                                            llPaymentSuccess.setVisibility(View.VISIBLE);
                                            btnClose.setVisibility(View.VISIBLE);
                                        } else { // 5, 6: failure reason; 7: expired; others: generic error
                                            hideLoading();
                                            stopHandlerMono();
                                            llMonoWaitConfirm.setVisibility(View.GONE);
                                            // The generic request error text is the default. It is
                                            // replaced by the server's failure reason, or a fixed
                                            // text, for statuses 5 and 6, and by the expired text
                                            // for status 7. Any other status not handled above
                                            // keeps the default.
                                            String errorText = this.getResources().getString(R.string.pw_error_payment_request);
                                            if (res.getMonoStatus() == 5 || res.getMonoStatus() == 6) {
                                                if (res.getFailureReason() != null) {
                                                    errorText = res.getFailureReason();
                                                } else {
                                                    errorText = "Не успішний платіж";
                                                }
                                            } else if (res.getMonoStatus() == 7) {
                                                errorText = "Платіж прострочено";
                                            }
                                            showErrorPaymentOrBank("Помилка\n" + errorText);
                                        }
                                    }
                                },
                                e -> {
                                    hideLoading();
                                    stopHandlerMono();
                                    llMonoWaitConfirm.setVisibility(View.GONE);

                                    showErrorPaymentOrBank("Помилка\n" + this.getResources().getString(R.string.pw_error_payment_request));
                                }
                        )
        );
    }


    /**
     * The Disposable parameter is not used; it is there so the method fits doOnSubscribe. The
     * dialog cannot be cancelled by the user and is closed only by hideLoading. The frame
     * animation is started after show(), once the dialog is on screen.
     */
    private void showLoading(final Disposable sub) {
        if (dialog != null && dialog.isShowing()) return;

        dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View vv = mInflater.inflate(R.layout.progress, null);
        ImageView imageView = vv.findViewById(R.id.progresDialAnim);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.catanimation);

        dialog.setContentView(vv);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        AnimationDrawable mContactAnimation = (AnimationDrawable) imageView.getBackground();
        mContactAnimation.start();
    }


    private void hideLoading() {
        if (dialog != null && dialog.isShowing()) dialog.cancel();
    }

    /**
     * The message is chosen in this order: the explicit text, then a lookup by the throwable's
     * message, then a lookup by errorId. Whatever comes out null or empty is replaced by the
     * default operation error string before the toast is shown.
     */
    private void showError(Throwable throwable, String errorId, String errorMess) {
        Map<String, String> errors = new HashMap<String, String>();


        String message = null;
        if (errorMess != null) message = errorMess;
        else if (throwable != null) {
            Log.e(LOG_TAG, "showError()->throwable="+throwable.toString());
            if (errors.containsKey(throwable.getMessage())) message = errors.get(throwable.getMessage());
            else message = errors.get("error_default");
        } else if (errorId != null) {
            if (errors.containsKey(errorId)) message = errors.get(errorId);
            else message = errors.get("error_default");
        }
        if (message == null || message.isEmpty()) {
            message = getResources().getString(R.string.fw_error_default_operation);
        }

        AppUtils.showCustomToast(getContext(), message, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the subscriptions keeps late results from touching the views. The polling loop
        // is stopped and the dialog closed so that neither outlives the fragment.
        if (compositeDisposable != null) compositeDisposable.clear();
        stopHandlerMono();
        hideLoading();
    }
}
