package ua.allenex.brsm.jsonparse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ua.allenex.brsm.models.FFSDBItem;

/**
 * Reads the reply of Mobile/get_all_ffs, an array with one object per station.
 * Keys: "ffs_id" (int, required), "updateDate" (text, compared as is with the stored one).
 */
public class DataParserVerificationFfsAPI {

    public ArrayList<FFSDBItem> parse(JSONArray array) throws JSONException {
        ArrayList<FFSDBItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            FFSDBItem item = new FFSDBItem();
            item.setFfs_id(o.getInt("ffs_id"));
            item.setUpdateDate(DataParserUserProfileAPI.text(o, "updateDate"));
            list.add(item);
        }
        return list;
    }
}
