/*
 * Wraps the single SQLite table user_profile, which holds the app's stored user profile. One
 * shared instance is created by initInstance and fetched by getInstance, and open must run before
 * any query because every data method uses the database handle it sets; close releases that
 * handle. Reads map each row to a UserDbItem by column position, while inserts and updates write a
 * UserDbItem back by column name. The change, update and delete methods find rows through their
 * profile_id column rather than the row ID.
 */
package ua.allenex.brsm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import ua.allenex.brsm.models.UserDbItem;

public class UserDbManager {

    final String LOG_TAG = "UserDbManager";

    /**
     * Null until initInstance runs; getInstance hands out this value as it is.
     */
    private static UserDbManager instance;
    /**
     * Creates the shared manager only on the first call; a later call with another context keeps
     * the first manager and its helper.
     */
    public static void initInstance(Context context){
        if(instance == null){
            instance = new UserDbManager(context);
        }
    }

    /**
     * Set only by open; every query and write method uses it directly, so calling any of them
     * before open throws a NullPointerException.
     */
    private SQLiteDatabase db;
    private UserDbHelper dbHelper;
    private final Context context;

    /**
     * Builds the helper but does not open the database. The constructor is public, so other
     * managers with their own helpers can exist beside the shared one.
     */
    public UserDbManager(Context ctx) {
        context = ctx;
        dbHelper = new UserDbHelper(context);
    }

    // открываем подключение
    public void open() {
        // Replaces any earlier handle; the logged number is the schema version stored in the
        // opened database.
        db = dbHelper.getWritableDatabase();
        Log.d(LOG_TAG, "user_db version = "
                + db.getVersion());
    }

    // закрываем подключение
    public void close() {
        // The field still points at the closed handle afterwards, so call open again before using
        // the manager.
        db.close();
    }

