/*
 * Runs under Robolectric, so the Android runtime and SQLite work on the JVM. Each test builds its
 * input in code and checks what the app's own classes hand back. The checks cover the date parser,
 * the Ukrainian word for a day count, the profile parser joined to the user database, and the
 * stations database.
 */
package ua.allenex.brsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.jsonparse.DataParserUserProfileAPI;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.utils.Constants;
import ua.allenex.brsm.utils.DateTimeParseUtils;

/** Dates, the stored profile and the stations database, as the app's own classes join them. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

    @Test
    public void readsServerDateTimesAndPickerDates() {
        Calendar c = Calendar.getInstance();
        // ".25" is padded to ".250" before parsing, so it means 250 ms, not 25 ms; the expected
        // value adds those 250 ms to the whole seconds.
        c.setTime(DateTimeParseUtils.parseDateTime("2024-03-05T14:07:30.25"));
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7, 30).getTimeInMillis() + 250,
                c.getTimeInMillis());
        // The unpadded form matches only the last pattern and gives local midnight, as the
        // GregorianCalendar does.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime(),
                DateTimeParseUtils.parseDateTime("2024-3-5"));
    }

    @Test
    public void dayCountsTakeTheirUkrainianWord() {
        // as the fuel wallet writes a count: the number, then the word for it
        String said = IntStream.of(1, 2, 5, 11, 12, 13, 14, 21, 111)
                .mapToObj(n -> n + " " + Constants.strCntWordDay(n)).collect(Collectors.joining(", "));
        // The counts cover the plural rules: 1 and 21 take "день", 2 takes "дні", while 5, 11 to
        // 14 and 111 take "днів", since the teens go by their last two digits.
        assertEquals("1 день, 2 дні, 5 днів, 11 днів, 12 днів, 13 днів, 14 днів, 21 день, 111 днів", said);
    }

    @Test
    public void parsedProfileIsStoredAndReadBack() throws Exception {
        // deduction_zsu is JSON null and the taxi id is left out; both come back from storage as
        // empty strings, checked at the end.
        JSONObject json = new JSONObject()
                .put("profile_id", 42).put("last_name", "Шевченко").put("zip_code", "01001")
                .put("card1", "1234567").put("card11", "9000123").put("phone_confirmed", "+380501234567")
                .put("signed_agreement", "true").put("deduction_zsu", JSONObject.NULL);
        // The parser returns a list; the single profile is its first element.
        UserDbItem parsed = new DataParserUserProfileAPI().parse(json).get(0);

        UserDbManager db = UserDbManager.getInstance();   // set up by App.onCreate
        db.open();
        // Cleared first so the table holds only this profile and get(0) below is it.
        db.deleteAllUsers();
        db.addUserProfile(parsed);
        UserDbItem stored = db.getUserData().get(0);
        db.close();

        assertEquals(42, stored.getProfileId());
        assertEquals("Шевченко", stored.getLastName());
        assertEquals("01001", stored.getZipCode());
        assertEquals("9000123", stored.getCard11());
        assertEquals("+380501234567", stored.getPhoneConfirmed());
        assertEquals("true", stored.getSignedAgreement());
        assertEquals("", stored.getDeductionZSU());
        assertEquals("", stored.getTaxiId());
    }

    @Test
    public void stationsAreAddedUpdatedDeletedAndFoundByRegion() {
        // A new helper on the running application; the first assert shows the stations table is
        // there and empty.
        ExternalFFSDbOpenHelper db = new ExternalFFSDbOpenHelper(RuntimeEnvironment.getApplication());
        db.openDataBase();
        assertEquals(0, db.getAllintValuesFromColumn("ffs_id").length);   // table exists on first run

        // Ids 7 and 11 share "Київська", while 9 starts in another region; all three start with
        // update date d1.
        db.addFFS(station(7, "d1", "Київська"));
        db.addFFS(station(9, "d1", "Львівська"));
        db.addFFS(station(11, "d1", "Київська"));
        // Station 9 gets a new date and a region with apostrophes, which the region lookup below
        // must handle.
        assertTrue(db.updatedFFS(9, station(9, "d2", "Кам'янець'ська")));
        // No row has id 12, so nothing is added and 12 is absent from the ids read back.
        assertFalse(db.updatedFFS(12, station(12, "d1", "Київська")));   // caller then inserts
        // Deleting 7 leaves 11 as the only "Київська" station.
        db.deleteFfs(7);

        // Ids come back in insert order and each date lines up with its id: d2 for the updated 9,
        // d1 for 11.
        assertArrayEquals(new int[]{9, 11}, db.getAllintValuesFromColumn("ffs_id"));
        assertArrayEquals(new String[]{"d2", "d1"}, db.getAllStringValuesFromColumn("update_date"));
        ArrayList<FFSDBItem> found = db.getRegionAddress("Кам'янець'ська", "region");
        assertEquals(1, found.size());
        assertEquals(9, found.get(0).getFfs_id());
        // The coordinates set by station() are stored and read back as doubles.
        assertEquals(50.45, found.get(0).getLatitude(), 1e-9);
        assertEquals(11, db.getRegionAddress("Київська", "region").get(0).getFfs_id());
        db.close();
    }

    /**
     * Builds a station from the fields the tests vary; address and coordinates are the same for
     * every station.
     */
    private static FFSDBItem station(int id, String updateDate, String region) {
        FFSDBItem s = new FFSDBItem();
        s.setFfs_id(id);
        s.setUpdateDate(updateDate);
        s.setRegion(region);
        s.setAddress("вул. Хрещатик");
        s.setLatitude(50.45);
        s.setLongitude(30.52);
        return s;
    }
}
