/*
 * Holds the cabinet screen's account data as LiveData fed by the cabinet repository through
 * RxJava. Points, discounts, limits, deductions and economy are each fetched once: the first
 * getter or loadData call creates the holder and starts the request, and later calls return that
 * same holder. Discount and wallet transaction lists are fetched again for each date range
 * requested. Every subscription goes into one CompositeDisposable. That container is cleared by
 * unsubscribeCabinet, which also drops the holders so the next getter fetches again, and when the
 * ViewModel is cleared.
 */
package ua.allenex.brsm.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import ua.allenex.brsm.App;
import ua.allenex.brsm.models.cabinet.DeductionZSUData;
import ua.allenex.brsm.models.cabinet.Discounts;
import ua.allenex.brsm.models.cabinet.Economy;
import ua.allenex.brsm.models.cabinet.LimitsFSData;
import ua.allenex.brsm.models.cabinet.Points;
import ua.allenex.brsm.models.cabinet.TransactionDiscounts;
import ua.allenex.brsm.models.cabinet.TransactionWallet;
import ua.allenex.brsm.repository.cabinet.RepositoryProviderCabinet;
import ua.allenex.brsm.screen.cabinet.LocalDataStatus;
import ua.allenex.brsm.utils.AppUtils;

public class CabinetViewModel extends AndroidViewModel {
    private static final String TAG = CabinetViewModel.class.getSimpleName();
    final String LOG_TAG = "CabinetViewModel";
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private MutableLiveData<Points> pointsData;
    /**
     * Reports the outcome of the points request only: true once points arrive, false on failure.
     * The other sections never post here.
     */
    private LocalDataStatus saveLocalDataMessage;
    private MutableLiveData<List<TransactionDiscounts>> transactionsDiscounts;
    private MutableLiveData<List<TransactionWallet>> transactionsWallet;
    /**
     * Handles of the latest discount and wallet transaction requests, kept so a new date range can
     * cancel the request still running.
     */
    private Disposable discountsDisposable, walletDisposable;
    private MutableLiveData<Economy> economyData;
    private MutableLiveData<Discounts> discountsData;
    private MutableLiveData<LimitsFSData> limitsFSData;
    private MutableLiveData<DeductionZSUData> deductionZSUData;

    public CabinetViewModel(@NonNull Application application) {
        super(application);
        saveLocalDataMessage = new LocalDataStatus();
    }

    /**
     * Starts the one-time loads for the sections the account shows. An account_type of 0 loads
     * discounts; any other value, for example 1 or -1, loads limits instead. A section that
     * already has a holder is not fetched again.
     */
    public void loadData(int account_type) {
        loadPointsLocalData();
        if (account_type == 0) loadDiscountsLocalData();
        else loadLimitsFSLocalData();
        loadDeductionZSULocalData();
        loadEconomyLocalData();
    }

    private void loadPointsData() {
        compositeDisposable.add(RepositoryProviderCabinet.getCabinetRepository().getPoints()
                .subscribe(res -> {
                    // postValue is used because the repository callback may run off the main
                    // thread.
                    pointsData.postValue(res);
                    saveLocalDataMessage.postValue(true);
                }, error -> { // onError
                    // On failure the holder keeps whatever value it had, which is null on a first
                    // load.
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    saveLocalDataMessage.postValue(false);
                    error.printStackTrace();
                }));
    }

    private void loadPointsLocalData() {
        // The holder is created before the fetch starts, so the subscribe callback has a non-null
        // target even if the result arrives at once. A non-null holder also marks the section as
        // already requested.
        if (pointsData == null) {
            pointsData = new MutableLiveData<>();
            loadPointsData();
        }
    }

    /**
     * Same pattern as the points load but with no status post: a result goes into the holder and a
     * failure only shows a toast.
     */
    private void loadDiscountsData() {
        compositeDisposable.add(RepositoryProviderCabinet.getCabinetRepository().getDiscounts()
                .subscribe(res -> discountsData.postValue(res), error -> {
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    error.printStackTrace();
                }));
    }

    private void loadDiscountsLocalData() {
        if (discountsData == null) {
            discountsData = new MutableLiveData<>();
            loadDiscountsData();
        }
    }

    private void loadLimitsFSData() {
        compositeDisposable.add(RepositoryProviderCabinet.getCabinetRepository().getLimitsFSData()
                .subscribe(res -> limitsFSData.postValue(res), error -> {
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    error.printStackTrace();
                }));
    }

    private void loadLimitsFSLocalData() {
        if (limitsFSData == null) {
            limitsFSData = new MutableLiveData<>();
            loadLimitsFSData();
        }
    }