    /**
     * Returns every row of user_profile, or an empty list when the table has no rows. With a null
     * column list the query selects all columns in table order, so the fixed indexes 0 to 33 below
     * must match that order: column 0 feeds setID and column 1 feeds setProfileId. Adding or
     * reordering a column in the schema shifts every later field.
     */
    public ArrayList<UserDbItem> getUserData() {
        Cursor c = db.query("user_profile", null, null, null, null, null, null);
        ArrayList<UserDbItem> list = new ArrayList<>();
        // A zero count skips the loop, so moveToFirst runs only when a first row exists; the
        // do-while reads that row before moveToNext advances.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {

                UserDbItem user = new UserDbItem();

                int id = c.getInt(0);
                user.setID(id);
                // Every column after the profile id is read as text, including flags and values
                // such as deduction_zsu, so callers parse them from strings.
                user.setProfileId(c.getInt(1));
                user.setLastName(c.getString(2));
                user.setFirstName(c.getString(3));
                user.setMiddleName(c.getString(4));
                user.setSex(c.getString(5));
                user.setBirthday(c.getString(6));
                user.setMarried(c.getString(7));
                user.setZipCode(c.getString(8));
                user.setProvince(c.getString(9));
                user.setCity(c.getString(10));
                user.setStreet(c.getString(11));
                user.setBuilding(c.getString(12));
                user.setFlat(c.getString(13));
                user.setPhoneHome(c.getString(14));
                user.setPhoneMobile(c.getString(15));
                user.setEmail(c.getString(16));
                user.setWantNews(c.getString(17));
                user.setCarType(c.getString(18));
                user.setCarModel(c.getString(19));
                user.setCarYear(c.getString(20));
                user.setFormFilled(c.getString(21));
                user.setKeyWord(c.getString(22));
                user.setCard1(c.getString(23));
                user.setCard2(c.getString(24));
                user.setCard11(c.getString(25));
                user.setCard21(c.getString(26));
                user.setPassword(c.getString(27));
                user.setFuelTank(c.getString(28));
                user.setAwaitingConfirm(c.getString(29));
                user.setPhoneConfirmed(c.getString(30));
                user.setSignedAgreement(c.getString(31));
                user.setTaxiId(c.getString(32));
                user.setDeductionZSU(c.getString(33));


                list.add(user);
            } while (c.moveToNext());
        }
        // The cursor is closed on both the empty path and the filled path before the list is
        // returned.
        if (c != null) {
            c.close();
        }
        return list;
    }

    /**
     * Sets phone_confirmed on rows whose profile_id equals id, not on the row ID. Returns true
     * when at least one row changed and false when no row has that profile_id.
     */
    public boolean changePhoneConfirmed(int id, String str) {
        ContentValues cv = new ContentValues();
        cv.put("phone_confirmed", str);

        return db.update("user_profile", cv, "profile_id" + "=" + id, null) > 0;
    }
    public boolean changeSignedAgreement(int id, Boolean str) {
        ContentValues cv = new ContentValues();
        // Stored as the text "true" or "false"; a null Boolean throws here before any update runs.
        cv.put("signed_agreement", str.toString());

        return db.update("user_profile", cv, "profile_id" + "=" + id, null) > 0;
    }

    public boolean changeDeductionZSUPercent(int id, Integer i) {
        ContentValues cv = new ContentValues();
        // The integer is stored as decimal text, so 15 becomes "15"; a null Integer throws a
        // NullPointerException.
        cv.put("deduction_zsu", i.toString());

        return db.update("user_profile", cv, "profile_id" + "=" + id, null) > 0;
    }


    /**
     * Inserts a full profile row and returns the new SQLite row ID, narrowed from long to int. The
     * row ID is not taken from u, so the database assigns it. insertOrThrow raises an SQLException
     * when the insert fails instead of returning -1.
     */
    public int addUserProfile(UserDbItem u) {
        ContentValues cv = new ContentValues();
        cv.put("profile_id", u.getProfileId());
        cv.put("last_name", u.getLastName());
        cv.put("first_name", u.getFirstName());
        cv.put("middle_name", u.getMiddleName());
        cv.put("sex", u.getSex());
        cv.put("birthday", u.getBirthday());
        cv.put("married", u.getMarried());
        cv.put("zip_\u0441ode", u.getZipCode());
        cv.put("province", u.getProvince());
        cv.put("city", u.getCity());
        cv.put("street", u.getStreet());
        cv.put("building", u.getBuilding());
        cv.put("flat", u.getFlat());
        cv.put("phone_home", u.getPhoneHome());
        cv.put("phone_mobile", u.getPhoneMobile());
        cv.put("email", u.getEmail());
        cv.put("want_news", u.getWantNews());
        cv.put("car_type", u.getCarType());
        cv.put("car_model", u.getCarModel());
        cv.put("car_year", u.getCarYear());
        cv.put("form_filled", u.getFormFilled());
        cv.put("key_word", u.getKeyWord());
        cv.put("card1", u.getCard1());
        cv.put("card2", u.getCard2());
        cv.put("card11", u.getCard11());
        cv.put("card21", u.getCard21());
        cv.put("password", u.getPassword());
        cv.put("fuel_tank", u.getFuelTank());
        cv.put("awaiting_confirm", u.getAwaitingConfirm());
        cv.put("phone_confirmed", u.getPhoneConfirmed());
        cv.put("signed_agreement", u.getSignedAgreement());
        cv.put("taxi_id", u.getTaxiId());
        cv.put("deduction_zsu", u.getDeductionZSU());


        return (int)db.insertOrThrow("user_profile", null, cv);

    }

    /**
     * Overwrites all profile columns of rows whose profile_id equals id. profile_id is also
     * written from u, so an item carrying a different profile id moves the row to that id. Returns
     * true when at least one row changed.
     */
    public boolean updateUserProfile(int id, UserDbItem u) {
        ContentValues cv = new ContentValues();
        cv.put("profile_id", u.getProfileId());
        cv.put("last_name", u.getLastName());
        cv.put("first_name", u.getFirstName());
        cv.put("middle_name", u.getMiddleName());
        cv.put("sex", u.getSex());
        cv.put("birthday", u.getBirthday());
        cv.put("married", u.getMarried());
        cv.put("zip_\u0441ode", u.getZipCode());
        cv.put("province", u.getProvince());
        cv.put("city", u.getCity());
        cv.put("street", u.getStreet());
        cv.put("building", u.getBuilding());
        cv.put("flat", u.getFlat());
        cv.put("phone_home", u.getPhoneHome());
        cv.put("phone_mobile", u.getPhoneMobile());
        cv.put("email", u.getEmail());
        cv.put("want_news", u.getWantNews());
        cv.put("car_type", u.getCarType());
        cv.put("car_model", u.getCarModel());
        cv.put("car_year", u.getCarYear());
        cv.put("form_filled", u.getFormFilled());
        cv.put("key_word", u.getKeyWord());
        cv.put("card1", u.getCard1());
        cv.put("card2", u.getCard2());
        cv.put("card11", u.getCard11());
        cv.put("card21", u.getCard21());
        cv.put("password", u.getPassword());
        cv.put("fuel_tank", u.getFuelTank());
        cv.put("awaiting_confirm", u.getAwaitingConfirm());
        cv.put("phone_confirmed", u.getPhoneConfirmed());
        cv.put("signed_agreement", u.getSignedAgreement());
        cv.put("taxi_id", u.getTaxiId());
        cv.put("deduction_zsu", u.getDeductionZSU());


        return db.update("user_profile", cv, "profile_id" + "=" + id, null) > 0;

    }


    public int deleteUser(int id) {
        // For id 42 the clause is profile_id=42; the result is the number of rows removed, or 0
        // when none matched.
        String where = String.format(
                "%s=%d",
                "profile_id", id);
        return db.delete("user_profile", where, null);
    }

    public int deleteAllUsers() {
        // A null where clause removes every row of user_profile.
        return db.delete("user_profile", null, null);
    }

    /**
     * Builds the SQL text directly: fieldName profile_id with value 7 gives Select * from
     * user_profile where profile_id = 7, so fieldName must be a real column name. Returns true
     * when at least one row matches, and closes the cursor on both paths.
     */
    public boolean CheckIsDataAlreadyInDBorNot(String fieldName,
                                               int fieldValue) {

        String Query = "Select * from user_profile where " + fieldName + " = " + fieldValue;
        Cursor cursor = db.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Returns null until initInstance has run, and callers must still call open on the result
     * before querying.
     */
    public static UserDbManager getInstance() {
        return instance;
    }
}
