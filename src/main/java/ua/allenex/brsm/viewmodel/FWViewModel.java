/*
 * Provides fuel-wallet data as LiveData fed by the fuel-wallet repository: client cards, client
 * status, fuel prices, fuel amounts, detailed rest data and a barcode. Each getter creates its
 * holder on first use and starts a new fetch on every call. The result is posted into that holder,
 * so existing observers see each refresh. A separate holder carries Google Pay payment data that
 * callers set rather than fetch. All requests share one CompositeDisposable, and errors are only
 * printed.
 */
package ua.allenex.brsm.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.wallet.PaymentData;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import ua.allenex.brsm.models.fuel_wallet.FWBarcode;
import ua.allenex.brsm.models.fuel_wallet.FWFuelAmounts;
import ua.allenex.brsm.models.fuel_wallet.FWFuelPrices;
import ua.allenex.brsm.models.fuel_wallet.FWMPClientCards;
import ua.allenex.brsm.models.fuel_wallet.FWRestDetailed;
import ua.allenex.brsm.repository.fuel_wallet.RepositoryProviderFW;
import ua.allenex.brsm.utils.Constants;

public class FWViewModel extends AndroidViewModel {
    private static final String TAG = "FWViewModel";
    final String LOG_TAG = "FWViewModel";
    private CompositeDisposable compositeDisposable;
    private MutableLiveData<List<FWMPClientCards>> fwMPClientCardsData;
    private MutableLiveData<List<FWFuelPrices>> fwFuelPricesData;
    private MutableLiveData<List<FWFuelAmounts>> fwFuelAmountsData;
    private MutableLiveData<List<FWRestDetailed>> fwFuelRestDetailed;
    private MutableLiveData<FWBarcode> fwBarcodeData;
    private MutableLiveData<Integer> fwMPClientStatusData;
    /**
     * No request here feeds this holder; callers put PaymentData into it through the mutable
     * holder returned by getFWGpayPaymentData.
     */
    private MutableLiveData<PaymentData> fwGPayPaymentData;

    public FWViewModel(@NonNull Application application) {
        super(application);
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Returns the mutable type so callers can set the payment result themselves. It never starts a
     * fetch.
     */
    public MutableLiveData<PaymentData> getFWGpayPaymentData() {
        if (fwGPayPaymentData == null) {
            fwGPayPaymentData = new MutableLiveData<>();
        }
        Log.d(LOG_TAG, "GPAY getFWGpayPaymentData");
        return fwGPayPaymentData;
    }

    public LiveData<List<FWFuelAmounts>> getFWFuelAmounts() {
        if (fwFuelAmountsData == null) {
            fwFuelAmountsData = new MutableLiveData<>();
        }
        // Each call adds a new request without cancelling earlier ones. Results post in the order
        // they arrive, so the holder ends with whichever arrives last.
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwFuelAmounts()
                .subscribe(res -> fwFuelAmountsData.postValue(res), error -> {
                    error.printStackTrace();
                }));
        return fwFuelAmountsData;
    }

    public LiveData<List<FWRestDetailed>> getFWFuelRestDetailed() {
        if (fwFuelRestDetailed == null) {
            fwFuelRestDetailed = new MutableLiveData<>();
        }
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwRestDetailed()
                .subscribe(res -> fwFuelRestDetailed.postValue(res), error -> {
                    error.printStackTrace();
                }));
        return fwFuelRestDetailed;
    }

    public LiveData<List<FWFuelPrices>> getFWFuelPrices() {
        if (fwFuelPricesData == null) {
            fwFuelPricesData = new MutableLiveData<>();
        }
        // The price request passes Constants.VER_APP_FUEL_SALES to the repository.
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwFuelPrices(Constants.VER_APP_FUEL_SALES)
                .subscribe(res -> fwFuelPricesData.postValue(res), error -> {
                    error.printStackTrace();
                }));
        return fwFuelPricesData;
    }

    public LiveData<List<FWMPClientCards>> getFWMPClientsCards() {
        if (fwMPClientCardsData == null) {
            fwMPClientCardsData = new MutableLiveData<>();
        }
        // Like the other getters, a failure is only printed and the holder keeps its last value.
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMPClientCards()
                .subscribe(res -> fwMPClientCardsData.postValue(res), error -> {
                    error.printStackTrace();
                }));
        return fwMPClientCardsData;
    }

    public LiveData<FWBarcode> getFWBarcode() {
        if (fwBarcodeData == null) {
            fwBarcodeData = new MutableLiveData<>();
        }
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwBarcode()
                .subscribe(res -> fwBarcodeData.postValue(res), error -> {
                    error.printStackTrace();
                }));
        return fwBarcodeData;
    }

    public LiveData<Integer> getFWMPClientStatus() {
        if (fwMPClientStatusData == null) {
            fwMPClientStatusData = new MutableLiveData<>();
        }
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMPClientStatus()
                .subscribe(res -> fwMPClientStatusData.postValue(res), error -> {
                    error.printStackTrace();
                }));
        return fwMPClientStatusData;
    }

    /**
     * Cancels pending requests and drops five of the holders. The rest-detailed and Google Pay
     * holders are kept, so their observers stay attached to the same instances. The next getter
     * call for a dropped holder creates a new one.
     */
    public void unsubscribeCabinet() {
        fwMPClientCardsData = null;
        fwFuelPricesData = null;
        fwFuelAmountsData = null;
        fwBarcodeData = null;
        fwMPClientStatusData = null;
        compDispClear();
    }

    private void compDispClear() {
        // clear() disposes pending requests but leaves the container usable for later getter
        // calls.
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
