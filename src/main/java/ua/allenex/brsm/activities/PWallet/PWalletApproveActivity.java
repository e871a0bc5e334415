/*
 * Shows a payment order that arrives as JSON in the "order_info" extra so the user can approve or
 * deny it. While the order is open, a one-second countdown on the approve button runs toward
 * expiry. The answer to the approve or deny request, or the expiry itself, switches the screen to
 * a success or error panel. A second countdown on the close button then finishes the activity.
 * Both countdowns share one Handler. isCloseTrans tells the close actions whether the order is
 * still open, in which case closing sends a deny, or already settled, in which case closing just
 * finishes. secBeforeClose is -1 until a close countdown length is chosen.
 */
package ua.allenex.brsm.activities.PWallet;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.p_wallet.PWApproveDenyRequest;
import ua.allenex.brsm.models.p_wallet.PWOperationDetail;
import ua.allenex.brsm.models.p_wallet.PWOperationDetailLine;
import ua.allenex.brsm.repository.p_wallet.RepositoryProviderPW;
import ua.allenex.brsm.utils.DateTimeParseUtils;

public class PWalletApproveActivity extends AppCompatActivity {
    private static final String LOG_TAG = PWalletApproveActivity.class.getSimpleName();
    NestedScrollView nsv;
    LinearLayout llBtnBottomApprove, llBtnBottomClose;
    LinearLayout llPaymentError, llPaymentSuccess;
    TextView tvDesc, tvLines, tvAmountValue, tvPaymentError, tvDeny;
    Button btnApprove, btnClose;
    LinearLayout ll_back;
    private CompositeDisposable compositeDisposable;
    private Dialog dialog;

    private PWOperationDetail orderDetail;

