package ua.allenex.brsm.jsonparse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ua.allenex.brsm.models.FFSDBItem;

/**
 * Reads the reply of Mobile/get_updated_ffs, an array of full station records.
 * Keys (the FFSDBItem field names): "ffs_id" (int, required), "updateDate", "region", "city",
 * "address", "houseNumber", "phone", "latitude", "longitude" (numbers), "fuelMetan", "fuelGas",
 * "fuelDt", "fuelDtEuro", "fuel80", "fuel92", "fuel95", "fuel95Euro", "fuel95Premium", "wc",
 * "carWash", "visaMastercard", "speedTir", "tir", "shop", "coffee", "shower", "washer", "iron",
 * "wifi", "extId", "npParcelMachine". Text values are kept as given; missing or null reads as "".
 */
public class DataParserUpdatedFfsAPI {

    public ArrayList<FFSDBItem> parse(JSONArray array) throws JSONException {
        ArrayList<FFSDBItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            FFSDBItem s = new FFSDBItem();
            s.setFfs_id(o.getInt("ffs_id"));
            s.setUpdateDate(text(o, "updateDate"));
            s.setRegion(text(o, "region"));
            s.setCity(text(o, "city"));
            s.setAddress(text(o, "address"));
            s.setHouseNumber(text(o, "houseNumber"));
            s.setPhone(text(o, "phone"));
            s.setLatitude(o.optDouble("latitude", 0));
            s.setLongitude(o.optDouble("longitude", 0));
            s.setFuelMetan(text(o, "fuelMetan"));
            s.setFuelGas(text(o, "fuelGas"));
            s.setFuelDt(text(o, "fuelDt"));
            s.setFuelDtEuro(text(o, "fuelDtEuro"));
            s.setFuel80(text(o, "fuel80"));
            s.setFuel92(text(o, "fuel92"));
            s.setFuel95(text(o, "fuel95"));
            s.setFuel95Euro(text(o, "fuel95Euro"));
            s.setFuel95Premium(text(o, "fuel95Premium"));
            s.setWc(text(o, "wc"));
            s.setCarWash(text(o, "carWash"));
            s.setVisaMastercard(text(o, "visaMastercard"));
            s.setSpeedTir(text(o, "speedTir"));
            s.setTir(text(o, "tir"));
            s.setShop(text(o, "shop"));
            s.setCoffee(text(o, "coffee"));
            s.setShower(text(o, "shower"));
            s.setWasher(text(o, "washer"));
            s.setIron(text(o, "iron"));
            s.setWifi(text(o, "wifi"));
            s.setExtId(text(o, "extId"));
            s.setNpParcelMachine(text(o, "npParcelMachine"));
            list.add(s);
        }
        return list;
    }

    private static String text(JSONObject o, String key) {
        return DataParserUserProfileAPI.text(o, key);
    }
}
