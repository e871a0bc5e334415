/*
 * Builds the ffs schema from the COLUMNS list, so the table, the column guard and toValues have to
 * name the same columns. Reads come back either as one column at a time in an array, or as whole
 * rows mapped to FFSDBItem. Writes address a station by its server ffs_id, never by _id: update
 * first, and insert when nothing matched. Every query sorts by _id, which is what gives arrays
 * from separate column reads the same index for the same station.
 */
package ua.allenex.brsm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.allenex.brsm.models.FFSDBItem;

/**
 * The stations database: table ffs, one row per station, kept in step with the server by
 * FFSAsyncTask. The table is created empty on the first run. openDataBase() must run before the
 * other calls. Rows are read in insertion order, so the column arrays run parallel.
 */
public class ExternalFFSDbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ffs_db";
    /**
     * Raising it makes onUpgrade drop every stored station and recreate the empty table.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ffs";

    /** Columns after _id, in the order FFSDBItem holds them. */
    private static final List<String> COLUMNS = Arrays.asList(
            "ffs_id", "update_date", "region", "city", "address", "house_number", "phone",
            "latitude", "longitude", "fuel_metan", "fuel_gas", "fuel_dt", "fuel_dt_euro", "fuel_80",
            "fuel_92", "fuel_95", "fuel_95_euro", "fuel_95_premium", "wc", "car_wash",
            "visa_mastercard", "speed_tir", "tir", "shop", "coffee", "shower", "washer", "iron",
            "wifi", "ext_id", "np_parcel_machine");

    /**
     * Null until openDataBase and again after close; any query made then throws
     * NullPointerException.
     */
    private SQLiteDatabase database;

    public ExternalFFSDbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For example, the loop yields "CREATE TABLE ffs (_id INTEGER PRIMARY KEY AUTOINCREMENT,
        // ffs_id INTEGER, update_date TEXT, …, latitude REAL, longitude REAL, …, np_parcel_machine
        // TEXT)".
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : COLUMNS) {
            // Only ffs_id is an integer and only the coordinates are real; prices and the service
            // flags are all stored as text.
            String type = column.equals("ffs_id") ? "INTEGER"
                    : column.equals("latitude") || column.equals("longitude") ? "REAL" : "TEXT";
            sql.append(", ").append(column).append(' ').append(type);
        }
        db.execSQL(sql.append(')').toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data migration: an upgrade discards all rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void openDataBase() {
        // The first call creates the file and runs onCreate, leaving the table empty.
        database = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // Dropped before the superclass closes it, so a later call fails at once instead of using
        // a closed database.
        database = null;
        super.close();
    }

    private static String checkedColumn(String column) {
        // The column name goes into SQL as projection or selection text, so only names in COLUMNS
        // pass; even "_id" is rejected.
        if (!COLUMNS.contains(column)) {
            throw new IllegalArgumentException("Unknown column " + column);
        }
        return column;
    }

    public int[] getAllintValuesFromColumn(String column) {
        Cursor c = database.query(TABLE, new String[]{checkedColumn(column)},
                null, null, null, null, "_id");
        // The array is sized from the row count and filled in _id order; an empty table gives an
        // empty array.
        int[] values = new int[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            values[i] = c.getInt(0);
        }
        c.close();
        return values;
    }

    public String[] getAllStringValuesFromColumn(String column) {
        Cursor c = database.query(TABLE, new String[]{checkedColumn(column)},
                null, null, null, null, "_id");
        String[] values = new String[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            // A NULL becomes "", so these arrays hold no nulls, unlike the text fields filled by
            // read.
            values[i] = c.isNull(0) ? "" : c.getString(0);
        }
        c.close();
        return values;
    }

    public void deleteFfs(int ffsId) {
        // Removes every row with this ffs_id; when none matches, nothing happens and no error is
        // raised.
        database.delete(TABLE, "ffs_id = ?", new String[]{String.valueOf(ffsId)});
    }

    /** Returns false when no row has this ffs_id, so the caller inserts the station. */
    public boolean updatedFFS(int ffsId, FFSDBItem item) {
        // update returns the number of rows changed. If two rows share an ffs_id, both are
        // overwritten and the result is still true.
        return database.update(TABLE, toValues(item), "ffs_id = ?",
                new String[]{String.valueOf(ffsId)}) > 0;
    }

    public void addFFS(FFSDBItem item) {
        // insertOrThrow throws SQLException when the insert fails, instead of returning -1.
        database.insertOrThrow(TABLE, null, toValues(item));
    }

    public ArrayList<FFSDBItem> getFFSData() {
        return read(null, null);
    }

    /** The stations whose column holds exactly the value, e.g. ("Київська", "region"). */
    public ArrayList<FFSDBItem> getRegionAddress(String value, String column) {
        // Only the column name is placed in the SQL; the value is a bound argument. The match uses
        // SQLite's default comparison, so it is exact and case-sensitive.
        return read(checkedColumn(column) + " = ?", new String[]{value});
    }

    private ArrayList<FFSDBItem> read(String selection, String[] args) {
        ArrayList<FFSDBItem> list = new ArrayList<>();
        // A null projection returns every column, _id included, and the getColumnIndexOrThrow
        // calls below find each one by name.
        Cursor c = database.query(TABLE, null, selection, args, null, null, "_id");
        while (c.moveToNext()) {
            FFSDBItem item = new FFSDBItem();
            // _id is read back only here; toValues never writes it, so an update keeps the row's
            // _id and an insert gets a new one.
            item.setID(c.getInt(c.getColumnIndexOrThrow("_id")));
            item.setFfs_id(c.getInt(c.getColumnIndexOrThrow("ffs_id")));
            item.setUpdateDate(text(c, "update_date"));
            item.setRegion(text(c, "region"));
            item.setCity(text(c, "city"));
            item.setAddress(text(c, "address"));
            item.setHouseNumber(text(c, "house_number"));
            item.setPhone(text(c, "phone"));
            item.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
            item.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
            item.setFuelMetan(text(c, "fuel_metan"));
            item.setFuelGas(text(c, "fuel_gas"));
            item.setFuelDt(text(c, "fuel_dt"));
            item.setFuelDtEuro(text(c, "fuel_dt_euro"));
            item.setFuel80(text(c, "fuel_80"));
            item.setFuel92(text(c, "fuel_92"));
            item.setFuel95(text(c, "fuel_95"));
            item.setFuel95Euro(text(c, "fuel_95_euro"));
            item.setFuel95Premium(text(c, "fuel_95_premium"));
            item.setWc(text(c, "wc"));
            item.setCarWash(text(c, "car_wash"));
            item.setVisaMastercard(text(c, "visa_mastercard"));
            item.setSpeedTir(text(c, "speed_tir"));
            item.setTir(text(c, "tir"));
            item.setShop(text(c, "shop"));
            item.setCoffee(text(c, "coffee"));
            item.setShower(text(c, "shower"));
            item.setWasher(text(c, "washer"));
            item.setIron(text(c, "iron"));
            item.setWifi(text(c, "wifi"));
            item.setExtId(text(c, "ext_id"));
            item.setNpParcelMachine(text(c, "np_parcel_machine"));
            list.add(item);
        }
        c.close();
        return list;
    }

    private static String text(Cursor c, String column) {
        // Returns null for a NULL cell, so FFSDBItem text fields can be null.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static ContentValues toValues(FFSDBItem item) {
        // Holds only the COLUMNS fields, without _id.
        ContentValues cv = new ContentValues();
        cv.put("ffs_id", item.getFfs_id());
        cv.put("update_date", item.getUpdateDate());
        cv.put("region", item.getRegion());
        cv.put("city", item.getCity());
        cv.put("address", item.getAddress());
        cv.put("house_number", item.getHouseNumber());
        cv.put("phone", item.getPhone());
        cv.put("latitude", item.getLatitude());
        cv.put("longitude", item.getLongitude());
        cv.put("fuel_metan", item.getFuelMetan());
        cv.put("fuel_gas", item.getFuelGas());
        cv.put("fuel_dt", item.getFuelDt());
        cv.put("fuel_dt_euro", item.getFuelDtEuro());
        cv.put("fuel_80", item.getFuel80());
        cv.put("fuel_92", item.getFuel92());
        cv.put("fuel_95", item.getFuel95());
        cv.put("fuel_95_euro", item.getFuel95Euro());
        cv.put("fuel_95_premium", item.getFuel95Premium());
        cv.put("wc", item.getWc());
        cv.put("car_wash", item.getCarWash());
        cv.put("visa_mastercard", item.getVisaMastercard());
        cv.put("speed_tir", item.getSpeedTir());
        cv.put("tir", item.getTir());
        cv.put("shop", item.getShop());
        cv.put("coffee", item.getCoffee());
        cv.put("shower", item.getShower());
        cv.put("washer", item.getWasher());
        cv.put("iron", item.getIron());
        cv.put("wifi", item.getWifi());
        cv.put("ext_id", item.getExtId());
        cv.put("np_parcel_machine", item.getNpParcelMachine());
        return cv;
    }
}
