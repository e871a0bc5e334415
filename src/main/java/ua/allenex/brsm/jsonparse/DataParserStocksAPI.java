package ua.allenex.brsm.jsonparse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ua.allenex.brsm.models.StockItem;

/**
 * Reads the reply of Mobile/get_all_promotions, an array of promotions.
 * Keys: "id", "title", "content", "image" (URL), "ffs" (text; each run of digits is a station
 * ffs_id). Every value is kept as text; missing or null reads as "".
 */
public class DataParserStocksAPI {

    public ArrayList<StockItem> parse(JSONArray array) throws JSONException {
        ArrayList<StockItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            StockItem item = new StockItem();
            item.setId(DataParserUserProfileAPI.text(o, "id"));
            item.setTitle(DataParserUserProfileAPI.text(o, "title"));
            item.setContent(DataParserUserProfileAPI.text(o, "content"));
            item.setImage(DataParserUserProfileAPI.text(o, "image"));
            item.setFfs(DataParserUserProfileAPI.text(o, "ffs"));
            list.add(item);
        }
        return list;
    }
}
