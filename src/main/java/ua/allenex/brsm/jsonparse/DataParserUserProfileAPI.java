package ua.allenex.brsm.jsonparse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ua.allenex.brsm.models.UserDbItem;

/**
 * Reads the reply of Mobile/GetUserProfile, one JSON object, into a one-element list.
 * Keys (the user_profile column names): "profile_id" (int, required), "last_name", "first_name",
 * "middle_name", "sex", "birthday", "married", "zip_code", "province", "city", "street",
 * "building", "flat", "phone_home", "phone_mobile", "email", "want_news", "car_type",
 * "car_model", "car_year", "form_filled", "key_word", "card1" (visible), "card2", "card11"
 * (internal), "card21", "password", "fuel_tank", "awaiting_confirm", "phone_confirmed",
 * "signed_agreement", "taxi_id", "deduction_zsu". A missing or null value reads as "".
 */
public class DataParserUserProfileAPI {

    public ArrayList<UserDbItem> parse(JSONObject o) throws JSONException {
        UserDbItem u = new UserDbItem();
        u.setProfileId(o.getInt("profile_id"));
        u.setLastName(text(o, "last_name"));
        u.setFirstName(text(o, "first_name"));
        u.setMiddleName(text(o, "middle_name"));
        u.setSex(text(o, "sex"));
        u.setBirthday(text(o, "birthday"));
        u.setMarried(text(o, "married"));
        u.setZipCode(text(o, "zip_code"));
        u.setProvince(text(o, "province"));
        u.setCity(text(o, "city"));
        u.setStreet(text(o, "street"));
        u.setBuilding(text(o, "building"));
        u.setFlat(text(o, "flat"));
        u.setPhoneHome(text(o, "phone_home"));
        u.setPhoneMobile(text(o, "phone_mobile"));
        u.setEmail(text(o, "email"));
        u.setWantNews(text(o, "want_news"));
        u.setCarType(text(o, "car_type"));
        u.setCarModel(text(o, "car_model"));
        u.setCarYear(text(o, "car_year"));
        u.setFormFilled(text(o, "form_filled"));
        u.setKeyWord(text(o, "key_word"));
        u.setCard1(text(o, "card1"));
        u.setCard2(text(o, "card2"));
        u.setCard11(text(o, "card11"));
        u.setCard21(text(o, "card21"));
        u.setPassword(text(o, "password"));
        u.setFuelTank(text(o, "fuel_tank"));
        u.setAwaitingConfirm(text(o, "awaiting_confirm"));
        u.setPhoneConfirmed(text(o, "phone_confirmed"));
        u.setSignedAgreement(text(o, "signed_agreement"));
        u.setTaxiId(text(o, "taxi_id"));
        u.setDeductionZSU(text(o, "deduction_zsu"));

        ArrayList<UserDbItem> list = new ArrayList<>();
        list.add(u);
        return list;
    }

    static String text(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key, "");
    }
}
