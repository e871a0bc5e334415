/*
 * Lets the user pick a from/to date range and lists the fuel card transactions for it. onCreate
 * presets the range to the first of the current month through today and loads it at once. The Go
 * button reloads after checking that both date labels hold text, that the network is up and that
 * the end is not before the start. Each date is kept three ways: picker fields, a display string
 * and a year-month-day string passed to FCViewModel. Results arrive through LiveData, whose
 * observer stops the progress animation and then either fills the adapter or shows the empty text.
 */
package ua.allenex.brsm.activities.FuelCards;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.FCTransactionsAdapter;
import ua.allenex.brsm.models.fuel_cards.FCTransactions;
import ua.allenex.brsm.models.fuel_cards.FCTransactionsPayload;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.DateTimeParseUtils;
import ua.allenex.brsm.viewmodel.FCViewModel;

public class FCTransactionsActivity extends AppCompatActivity {

    private static final String LOG_TAG = FCTransactionsActivity.class.getSimpleName();

    LinearLayout ll_back;
    Button btnGo;
    ImageView ivDateFrom, ivDateTo;
    TextView tvDateFrom, tvDateTo, tvNotNetwork;
    TextView tvEmpty;

    LinearLayout llTrans;
    ListView listTrans;

    private CompositeDisposable compositeDisposable;
    private FCViewModel fcViewModel;

    private Dialog dialog;

    ImageView progress;
    private AnimationDrawable mAnimationDrawable;

    /**
     * Picker state. Months are zero-based as in Calendar and DatePicker, so every string built
     * from them adds 1. These fields also decide where the next picker dialog opens.
     */
    private int mYearFrom=0, mMonthFrom=0, mDayFrom=0,
            mYearTo=0, mMonthTo=0, mDayTo=0;

    private String strDateFrom = null;
    private String strDateTo = null;
    /**
     * Year-month-day strings passed to the view model. Parts are not zero-padded, so a
     * single-digit day or month stays one digit.
     */
    private String jsonDateFrom = null;
    private String jsonDateTo = null;

