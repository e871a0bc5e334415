/*
 * Exposes insurance contracts as LiveData. They are fetched from the insurance repository on each
 * getContracts call and posted into one holder that lasts across refreshes until
 * unsubscribeCabinet drops it and cancels pending requests.
 */
package ua.allenex.brsm.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import ua.allenex.brsm.models.insurance.InsContracts;
import ua.allenex.brsm.repository.insurance.RepositoryProviderInsurance;

public class InsuranceViewModel extends AndroidViewModel {
    private static final String LOG_TAG = InsuranceViewModel.class.getSimpleName();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private MutableLiveData<List<InsContracts>> insContracts;

    public InsuranceViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<InsContracts>> getContracts() {
        if (insContracts == null) {
            insContracts = new MutableLiveData<>();
        }
        // No earlier request is cancelled; a failure is only printed and the holder keeps its last
        // list.
        compositeDisposable.add(RepositoryProviderInsurance.getInsuranceRepository().insContracts()
                .subscribe(res -> insContracts.postValue(res), error -> {
                    error.printStackTrace();
                }));
        return insContracts;
    }

    /**
     * Observers of the dropped holder get nothing further. The next getContracts call creates a
     * new holder.
     */
    public void unsubscribeCabinet() {
        insContracts = null;
        compDispClear();
    }

    private void compDispClear() {
        // clear() disposes pending requests and leaves the container usable for later calls.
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
