/*
 * Implements CabinetRepository by calling the Retrofit service from ApiFactory for each cabinet
 * endpoint and applying a shared scheduling transformer from RxSchedulers. Single results use
 * asyncSingle and Observable results use async. Request bodies come from CreateJsonParamUtils,
 * except in getTransactionWallet, which hands the dates to the service as separate arguments. No
 * result is cached, so every call starts a new request when subscribed.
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
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.utils.CreateJsonParamUtils;
import ua.allenex.brsm.utils.RxSchedulers;

public class CabinetDataRepository implements CabinetRepository {

    /**
     * flatMap(Single::just) wraps each value in a new Single and emits it unchanged, so the result
     * matches the bare service call with scheduling applied; the other Single getters follow the
     * same pattern.
     */
    @Override
    public Single<Points> getPoints() {
        return ApiFactory.getRetrofitService()
                .points()
                .flatMap(Single::just)
                .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<Discounts> getDiscounts() {
        return ApiFactory.getRetrofitService()
                .discounts()
                .flatMap(Single::just)
                .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<LimitsFSData> getLimitsFSData() {
        return ApiFactory.getRetrofitService()
                .limitsFSData()
                .flatMap(Single::just)
                .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<DeductionZSUData> getDeductionZSUData() {
        return ApiFactory.getRetrofitService()
                .deductionZsu()
                .flatMap(Single::just)
                .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<Economy> getEconomy() {
        return ApiFactory.getRetrofitService()
                .economy()
                .flatMap(Single::just)
                .compose(RxSchedulers.asyncSingle());
    }

    /**
     * The boolean is turned into a request body by CreateJsonParamUtils; the server reply is
     * passed on untyped as Object.
     */
    @Override
    public Single<Object> setSignedAgreement(Boolean agreement) {
        return ApiFactory.getRetrofitService()
                .signAgreement(
                        CreateJsonParamUtils.createSignedAgreementParam(agreement)
                )
                .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<Object> setDeductionZSU(Integer deduction) {
        return ApiFactory.getRetrofitService()
                .setDeductionZsu(
                        CreateJsonParamUtils.createDeductionZSUParam(deduction)
                )
                .compose(RxSchedulers.asyncSingle());
    }

    /**
     * Sends no body; the returned Single carries the untyped server reply.
     */
    @Override
    public Single<Object> deleteProfile() {
        return ApiFactory.getRetrofitService()
                .deleteProfile()
                .compose(RxSchedulers.asyncSingle());
    }

    /**
     * Returns the raw Retrofit Response with no body, so callers decide success from the HTTP
     * status rather than from a parsed value.
     */
    @Override
    public Observable<Response<Void>> setFCMToken(String token, String deviceId) {
        return ApiFactory.getRetrofitService()
                .postFCMToken(CreateJsonParamUtils.createPostFCMTokenParam(token, deviceId))
                .compose(RxSchedulers.async());
    }

    /**
     * Sends only the token, with no device id.
     */
    @Override
    public Observable<Response<Void>> setFCMTokenNoAuth(String token) {
        return ApiFactory.getRetrofitService()
                .postFCMTokenNoAuth(CreateJsonParamUtils.createPostFCMTokenNoAuthParam(token))
                .compose(RxSchedulers.async());
    }

    /**
     * Both dates are packed into one JSON parameter before the call.
     */
    @Override
    public Observable<List<TransactionDiscounts>> getTransactionDiscounts(
            String dateFrom, String dateTo
    ) {
        return ApiFactory.getRetrofitService()
                .transactionDiscounts(
                        CreateJsonParamUtils.createTransactionsParam(dateFrom, dateTo)
                )
                .flatMap(Observable::just)
                .compose(RxSchedulers.async());
    }

    /**
     * Unlike getTransactionDiscounts, the dates go to the service as two separate arguments.
     */
    @Override
    public Observable<List<TransactionWallet>> getTransactionWallet(
            String dateFrom, String dateTo
    ) {
        return ApiFactory.getRetrofitService()
                .transactionWallet(dateFrom, dateTo)
                .flatMap(Observable::just)
                .compose(RxSchedulers.async());
    }
}
