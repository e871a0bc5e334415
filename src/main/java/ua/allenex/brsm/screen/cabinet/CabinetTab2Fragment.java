/*
 * A fragment that shows a user's transaction history in two tabs, one for discount transactions
 * and one for wallet transactions, over a date range the user picks. Each date is held twice: as
 * the displayed "d.m.yyyy" text and as a "yyyy-m-d" string that is passed to the CabinetViewModel
 * queries. The inflated view is cached in a field and handed back when the view is re-created, and
 * a Bundle snapshot of the dates carries them across view destruction and instance saves.
 * selectedTab stays -1 until onResume runs the first discounts load while online; after that, tab
 * switches load each list once and the button reloads the current tab. Wallet rows can request a
 * receipt URL through the repository, which is opened with an ACTION_VIEW intent.
 */
package ua.allenex.brsm.screen.cabinet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.HistoryListDiscountsAdapter;
import ua.allenex.brsm.adapters.HistoryListWalletAdapter;
import ua.allenex.brsm.models.HistoryListItem;
import ua.allenex.brsm.models.cabinet.TransactionDiscounts;
import ua.allenex.brsm.models.cabinet.TransactionWallet;
import ua.allenex.brsm.repository.fuel_wallet.RepositoryProviderFW;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.DateTimeParseUtils;
import ua.allenex.brsm.utils.TransactionWalletClickListener;
import ua.allenex.brsm.viewmodel.CabinetViewModel;

//Вкладка "История"
public class CabinetTab2Fragment extends Fragment {

    /**
     * Tag for view lifecycle logging; LOG_TAG below is used for date-state, loading and animation
     * logs.
     */
    private static final String TAG = "CabinetTab2Fragment";
    private static final String SAVED_BUNDLE_TAG = "saved_bundle";
    final String LOG_TAG = "CabinetTab2";

    // Constants for Bundle
    private static final String DATE_FROM = "savedDateFrom";
    private static final String DATE_TO = "savedDateTo";
    private static final String JSON_DATE_FROM = "jsonDateFrom";
    private static final String JSON_DATE_TO = "jsonDateTo";

    /**
     * Holds the receipt-request subscriptions so that onDestroy can dispose any still pending;
     * created once, together with the cached view.
     */
    private CompositeDisposable compositeDisposable;

    //Контроллер работы потока
    private boolean asyncTaskController = true;
    private AnimationDrawable mAnimationDrawable;

    //DatePickerDialog
    private int mYearFrom, mMonthFrom, mDayFrom, mYearTo, mMonthTo, mDayTo;

    /**
     * The view is inflated once and cached here, so later onCreateView calls return the same
     * hierarchy with its text and lists intact.
     */
    View inflatedView;
    /**
     * True from onDestroyView until the cached view is reused or onSaveInstanceState writes
     * savedState out.
     */
    private boolean createdStateInDestroyView;
    /**
     * Snapshot of both date forms produced by saveState(); it is restored in onCreate and written
     * out by onSaveInstanceState while no view is live.
     */
    private Bundle savedState = null;
    /**
     * -1 until the first load; then 0 for the discounts tab and 1 for the wallet tab. The Go
     * button only loads for 0 or 1.
     */
    private int selectedTab = -1;

    ArrayList<HistoryListItem> historyList;

    //BindViews
    ImageView ivDateFrom, ivDateTo, progressCabinetTab2;
    TextView tvDateFrom, tvDateTo, tvEmpty1, tvEmpty2, tvNotNetwork;
    ListView listTrans1, listTrans2;
    LinearLayout llTrans1, llTrans2;
    Button btnGo;
    TabLayout tabs;

    /**
     * Non-null only while a view is live; onDestroyView nulls both, which tells
     * onSaveInstanceState to use the stored snapshot instead of reading the text views.
     */
    private String savedDateFrom = null;
    private String savedDateTo = null;
    private String jsonDateFrom = null;
    private String jsonDateTo = null;

    private CabinetViewModel cabinetViewModel;

