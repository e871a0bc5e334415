package ua.allenex.brsm.utils;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Google Pay API JSON requests for card payments through the gateway named below.
 */
public class GPayUtils {
    public static final BigDecimal CENTS_IN_A_UNIT = new BigDecimal(100d);

    /**
     * Create a Google Pay API base request object with properties used in all requests.
     *
     * @return Google Pay API base request object.
     * @throws JSONException
     */
    private static JSONObject getBaseRequest() throws JSONException {
        // Every Google Pay request must carry API version 2.0, so both public builders start from
        // this object.
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * Gateway Integration: Identify your gateway and your app's gateway merchant identifier.
     *
     * <p>The Google Pay API response will return an encrypted payment method capable of being charged
     * by a supported gateway after payer authorization.</p>
     *
     * @return Payment data tokenization for the CARD payment method.
     * @throws JSONException
     */
    private static JSONObject getGatewayTokenizationSpecification() throws JSONException {
        // Double-brace initialisation creates anonymous JSONObject subclasses. Their put calls
        // throw JSONException, which is why this method declares it.
        return new JSONObject() {{
            put("type", "PAYMENT_GATEWAY");
            put("parameters", new JSONObject() {{
                put("gateway", "ipayua");
                put("gatewayMerchantId", "YOUR_GATEWAY_MERCHANT_ID");
            }});
        }};
    }

    /**
     * Card networks supported by your app and your gateway
     *
     * @return allowed card networks
     */
    private static JSONArray getAllowedCardNetworks() {

        return new JSONArray(Constants.GPAY_SUPPORTED_NETWORKS);
    }

    /**
     * Card authentication methods supported by your app and your gateway.
     *
     * @return allowed card authentication methods.
     */
    private static JSONArray getAllowedCardAuthMethods() {
        return new JSONArray(Constants.GPAY_SUPPORTED_METHODS);
    }

    /**
     * Describe your app's support for the CARD payment method.
     *
     * <p>The provided properties are applicable to both an IsReadyToPayRequest and a
     * PaymentDataRequest.</p>
     *
     * @return a CARD PaymentMethod object describing accepted cards.
     * @throws JSONException
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", getAllowedCardAuthMethods());
        parameters.put("allowedCardNetworks", getAllowedCardNetworks());

        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    /**
     * Adds tokenization to the base card method. Only the payment data request needs it, while the
     * readiness check uses the base method.
     */
    private static JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
        cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification());

        return cardPaymentMethod;
    }

    /**
     * An IsReadyToPayRequest object describing the accepted payment methods.
     *
     * @return the request, or empty if it could not be built.
     */
    public static Optional<JSONObject> getIsReadyToPayRequest() {

        try {
            JSONObject isReadyToPayRequest = getBaseRequest();
            // The readiness check lists the card method without tokenizationSpecification.
            isReadyToPayRequest.put("allowedPaymentMethods", new JSONArray().put(getBaseCardPaymentMethod()));

            return Optional.of(isReadyToPayRequest);

        } catch (JSONException e) {
            // Any JSON build failure becomes an empty Optional, so callers must handle the empty
            // case.
            return Optional.empty();
        }
    }

    /**
     * Provide Google Pay API with a payment amount, currency, and amount status.
     *
     * @return information about the requested payment.
     * @throws JSONException
     */
    private static JSONObject getTransactionInfo(String price) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        transactionInfo.put("totalPrice", price);
        // FINAL tells the payment sheet that this amount will not change after confirmation.
        transactionInfo.put("totalPriceStatus", "FINAL");
        transactionInfo.put("countryCode", "UA");
        // Country and currency are fixed, so the price passed in must be in hryvnias.
        transactionInfo.put("currencyCode", "UAH");
        transactionInfo.put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE");

        return transactionInfo;
    }
    private static JSONObject getMerchantInfo() throws JSONException {
        return new JSONObject().put("merchantName", "Example Merchant");
    }
    /**
     * An object describing information requested in a Google Pay payment sheet
     *
     * @return Payment data expected by your app.
     */
    public static Optional<JSONObject> getPaymentDataRequest(long priceCents) {
        final String price = centsToString(priceCents);

        try {
            JSONObject paymentDataRequest = getBaseRequest();
            // The full card method with tokenization must be used here, or the response carries no
            // chargeable gateway token.
            paymentDataRequest.put("allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()));
            paymentDataRequest.put("transactionInfo", getTransactionInfo(price));
            paymentDataRequest.put("merchantInfo", getMerchantInfo());
            return Optional.of(paymentDataRequest);
        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * Converts an amount in cents to a {@link String} used for the Google Pay API.
     *
     * @param cents The value to be converted.
     */
    public static String centsToString(long cents) {
        return new BigDecimal(cents)
                .divide(CENTS_IN_A_UNIT, 2, RoundingMode.HALF_EVEN)
                .setScale(2, RoundingMode.HALF_EVEN)
                .toString();
    }


}
