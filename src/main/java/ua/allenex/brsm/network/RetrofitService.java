/*
 * Declares the backend's HTTP endpoints for Retrofit, which ApiFactory turns into an
 * implementation whose requests run through its shared OkHttp client. Each annotation gives the
 * verb and a path resolved against ApiFactory.API; Gson converts bodies both ways, and RxJava2
 * wraps each call. A call runs only when subscribed, on the subscribing thread, because the
 * adapter comes from create() rather than createAsync(). Single and Observable methods alike emit
 * one parsed body, or an HttpException for a non-2xx status after ApiFactory's 401 handler has
 * already cleared the tokens.
 */
package ua.allenex.brsm.network;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ua.allenex.brsm.models.MapFuelPrices;
import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.Pushes;
import ua.allenex.brsm.models.cabinet.DeductionZSUData;
import ua.allenex.brsm.models.cabinet.Discounts;
import ua.allenex.brsm.models.cabinet.Economy;
import ua.allenex.brsm.models.cabinet.LimitsFSData;
import ua.allenex.brsm.models.cabinet.Points;
import ua.allenex.brsm.models.cabinet.TransactionDiscounts;
import ua.allenex.brsm.models.cabinet.TransactionWallet;
import ua.allenex.brsm.models.catalog.CarModel;
import ua.allenex.brsm.models.catalog.CarType;
import ua.allenex.brsm.models.catalog.City;
import ua.allenex.brsm.models.catalog.Region;
import ua.allenex.brsm.models.fuel_cards.FCAddCard;
import ua.allenex.brsm.models.fuel_cards.FCBalance;
import ua.allenex.brsm.models.fuel_cards.FCBarcode;
import ua.allenex.brsm.models.fuel_cards.FCCardData;
import ua.allenex.brsm.models.fuel_cards.FCDeleteCard;
import ua.allenex.brsm.models.fuel_cards.FCTransactions;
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
import ua.allenex.brsm.models.insurance.InsContracts;
import ua.allenex.brsm.models.insurance.InsDeletePolicy;
import ua.allenex.brsm.models.p_wallet.PWApproveDenyRequest;
import ua.allenex.brsm.models.p_wallet.PWApproveDenyResponse;
import ua.allenex.brsm.models.p_wallet.PWBalance;
import ua.allenex.brsm.models.p_wallet.PWCreatePaymentRequest;
import ua.allenex.brsm.models.p_wallet.PWCreatePaymentResponse;
import ua.allenex.brsm.models.p_wallet.PWInvoiceToApprove;
import ua.allenex.brsm.models.p_wallet.PWOperationDetail;
import ua.allenex.brsm.models.p_wallet.PWOperationHistory;
import ua.allenex.brsm.models.p_wallet.PWPaymentOrderStatusResponse;

public interface RetrofitService {

    /**
     * Response<Void> exposes the status code without parsing a body, and a non-2xx status arrives
     * as a normal Response rather than as an error.
     */
    @POST("Push/SaveFcmToken")
    Observable<Response<Void>> postFCMToken(@Body JsonObject body);

    /**
     * Same request shape as postFCMToken with a different path; any difference in headers comes
     * from the client's interceptors, not from this declaration.
     */
    @POST("Push/SaveFcmTokenNoAuth")
    Observable<Response<Void>> postFCMTokenNoAuth(@Body JsonObject body);

    @GET("Mobile/LimitedPushMessageHistory")
    Observable<List<Pushes>> pushesList();

    @GET("Mobile/configuration")
    Single<MobileConfiguration> configuration();




    @GET("Mobile/get_prediction_data")
    Single<Discounts> discounts();

    @POST("Mobile/get_transactions_data")
    Observable<List<TransactionDiscounts>> transactionDiscounts(@Body JsonObject body);

    @GET("Mobile/deduction_zsu")
    Single<DeductionZSUData> deductionZsu();




    @GET("Mobile/get_car_models_from_db")
    Observable<List<CarModel>> carModels();

    @GET("Mobile/get_car_types")
    Observable<List<CarType>> carTypes();

