/*
 * Loads the wallet balance and the transaction history for a from/to range through the wallet
 * repository and publishes each through LiveData. All subscriptions live in one
 * CompositeDisposable, which unsubscribeCabinet and onCleared clear. The history request keeps a
 * handle to its latest subscription so that asking for a new range replaces the previous request.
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

import ua.allenex.brsm.models.p_wallet.PWBalance;
import ua.allenex.brsm.models.p_wallet.PWOperationHistory;
import ua.allenex.brsm.repository.p_wallet.RepositoryProviderPW;

public class PWalletViewModel extends AndroidViewModel {

    private static final String LOG_TAG = PWalletViewModel.class.getSimpleName();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private MutableLiveData<List<PWOperationHistory>> pwTransactions;
    /**
     * The most recent history subscription, kept so that the next range request can cancel it.
     */
    private Disposable transactionsDisposable;
    private MutableLiveData<PWBalance> pwBalance;


    public PWalletViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Отримання балансу гаманця
     */
    public LiveData<PWBalance> getBalance() {
        // The holder is reused, but every call fires a new balance request into the composite.
        if (pwBalance == null) {
            pwBalance = new MutableLiveData<>();
        }
        compositeDisposable.add(RepositoryProviderPW.getsPWRepository().pwBalance()
                .subscribe(
                        balance -> pwBalance.postValue(balance),
                        Throwable::printStackTrace
                ));
        return pwBalance;
    }

    /**
     * Отримання списку транзакцій за обрану дату (діапазон)
     */
    public LiveData<List<PWOperationHistory>> getPWTransactionHistory(final String from, final String to) {
        if (pwTransactions == null) {
            pwTransactions = new MutableLiveData<>();
        }

        // CompositeDisposable.remove also disposes the removed subscription. If a first range is
        // requested and then a second, the first request is cancelled, so its late result cannot
        // overwrite the second range's list.
        if (transactionsDisposable != null) compositeDisposable.remove(transactionsDisposable);
        transactionsDisposable = RepositoryProviderPW.getsPWRepository().pwTransactionsHistory(from, to)
                .subscribe(
                        pushes -> pwTransactions.postValue(pushes),
                        Throwable::printStackTrace
                );
        compositeDisposable.add(transactionsDisposable);
        return pwTransactions;
    }

    /**
     *  Скасування запитів щодо даних гаманця
     */
    public void unsubscribeCabinet() {
        // Only the balance holder is reset; pwTransactions keeps its instance and last posted list
        // for later calls.
        pwBalance = null;

        compDispClear();
    }

    /**
     * Очистка списку задач
     */
    private void compDispClear() {
        // clear() cancels all current requests, including the history one, while the composite
        // stays usable for new requests.
        compositeDisposable.clear();
        if (compositeDisposable.isDisposed())
            compositeDisposable.dispose();
    }

    /**
     * Викликається при знищенні ViewModel
     */
    @Override
    protected void onCleared() {
        Log.i(LOG_TAG, "onCleared");
        super.onCleared();
        compDispClear();
    }
}