    private LiveData<FCTransactions> transactions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_transactions);

        compositeDisposable = new CompositeDisposable();
        fcViewModel = ViewModelProviders.of(this).get(FCViewModel.class);

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnGo = findViewById(R.id.btnGo);
        ivDateFrom = findViewById(R.id.ivDateFrom);
        ivDateTo = findViewById(R.id.ivDateTo);
        tvDateFrom = findViewById(R.id.tvDateFrom);
        tvDateTo = findViewById(R.id.tvDateTo);
        tvEmpty = findViewById(R.id.tvEmpty);
        listTrans = findViewById(R.id.listTrans);
        llTrans = findViewById(R.id.llTrans);
        tvNotNetwork = findViewById(R.id.tvNotNetwork);

        progress = findViewById(R.id.progress);
        progress.setBackgroundResource(R.drawable.catanimation);
        mAnimationDrawable = (AnimationDrawable) progress.getBackground();

        Calendar calendar = Calendar.getInstance();
        mYearTo = calendar.get(Calendar.YEAR);
        mMonthTo = calendar.get(Calendar.MONTH);
        mDayTo = calendar.get(Calendar.DAY_OF_MONTH);

        // Setting day 1 on the same calendar gives the start of the current month. Year and month
        // are copied from the end date, so the default range never crosses a month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        mYearFrom = mYearTo;
        mMonthFrom = mMonthTo;
        mDayFrom = calendar.get(Calendar.DAY_OF_MONTH);

        strDateFrom = mDayFrom + "." + (mMonthFrom + 1) + "." + mYearFrom;
        strDateTo = mDayTo + "." + (mMonthTo + 1) + "." + mYearTo;

        jsonDateFrom = mYearFrom + "-" + (mMonthFrom + 1) + "-" + mDayFrom;
        jsonDateTo = mYearTo + "-" + (mMonthTo + 1) + "-" + mDayTo;

        tvDateFrom.setText(strDateFrom);
        tvDateTo.setText(strDateTo);

        tvDateFrom.setText(strDateFrom);
        tvDateTo.setText(strDateTo);

        tvDateFrom.setOnClickListener(dateFromListener);
        ivDateFrom.setOnClickListener(dateFromListener);

        tvDateTo.setOnClickListener(dateToListener);
        ivDateTo.setOnClickListener(dateToListener);


        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click does nothing unless both date labels hold text. With no network, a
                // toast is shown instead of loading.
                if(!tvDateFrom.getText().toString().isEmpty() & !tvDateTo.getText().toString().isEmpty()){
                    if (!AppUtils.isNetworkConnected()) {
                        AppUtils.showCustomToast(FCTransactionsActivity.this, getString(R.string.network_connection_null_result), false);
                    } else {

                        // Loads only when the end date is not before the start, and equal dates
                        // count as valid. A reversed range gets a toast instead.
                        if(compareDatesFromTo(jsonDateFrom, jsonDateTo))
                            loadTrans();
                        else
                            AppUtils.showCustomToast(FCTransactionsActivity.this, "Вкажіть коректний період вибірки", false);
                    }
                }
            }
        });

        // Initial load of the default range, made without the button's order check.
        loadTrans();
    }

    /**
     * Hides all result views, then either shows the no-network text or asks the view model for
     * transactions from jsonDateFrom to jsonDateTo. llTrans is made visible at the end on both
     * paths, so whichever child was set visible appears.
     */
    private void loadTrans(){
        hideViews();
        if (!AppUtils.isNetworkConnected()) {
            tvNotNetwork.setVisibility(View.VISIBLE);
        } else {
            // The animation starts only when both labels hold text; the observer stops it when
            // data arrives.
            if(!tvDateFrom.getText().toString().isEmpty() & !tvDateTo.getText().toString().isEmpty())
                startAnimation();

            transactions = fcViewModel.getFCTransactions(jsonDateFrom, jsonDateTo);
            // Observes only a LiveData that has no active observer yet. A returned instance that
            // is already observed therefore does not get a second callback that would set the
            // adapter twice.
            if(transactions != null && !transactions.hasActiveObservers())
                transactions.observe(this, transactions -> {
                    Log.d(LOG_TAG, "transactionsFC=" + transactions);
                    stopAnimation();
                    // A null response, a null payload or an empty list all end with the empty
                    // text. Only a non-empty payload makes the list visible, because hideViews
                    // left it gone.
                    if (transactions != null && transactions.getPayload() != null) {
                        List<FCTransactionsPayload> payload = transactions.getPayload();
                        if(payload.size() > 0){
                            listTrans.setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.GONE);
                            // A new adapter is built for each result, so the list contents are
                            // replaced rather than appended to.
                            FCTransactionsAdapter adapter = new FCTransactionsAdapter(this, R.layout.row_item_fc_transactions, payload);
                            listTrans.setAdapter(adapter);
                        }else {

                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                    }else {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                });

            // A null LiveData means there is nothing to observe, so the empty text is shown at
            // once.
            if(transactions == null)
                tvEmpty.setVisibility(View.VISIBLE);
        }
        llTrans.setVisibility(View.VISIBLE);
    }

    private void showLoading(Disposable disposable) {
        dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.progress, null);

        ImageView imageView = view.findViewById(R.id.progresDialAnim);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.catanimation);

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();
    }

    private void hideLoading() {
        dialog.cancel();
    }

    /**
     * Opens a date picker at the current start date. Choosing a date updates the label, the
     * request string and the picker fields together, so the next dialog opens on the chosen day.
     * Nothing is reloaded until Go is pressed.
     */
    private View.OnClickListener dateFromListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(FCTransactionsActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int yearFrom, int monthOfYearFrom, int dayOfMonthFrom) {
                    tvDateFrom.setText(dayOfMonthFrom + "." + (monthOfYearFrom + 1) + "." + yearFrom);
                    jsonDateFrom = yearFrom + "-" + (monthOfYearFrom + 1) + "-" + dayOfMonthFrom;

                    mYearFrom = yearFrom;
                    mMonthFrom = monthOfYearFrom;
                    mDayFrom = dayOfMonthFrom;
                }
            }, mYearFrom, mMonthFrom, mDayFrom);

            datePickerDialog.show();
        }
    };

    /**
     * Works like dateFromListener, but for the end date and its label, string and fields.
     */
    private View.OnClickListener dateToListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(FCTransactionsActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int yearTo, int monthOfYearTo, int dayOfMonthTo) {
                    tvDateTo.setText(dayOfMonthTo + "." + (monthOfYearTo + 1) + "." + yearTo);
                    jsonDateTo = yearTo + "-" + (monthOfYearTo + 1) + "-" + dayOfMonthTo;

                    mYearTo = yearTo;
                    mMonthTo = monthOfYearTo;
                    mDayTo = dayOfMonthTo;
                }
            }, mYearTo, mMonthTo, mDayTo);

            datePickerDialog.show();
        }
    };

    /**
     * Returns false only when the end parses to a moment strictly before the start. Equal dates
     * give true.
     */
    private boolean compareDatesFromTo(String from, String to){
        boolean res = true;

        try{
            Date dateFrom = DateTimeParseUtils.parseDateTime(from);
            Date dateTo = DateTimeParseUtils.parseDateTime(to);

            if(!dateTo.after(dateFrom) && !dateTo.equals(dateFrom)){
                res = false;
            }
        }catch (Exception ex){
            // dates that cannot be compared are accepted
        }

        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        compositeDisposable.clear();
    }

    /**
     * Shows the progress image and runs its frame animation from catanimation; stopAnimation
     * reverses both.
     */
    private void startAnimation() {
        Log.d(LOG_TAG, "startAnimation()->");
        progress.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
    }

    private void stopAnimation() {
        Log.d(LOG_TAG, "stopAnimation()->");
        progress.setVisibility(View.GONE);
        mAnimationDrawable.stop();
    }

    /**
     * Resets every result view to gone so each load starts from a blank state. loadTrans then
     * turns on only the views that fit the outcome.
     */
    private void hideViews(){
        llTrans.setVisibility(View.GONE);
        listTrans.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        tvNotNetwork.setVisibility(View.GONE);
    }
}
