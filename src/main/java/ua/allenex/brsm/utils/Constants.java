/*
 * Holds shared string keys, service endpoints, payment settings and user-facing Ukrainian texts as
 * static members of one class, so other code reads them without creating an object. Each of the
 * three error methods builds and returns a new map from a server error string or code to the
 * message shown to the user. The day-word method picks a noun form for a count. The only shared
 * state is the public static fields, which are set once when the class is first loaded.
 */
package ua.allenex.brsm.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, and since no constructor is declared, Java still supplies a public
 * no-argument one, though nothing here needs an instance.
 */
public class Constants {
    //LOYALTY Constants
    public static final String CARD_NUMBER = "saveCardNumberData";
    /**
     * The value differs from SYNC_CARD_INTERNAL in case and spelling, so the two keys are not
     * interchangeable: a value stored under one is not found under the other.
     */
    public static final String CARD_INTERNAL = "cardInternal";
    /**
     * Differs from FCM_TOKEN_IS_SEND_V2 only by its key string, so a flag kept under one key does
     * not set or clear the other.
     */
    public static final String IS_FCM_TOKEN_SEND = "IS_FCM_Token_send";

    public static final String BRSM_MARKER_HTTP = "https://loyalty.fuelstation.example/assets/img/map_marker_v3.png";
    /**
     * Holds only the base endpoint with no query string.
     */
    public static final String GOOGLE_STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap";
    public static final String TAG_CARD_NUMBER = "cardNumberLogin";
    public static final String CARD_VISUAL = "cardVisual";
    public static final String SYNC_DATA_PHONE = "SYNC_DATA_PHONE";
    public static final String SYNC_PATH_PHONE = "/mobile";
    public static final String SYNC_PATH_WATCH = "/watch";
    public static final String SYNC_CARD_INTERNAL = "CARD_INTERNAL";
    public static final String SYNC_CARD_VISUAL = "CARD_VISUAL";
    /**
     * Upper-case counterpart of ACCESS_TOKEN's "accessToken"; the two strings are separate keys
     * and a value saved under one is not visible under the other.
     */
    public static final String SYNC_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String SYNC_REFRESH_TOKEN = "REFRESH_TOKEN";

    public static final String  URL_RULES = "https://fuelstation.example/loyalty-rules";

    //Fuel.Sales Constants
    public static final String FCM_TOKEN = "FCMToken";
    public static final String FCM_TOKEN_IS_SEND_V2 = "FCM_TOKEN_IS_SEND_V2";
    /**
     * The string is the full "/topics/" path form rather than the bare topic name.
     */
    public static final String TOPIC_ALL = "/topics/all";  //тема для подписки
    public static final String TAG_FW_PAYMENT = "saveFWPayment";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String REFRESH_TOKEN = "refreshToken";
    public static final String WALLET_APPROVE_NOTIFICATION = "WALLET_APPROVE_NOTIFICATION";
    public static final String OPEN_APP_PHONE = "OPEN_APP_PHONE";

    public static final Integer VER_APP_FUEL_SALES = 1;

    //Google Pay
    public static final int GPAY_PAYMENTS_ENVIRONMENT = 1;
    public static final  String GPAY_CURRENCY_CODE = "UAH";
    public static final String GPAY_COUNTRY_CODE = "UA";
    public static final String GPAY_GATEWAY_MERCHANT_ID = "YOUR_GATEWAY_MERCHANT_ID";

    /**
     * Arrays.asList gives a fixed-size list backed by an array: set can replace elements, but add
     * or remove throws UnsupportedOperationException. The values are card-network names as the
     * Google Pay API spells them.
     */
    public static final List<String> GPAY_SUPPORTED_NETWORKS = Arrays.asList("MASTERCARD", "VISA" );
    /**
     * Auth method names as Google Pay spells them; PAN_ONLY covers cards on file and
     * CRYPTOGRAM_3DS covers device tokens.
     */
    public static final List<String> GPAY_SUPPORTED_METHODS = Arrays.asList("PAN_ONLY", "CRYPTOGRAM_3DS");
    /**
     * Also read by the parameter map below as its "gateway" entry.
     */
    public static final  String GPAY_PAYMENT_GATEWAY_TOKENIZATION_NAME = "ipayua";
    /**
     * Double-brace initialisation creates an anonymous HashMap subclass and fills it during static
     * initialisation. Both values it reads are compile-time constants, so they are already set
     * when it runs. final fixes only the reference, so any entry put into the map later is seen by
     * every reader.
     */
    public static final HashMap<String, String> GPAY_PAYMENT_GATEWAY_TOKENIZATION_PARAMETERS =
            new HashMap<String, String>() {{
                put("gateway", GPAY_PAYMENT_GATEWAY_TOKENIZATION_NAME);
                put("gatewayMerchantId", GPAY_GATEWAY_MERCHANT_ID);
            }};

