/*
 * Wraps fuel-wallet requests around the Retrofit service from ApiFactory: client cards and status,
 * fuel prices and amounts, barcode, fuel exchange, remaining and expired fuel, and card payments
 * through variants named MP, GPay and Mono. Each method fetches the service and calls the endpoint
 * of the matching name. It then re-emits the result unchanged with flatMap(...::just) and applies
 * RxSchedulers.async() to Observables or asyncSingle() to Singles. No instance state is kept, so
 * calls are independent and this class enforces no order between them.
 */
package ua.allenex.brsm.repository.fuel_wallet;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ua.allenex.brsm.models.fuel_wallet.FWBarcode;
import ua.allenex.brsm.models.fuel_wallet.FWCreateExchangeRequest;
import ua.allenex.brsm.models.fuel_wallet.FWCreatePaymentRequest;
import ua.allenex.brsm.models.fuel_wallet.FWCreatePaymentResponse;
import ua.allenex.brsm.models.fuel_wallet.FWDefaultResponse;
import ua.allenex.brsm.models.fuel_wallet.FWExchange;
import ua.allenex.brsm.models.fuel_wallet.FWFuelAmounts;
import ua.allenex.brsm.models.fuel_wallet.FWFuelPrices;
import ua.allenex.brsm.models.fuel_wallet.FWFuelRestDetailedItem;
import ua.allenex.brsm.models.fuel_wallet.FWGPayPaymentStatus;
import ua.allenex.brsm.models.fuel_wallet.FWMPClientCards;
import ua.allenex.brsm.models.fuel_wallet.FWMPPaymentStatus;
import ua.allenex.brsm.models.fuel_wallet.FWMPVerifyOTPRequest;
import ua.allenex.brsm.models.fuel_wallet.FWMPVerifyOTPResponse;
import ua.allenex.brsm.models.fuel_wallet.FWMonoCreatePaymentResponse;
import ua.allenex.brsm.models.fuel_wallet.FWMonoPaymentStatus;
import ua.allenex.brsm.models.fuel_wallet.FWPaymentInvoice;
import ua.allenex.brsm.models.fuel_wallet.FWRestDetailed;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.utils.RxSchedulers;

public class FWDataRepository implements FWRepository {

    private static final String LOG_TAG = "FWDataRepository";

