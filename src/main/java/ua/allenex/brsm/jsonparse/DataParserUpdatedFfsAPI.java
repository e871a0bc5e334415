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
            s.setUpdateDate(DataParserUserProfileAPI.text(o, "updateDate"));
            s.setRegion(DataParserUserProfileAPI.text(o, "region"));
            s.setCity(DataParserUserProfileAPI.text(o, "city"));
            s.setAddress(DataParserUserProfileAPI.text(o, "address"));
            s.setHouseNumber(DataParserUserProfileAPI.text(o, "houseNumber"));
            s.setPhone(DataParserUserProfileAPI.text(o, "phone"));
            s.setLatitude(o.optDouble("latitude", 0));
            s.setLongitude(o.optDouble("longitude", 0));
            s.setFuelMetan(DataParserUserProfileAPI.text(o, "fuelMetan"));
            s.setFuelGas(DataParserUserProfileAPI.text(o, "fuelGas"));
            s.setFuelDt(DataParserUserProfileAPI.text(o, "fuelDt"));
            s.setFuelDtEuro(DataParserUserProfileAPI.text(o, "fuelDtEuro"));
            s.setFuel80(DataParserUserProfileAPI.text(o, "fuel80"));
            s.setFuel92(DataParserUserProfileAPI.text(o, "fuel92"));
            s.setFuel95(DataParserUserProfileAPI.text(o, "fuel95"));
            s.setFuel95Euro(DataParserUserProfileAPI.text(o, "fuel95Euro"));
            s.setFuel95Premium(DataParserUserProfileAPI.text(o, "fuel95Premium"));
            s.setWc(DataParserUserProfileAPI.text(o, "wc"));
            s.setCarWash(DataParserUserProfileAPI.text(o, "carWash"));
            s.setVisaMastercard(DataParserUserProfileAPI.text(o, "visaMastercard"));
            s.setSpeedTir(DataParserUserProfileAPI.text(o, "speedTir"));
            s.setTir(DataParserUserProfileAPI.text(o, "tir"));
            s.setShop(DataParserUserProfileAPI.text(o, "shop"));
            s.setCoffee(DataParserUserProfileAPI.text(o, "coffee"));
            s.setShower(DataParserUserProfileAPI.text(o, "shower"));
            s.setWasher(DataParserUserProfileAPI.text(o, "washer"));
            s.setIron(DataParserUserProfileAPI.text(o, "iron"));
            s.setWifi(DataParserUserProfileAPI.text(o, "wifi"));
            s.setExtId(DataParserUserProfileAPI.text(o, "extId"));
            s.setNpParcelMachine(DataParserUserProfileAPI.text(o, "npParcelMachine"));
            list.add(s);
        }
        return list;
    }
}