    /**
     * -1 means no close countdown length has been set yet; see handlerCloseAfterPause.
     */
    private int secBeforeClose = -1;
    /**
     * Holds seconds left before expiry. The value 120 is used only until setupUI copies the
     * order's own expiry into it.
     */
    private int secToExpire = 120;
    private boolean isCloseTrans;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwallet_approve);

        // onCreate stops early, before any view is bound, when the extra is missing, the parse
        // throws or the result is null.
        String order_info = getIntent().getStringExtra("order_info");
        if (order_info == null) {
            finish();
            return;
        }
        try {
            //parse payment order info
            Type orderDetailType = new TypeToken<PWOperationDetail>() {
            }.getType();
            orderDetail = new Gson().fromJson(order_info, orderDetailType);
            if (orderDetail == null) {
                finish();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
            return;
        }

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.compositeDisposable = new CompositeDisposable();

        nsv = findViewById(R.id.nsv);

        llPaymentError = findViewById(R.id.llPaymentError);
        llPaymentSuccess = findViewById(R.id.llPaymentSuccess);
        llBtnBottomApprove = findViewById(R.id.llBtnBottomApprove);
        llBtnBottomClose = findViewById(R.id.llBtnBottomClose);

        tvDesc = findViewById(R.id.tvDesc);
        tvLines = findViewById(R.id.tvLines);
        tvAmountValue = findViewById(R.id.tvAmountValue);
        tvPaymentError = findViewById(R.id.tvPaymentError);

        tvDeny = findViewById(R.id.tvDeny);

        btnApprove = findViewById(R.id.btnApprove);
        btnClose = findViewById(R.id.btnClose);

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting 0 here makes any close countdown started by the deny response finish the
                // activity on its first tick, because handlerCloseAfterPause keeps a value that is
                // not -1. If the order is already settled, onCloseAction finishes directly
                // instead.
                secBeforeClose = 0;
                onCloseAction();
            }
        });
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onApproveDenyAction(true);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseAction();
            }
        });
        tvDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onApproveDenyAction(false);
            }
        });

        setupUI();
    }

    private void setupUI() {
        tvDesc.setText(orderDetail.getDescription() != null ? orderDetail.getDescription() : "Сплата за товари/послуги");
        // Each order line becomes "• name x quantity unit", with missing parts left out. A newline
        // is added only between lines, not after the last one, for example "• A x 2.5 kg\n• B x
        // 1".
        if (orderDetail.getLines() != null && orderDetail.getLines().size() > 0) {
            StringBuilder tmp = new StringBuilder();
            for (int i=0; i<orderDetail.getLines().size(); i++) {
                PWOperationDetailLine l = orderDetail.getLines().get(i);
                tmp.append("• ");
                if (l.getName() != null) tmp.append(l.getName());
                tmp.append(" x ");
                if (l.getQuantity() != null)  tmp.append(convertFloatToString(l.getQuantity()));
                if (l.getUnit() != null) tmp.append(" ").append(l.getUnit());
                if (orderDetail.getLines().size() > (i+1)) tmp.append("\n");
            }
            tvLines.setText(tmp);
            tvLines.setVisibility(View.VISIBLE);
        } else tvLines.setVisibility(View.GONE);
        // The amount is taken in hundredths and divided by 100, after intValue drops any fraction.
        // For example, 12345 gives 123.45 and the text "123.45 ₴", while 150 gives "1.5 ₴" because
        // the format drops trailing zeros.
        tvAmountValue.setText(convertFloatToString(orderDetail.getAmount().intValue() * 1.0F / 100.0F) + " ₴");

        llBtnBottomApprove.setVisibility(View.VISIBLE);
        // The countdown starts only for more than one second, and the first tick runs at once. For
        // example, 60 stores 59, so the button shows 59 first and the expiry branch runs on the
        // tick about 59 seconds later. With 1 or less, no countdown runs and expiry is never
        // triggered here.
        if (orderDetail.getSecondsToExpire().intValue() > 1) {
            secToExpire = orderDetail.getSecondsToExpire().intValue() - 1; //сразу запускаем, без паузы
            if (mHandler == null) mHandler = new Handler();
            tickToExpire.run();
        }
    }


    private final Runnable tickToExpire = new Runnable() {
        public void run() {
            // On expiry the order is marked settled, so close actions finish without sending a
            // deny. The approve bar is hidden, the expiry error is shown and a 9-second close
            // countdown starts.
            if (secToExpire == 0) {
                isCloseTrans = true;
                llBtnBottomApprove.setVisibility(View.GONE);
                showErrorView("Помилка\n" + PWalletApproveActivity.this.getResources().getString(R.string.pw_error_payment_expire));
                handlerCloseAfterPause(9);
                mHandler.removeCallbacks(tickToExpire);
                return;
            }
            // The number is shown before it is decremented, so the button counts down to 1 and the
            // next tick hits the zero branch.
            btnApprove.setText("ПІДТВЕРДИТИ (" + secToExpire + ")");
            --secToExpire;
            mHandler.postDelayed(this, 1 * 1000);
        }
    };

    private void onCloseAction() {
        if (!isCloseTrans) {
            onApproveDenyAction(false);
        } else {
            finish();
        }
    }

    /**
     * Used for approve, for explicit deny, and by onCloseAction as an implicit deny while the
     * order is open. Any answer or failure stops the expiry countdown and marks the order settled,
     * so a later close only finishes.
     */
    private void onApproveDenyAction(boolean isApprove) {
        PWApproveDenyRequest data = new PWApproveDenyRequest(orderDetail.getId(),orderDetail.getClientId(), isApprove);
        compositeDisposable.add(
                RepositoryProviderPW.getsPWRepository().pwApproveDeny(data)
                        .doOnSubscribe(this::showLoading)
                        .subscribe(res -> {
                                    Log.d(LOG_TAG, "pwApproveDeny = " + res.toString());
                                    hideLoading();
                                    if (mHandler != null) mHandler.removeCallbacks(tickToExpire);
                                    isCloseTrans = true;
                                    llBtnBottomApprove.setVisibility(View.GONE);
                                    // The response counts as an error when it has a positive error
                                    // code or a processing status other than SUCCESS, APPROVED or
                                    // FAILURE. In that case the generic error is shown with a
                                    // 9-second close.
                                    if ((res.getErrCode() != null && res.getErrCode() > 0) || (!res.getProcessingStatus().equals("SUCCESS") && !res.getProcessingStatus().equals("APPROVED") && !res.getProcessingStatus().equals("FAILURE"))) {
                                        showErrorView("Помилка\n" + this.getResources().getString(R.string.pw_error_payment_request));
                                        handlerCloseAfterPause(9);
                                    } else {
                                        // FAILURE shows the server's Ukrainian failure text and
                                        // closes after 9 seconds. SUCCESS or APPROVED shows the
                                        // success panel and closes after 5 seconds.
                                        if (res.getProcessingStatus().equals("FAILURE")) {
                                            showErrorView("Помилка\n" + res.getFailureStatusUkr());
                                            handlerCloseAfterPause(9);
                                        } else if (res.getProcessingStatus().equals("SUCCESS") || res.getProcessingStatus().equals("APPROVED")) {
                                            llBtnBottomClose.setVisibility(View.VISIBLE);
                                            llPaymentSuccess.setVisibility(View.VISIBLE);
                                            handlerCloseAfterPause(5);
                                        }
                                    }
                                },
                                e -> {
                                    hideLoading();
                                    if (mHandler != null) mHandler.removeCallbacks(tickToExpire);
                                    isCloseTrans = true;
                                    llBtnBottomApprove.setVisibility(View.GONE);
                                    showErrorView("Помилка\n" + this.getResources().getString(R.string.pw_error_payment_request));
                                    handlerCloseAfterPause(9);
                                }
                        )
        );
    }

    private void showErrorView(String text) {
        llPaymentError.setVisibility(View.VISIBLE);
        tvPaymentError.setText(text);
        llBtnBottomClose.setVisibility(View.VISIBLE);
    }


    /**
     * Only the first call sets the length; later calls, or a preset 0 from the back arrow, keep
     * the stored value. Pending ticks are removed before the immediate first tick, so only one
     * close countdown runs. For example, 9 shows "ЗАКРИТИ (9)" at once, and the activity finishes
     * on the tick about 9 seconds later.
     */
    private void handlerCloseAfterPause(int sec) {
        if (secBeforeClose == -1) secBeforeClose = sec;
        if (mHandler == null) mHandler = new Handler();
        mHandler.removeCallbacks(tickBeforeClose);
        tickBeforeClose.run();
    }

    private final Runnable tickBeforeClose = new Runnable() {
        public void run() {
            if (secBeforeClose == 0) {
                finish();
                return;
            }
            btnClose.setText("ЗАКРИТИ (" + secBeforeClose + ")");
            --secBeforeClose;
            mHandler.postDelayed(this, 1 * 1000);
        }
    };



    /**
     * Parses through DateTimeParseUtils and reformats the result as "yyyy-MM-dd HH:mm" using the
     * default locale.
     */
    private String formatDateTime(String dateTime) {
        Date date = DateTimeParseUtils.parseDateTime(dateTime);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * The Disposable argument exists only to match doOnSubscribe. The call returns early while a
     * dialog is showing, so repeated requests reuse the dialog on screen. The dialog is not
     * cancelable and closes only through hideLoading.
     */
    private void showLoading(final Disposable sub) {
        if (dialog != null && dialog.isShowing()) return;

        dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = this.getLayoutInflater();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the subscriptions drops pending approve or deny results. Removing both
        // runnables stops the countdowns from updating buttons or calling finish after
        // destruction.
        if (compositeDisposable != null) compositeDisposable.clear();
        hideLoading();
        if (mHandler != null) {
            mHandler.removeCallbacks(tickBeforeClose);
            mHandler.removeCallbacks(tickToExpire);
        }
    }


    /**
     * Formats with at most two decimals and no trailing zeros. Commas become dots so that locales
     * with a comma decimal separator still show, for example, "2.5".
     */
    private String convertFloatToString(Float val) {
        return new DecimalFormat("#.##").format(val).replace(",", ".");
    }
}
