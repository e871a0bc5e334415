/*
 * Turns a station's fuel price list into a fixed-order RecyclerView strip of fuel icons with
 * prices. The constructor reorders and pads the input once into listPrices, so each of the seven
 * fuel ids in orderList gets at least one row even when the station does not report it. Binding
 * then picks a coloured or grey icon and a price label from each row's price, looking icons up in
 * two maps keyed by those same ids. The adapter copies the entries into new objects and does not
 * keep the caller's list.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.MapFuelPrices;

public class MapRVFuelPricesAdapter extends RecyclerView.Adapter<MapRVFuelPricesAdapter.ViewHolder> {

    private final List<MapFuelPrices> listPrices = new ArrayList<>();

    private final LayoutInflater inflater;
    /**
     * Grey icons for fuels without a shown price; iconsFuelActive below holds the coloured
     * versions under the same fuel ids.
     */
    private final Map<Integer, Integer> iconsFuel;
    private final Map<Integer, Integer> iconsFuelActive;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView price;
        final ImageView iconFuel;

        ViewHolder(View view){
            super(view);
            price = view.findViewById(R.id.price);
            iconFuel = view.findViewById(R.id.iconFuel);
        }
    }

    // конструктор
    public MapRVFuelPricesAdapter(Context context, List<MapFuelPrices> list) {
        this.inflater = LayoutInflater.from(context);

        iconsFuel = new HashMap<>();
        iconsFuelActive = new HashMap<>();
        iconsFuel.put(5, R.drawable.ic_stock_prod_gas92_gray);
        iconsFuel.put(6, R.drawable.ic_stock_prod_gas95_gray);
        iconsFuel.put(7, R.drawable.ic_stock_prod_gas95euro_gray);
        iconsFuel.put(8, R.drawable.ic_stock_prod_gas95premium_gray);
        iconsFuel.put(2, R.drawable.ic_stock_prod_gas_diesel_gray);
        iconsFuel.put(3, R.drawable.ic_stock_prod_gas_diesel_euro_plus_gray);
        iconsFuel.put(1, R.drawable.ic_stock_prod_gas_plus_gray);

        iconsFuelActive.put(5, R.drawable.ic_stock_prod_gas92);
        iconsFuelActive.put(6, R.drawable.ic_stock_prod_gas95);
        iconsFuelActive.put(7, R.drawable.ic_stock_prod_gas95euro);
        iconsFuelActive.put(8, R.drawable.ic_stock_prod_gas95premium);
        iconsFuelActive.put(2, R.drawable.ic_stock_prod_gas_diesel);
        iconsFuelActive.put(3, R.drawable.ic_stock_prod_gas_diesel_euro_plus);
        iconsFuelActive.put(1, R.drawable.ic_stock_prod_gas_plus);

        // заполняем в порядке orderList: цены из списка, а для отсутствующих видов топлива - запись с нулевой ценой
        Integer[] orderList = {5, 6, 7, 8, 2, 3, 1};
        // Walks the ids in display order and scans the whole input for each one, so rows always
        // come out as 5, 6, 7, 8, 2, 3, 1 whatever the input order. For example, an input of [id 2
        // at 54.99, id 6 at 52.49] yields seven rows, with 52.49 at index 1, 54.99 at index 4 and
        // placeholders elsewhere. Input ids outside orderList get no row.
        for (Integer i : orderList) {
            boolean found = false;
            for (MapFuelPrices fuelPrice : list) {
                // The scan does not stop at the first match, so an id that appears twice in the
                // input produces two rows.
                if (fuelPrice.getFuelMobId().equals(i)) {
                    MapFuelPrices mapFuelPrices = new MapFuelPrices();
                    mapFuelPrices.setPrice(fuelPrice.getPrice());
                    mapFuelPrices.setFuelMobId(fuelPrice.getFuelMobId());
                    listPrices.add(mapFuelPrices);
                    found = true;
                }
            }
            // Unreported fuels get a row with price 0, which binding shows as a grey icon with an
            // empty label.
            if (!found) {
                MapFuelPrices mapFuelPrices = new MapFuelPrices();
                mapFuelPrices.setPrice(0D);
                mapFuelPrices.setFuelMobId(i);
                listPrices.add(mapFuelPrices);
            }
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.rv_map_list_fuel_prices, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MapFuelPrices price = listPrices.get(position);
        // Only prices above 2 are shown as text, with the currency sign appended to the Double's
        // default string. For example, 52.49 gives "52.49₴" and the coloured icon.
        if (price.getPrice() > 2) {
            holder.price.setText(price.getPrice() + "₴");
            holder.iconFuel.setImageResource(getDrawableIconFuelActive(price.getFuelMobId()));
        } else if (price.getPrice() == -1) {
            holder.price.setText("");
            holder.iconFuel.setImageResource(getDrawableIconFuelActive(price.getFuelMobId()));
        }else {
            // Covers the 0 placeholders, prices up to 2 and negatives other than -1. Both views
            // are set in every branch because holders are reused across positions.
            holder.price.setText("");
            holder.iconFuel.setImageResource(getDrawableIconFuel(price.getFuelMobId()));
        }
    }
    @Override
    public int getItemCount() {
        return listPrices.size();
    }

    /**
     * Ids missing from the map get the generic grey icon, so no null resource id reaches
     * setImageResource.
     */
    private Integer getDrawableIconFuel(Integer mobId) {
        if (iconsFuel.containsKey(mobId)) {
            return iconsFuel.get(mobId);
        } else {
            return R.drawable.ic_fuel_undefined_gray;
        }
    }

    private Integer getDrawableIconFuelActive(Integer mobId) {
        if (iconsFuelActive.containsKey(mobId)) {
            return iconsFuelActive.get(mobId);
        } else {
            return R.drawable.ic_fuel_undefined;
        }
    }


}
