/*
 * Implements the P-wallet repository. Each method forwards its arguments to the matching endpoint
 * of the Retrofit service from ApiFactory, re-emits the response through an identity flatMap and
 * applies an RxSchedulers transformer. Six operations return a Single through asyncSingle; only
 * the transaction history returns an Observable, through async. No state is kept between calls,
 * and request objects go to the service exactly as passed.
 */
package ua.allenex.brsm.repository.p_wallet;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ua.allenex.brsm.models.p_wallet.PWApproveDenyRequest;
import ua.allenex.brsm.models.p_wallet.PWApproveDenyResponse;
import ua.allenex.brsm.models.p_wallet.PWBalance;
import ua.allenex.brsm.models.p_wallet.PWCreatePaymentRequest;
import ua.allenex.brsm.models.p_wallet.PWCreatePaymentResponse;
import ua.allenex.brsm.models.p_wallet.PWInvoiceToApprove;
import ua.allenex.brsm.models.p_wallet.PWOperationDetail;
import ua.allenex.brsm.models.p_wallet.PWOperationHistory;
import ua.allenex.brsm.models.p_wallet.PWPaymentOrderStatusResponse;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.utils.RxSchedulers;

public class PWDataRepository implements PWRepository {
    private final static String LOG_TAG = "PWDataRepository";

    // balance of P-wallet 's
    @Override
    public Single<PWBalance> pwBalance() {
        return ApiFactory.getRetrofitService()
                .pwGetBalance()
                .flatMap(response -> Single.just(response))
                .compose(RxSchedulers.asyncSingle());
    }

    // create P-wallet payment order
    @Override
    public Single<PWCreatePaymentResponse> pwCreatePayment(PWCreatePaymentRequest createPaymentRequest) {
        // The request object goes to the service as the caller built it, with no checks or changes
        // here, and the Single emits one response.
        return ApiFactory.getRetrofitService()
                .pwCreatePayment(createPaymentRequest)
                .flatMap(response -> Single.just(response))
                .compose(RxSchedulers.asyncSingle());
    }

    // pwallet status order
    @Override
    public Single<PWPaymentOrderStatusResponse> pwPaymentOrderStatus(Integer orderId) {
        // Passes orderId straight to the status endpoint. Because the Single emits once, a caller
        // checking an order repeatedly must subscribe again for each check.
        return ApiFactory.getRetrofitService()
                .pwPaymentOrderStatus(orderId)
                .flatMap(response -> Single.just(response))
                .compose(RxSchedulers.asyncSingle());
    }

    // invoices to approve
    @Override
    public Single<List<PWInvoiceToApprove>> pwInvoiceToApprove() {
        // The whole invoice list arrives as one Single emission, not item by item.
        return ApiFactory.getRetrofitService()
                .pwInvoiceToApprove()
                .flatMap(response -> Single.just(response))
                .compose(RxSchedulers.asyncSingle());
    }

    // operation detail
    @Override
    public Single<PWOperationDetail> pwOperationDetail(String operationId) {
        // operationId is a String here, unlike the Integer orderId used for order status.
        return ApiFactory.getRetrofitService()
                .pwOperationDetail(operationId)
                .flatMap(response -> Single.just(response))
                .compose(RxSchedulers.asyncSingle());
    }

    // approve or deny invoice
    @Override
    public Single<PWApproveDenyResponse> pwApproveDeny(PWApproveDenyRequest approveDenyRequest) {
        // The approve or deny decision travels inside approveDenyRequest; this method adds nothing
        // to it.
        return ApiFactory.getRetrofitService()
                .pwApproveDeny(approveDenyRequest)
                .flatMap(response -> Single.just(response))
                .compose(RxSchedulers.asyncSingle());
    }

    // all transactions history
    @Override
    public Observable<List<PWOperationHistory>> pwTransactionsHistory(String fromDate, String toDate) {
        // fromDate and toDate are forwarded as plain strings, so their format is whatever the
        // service expects; nothing is parsed or validated here.
        return ApiFactory.getRetrofitService()
                .pwTransactionsHistory(fromDate, toDate)
                .flatMap(pwHistory -> Observable.just(pwHistory))
                .compose(RxSchedulers.async());
    }


}
