/*
 * Declares the P-wallet operations available to callers. These cover reading the balance, creating
 * a payment order and checking its status, listing invoices awaiting approval, reading one
 * operation's detail, approving or denying an invoice, and fetching the transaction history
 * between two dates. Every result except the history is a Single that emits once; the history is
 * an Observable of lists.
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

public interface PWRepository {

    // balance of P-wallet 's
    Single<PWBalance> pwBalance();

    // create P-wallet payment order
    Single<PWCreatePaymentResponse> pwCreatePayment(PWCreatePaymentRequest createPaymentRequest);

    // pwallet status order
    Single<PWPaymentOrderStatusResponse> pwPaymentOrderStatus(Integer orderId);

    // invoices to approve
    Single<List<PWInvoiceToApprove>> pwInvoiceToApprove();

    // operation detail
    Single<PWOperationDetail> pwOperationDetail(String operationId);

    // approve or deny invoice
    Single<PWApproveDenyResponse> pwApproveDeny(PWApproveDenyRequest approveDenyRequest);

    // all transactions history
    Observable<List<PWOperationHistory>> pwTransactionsHistory(String fromDate, String toDate);


}
