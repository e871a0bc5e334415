package ua.allenex.brsm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local copy of the user's profile: table user_profile, its columns in the order
 * UserDbManager.getUserData reads them by position. zip_сode is spelled with a Cyrillic "с", as
 * UserDbManager writes it.
 */
public class UserDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "user_db";
    private static final int DB_VERSION = 1;

    public UserDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_profile ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "profile_id INTEGER, last_name TEXT, first_name TEXT, middle_name TEXT, "
                + "sex TEXT, birthday TEXT, married TEXT, zip_\u0441ode TEXT, province TEXT, "
                + "city TEXT, street TEXT, building TEXT, flat TEXT, phone_home TEXT, "
                + "phone_mobile TEXT, email TEXT, want_news TEXT, car_type TEXT, car_model TEXT, "
                + "car_year TEXT, form_filled TEXT, key_word TEXT, card1 TEXT, card2 TEXT, "
                + "card11 TEXT, card21 TEXT, password TEXT, fuel_tank TEXT, awaiting_confirm TEXT, "
                + "phone_confirmed TEXT, signed_agreement TEXT, taxi_id TEXT, deduction_zsu TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS user_profile");
        onCreate(db);
    }
}
