/*
 * Stores and reads the SMS code and a previous profile id through Hawk key-value storage, each
 * under a fixed key. Hawk must be initialised before any of these calls.
 */
package ua.allenex.brsm.utils;

import com.orhanobut.hawk.Hawk;

public final class PreferenceUtils {
    private static final String SMS_CODE = "sms_code";
    private static final String OLD_PROFILE_ID = "OLD_PROFILE_ID";

    public static void saveSmsCode (String smsCode) {
        Hawk.put(SMS_CODE, smsCode);
    }

    public static String getSmsCode () {
        // Returns "0" when no SMS code has been saved yet.
        return Hawk.get(SMS_CODE, "0");
    }

    public static void saveOldProfileId (String profileId) {
        Hawk.put(OLD_PROFILE_ID, profileId);
    }

    public static String getOldProfileId () {
        return Hawk.get(OLD_PROFILE_ID, "");
    }


}
