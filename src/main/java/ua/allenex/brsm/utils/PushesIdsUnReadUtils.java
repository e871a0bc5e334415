/*
 * Tracks push notification ids in three string sets in the "pushPrefs" preferences file: ids that
 * arrived as notifications, ids loaded from a section list, and ids marked read. The unread count
 * is the union of the first two sets minus the read set. A section load also clears the
 * notification set, so the order in which these calls happen changes the count.
 */
package ua.allenex.brsm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushesIdsUnReadUtils {
    private static final String LOG_TAG = PushesIdsUnReadUtils.class.getSimpleName();

    private SharedPreferences prefer;
    private Context mContext;

    public PushesIdsUnReadUtils(Context context) {
        this.mContext = context;
        prefer = mContext.getSharedPreferences("pushPrefs", Context.MODE_PRIVATE);
    }

    public void addIdFromNotif(String ids) {
        // The set returned by getStringSet must not be modified, so it is copied into a new
        // HashSet before the id is added.
        Set<String> strings = prefer.getStringSet("pushPrefIdsNotif", null);
        if (strings != null) {
            Set<String> readStrings = new HashSet<>(strings);
            readStrings.add(ids);
            // apply writes asynchronously, but later reads through the same preferences object
            // already see the new set.
            prefer.edit().putStringSet("pushPrefIdsNotif", readStrings).apply();
        }else{
            Set<String> readStrings = new HashSet<>();
            readStrings.add(ids);
            prefer.edit().putStringSet("pushPrefIdsNotif", readStrings).apply();
        }
        Log.d(LOG_TAG, "addIdFromNotif = " + ids);
    }



    /**
     * Same copy-and-store steps as addIdFromNotif, but for the read set, so repeated ids stay
     * single.
     */
    public void addIsReadId(String ids) {
        Set<String> strings = prefer.getStringSet("pushPrefIds_Read", null);
        if (strings != null) {
            Set<String> readStrings = new HashSet<>(strings);
            readStrings.add(ids);
            prefer.edit().putStringSet("pushPrefIds_Read", readStrings).apply();
        }else{
            Set<String> readStrings = new HashSet<>();
            readStrings.add(ids);
            prefer.edit().putStringSet("pushPrefIds_Read", readStrings).apply();
        }
        Log.d(LOG_TAG, "addIsReadId = " + ids);
    }




    /**
     * Merges the given ids into the section set. On the first call, when no section set exists
     * yet, the same ids are also written as the read set, replacing any earlier one, so they do
     * not count as unread.
     */
    public void addIdsFromRazdel(List<String> idsAllRazdel) {
        Set<String> permStringSet = prefer.getStringSet("pushPrefIdsRazdel", null);
        if (permStringSet != null){
            Set<String> addSet = new HashSet<>(permStringSet);
            addSet.addAll(idsAllRazdel);
            prefer.edit().putStringSet("pushPrefIdsRazdel", addSet).apply();

        }else{
            Set<String> addSet = new HashSet<>(idsAllRazdel);
            prefer.edit().putStringSet("pushPrefIdsRazdel", addSet).apply();
            prefer.edit().putStringSet("pushPrefIds_Read", addSet).apply();
        }
        // Runs on every call, so notification ids count as unread only until the next section
        // load.
        prefer.edit().remove("pushPrefIdsNotif").apply();

            Log.d(LOG_TAG, "addIdsFromRazdel count = " + idsAllRazdel.size());
    }

    /**
     * Returns false when no read set has been stored yet.
     */
    public Boolean isReadId(String id) {
        Set<String> strings = prefer.getStringSet("pushPrefIds_Read", null);
        if (strings != null) {
            return strings.contains(id);
        }
        return false;
    }

    /**
     * Example: notification {a}, section {a, b}, read {b} gives all ids [a, b] and unread [a], so
     * the count is 1. With no stored sets the result is 0.
     */
    public Integer getUnReadCount() {
        Set<String> idsNotif = prefer.getStringSet("pushPrefIdsNotif", null);
        Set<String> idsRazdel = prefer.getStringSet("pushPrefIdsRazdel", null);
        Set<String> idsRead = prefer.getStringSet("pushPrefIds_Read", null);
        List<String> allIds = new ArrayList<>();
        List<String> allIsRead = new ArrayList<>();
        List<String> allIsUnREad = new ArrayList<>();

        if (idsNotif != null) {
            for (String ids : idsNotif) {
                // The contains checks keep an id that is in both sets from being counted twice.
                if (!allIds.contains(ids)) {
                    allIds.add(ids);
                }
            }
        }

        if (idsRazdel != null) {
            for (String ids : idsRazdel) {
                if (!allIds.contains(ids)) {
                    allIds.add(ids);
                }
            }
        }

        if (idsRead != null) {
            for (String ids : idsRead) {
                if (!allIsRead.contains(ids)) {
                    allIsRead.add(ids);
                }
            }
        }

        // Every collected id that is not in the read list counts as unread.
        if (allIds.size() > 0) {
            for (String ids : allIds) {
                if (!allIsRead.contains(ids)) {
                    allIsUnREad.add(ids);
                }
            }
        }
        Log.d(LOG_TAG, "getUnReadCount = " + allIsUnREad.size());
        return allIsUnREad.size();
    }

}
