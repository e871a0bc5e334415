/*
 * Exposes fuel-card data and fuel-card transactions as LiveData fed by the fuel-card repository.
 * Card data is fetched on every getter call into one shared holder. Transactions are fetched per
 * date range, and a new range cancels the earlier request. Errors are only printed, so after a
 * failed fetch observers keep the previous value.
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

import ua.allenex.brsm.models.fuel_cards.FCCardData;
import ua.allenex.brsm.models.fuel_cards.FCTransactions;
import ua.allenex.brsm.repository.fuel_cards.RepositoryProviderFC;

public class FCViewModel extends AndroidViewModel {
    private static final String LOG_TAG = FCViewModel.class.getSimpleName();

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private MutableLiveData<FCCardData> fcCardData;
    private MutableLiveData<FCTransactions> fcTransactions;
    private Disposable transactionsDisposable;

    public FCViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<FCCardData> getFCCardData() {
        // Each call starts a new fetch into the same holder, so observers attached earlier receive
        // the refreshed card data. Earlier card requests are not cancelled.
        if (fcCardData == null) fcCardData = new MutableLiveData<>();
        compositeDisposable.add(RepositoryProviderFC.getsFCRepository().fcCardData()
                .subscribe(res -> fcCardData.postValue(res), error -> {
                    error.printStackTrace();
                }));
        return fcCardData;
    }

    public LiveData<FCTransactions> getFCTransactions(String filter_date, String end_date) {
        if (fcTransactions == null) fcTransactions = new MutableLiveData<>();
        // remove() disposes the request for the previous range, so only the latest range reaches
        // the holder.
        if (transactionsDisposable != null) compositeDisposable.remove(transactionsDisposable);
        transactionsDisposable = RepositoryProviderFC.getsFCRepository().fcTransactions(filter_date, end_date)
                .subscribe(res -> fcTransactions.postValue(res), error -> {
                    error.printStackTrace();
                });
        compositeDisposable.add(transactionsDisposable);
        return fcTransactions;
    }

    /**
     * Drops both holders and cancels pending requests. The next getter call creates fresh holders,
     * and observers of the old ones get nothing more.
     */
    public void unsubscribeCabinet() {
        fcCardData = null;
        fcTransactions = null;
        compDispClear();
    }

    private void compDispClear() {
        // clear() leaves the container usable for later requests.
        compositeDisposable.clear();
        if (compositeDisposable.isDisposed()) compositeDisposable.dispose();
    }
    @Override
    protected void onCleared() {
        Log.i(LOG_TAG, "onCleared");
        super.onCleared();
        compDispClear();
    }
}