    private void loadDeductionZSUData() {
        compositeDisposable.add(RepositoryProviderCabinet.getCabinetRepository().getDeductionZSUData()
                .subscribe(res -> deductionZSUData.postValue(res), error -> {
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    error.printStackTrace();
                }));
    }

    private void loadDeductionZSULocalData() {
        if (deductionZSUData == null) {
            deductionZSUData = new MutableLiveData<>();
            loadDeductionZSUData();
        }
    }
    private void loadEconomyData() {
        compositeDisposable.add(RepositoryProviderCabinet.getCabinetRepository().getEconomy()
                .subscribe(res -> economyData.postValue(res), error -> {
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    error.printStackTrace();
                }));
    }

    private void loadEconomyLocalData() {
        if (economyData == null) {
            economyData = new MutableLiveData<>();
            loadEconomyData();
        }
    }

    /**
     * Can be observed before loadData runs; whichever of the two is called first starts the fetch.
     */
    public LiveData<Points> getPointsData() {
        loadPointsLocalData();
        return pointsData;
    }

    public LiveData<Discounts> getDiscountsData() {
        loadDiscountsLocalData();
        return discountsData;
    }

    public LiveData<LimitsFSData> getLimitsFSData() {
        loadLimitsFSLocalData();
        return limitsFSData;
    }

    public LiveData<DeductionZSUData> getDeductionZSUData() {
        loadDeductionZSULocalData();
        return deductionZSUData;
    }
    public LiveData<Economy> getEconomyData() {
        loadEconomyLocalData();
        return economyData;
    }

    /**
     * Unlike the sections above, this fetches on every call for the given date range. It keeps one
     * holder so existing observers receive each new list. A new call cancels the request still
     * running for the previous range, so the holder ends with the latest range.
     */
    public LiveData<List<TransactionDiscounts>> getTransactionDiscounts(String filter_date, String end_date) {
        if (transactionsDiscounts == null) transactionsDiscounts = new MutableLiveData<>();
        // remove() also disposes the earlier request, so a late result for the previous range
        // cannot overwrite the new one.
        if (discountsDisposable != null) compositeDisposable.remove(discountsDisposable);
        discountsDisposable = RepositoryProviderCabinet.getCabinetRepository().getTransactionDiscounts(filter_date, end_date)
                .subscribe(res -> transactionsDiscounts.postValue(res), error -> {
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    error.printStackTrace();
                });
        compositeDisposable.add(discountsDisposable);
        return transactionsDiscounts;
    }

    /**
     * Works like getTransactionDiscounts for the wallet list. It uses its own handle, so a wallet
     * request never cancels a discount request.
     */
    public LiveData<List<TransactionWallet>> getTransactionsWallet(String filter_date, String end_date) {
        if (transactionsWallet == null) transactionsWallet = new MutableLiveData<>();
        if (walletDisposable != null) compositeDisposable.remove(walletDisposable);
        walletDisposable = RepositoryProviderCabinet.getCabinetRepository().getTransactionWallet(filter_date, end_date)
                .subscribe(res -> transactionsWallet.postValue(res), error -> {
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    error.printStackTrace();
                });
        compositeDisposable.add(walletDisposable);
        return transactionsWallet;
    }

    /**
     * Replaces the points value directly. setValue must run on the main thread, and pointsData
     * exists only after loadData or getPointsData has run and before unsubscribeCabinet.
     */
    public void select(Points res) {
        pointsData.setValue(res);
    }

    /**
     * Observers still attached to the dropped holders receive no further values. The next getter
     * call creates a new holder and fetches again.
     */
    public void unsubscribeCabinet() {
        pointsData = null;
        transactionsDiscounts = null;
        transactionsWallet = null;
        economyData = null;
        discountsData = null;
        limitsFSData = null;
        deductionZSUData = null;
        compDispClear();
    }

    private void compDispClear() {
        // clear() disposes every pending request but leaves the container open, so later loads can
        // still add to it.
        compositeDisposable.clear();
        if (compositeDisposable.isDisposed()) compositeDisposable.dispose();
    }

    @Override
    protected void onCleared() {
        Log.i(LOG_TAG, "onCleared");
        super.onCleared();
        compDispClear();
    }

    public LocalDataStatus getLocalDataStatus() {
        return saveLocalDataMessage;
    }

    /**
     * Returns the points holder without starting a fetch, so it is null until loadData or
     * getPointsData has run.
     */
    public LiveData<Points> getSelected() {
        return pointsData;
    }

}
