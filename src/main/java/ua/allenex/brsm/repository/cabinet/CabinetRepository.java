/*
 * Declares the cabinet data operations: account reads return Single, writes and profile deletion
 * return an untyped Single<Object>, and FCM token posts and transaction lists return Observable.
 */
package ua.allenex.brsm.repository.cabinet;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;

import ua.allenex.brsm.models.cabinet.DeductionZSUData;
import ua.allenex.brsm.models.cabinet.Discounts;
import ua.allenex.brsm.models.cabinet.Economy;
import ua.allenex.brsm.models.cabinet.LimitsFSData;
import ua.allenex.brsm.models.cabinet.Points;
import ua.allenex.brsm.models.cabinet.TransactionDiscounts;
import ua.allenex.brsm.models.cabinet.TransactionWallet;

public interface CabinetRepository {
    Single<Points> getPoints();

    Single<Discounts> getDiscounts();

    Single<LimitsFSData> getLimitsFSData();

    Single<DeductionZSUData> getDeductionZSUData();

    Single<Economy> getEconomy();

    Single<Object> setDeductionZSU(Integer deduction);

    Single<Object> setSignedAgreement(Boolean agreement);

    Single<Object> deleteProfile();

    /**
     * Emits the raw Retrofit Response with no body, so callers check the HTTP status themselves.
     */
    Observable<Response<Void>> setFCMToken(String fcmToken, String deviceId);

    Observable<Response<Void>> setFCMTokenNoAuth(String fcmToken);

    /**
     * Both dates are strings passed on to the request as given.
     */
    Observable<List<TransactionDiscounts>> getTransactionDiscounts(
            String dateFrom, String dateTo
    );

    Observable<List<TransactionWallet>> getTransactionWallet(String dateFrom, String dateTo);
}
