/*
 * Declares the fuel-wallet requests; FWDataRepository implements them and RepositoryProviderFW
 * hands out that implementation. List queries and exchange preparation return Observables.
 * Barcode, client status, exchange creation, MP card management and every payment call return
 * Singles. Payment creation comes in MP, GPay and Mono variants that all take
 * FWCreatePaymentRequest as input.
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

public interface FWRepository {

    Observable<List<FWMPClientCards>> fwMPClientCards();

    /**
     * The client status is a plain Integer with no model around it.
     */
    Single<Integer> fwMPClientStatus();

    Observable<List<FWFuelPrices>> fwFuelPrices(Integer fuelId);

    Single<FWBarcode> fwBarcode();

    Observable<FWExchange> fwExchangePrepare(Integer fuelId);

    /**
     * Returns a plain Integer rather than a response model.
     */
    Single<Integer> fwCreateExchange(FWCreateExchangeRequest model);

    Observable<List<FWFuelAmounts>> fwFuelAmounts();

    Observable<List<FWRestDetailed>> fwRestDetailed();

    Observable<List<FWFuelRestDetailedItem>> fwFuelsExpired();

    Single<FWDefaultResponse> fwMPUnlinkUser();

    /**
     * FWDataRepository forwards this string unchanged to the service's fwMPInviteByUrl.
     */
    Single<FWDefaultResponse> fwMPInviteByUrl(String invitationUrl);

    Single<FWDefaultResponse> fwMPDeleteCard(String cardId);

    Single<FWDefaultResponse> fwMPAddCardByUrl(String invitationUrl);

    Single<FWDefaultResponse> fwMPRegisterByUrl(String invitationUrl);

    Single<FWCreatePaymentResponse> fwMPCreatePayment(FWCreatePaymentRequest model);

    Single<FWMPPaymentStatus> fwMPPaymentStatus(Integer id);

    /**
     * Takes and returns OTP-specific models rather than the shared payment types.
     */
    Single<FWMPVerifyOTPResponse> fwMPVerifyOTP(FWMPVerifyOTPRequest model);

    Single<FWCreatePaymentResponse> fwGPayCreatePayment(FWCreatePaymentRequest model);

    Single<FWGPayPaymentStatus> fwGPayPaymentStatus(Integer id);

    /**
     * Both invoice lookups take an Integer id and return the same FWPaymentInvoice type.
     */
    Single<FWPaymentInvoice> fwMPPaymentInvoice(Integer id);

    Single<FWPaymentInvoice> fwGPayPaymentInvoice(Integer id);

    Single<FWMonoCreatePaymentResponse> fwMonoCreatePayment(FWCreatePaymentRequest model);

    /**
     * Mono has a create call and this status call; its create result uses
     * FWMonoCreatePaymentResponse rather than the shared response type.
     */
    Single<FWMonoPaymentStatus> fwMonoPaymentStatus(Integer id);
}