    /**
     * A null LiveData here means that tab has never been loaded, which is what triggers the lazy
     * load in onTabSelected.
     */
    private LiveData<List<TransactionDiscounts>> transactionsDiscounts;
    private LiveData<List<TransactionWallet>> transactionsWallet;

    /**
     * The receipt-loading dialog most recently built by showLoading; hideLoading and onDestroy
     * cancel this instance.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getBundle("saved_bundle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_cabinet_tab2, container, false);
            Log.d(TAG, "onCreateView()");

            // The ViewModel is scoped to the hosting activity, so it outlives this fragment's
            // view.
            cabinetViewModel = ViewModelProviders.of(getActivity()).get(CabinetViewModel.class);
            compositeDisposable = new CompositeDisposable();

            //BindViews
            tabs = inflatedView.findViewById(R.id.tabs);
            btnGo = inflatedView.findViewById(R.id.btnGo);
            ivDateFrom = inflatedView.findViewById(R.id.ivDateFrom);
            ivDateTo = inflatedView.findViewById(R.id.ivDateTo);
            tvDateFrom = inflatedView.findViewById(R.id.tvDateFrom);
            tvDateTo = inflatedView.findViewById(R.id.tvDateTo);
            tvEmpty1 = inflatedView.findViewById(R.id.tvEmpty1);
            listTrans1 = inflatedView.findViewById(R.id.listTrans1);
            tvEmpty2 = inflatedView.findViewById(R.id.tvEmpty2);
            listTrans2 = inflatedView.findViewById(R.id.listTrans2);
            llTrans1 = inflatedView.findViewById(R.id.llTrans1);
            llTrans2 = inflatedView.findViewById(R.id.llTrans2);
            tvNotNetwork = inflatedView.findViewById(R.id.tvNotNetwork);

            //Animation
            progressCabinetTab2 = inflatedView.findViewById(R.id.progressCabinetTab2);
            progressCabinetTab2.setBackgroundResource(R.drawable.catanimation);
            mAnimationDrawable = (AnimationDrawable) progressCabinetTab2.getBackground();

            //DatePickerDialog
            final Calendar c = Calendar.getInstance();
            // Устанавливаем текущую дату в качестве даты "по"
            mYearTo = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so every string built from these fields adds 1 to the
            // month.
            mMonthTo = c.get(Calendar.MONTH);
            mDayTo = c.get(Calendar.DAY_OF_MONTH);
            // Устанавливаем первый день текущего месяца в качестве даты "с"
            c.set(Calendar.DAY_OF_MONTH, 1);
            mYearFrom = mYearTo;
            mMonthFrom = mMonthTo;
            // Always 1 here, so the default range runs from the first of the current month to
            // today.
            mDayFrom = c.get(Calendar.DAY_OF_MONTH);

            if (savedInstanceState == null) {
                Log.d(LOG_TAG, "onCreateView (savedInstanceState == null)");
                //Если приложение запустилось впервые, в качестве дат по умолчанию
                // устанавливаем на дату "по" - текущий день, а в дату "с" - текущий месяц
                savedDateFrom = mDayFrom + "." + (mMonthFrom + 1) + "." + mYearFrom;
                // No zero padding is applied: day 5 of month index 8 gives "5.9.<year>" here and
                // "<year>-9-5" for the request string.
                savedDateTo = mDayTo + "." + (mMonthTo + 1) + "." + mYearTo;

                //Сохраняем переменные необходимые для формирования json-объекта
                jsonDateFrom = mYearFrom + "-" + (mMonthFrom + 1) + "-" + mDayFrom;
                jsonDateTo = mYearTo + "-" + (mMonthTo + 1) + "-" + mDayTo;
                tvDateFrom.setText(savedDateFrom);
                tvDateTo.setText(savedDateTo);
            } else {
                //Нужно восстановить значения дат из экрана
                Log.d(LOG_TAG, "onCreateView (savedInstanceState != null)");
                // Both date forms come from the bundle written by onSaveInstanceState. The m*
                // picker fields keep today's defaults, so the pickers open on the current month,
                // not on the restored dates.
                savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
                savedDateFrom = savedState.getString(DATE_FROM);
                savedDateTo = savedState.getString(DATE_TO);
                jsonDateFrom = savedState.getString(JSON_DATE_FROM);
                jsonDateTo = savedState.getString(JSON_DATE_TO);
                tvDateFrom.setText(savedDateFrom);
                tvDateTo.setText(savedDateTo);
            }

            //Прослушка событий календарной даты
            tvDateFrom.setOnClickListener(dateFromListener);
            ivDateFrom.setOnClickListener(dateFromListener);
            tvDateTo.setOnClickListener(dateToListener);
            ivDateTo.setOnClickListener(dateToListener);

            //Обработка нажатия на кнопку
            btnGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields must hold text. The single & still evaluates both sides, which
                    // is harmless because both are plain reads.
                    if (!tvDateFrom.getText().toString().isEmpty() & !tvDateTo.getText().toString().isEmpty()) {
                        if (getContext() != null) {
                            if (!AppUtils.isNetworkConnected()) {
                                AppUtils.showCustomToast(getContext(),
                                        getString(R.string.network_connection_null_result), false);
                                return;
                            }
                            // Rejects a range whose end falls before its start. Dates that fail to
                            // parse pass this check and still load.
                            if (!compareDatesFromTo(jsonDateFrom, jsonDateTo)) {
                                Toast.makeText(getActivity(), "Вкажіть коректний період вибірки", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // With selectedTab still -1, because onResume found no network, the
                            // button does nothing until a tab is chosen.
                            if (selectedTab == 0) {
                                loadTransDiscounts();
                            } else if (selectedTab == 1) {
                                loadTransWallet();
                            }
                        }
                    }
                }
            });

            //Обработчик события для каждой вкладки
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selecting a tab shows its panel and loads it only the first time; later
                    // reloads come from the Go button.
                    selectedTab = tab.getPosition();
                    if (selectedTab == 0) {
                        llTrans1.setVisibility(View.VISIBLE);
                        llTrans2.setVisibility(View.GONE);
                        if (transactionsDiscounts == null) {
                            loadTransDiscounts();
                        }
                    } else if (selectedTab == 1) {
                        llTrans2.setVisibility(View.VISIBLE);
                        llTrans1.setVisibility(View.GONE);
                        if (transactionsWallet == null) {
                            loadTransWallet();
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

        } else {
            // The cached view may still be attached to its previous parent, and Android refuses to
            // add a view that already has one, so it is detached before being returned.
            container.removeView(inflatedView);
            savedDateFrom = tvDateFrom.getText().toString();
            savedDateTo = tvDateTo.getText().toString();
            // The view is live again, so onSaveInstanceState must read fresh values rather than
            // the snapshot taken in onDestroyView.
            createdStateInDestroyView = false;
        }
        return inflatedView;
    }

    private void showLoading(Disposable d) {
        // Each call builds a new dialog. It can be dismissed with Back but not by touching outside
        // it, and it plays the same frame animation as the inline progress image.
        dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View progressView = inflater.inflate(R.layout.progress, null);
        ImageView img_loading_frame = progressView.findViewById(R.id.progresDialAnim);
        img_loading_frame.setScaleType(ImageView.ScaleType.FIT_XY);
        img_loading_frame.setBackgroundResource(R.drawable.catanimation);
        dialog.setContentView(progressView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        AnimationDrawable frameAnimation = (AnimationDrawable) img_loading_frame.getBackground();
        frameAnimation.start();
    }

    private void hideLoading() {
        // Cancels the latest dialog only. It is called from both the success and error paths of
        // the receipt requests.
        dialog.cancel();
    }

    //Метод сравнения периода выбранных дат
    private boolean compareDatesFromTo(String jsonDateFrom, String jsonDateTo) {
        try {
            Date localDateFrom = DateTimeParseUtils.parseDateTime(jsonDateFrom);
            Date localDateTo = DateTimeParseUtils.parseDateTime(jsonDateTo);
            // Returns true when the end date is the same as or later than the start date. Any
            // parsing exception also returns true, so a malformed string never blocks the request.
            return localDateTo.after(localDateFrom) || localDateTo.equals(localDateFrom);
        } catch (Exception e) {
            return true;
        }
    }

    //Обработчик событий при нажатии на текствью - дата с
    private View.OnClickListener dateFromListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens on the last chosen "from" date. Picking a date updates the
            // displayed text, the request string and the m* fields, but not savedDateFrom.
            new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            tvDateFrom.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                            jsonDateFrom = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            //Сохранение выбранных дат для восстановления их после повторного их выбора
                            mYearFrom = year;
                            mMonthFrom = monthOfYear;
                            mDayFrom = dayOfMonth;
                        }
                    }, mYearFrom, mMonthFrom, mDayFrom).show();
        }
    };

    //Обработчик событий при нажатии на текствью - дата по
    private View.OnClickListener dateToListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors the "from" listener for the end date, updating tvDateTo, jsonDateTo and the
            // mYearTo, mMonthTo and mDayTo fields.
            new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            tvDateTo.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                            jsonDateTo = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            //Сохранение выбранных дат для восстановления их после повторного их выбора
                            mYearTo = year;
                            mMonthTo = monthOfYear;
                            mDayTo = dayOfMonth;
                        }
                    }, mYearTo, mMonthTo, mDayTo).show();
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Runs only while no tab has loaded yet. When offline it shows the no-network text and
        // leaves selectedTab at -1, so the next resume tries again.
        if (selectedTab == -1) {
            if (!AppUtils.isNetworkConnected()) {
                tvNotNetwork.setVisibility(View.VISIBLE);
            } else {
                // Hides both panels first, so only the discounts panel reappears once
                // loadTransDiscounts finishes.
                hideViews(0);
                selectedTab = 0;
                loadTransDiscounts();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView()->transactionsData=");
        asyncTaskController = false;
        // The snapshot is taken while the text views are still readable, because the cached view
        // may be reused or never shown again.
        savedState = saveState();
        createdStateInDestroyView = true;
        savedDateFrom = null;
        savedDateTo = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing pending receipt requests prevents their callbacks from calling hideLoading or
        // startActivity after the fragment is gone.
        compositeDisposable.clear();
        if (dialog != null && dialog.isShowing()) dialog.cancel();
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        // Reads the text views, so it requires the views bound in onCreateView; the request
        // strings come from the fields.
        state.putString(DATE_FROM, tvDateFrom.getText().toString());
        state.putString(DATE_TO, tvDateTo.getText().toString());
        state.putString(JSON_DATE_FROM, jsonDateFrom);
        state.putString(JSON_DATE_TO, jsonDateTo);
        return state;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both strings are null only between onDestroyView and reuse of the view. In that case the
        // snapshot is the only valid state.
        if (savedDateFrom == null && savedDateTo == null) {
            outState.putBundle(SAVED_BUNDLE_TAG, savedState);
        } else {
            // A live view normally takes a fresh snapshot. The flag chooses the onDestroyView
            // snapshot when it has not yet been consumed by a reuse or an earlier save.
            outState.putBundle(SAVED_BUNDLE_TAG, createdStateInDestroyView ? savedState : saveState());
        }
        createdStateInDestroyView = false;
        super.onSaveInstanceState(outState);
        Log.d(LOG_TAG, "onSaveInstanceState()-> Bundle = " + outState);

    }

    //Анимация
    private void startAnimation() {
        Log.d(LOG_TAG, "startAnimation()->");
        progressCabinetTab2.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
    }

    private void stopAnimation() {
        Log.d(LOG_TAG, "stopAnimation()->");
        progressCabinetTab2.setVisibility(View.GONE);
        mAnimationDrawable.stop();
    }

    //Округление до frac знаков после запятой
    public static double round(final double value, final int frac) {
        // The BigDecimal is built from the exact binary value of the double. For example,
        // round(1.005, 2) gives 1.0, because 1.005 is stored as slightly less than 1.005. A
        // negative frac throws IllegalArgumentException.
        if (frac >= 0) {
            BigDecimal bigDecimal = new BigDecimal(value);
            bigDecimal = bigDecimal.setScale(frac, RoundingMode.HALF_UP);
            return bigDecimal.doubleValue();
        }
        throw new IllegalArgumentException();
    }

    private void hideViews(int code) {
        // Code 1 hides the discounts panel, code 2 the wallet panel and code 0 both. Every case
        // also hides the no-network text, and any other code changes nothing.
        switch (code) {
            case 1: {
                //Transactions Discounts (Скидки)
                llTrans1.setVisibility(View.GONE);
                listTrans1.setVisibility(View.GONE);
                tvEmpty1.setVisibility(View.GONE);
                tvNotNetwork.setVisibility(View.GONE);
                break;
            }
            case 2: {
                //Transactions Wallet
                llTrans2.setVisibility(View.GONE);
                listTrans2.setVisibility(View.GONE);
                tvEmpty2.setVisibility(View.GONE);
                tvNotNetwork.setVisibility(View.GONE);
                break;
            }
            case 0: {
                //BindViews (скрываем все View перед основным методом)
                llTrans1.setVisibility(View.GONE);
                llTrans2.setVisibility(View.GONE);
                listTrans1.setVisibility(View.GONE);
                listTrans2.setVisibility(View.GONE);
                tvEmpty1.setVisibility(View.GONE);
                tvEmpty2.setVisibility(View.GONE);
                tvNotNetwork.setVisibility(View.GONE);
                break;
            }
        }
    }

    //Скидки
    private void loadTransDiscounts() {
        // Resets only the discounts panel, so the no-network text and empty text from an earlier
        // attempt do not linger.
        hideViews(1);
        //Нет соединения с интернетом
        if (!AppUtils.isNetworkConnected()) {
            tvNotNetwork.setVisibility(View.VISIBLE);
            return;
        }
        //Показываем анимацию загрузки, если обе даты заданы
        if (!tvDateFrom.getText().toString().isEmpty() & !tvDateTo.getText().toString().isEmpty()) {
            // The progress animation stops only when the observer below receives a value.
            startAnimation();
        }

        // The returned LiveData is stored, and that stored value is what marks the tab as loaded
        // for onTabSelected.
        transactionsDiscounts = cabinetViewModel.getTransactionDiscounts(jsonDateFrom, jsonDateTo);
        if (transactionsDiscounts != null) {
            // Observing with the view's lifecycle owner removes the observer when the view is
            // destroyed. Each call adds a new observer to whatever LiveData the ViewModel returns.
            transactionsDiscounts.observe(getViewLifecycleOwner(), transactionsDiscounts -> {
                Log.d(LOG_TAG, "transactionsDiscounts=" + transactionsDiscounts);
                stopAnimation();
                // A null list and an empty list both show the empty-state text.
                if (transactionsDiscounts != null) {
                    if (transactionsDiscounts.size() > 0) {
                        listTrans1.setVisibility(View.VISIBLE);
                        tvEmpty1.setVisibility(View.GONE);
                        HistoryListDiscountsAdapter cAdapter = new HistoryListDiscountsAdapter(getActivity(), R.layout.row_item_history_discounts, transactionsDiscounts);
                        listTrans1.setAdapter(cAdapter);
                    } else {
                        listTrans1.setVisibility(View.GONE);
                        tvEmpty1.setVisibility(View.VISIBLE);
                    }
                } else {
                    listTrans1.setVisibility(View.GONE);
                    tvEmpty1.setVisibility(View.VISIBLE);
                }
            });
        } else {
            tvEmpty1.setVisibility(View.VISIBLE);
        }
        // The panel is shown after its contents are set, whether the outcome is a list, empty text
        // or a pending load.
        llTrans1.setVisibility(View.VISIBLE);
    }

    //Кошелек
    private void loadTransWallet() {
        // Same flow as loadTransDiscounts, but for the wallet panel and its own views.
        hideViews(2);
        //Нет соединения с интернетом
        if (!AppUtils.isNetworkConnected()) {
            tvNotNetwork.setVisibility(View.VISIBLE);
            return;
        }
        //Показываем анимацию загрузки, если обе даты заданы
        if (!tvDateFrom.getText().toString().isEmpty() & !tvDateTo.getText().toString().isEmpty()) {
            startAnimation();
        }

        // The stored LiveData marks the wallet tab as loaded, so reselecting the tab does not
        // query again.
        transactionsWallet = cabinetViewModel.getTransactionsWallet(jsonDateFrom, jsonDateTo);
        if (transactionsWallet != null) {
            transactionsWallet.observe(getViewLifecycleOwner(), transactionsWallet -> {
                Log.d(LOG_TAG, "transactionsWallet=" + transactionsWallet);
                stopAnimation();
                if (transactionsWallet != null) {
                    if (transactionsWallet.size() > 0) {
                        listTrans2.setVisibility(View.VISIBLE);
                        tvEmpty2.setVisibility(View.GONE);
                        HistoryListWalletAdapter wAdapter = new HistoryListWalletAdapter(getActivity(), R.layout.row_item_history_wallet, transactionsWallet, new TransactionWalletClickListener() {
                            @Override
                            public void onDownloadReceiptClicked(int position) {
                                // The position is the adapter row, and it indexes the same list
                                // that the observer received.
                                Integer tranId = transactionsWallet.get(position).getId();
                                Integer paymentSystem = transactionsWallet.get(position).getPaymentSystem();
                                // Payment system 0 requests the receipt through
                                // getMPPaymentInvoice and 1 through getGPayPaymentInvoice. Any
                                // other value does nothing.
                                if (paymentSystem == 0) {
                                    getMPPaymentInvoice(tranId);
                                } else if (paymentSystem == 1) {
                                    getGPayPaymentInvoice(tranId);
                                }

                            }
                        });
                        listTrans2.setAdapter(wAdapter);
                    } else {
                        listTrans2.setVisibility(View.GONE);
                        tvEmpty2.setVisibility(View.VISIBLE);
                    }
                } else {
                    listTrans2.setVisibility(View.GONE);
                    tvEmpty2.setVisibility(View.VISIBLE);
                }
            });
        } else {
            tvEmpty2.setVisibility(View.VISIBLE);
        }
        llTrans2.setVisibility(View.VISIBLE);
    }

    /**
     * doOnSubscribe shows the loading dialog as soon as the request is subscribed, and both
     * outcomes cancel it. The Disposable is kept so that onDestroy can drop a pending request.
     */
    private void getMPPaymentInvoice(Integer tranId) {
        compositeDisposable.add(
                RepositoryProviderFW.getsFWRepository()
                        .fwMPPaymentInvoice(tranId)
                        .doOnSubscribe(this::showLoading)
                        .subscribe(result -> {
                                    hideLoading();
                                    // Opens the receipt only when the response has no error and
                                    // carries a URL. ACTION_VIEW passes the URL to whatever app
                                    // handles it.
                                    if (result.getError() == null && result.getUrl() != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl()));
                                        startActivity(intent);
                                    } else {
                                        AppUtils.showCustomToast(getContext(), "Під час запиту сталася помилка", false);
                                    }
                                },
                                throwable -> {
                                    hideLoading();
                                    AppUtils.showCustomToast(getContext(), "Під час запиту сталася помилка", false);
                                }
                        )
        );
    }

    /**
     * Same flow as getMPPaymentInvoice, but it calls the repository's fwGPayPaymentInvoice for
     * rows whose payment system is 1.
     */
    private void getGPayPaymentInvoice(Integer tranId) {
        compositeDisposable.add(
                RepositoryProviderFW.getsFWRepository()
                        .fwGPayPaymentInvoice(tranId)
                        .doOnSubscribe(this::showLoading)
                        .subscribe(result -> {
                                    hideLoading();
                                    // The success and error handling match the other receipt
                                    // request: open the URL or show the same error toast.
                                    if (result.getError() == null && result.getUrl() != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl()));
                                        startActivity(intent);
                                    } else {
                                        AppUtils.showCustomToast(getContext(), "Під час запиту сталася помилка", false);
                                    }
                                },
                                throwable -> {
                                    hideLoading();
                                    AppUtils.showCustomToast(getContext(), "Під час запиту сталася помилка", false);
                                }
                        )
        );
    }
}
