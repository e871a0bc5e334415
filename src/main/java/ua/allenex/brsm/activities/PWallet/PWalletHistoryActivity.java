/*
 * Shows the wallet's operation history for a date range that the user picks, and opens a detail
 * dialog for a tapped payment. The from and to dates are kept three ways: as int fields that seed
 * the pickers, as the labels the user sees, and as year-month-day strings that go to the view
 * model. Opening the screen, choosing the first tab or pressing the button runs loadTrans, which
 * observes a LiveData from the view model and fills the list. Tapping a payment starts an Rx
 * request whose subscription sits in a CompositeDisposable, and that container is cleared in
 * onDestroy.
 */
package ua.allenex.brsm.activities.PWallet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.PWTransactionsAdapter;
import ua.allenex.brsm.models.p_wallet.PWOperationDetail;
import ua.allenex.brsm.models.p_wallet.PWOperationDetailCancelList;
import ua.allenex.brsm.models.p_wallet.PWOperationDetailLine;
import ua.allenex.brsm.models.p_wallet.PWOperationHistory;
import ua.allenex.brsm.repository.p_wallet.RepositoryProviderPW;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.DateTimeParseUtils;
import ua.allenex.brsm.viewmodel.PWalletViewModel;

public class PWalletHistoryActivity extends AppCompatActivity {

    private static final String LOG_TAG = "PWalletHistoryActivity";
    /**
     * Holds the operation-detail requests so that onDestroy can drop them all at once.
     */
    private CompositeDisposable compositeDisposable;
    private PWalletViewModel pwViewModel;
    LinearLayout ll_back;
    TabLayout tabs;
    Button btnGo;
    ImageView ivDateFrom, ivDateTo;
    TextView tvDateFrom, tvDateTo, tvEmpty1, tvEmpty2, tvNotNetwork;
    ListView listTrans, listNotif;
    LinearLayout llTrans, llNotif;
    /**
     * Frame animation behind the inline progress image, shown while the transaction list loads.
     */
    private AnimationDrawable mAnimationDrawable;
    ImageView progress;
    /**
     * Loading dialog for the detail request; showLoading creates it and hideLoading cancels it.
     */
    private Dialog dialog;

    /**
     * Calendar-style parts, with months counted from 0; they seed each DatePickerDialog so it
     * opens on the last chosen date.
     */
    private int mYearFrom, mMonthFrom, mDayFrom;
    private int mYearTo, mMonthTo, mDayTo;
    private String strDateFrom = null;
    private String strDateTo = null;
    /**
     * Unpadded year-month-day strings passed to the view model and to compareDatesFromTo. Each
     * picker callback rewrites its own string.
     */
    private String jsonDateFrom = null;
    private String jsonDateTo = null;
    /**
     * -1 means no tab has been handled yet, which is the signal onResume uses to run the first
     * load; 0 is transactions and 1 is notifications.
     */
    private int selectedTab = -1;