    //карта на приложении Fuel.Sales
    public static final String MAP_ITEM_FFS = "MAP_ITEM_FFS";

    //PUSH_Messages
    public static final String PUSH_SHARED_PREF = "pushPrefs";
    public static final String PUSH_PREF_IDS_NOTIF = "pushPrefIdsNotif";
    public static final String PUSH_PREF_IDS_RAZDEL = "pushPrefIdsRazdel";
    public static final String PUSH_PREF_IDS_READ = "pushPrefIds_Read";

    public static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";

    /**
     * Capitalised key names; String lookups are case-sensitive, so "id" or "title" would not match
     * these.
     */
    public static final String PUSH_ID = "Id";
    public static final String PUSH_IS_ACTIVE = "IsActive";
    public static final String PUSH_TITLE = "Title";
    public static final String PUSH_TYPE = "Type";
    public static final String PUSH_AUTHOR = "Author";
    public static final String PUSH_DATE_CREATED = "CreatedLocal";
    public static final String PUSH_DATE_DELIVERY = "DeliveryAtLocal";
    public static final String PUSH_TOPIC = "Topic";
    public static final String PUSH_HEADER = "Header";
    public static final String PUSH_CONTENT = "Content";
    public static final String PUSH_IMAGE = "Image";
    public static final String PUSH_FOOTER = "Footer";
    public static final String PUSH_LINK = "Link";
    public static final String PUSH_ADDRESSING_TYPE = "AddressingType";

    //ошибки
    public static Map<String, String> getFWErrorsMess(){
        // A fresh HashMap is built on each call, so a caller may change the result without
        // affecting later calls. Keys must match the server text exactly, case and trailing
        // punctuation included. Several keys share one message; for example, "Price changed" and
        // "Error reading actual price" give the same text.
        Map<String, String> errorsFWMess = new HashMap<>();

        errorsFWMess.put("overall error", "На жаль, не вдалося виконати операцію");
        errorsFWMess.put("Token isn't relevant", "Виникла помилка авторизації з сервером");
        errorsFWMess.put("User doesn't authorized properly. Possible didn't confirm phone's number or try to resign in.", "Користувача не авторизовано на сервері");

        errorsFWMess.put("Error reading profile", "Не вдалося отрмати дані по вашому профайлу");
        errorsFWMess.put("User doesn't have confirmed number!", "Користувач не має підтвердженого номеру телефона");

        errorsFWMess.put("User isn't properly authorized.", "Користувача не авторизовано на сервері");
        errorsFWMess.put("Error during registration", "Виникла помилка під час спроби реєстрації гаманця");
        errorsFWMess.put("Not recognized registration response.", "Виникла помилка під час спроби реєстрації гаманця");
        errorsFWMess.put("Not recognized response.", "Сталася невідома помилка ...");

        errorsFWMess.put("Error during adding card", "Виникла помилка під час спроби додавання картки");
        errorsFWMess.put("Not recognized invite response.", "Виникла помилка під час спроби підключенния");
        errorsFWMess.put("Error deleting card", "Виникла помилка під час спроби видалення картки");

        // An ordinary entry like the rest, so a caller wanting a generic fallback has to look it
        // up by this name.
        errorsFWMess.put("error_default", "Сталася невідома помилка ...");

        errorsFWMess.put("Order not found","Замовлення не знайдене");
        errorsFWMess.put("Order doesn't waiting for OTP","Замовлення не потребує OTP верифікації");
        errorsFWMess.put("Error reading actual price", "Не вдалося отримати актуальні ціни");
        errorsFWMess.put("Price changed", "Не вдалося отримати актуальні ціни");
        errorsFWMess.put("Error during order saving", "Не вдалося зберегти замовлення");

        errorsFWMess.put("Empty card alias", "Неможливо придбати пальне с вибраною карткою");
        errorsFWMess.put("Error during pay", "Неможливо придбати пальне");
        errorsFWMess.put("Failed to create payment", "Під час створення замовлення виникла помилка");

        //Моно
        errorsFWMess.put("Client's phone not found", "Не знайдено клієнта Monobank за вашим номером телефону");
        errorsFWMess.put("The minimum allowed amount for Monobank payment has not been reached", "Не досягнуто мінімальної дозволеної суми для оплати Монобанк");
        errorsFWMess.put("Error creating payment", "Помилка під час створення платежу");

        return errorsFWMess;
    }