    @GET("Mobile/get_regions_from_db")
    Observable<List<Region>> regions();

    /**
     * Paths carry no leading slash, so they resolve under the base URL's api/v2 segment; a leading
     * slash would resolve against the host root instead. regionId 12 requests
     * .../Mobile/get_cities_from_db/12, and a null regionId makes Retrofit throw
     * IllegalArgumentException.
     */
    @GET("Mobile/get_cities_from_db/{region_id}")
    Observable<List<City>> cities(
            @Path("region_id") Integer regionId
    );






    @POST("Wallet/CreatePaymentMonopay")
    Single<PWCreatePaymentResponse> pwCreatePayment(@Body PWCreatePaymentRequest request);

    @GET("Wallet/PaymentStatusMonoPay/{order_id}")
    Single<PWPaymentOrderStatusResponse> pwPaymentOrderStatus(
            @Path("order_id") Integer order_id
    );

    @GET("Wallet/Balance")
    Single<PWBalance> pwGetBalance();

    @GET("Wallet/OperationHistory")
    Observable<List<PWOperationHistory>> pwTransactionsHistory(@Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo);

    @GET("Wallet/InvoiceToApprove")
    Single<List<PWInvoiceToApprove>> pwInvoiceToApprove();

    @GET("Wallet/OperationDetail")
    Single<PWOperationDetail> pwOperationDetail(@Query("requestId") String requestId);

    @POST("Wallet/ApproveDeny")
    Single<PWApproveDenyResponse> pwApproveDeny(@Body PWApproveDenyRequest request);




    @GET("Mobile/get_points")
    Single<Points> points();

    @GET("Mobile/get_limits_fs_data")
    Single<LimitsFSData> limitsFSData();

    @GET("Mobile/get_economy_data")
    Single<Economy> economy();

    /**
     * Single<Object> lets Gson parse any JSON shape into maps, lists, strings, doubles and
     * booleans, so numbers arrive as Double.
     */
    @POST("Mobile/sign_agreement")
    Single<Object> signAgreement(@Body JsonObject body);

    @POST("Mobile/set_deduction_zsu")
    Single<Object> setDeductionZsu(@Body JsonObject body);

    @POST("Mobile/delete_profile")
    Single<Object> deleteProfile();






    @GET("Mobile/fuel_prices/{azk_id}")
    Observable<List<MapFuelPrices>> fuelPricesAZK(
            @Path("azk_id") Integer azk_id
    );




    @GET("ClientsRest/BalanceHistory")
    Observable<List<TransactionWallet>> transactionWallet(@Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo);

    @GET("ClientsRest/barcode")
    Single<FWBarcode> fwBarcode();

    @GET("ClientsRest/fuel-amounts")
    Observable<List<FWFuelAmounts>> fwFuelAmounts();

    @GET("ClientsRest/fuel-detailed-rests")
    Observable<List<FWRestDetailed>> fwRestDetailed();

    @GET("ClientsRest/fuel-exchange-prepare")
    Observable<FWExchange> fwExchangePrepare(@Query("verApp") Integer verApp);

    /**
     * Single<Integer> expects the whole response body to be a bare JSON number.
     */
    @POST("ClientsRest/fuel-exchange")
    Single<Integer> fwCreateExchange(@Body FWCreateExchangeRequest request);

    /**
     * A POST with no parameters, sent with an empty body like deleteProfile.
     */
    @POST("ClientsRest/fuelsExpired")
    Observable<List<FWFuelRestDetailedItem>> fwFuelsExpired();




    @GET("SalesFuel/GetFuelPrices")
    Observable<List<FWFuelPrices>> fwFuelPrices(@Query("verApp") Integer verApp);

    @GET("SalesFuel/GetClientCards")
    Observable<List<FWMPClientCards>> fwMPClientCards();

    @POST("SalesFuel/CreatePayment")
    Single<FWCreatePaymentResponse> fwMPCreatePayment(@Body FWCreatePaymentRequest request);