    /**
     * The LiveData last returned by the view model. While it is null, picking the transactions tab
     * starts a load.
     */
    private LiveData<List<PWOperationHistory>> transactions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pw_history);

        compositeDisposable = new CompositeDisposable();
        pwViewModel = ViewModelProviders.of(this).get(PWalletViewModel.class);

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tabs = findViewById(R.id.tabs);
        btnGo = findViewById(R.id.btnGo);
        ivDateFrom = findViewById(R.id.ivDateFrom);
        ivDateTo = findViewById(R.id.ivDateTo);
        tvDateFrom = findViewById(R.id.tvDateFrom);
        tvDateTo = findViewById(R.id.tvDateTo);
        tvEmpty1 = findViewById(R.id.tvEmpty1);
        tvEmpty2 = findViewById(R.id.tvEmpty2);
        listTrans = findViewById(R.id.listTrans);
        listNotif = findViewById(R.id.listNotif);
        llTrans = findViewById(R.id.llTrans);
        llNotif = findViewById(R.id.llNotif);
        tvNotNetwork = findViewById(R.id.tvNotNetwork);

        progress = findViewById(R.id.progress);
        progress.setBackgroundResource(R.drawable.catanimation);
        mAnimationDrawable = (AnimationDrawable) progress.getBackground();

        // The default range runs from the first day of the current month to today. Calendar months
        // count from 0, so 1 is added when building the text; January, index 0, shows as 1.
        Calendar c = Calendar.getInstance();
        mYearTo = c.get(Calendar.YEAR);
        mMonthTo = c.get(Calendar.MONTH);
        mDayTo = c.get(Calendar.DAY_OF_MONTH);

        c.set(Calendar.DAY_OF_MONTH, 1);
        mYearFrom = mYearTo;
        mMonthFrom = mMonthTo;
        mDayFrom = c.get(Calendar.DAY_OF_MONTH);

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
            public void onClick(View view) {
                // Both date labels must be non-empty. The network check comes next so a request is
                // never sent offline, and an inverted range is rejected with a toast.
                boolean setDates = !tvDateFrom.getText().toString().isEmpty() & !tvDateTo.getText().toString().isEmpty();
                if (setDates) {
                    if (!AppUtils.isNetworkConnected()) {
                        AppUtils.showCustomToast(PWalletHistoryActivity.this, getString(R.string.network_connection_null_result), false);
                        return;
                    }

                    if (compareDatesFromTo(jsonDateFrom, jsonDateTo)) {
                        if (selectedTab == 0) {
                            loadTrans();
                        } else if (selectedTab == 1) {
                            loadNotif();
                        }
                    } else {
                        AppUtils.showCustomToast(PWalletHistoryActivity.this, "Вкажіть коректний період вибірки", false);
                    }
                }
            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection shows one section and hides the other. Transactions load again
                // only if none were requested before, while notifications are redrawn on every
                // selection.
                selectedTab = tab.getPosition();
                if (selectedTab == 0) {
                    llTrans.setVisibility(View.VISIBLE);
                    llNotif.setVisibility(View.GONE);
                    if (transactions == null) {
                        loadTrans();
                    }
                } else if (selectedTab == 1) {
                    llNotif.setVisibility(View.VISIBLE);
                    llTrans.setVisibility(View.GONE);
                    loadNotif();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Clears the transactions section first, so an earlier empty or offline message does not stay
     * on screen. If the device is offline it shows the no-network text and stops.
     */
    private void loadTrans() {
        hideViews(1);
        if (!AppUtils.isNetworkConnected()) {
            tvNotNetwork.setVisibility(View.VISIBLE);
            return;
        }

        boolean setDates = !tvDateFrom.getText().toString().isEmpty() & !tvDateTo.getText().toString().isEmpty();
        if (setDates) {
            startAnimation();
        }

        // The returned LiveData replaces the field. An observer is attached only when it has no
        // active observers, so a LiveData that already has one does not get a second callback
        // redrawing the list.
        transactions = pwViewModel.getPWTransactionHistory(jsonDateFrom, jsonDateTo);
        if (transactions != null) {
            if (!transactions.hasActiveObservers()) {
                transactions.observe(this, trans -> {
                    Log.d(LOG_TAG, "transactionsPW=" + trans);
                    stopAnimation();
                    if (trans != null) {
                        // Keeps only PAY, REPLENISH, BURN and CANCEL operations whose processing
                        // status is SUCCESS. The type is checked for null first, and the status
                        // comparison is written constant-first so a null status simply fails the
                        // test.
                        final List<PWOperationHistory> _list = new ArrayList<>();
                        for (PWOperationHistory item : trans) {
                            if (item.getOperationType() != null &&
                                    (item.getOperationType().equals("PAY") || item.getOperationType().equals("REPLENISH")
                                            || item.getOperationType().equals("BURN") || item.getOperationType().equals("CANCEL")) ) {
                                if ("SUCCESS".equals(item.getProcessingStatus())) {
                                    _list.add(item);
                                }
                            }
                        }

                        // An empty filtered list, or a null result, shows the empty-state text
                        // instead of the list.
                        if (_list.size() > 0) {
                            listTrans.setVisibility(View.VISIBLE);
                            tvEmpty1.setVisibility(View.GONE);

                            PWTransactionsAdapter adapter = new PWTransactionsAdapter(PWalletHistoryActivity.this, R.layout.row_item_pw_transactions, _list);
                            listTrans.setAdapter(adapter);
                            // The click handler reads from the same filtered list that was given
                            // to the adapter, so positions match. Only PAY rows fetch and show
                            // details.
                            listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                    PWOperationHistory item = _list.get(position);
                                    if (item.getOperationType().equals("PAY")) {
                                        tryGetShowOperationDetail(item.getId());
                                    }
                                }
                            });
                        } else {
                            tvEmpty1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvEmpty1.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        // A null LiveData from the view model leaves no observer, so the empty-state text is shown
        // at once.
        if (transactions == null) {
            tvEmpty1.setVisibility(View.VISIBLE);
        }
        llTrans.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the notifications section together with its empty-state text; nothing is loaded for
     * this tab.
     */
    private void loadNotif() {
        hideViews(2);
        llNotif.setVisibility(View.VISIBLE);
        tvEmpty2.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a borderless dialog with the cat frame animation. It can be closed with back but not
     * by touching outside it.
     */
    private void showLoading(Disposable disposable) {
        dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = this.getLayoutInflater().inflate(R.layout.progress, null);
        ImageView progress = view.findViewById(R.id.progresDialAnim);
        progress.setScaleType(ImageView.ScaleType.FIT_XY);
        progress.setBackgroundResource(R.drawable.catanimation);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        AnimationDrawable frameAnimation = (AnimationDrawable) progress.getBackground();
        frameAnimation.start();
    }

    private void hideLoading() {
        dialog.cancel();
    }

    /**
     * The loading dialog opens when the request is subscribed. Both the success and the error
     * paths close it before showing anything. A response whose error code is above 0 counts as a
     * failure even though the call itself succeeded.
     */
    private void tryGetShowOperationDetail(final String pwOpId) {
        compositeDisposable.add(RepositoryProviderPW.getsPWRepository().pwOperationDetail(pwOpId)
                .doOnSubscribe(disposable -> showLoading(disposable))
                .subscribe(res -> {
                    hideLoading();
                    if (res.getErrCode() != null && res.getErrCode() > 0) {
                        AppUtils.showCustomToast(this, getResources().getString(R.string.pw_trans_det_error), false);
                    } else {
                        showOperationDetail(res);
                    }
                }, e -> {
                    hideLoading();
                    AppUtils.showCustomToast(this, getResources().getString(R.string.pw_error_default_operation), false);
                }));
    }

    /**
     * Fills the detail layout from one operation: the formatted creation time, the description,
     * the item lines and the total. A return block appears only when the operation has
     * cancellations.
     */
    private void showOperationDetail(PWOperationDetail opDetail) {
        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(this).create();
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "ЗАКРИТИ",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        View dialogView = this.getLayoutInflater().inflate(R.layout.pw_trans_det, null);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvDate = dialogView.findViewById(R.id.tvDate);
        TextView tvDesc = dialogView.findViewById(R.id.tvDesc);
        TextView tvLines = dialogView.findViewById(R.id.tvLines);
        TextView tvAmountValue = dialogView.findViewById(R.id.tvAmountValue);
        TextView tvReturn = dialogView.findViewById(R.id.tvReturn);
        TextView tvLinesReturned = dialogView.findViewById(R.id.tvLinesReturn);
        RelativeLayout rlReturnAmount = dialogView.findViewById(R.id.rlReturnAmount);
        TextView tvReturnAmount = dialogView.findViewById(R.id.tvReturnAmountValue);

        tvTitle.setText("Деталізація транзакції");

        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        Date date = DateTimeParseUtils.parseDateTime(opDetail.getCreatedDate());
        tvDate.setText(df.format(date));

        tvDesc.setText(opDetail.getDescription());

        // Lines
        StringBuilder sb = buildDetLines(opDetail.getLines());
        tvLines.setText(sb.toString());

        // Sums the amounts of all cancellations and joins their lines, so several partial returns
        // appear as one block. For example, cancellations of 150 and 250 give 400, shown as 4 ₴.
        if (opDetail.getCancelList() != null && opDetail.getCancelList().size() > 0) {
            Integer returnedAmount = 0;
            List<PWOperationDetailLine> returnedLines = new ArrayList<>();

            tvReturn.setVisibility(View.VISIBLE);
            tvLinesReturned.setVisibility(View.VISIBLE);
            rlReturnAmount.setVisibility(View.VISIBLE);
            tvReturnAmount.setVisibility(View.VISIBLE);

            for (PWOperationDetailCancelList canc : opDetail.getCancelList()) {
                returnedAmount += canc.getAmount();
                returnedLines.addAll(canc.getLines());
            }

            sb = buildDetLines(returnedLines);
            tvLinesReturned.setText(sb.toString());

            // Amounts are in hundredths of the currency unit: 12345 becomes 123.45 and is shown as
            // "123.45 ₴".
            Float pAmount = Float.valueOf(returnedAmount * 1f / 100);
            tvReturnAmount.setText(convertFloatToString(pAmount) + " ₴");
        } else {
            tvReturn.setVisibility(View.GONE);
            tvLinesReturned.setVisibility(View.GONE);
            rlReturnAmount.setVisibility(View.GONE);
            tvReturnAmount.setVisibility(View.GONE);
        }

        // Amount
        Float amount = Float.valueOf(opDetail.getAmount() * 1f / 100);
        tvAmountValue.setText(convertFloatToString(amount) + " ₴");

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.show();

    }

    /**
     * Builds one bullet per line in the form name x quantity unit, and leaves out any null part. A
     * line with name "Water", quantity 1.5 and unit "l" gives "• Water x 1.5 l". A newline goes
     * only between entries, never after the last one, and an empty list gives an empty string.
     */
    private StringBuilder buildDetLines(List<PWOperationDetailLine> lines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            PWOperationDetailLine line = lines.get(i);
            sb.append("• ");
            if (line.getName() != null) {
                sb.append(line.getName());
            }
            sb.append(" x ");
            if (line.getQuantity() != null) {
                sb.append(convertFloatToString(line.getQuantity()));
            }
            if (line.getUnit() != null) {
                sb.append(" ");
                sb.append(line.getUnit());
            }
            if (lines.size() > (i + 1)) {
                sb.append("\n");
            }
        }
        return sb;
    }

    /**
     * The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 100.0 prints as
     * "100" and 2.50 as "2.5". A locale decimal comma is swapped for a point so the output looks
     * the same everywhere.
     */
    private String convertFloatToString(Float amount) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(amount).replace(",", ".");
    }

    /**
     * Opens a picker on the current from-date. On confirm it updates the label, the request string
     * and the seed fields together, so they stay in step.
     */
    private View.OnClickListener dateFromListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // on  date set listener
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker param1, int year, int monthOfYear,
                                      int dayOfMonth) {
                    tvDateFrom.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                    jsonDateFrom = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

                    mYearFrom = year;
                    mMonthFrom = monthOfYear;
                    mDayFrom = dayOfMonth;
                }
            };

            DatePickerDialog dpDialog = new DatePickerDialog(PWalletHistoryActivity.this, dateSetListener, mYearFrom, mMonthFrom, mDayFrom);
            dpDialog.show();
        }
    };

    /**
     * Does the same for the to-date: the picker starts from the stored to-date and writes back the
     * label, the request string and the seed fields.
     */
    private View.OnClickListener dateToListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // on  date set listener
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker param1, int year, int monthOfYear,
                                      int dayOfMonth) {
                    tvDateTo.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                    jsonDateTo = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

                    mYearTo = year;
                    mMonthTo = monthOfYear;
                    mDayTo = dayOfMonth;
                }
            };

            DatePickerDialog dpDialog = new DatePickerDialog(PWalletHistoryActivity.this, dateSetListener, mYearTo, mMonthTo, mDayTo);
            dpDialog.show();
        }
    };

    /**
     * Returns true when the to-date is the same day as the from-date or later. If either string
     * fails to parse, the exception is ignored and the range is accepted.
     */
    private boolean compareDatesFromTo(String from, String to) {
        try {
            Date _from = DateTimeParseUtils.parseDateTime(from);
            Date _to = DateTimeParseUtils.parseDateTime(to);
            if (_to.after(_from) || _to.equals(_from)) {
                return true;
            }
            return false;
        } catch (Exception ignored) {

        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only while no tab has been handled. Once a load has started, selectedTab is 0 or 1
        // and later resumes skip this block. When offline, the no-network text appears and
        // selectedTab stays -1, so the next resume tries again.
        if (selectedTab == -1) {
            if (!AppUtils.isNetworkConnected()) {
                tvNotNetwork.setVisibility(View.VISIBLE);
            } else {
                hideViews(0);
                selectedTab = 0;
                loadTrans();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any pending detail requests so their callbacks do not touch a destroyed activity,
        // then closes the loading dialog if it is still showing.
        compositeDisposable.clear();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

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
     * Section 0 resets both panes, 1 resets the transactions pane and 2 resets the notifications
     * pane. Every case also hides the no-network text, and any other value changes nothing.
     */
    private void hideViews(int section) {
        switch (section) {
            case 0:
                llTrans.setVisibility(View.GONE);
                llNotif.setVisibility(View.GONE);

                listTrans.setVisibility(View.GONE);
                listNotif.setVisibility(View.GONE);

                tvEmpty1.setVisibility(View.GONE);
                tvEmpty2.setVisibility(View.GONE);
                tvNotNetwork.setVisibility(View.GONE);
                break;
            case 1:
                llTrans.setVisibility(View.GONE);
                listTrans.setVisibility(View.GONE);
                tvEmpty1.setVisibility(View.GONE);
                tvNotNetwork.setVisibility(View.GONE);
                break;
            case 2:
                llNotif.setVisibility(View.GONE);
                listNotif.setVisibility(View.GONE);
                tvEmpty2.setVisibility(View.GONE);
                tvNotNetwork.setVisibility(View.GONE);
                break;

        }
    }
}