    /**
     * Keys are numeric codes stored as strings, so only the exact text matches: "041" or an int
     * key finds nothing. Like the other two error methods, this builds a new map on every call.
     */
    public static Map<String, String> getFWErrorsBank(){
        Map<String, String> errorsFW = new HashMap<>();

        errorsFW.put("41","Відмова банку. Будь-ласка, перевірте, що на картці достатньо коштів і не перевищено ліміт на проведення операцій через Інтернет");
        errorsFW.put("42","Відмова банку, недостатньо коштів для проведення операції");
        errorsFW.put("43","Відмова банку, перевищено ліміт суми операції. Будь-ласка, зв'яжіться з Вашим банком, щоб збільшити ліміт на проведення операцій через Інтернет");
        errorsFW.put("50","Невірний CVV код. Спробуйте ще раз");
        errorsFW.put("51","Помилка 3D Secure верифікації. Спробуйте ще раз");
        errorsFW.put("52","Помилка з'єднання, повторіть спробу пізніше");
        errorsFW.put("54","Відмова служби безпеки");
        errorsFW.put("55","Під час обробки платежу сталася помилка");

        return errorsFW;
    }

    //Моно
    public static Map<String, String> getFWErrorsMonoBank(){
        // Keys are upper-case status names and matching is case-sensitive, so "fail" would not
        // find the "FAIL" entry.
        Map<String, String> errorsFW = new HashMap<>();

        errorsFW.put("CLIENT_NOT_FOUND","Клієнта не знайдено");
        errorsFW.put("EXCEEDED_SUM_LIMIT","Клієнт перевищив допустимий ліміт на покупку частинами");
        errorsFW.put("EXISTS_OTHER_OPEN_ORDER","У клієнта вже є інша відкрита заявка на ПЧ. Скасуйте відкриту заявку у додатку Monobank");
        errorsFW.put("FAIL","Під час обробки платежу сталася помилка. Спробуйте трохи пізніше");
        errorsFW.put("NOT_ENOUGH_MONEY_FOR_INIT_DEBIT","Недостатньо коштів для першого списання");
        errorsFW.put("REJECTED_BY_CLIENT","Клієнт відмовився від здійснення покупки");
        errorsFW.put("RESTRICTED_BY_RISKS","Потрібно звернутися до банку для отримання причини відмови у ПЧ");
        errorsFW.put("CLIENT_PUSH_TIMEOUT","Клієнт не прийняв рішення щодо кредитного договору ПЧ у додатку Monobank");
        errorsFW.put("REJECTED_BY_STORE","Магазин відмовився від продажу");

        return errorsFW;
    }

    /**
     * Picks the Ukrainian word for "day" from the last decimal digit, except that counts ending in
     * 11 to 14 give "днів", e.g. 21 gives "день", 3 gives "дні", 12 and 25 give "днів".
     */
    public static String strCntWordDay(int nDay){
        // Every negative count yields "днів". For example, -3 % 10 is -3 in Java, so no branch
        // below matches and the default stays. For counts of zero or more, exactly one branch
        // always applies.
        int lastDigit = nDay % 10;
        String stringDay = "днів";

        // The 11-to-14 test sits in the first branch so it is checked before lastDigit == 1.
        // Otherwise 11 or 111 (last digit 1, remainder 11) would get "день". Using nDay % 100
        // rather than nDay makes 112 give "днів", while 102 gives "дні".
        if (lastDigit == 0 || lastDigit >= 5 || (nDay % 100 >= 11 && nDay % 100 <= 14)) {
            stringDay ="днів";
        } else if (lastDigit == 1) {
            stringDay = "день";
        } else if (lastDigit >= 2 && lastDigit < 5) {
            stringDay = "дні";
        }

        return stringDay;
    }

}
