/*
 * Fetches fuel-card data (card details, barcode, balance and transactions) and adds or deletes a
 * card through the Retrofit service from ApiFactory. Single-valued calls use flatMap(Single::just)
 * and RxSchedulers.asyncSingle(). fcTransactions alone returns an Observable and uses async()
 * instead. flatMap only re-emits each value unchanged, and errors from an endpoint pass through it
 * to the subscriber with no handling here.
 */
package ua.allenex.brsm.repository.fuel_cards;

import io.reactivex.Observable;
import io.reactivex.Single;

import ua.allenex.brsm.models.fuel_cards.FCAddCard;
import ua.allenex.brsm.models.fuel_cards.FCBalance;
import ua.allenex.brsm.models.fuel_cards.FCBarcode;
import ua.allenex.brsm.models.fuel_cards.FCCardData;
import ua.allenex.brsm.models.fuel_cards.FCDeleteCard;
import ua.allenex.brsm.models.fuel_cards.FCTransactions;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.utils.RxSchedulers;

public class FCDataRepository implements FCRepository {

    private static final String LOG_TAG = "FCDataRepository";

    @Override
    public Single<FCCardData> fcCardData() {
        return ApiFactory.getRetrofitService()
            .fcCardData()
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<FCBarcode> fcBarcode() {
        return ApiFactory.getRetrofitService()
            .fcBarcode()
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<FCBalance> fcBalance() {
        return ApiFactory.getRetrofitService()
            .fcBalance()
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    /**
     * Both date strings go straight to the endpoint with no parsing or checks here, so their
     * format must already match what the service accepts.
     */
    @Override
    public Observable<FCTransactions> fcTransactions(String fromDate, String toDate) {
        return ApiFactory.getRetrofitService()
            .fcTransactions(fromDate, toDate)
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    /**
     * The hash string is forwarded unchanged as the endpoint's only argument.
     */
    @Override
    public Single<FCAddCard> fcAddCard(String hash) {
        return ApiFactory.getRetrofitService()
            .fcAddCard(hash)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<FCDeleteCard> fcDeleteCard() {
        return ApiFactory.getRetrofitService()
            .fcDeleteCard()
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }
}
