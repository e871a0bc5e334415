/*
 * Builds the request parameters sent with several server calls. The password recovery parameter is
 * a URL-encoded form body, the city parameter is a plain Integer, and the rest are Gson objects
 * with one to three fields under the keys held in the constants below. Every method is static and
 * keeps no state between calls.
 */
package ua.allenex.brsm.utils;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CreateJsonParamUtils {

    private static final String LOG_TAG = CreateJsonParamUtils.class.getSimpleName();


    // recovery password
    private static final String PHONE_NUMBER = "phone_num";

    // get transactions
    private static final String START_TRANSACTIONS  = "start";
    private static final String END_TRANSACTIONS  = "end";

    // accept agreements
    private static final String IS_SIGNED  = "agreed";

    //FCM_TOKEN
    private static final String FCM_TOKEN = "token";
    /**
     * Sent only by the signed-in token variant, and only when a phone is given.
     */
    private static final String FCM_PHONE = "phone";
    private static final String FCM_DEVICE_TYPE = "deviceType";

    // cities
    private static final String REGION_ID = "region_id";

    // deduction ZSU percent
    private static final String SET_DEDUCTION_ZSU_PERCENT  = "deduction_zsu";


    // recovery password
    public static RequestBody createRecoveryPassParam (final String userPhone) {
        // JSON form of the parameter, not sent
        JsonObject postParam = new JsonObject();
        postParam.addProperty("phone_num", userPhone);

        // Stays empty if encoding throws, so the body would then carry no field; UTF-8 is a
        // standard charset, so in practice the catch does not run.
        String stringPar = "";
        try {
             // Encoding turns characters that are special in form bodies into escapes, so a phone
             // such as "+380..." is sent as "%2B380..." and the server does not read the plus as a
             // space.
             stringPar = "phone_num" + '=' + URLEncoder.encode(userPhone, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The media type tells the server to parse the body as form fields rather than JSON.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"),
                stringPar
        );

        return body;
    }


    // get transactions
    public static JsonObject createTransactionsParam (final String start_date, final String end_date) {
        // The start and end dates are stored exactly as passed, for example
        // {"start":"<start>","end":"<end>"}; no parsing or order check is done here.
        JsonObject postParam = new JsonObject();
        postParam.addProperty(START_TRANSACTIONS, start_date);
        postParam.addProperty(END_TRANSACTIONS, end_date);

        return postParam;
    }


    // update user agreement changes in agreed field
    public static JsonObject createSignedAgreementParam (final Boolean isSigned) {
        JsonObject postParam = new JsonObject();
        // Produces {"agreed":true} or {"agreed":false} for the agreement update.
        postParam.addProperty(IS_SIGNED, isSigned);

        return postParam;
    }

    // update user FCM token
    public static JsonObject createPostFCMTokenParam (final String token, String phoneUser) {
        JsonObject postParam = new JsonObject();
            postParam.addProperty(FCM_TOKEN, token);
            // The device type is always the number 0 here and in the no-auth variant.
            postParam.addProperty(FCM_DEVICE_TYPE, 0);
        // A null or empty phone is left out, so the result is then identical to
        // createPostFCMTokenNoAuthParam.
        if ( phoneUser != null && !phoneUser.isEmpty() ) {
            postParam.addProperty(FCM_PHONE, phoneUser);
        }
        return postParam;
    }

    /**
     * Same token body without any phone, for calls made before the user is known.
     */
    public static JsonObject createPostFCMTokenNoAuthParam (final String token) {
        JsonObject postParam = new JsonObject();
        postParam.addProperty(FCM_TOKEN, token);
        postParam.addProperty(FCM_DEVICE_TYPE, 0);

        return postParam;
    }

    /**
     * Returns a number instead of a JSON object, for example "12" becomes 12; non-numeric text or
     * null makes parseInt throw NumberFormatException.
     */
    public static Integer createCitiesParam (final String regionId) {
        return Integer.parseInt(regionId);
    }

    // update value of the discount ZSU percent
    public static JsonObject createDeductionZSUParam (final Integer percentValue) {
        // Produces {"deduction_zsu":<percent>} from the given Integer.
        JsonObject postParam = new JsonObject();
        postParam.addProperty(SET_DEDUCTION_ZSU_PERCENT, percentValue);

        return postParam;
    }

}