    /**
     * flatMap(Observable::just) does not split the list into cards; each emitted List is passed on
     * whole as a single item.
     */
    @Override
    public Observable<List<FWMPClientCards>> fwMPClientCards() {
        return ApiFactory.getRetrofitService()
            .fwMPClientCards()
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    /**
     * The status arrives as a bare Integer, and this method passes it on without mapping it to any
     * model.
     */
    @Override
    public Single<Integer> fwMPClientStatus() {
        return ApiFactory.getRetrofitService()
            .fwMPClientStatus()
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    /**
     * fuelId goes to the endpoint unchanged; nothing here checks it, so a null Integer is passed
     * on as is.
     */
    @Override
    public Observable<List<FWFuelPrices>> fwFuelPrices(Integer fuelId) {
        return ApiFactory.getRetrofitService()
            .fwFuelPrices(fuelId)
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    /**
     * Unlike the list queries, this returns a Single, so the subscriber gets exactly one barcode
     * or one error.
     */
    @Override
    public Single<FWBarcode> fwBarcode() {
       return ApiFactory.getRetrofitService()
           .fwBarcode()
           .flatMap(Single::just)
           .compose(RxSchedulers.asyncSingle());
    }

    /**
     * Emits a single FWExchange object rather than a list, wrapped in an Observable; fuelId is
     * forwarded unchanged.
     */
    @Override
    public Observable<FWExchange> fwExchangePrepare(Integer fuelId) {
        return ApiFactory.getRetrofitService()
            .fwExchangePrepare(fuelId)
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    /**
     * The request model is sent as the endpoint's argument, and the result is a bare Integer
     * passed on as received.
     */
    @Override
    public Single<Integer> fwCreateExchange(FWCreateExchangeRequest model) {
        return ApiFactory.getRetrofitService()
            .fwCreateExchange(model)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Observable<List<FWFuelAmounts>> fwFuelAmounts() {
        return ApiFactory.getRetrofitService()
            .fwFuelAmounts()
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    @Override
    public Observable<List<FWRestDetailed>> fwRestDetailed() {
        return ApiFactory.getRetrofitService()
            .fwRestDetailed()
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    /**
     * Each emission is a whole List of FWFuelRestDetailedItem, not the FWRestDetailed type that
     * fwRestDetailed returns.
     */
    @Override
    public Observable<List<FWFuelRestDetailedItem>> fwFuelsExpired() {
        return ApiFactory.getRetrofitService()
            .fwFuelsExpired()
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    /**
     * The MP card-management calls from here through fwMPRegisterByUrl all answer with
     * FWDefaultResponse, which this class returns without inspecting it.
     */
    @Override
    public Single<FWDefaultResponse> fwMPUnlinkUser() {
        return ApiFactory.getRetrofitService()
            .fwMPUnlinkUser()
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    /**
     * The url string is forwarded unchanged to fwMPInviteByUrl on the service.
     */
    @Override
    public Single<FWDefaultResponse> fwMPInviteByUrl(String url) {
        return ApiFactory.getRetrofitService()
            .fwMPInviteByUrl(url)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<FWDefaultResponse> fwMPDeleteCard(String cardId) {
        return ApiFactory.getRetrofitService()
            .fwMPDeleteCard(cardId)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    /**
     * fwMPAddCardByUrl and fwMPRegisterByUrl take the same kind of invitation string but call
     * separate endpoints.
     */
    @Override
    public Single<FWDefaultResponse> fwMPAddCardByUrl(String invitationUrl) {
        return ApiFactory.getRetrofitService()
            .fwMPAddCardByUrl(invitationUrl)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<FWDefaultResponse> fwMPRegisterByUrl(String invitationUrl) {
        return ApiFactory.getRetrofitService()
            .fwMPRegisterByUrl(invitationUrl)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    /**
     * The MP, GPay and Mono create-payment methods all take an FWCreatePaymentRequest. MP and GPay
     * return FWCreatePaymentResponse, while Mono returns its own FWMonoCreatePaymentResponse.
     */
    @Override
    public Single<FWCreatePaymentResponse> fwMPCreatePayment(FWCreatePaymentRequest model) {
        return ApiFactory.getRetrofitService()
            .fwMPCreatePayment(model)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    /**
     * Looks up a payment status by Integer id. Like the GPay and Mono status calls, it does no
     * polling or retry here; a caller wanting updates must call again.
     */
    @Override
    public Single<FWMPPaymentStatus> fwMPPaymentStatus(Integer id) {
        return ApiFactory.getRetrofitService()
            .fwMPPaymentStatus(id)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    /**
     * Delegates to the service method spelled fwMPVerifyOtp; the request model is passed through
     * unchanged and the response is not examined.
     */
    @Override
    public Single<FWMPVerifyOTPResponse> fwMPVerifyOTP(FWMPVerifyOTPRequest model) {
        return ApiFactory.getRetrofitService()
            .fwMPVerifyOtp(model)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<FWCreatePaymentResponse> fwGPayCreatePayment(FWCreatePaymentRequest model) {
        return ApiFactory.getRetrofitService()
            .fwGPayCreatePayment(model)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    /**
     * Returns the GPay-specific FWGPayPaymentStatus, a different type from the MP and Mono status
     * results.
     */
    @Override
    public Single<FWGPayPaymentStatus> fwGPayPaymentStatus(Integer id) {
        return ApiFactory.getRetrofitService()
            .fwGPayPaymentStatus(id)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    /**
     * The MP and GPay invoice methods share FWPaymentInvoice as their result type but call
     * separate endpoints.
     */
    @Override
    public Single<FWPaymentInvoice> fwMPPaymentInvoice(Integer id) {
        return ApiFactory.getRetrofitService()
            .fwMPPaymentInvoice(id)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<FWPaymentInvoice> fwGPayPaymentInvoice(Integer id) {
        return ApiFactory.getRetrofitService()
            .fwGPayPaymentInvoice(id)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    @Override
    public Single<FWMonoCreatePaymentResponse> fwMonoCreatePayment(FWCreatePaymentRequest model) {
        return ApiFactory.getRetrofitService()
            .fwMonoCreatePayment(model)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }

    /**
     * Returns FWMonoPaymentStatus for the given id, exactly as the endpoint emits it.
     */
    @Override
    public Single<FWMonoPaymentStatus> fwMonoPaymentStatus(Integer id) {
        return ApiFactory.getRetrofitService()
            .fwMonoPaymentStatus(id)
            .flatMap(Single::just)
            .compose(RxSchedulers.asyncSingle());
    }
}