    @GET("SalesFuel/GetClientStatus")
    Single<Integer> fwMPClientStatus();

    @GET("SalesFuel/GetPaymentStatus/{order_id}")
    Single<FWMPPaymentStatus> fwMPPaymentStatus(
            @Path("order_id") Integer order_id
    );

    @GET("SalesFuel/GetPaymentInvoice/{order_id}")
    Single<FWPaymentInvoice> fwMPPaymentInvoice(
            @Path("order_id") Integer order_id
    );

    /**
     * card_alias is percent-encoded before substitution, so a '/' in it becomes %2F rather than
     * starting a new path segment.
     */
    @GET("SalesFuel/DeleteCard/{card_alias}")
    Single<FWDefaultResponse> fwMPDeleteCard(@Path("card_alias") String card_alias);

    @POST("SalesFuel/VerifyOtp")
    Single<FWMPVerifyOTPResponse> fwMPVerifyOtp(@Body FWMPVerifyOTPRequest request);

    /**
     * The three ByURL calls share one shape: a GET whose only input is the lang query value,
     * returning FWDefaultResponse.
     */
    @GET("SalesFuel/AddcardByURL")
    Single<FWDefaultResponse> fwMPAddCardByUrl(@Query("lang") String lang);

    @GET("SalesFuel/InviteByURL")
    Single<FWDefaultResponse> fwMPInviteByUrl(@Query("lang") String lang);

    @GET("SalesFuel/RegisterByURL")
    Single<FWDefaultResponse> fwMPRegisterByUrl(@Query("lang") String lang);

    @GET("SalesFuel/UnlinkUser")
    Single<FWDefaultResponse> fwMPUnlinkUser();

    /**
     * Takes the same FWCreatePaymentRequest as fwMPCreatePayment and fwGPayCreatePayment, but
     * parses a different response type.
     */
    @POST("SalesFuel/CreatePaymentMono")
    Single<FWMonoCreatePaymentResponse> fwMonoCreatePayment(@Body FWCreatePaymentRequest request);

    @GET("SalesFuel/GetOrderStateMono/{order_id}")
    Single<FWMonoPaymentStatus> fwMonoPaymentStatus(
            @Path("order_id") Integer order_id
    );

    @POST("SalesFuel/CreatePaymentGPay")
    Single<FWCreatePaymentResponse> fwGPayCreatePayment(@Body FWCreatePaymentRequest request);

    @GET("SalesFuel/GetPaymentInvoiceGPay/{order_id}")
    Single<FWPaymentInvoice> fwGPayPaymentInvoice(
            @Path("order_id") Integer order_id
    );

    @GET("SalesFuel/GetPaymentStatusGPay/{order_id}")
    Single<FWGPayPaymentStatus> fwGPayPaymentStatus(
            @Path("order_id") Integer order_id
    );






    @PUT("FuelCards/AskLink")
    Single<FCAddCard> fcAddCard(@Query("visibleNumber") String visibleNumber);

    @GET("FuelCards")
    Single<FCCardData> fcCardData();

    /**
     * A DELETE that carries no identifier in its path, query or body.
     */
    @DELETE("FuelCards/CancelHolderLinkToCard")
    Single<FCDeleteCard> fcDeleteCard();

    @GET("FuelCards/OneTimeBarcode")
    Single<FCBarcode> fcBarcode();

    @GET("FuelCards/Balance")
    Single<FCBalance> fcBalance();

    /**
     * Unlike the other date-range calls, this emits a single FCTransactions object rather than a
     * list.
     */
    @GET("FuelCards/Transactions")
    Observable<FCTransactions> fcTransactions(@Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo);







    /**
     * id goes in the query string; a null id omits it and sends the DELETE with no id at all.
     */
    @DELETE("Insurance/LastDateTo")
    Single<InsDeletePolicy> deletePolicy(@Query("id") Integer id);

    /**
     * Emits the whole contract list as one item, not one emission per contract.
     */
    @GET("Insurance/Contracts")
    Observable<List<InsContracts>> insContracts();



}
