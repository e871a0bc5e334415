/*
 * Binds a list of fuel prices to RecyclerView rows, each showing the price followed by a hryvnia
 * sign and a fuel icon. The adapter tracks one selected position. The row at that position gets
 * the colored icon from iconsFuelActive, and every other row gets the gray icon from iconsFuel,
 * both looked up by the item's fuel id. Callers move the highlight through setSelected, which
 * makes RecyclerView rebind the old and the new row so that onBindViewHolder picks each icon
 * again.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.fuel_wallet.FWFuelPrices;

public class FWRVFuelPricesAdapter extends RecyclerView.Adapter<FWRVFuelPricesAdapter.ViewHolder> {

    private final List<FWFuelPrices> fwListPrices;
    private final LayoutInflater inflater;
    /**
     * Both maps use the same fuel ids as keys, so an id known to one is known to the other; 999
     * maps to the same undefined icon that the lookup methods return as their fallback.
     */
    private final Map<Integer, Integer> iconsFuel, iconsFuelActive;
    /**
     * Starts as NO_POSITION, so no row is highlighted until setSelected is called.
     */
    private int selectedPos = RecyclerView.NO_POSITION;

    public FWRVFuelPricesAdapter(Context context, List<FWFuelPrices> fwListPrices) {
        this.fwListPrices = fwListPrices;
        this.inflater = LayoutInflater.from(context);

        iconsFuel = new HashMap<>();
        iconsFuelActive = new HashMap<>();

        iconsFuel.put(2, R.drawable.ic_stock_prod_gas92_gray);
        iconsFuel.put(3, R.drawable.ic_stock_prod_gas95_gray);
        iconsFuel.put(4, R.drawable.ic_stock_prod_gas95euro_gray);
        iconsFuel.put(5, R.drawable.ic_stock_prod_gas95premium_gray);
        iconsFuel.put(7, R.drawable.ic_stock_prod_gas_diesel_gray);
        iconsFuel.put(8, R.drawable.ic_stock_prod_gas_diesel_euro_plus_gray);
        iconsFuel.put(9, R.drawable.ic_stock_prod_gas_plus_gray);
        iconsFuel.put(999, R.drawable.ic_fuel_undefined_gray);

        iconsFuelActive.put(2, R.drawable.ic_stock_prod_gas92);
        iconsFuelActive.put(3, R.drawable.ic_stock_prod_gas95);
        iconsFuelActive.put(4, R.drawable.ic_stock_prod_gas95euro);
        iconsFuelActive.put(5, R.drawable.ic_stock_prod_gas95premium);
        iconsFuelActive.put(7, R.drawable.ic_stock_prod_gas_diesel);
        iconsFuelActive.put(8, R.drawable.ic_stock_prod_gas_diesel_euro_plus);
        iconsFuelActive.put(9, R.drawable.ic_stock_prod_gas_plus);
        iconsFuelActive.put(999, R.drawable.ic_fuel_undefined);
    }

    @Override
    public FWRVFuelPricesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.rv_fw_list_fuel_prices, parent, false);
        return new FWRVFuelPricesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FWRVFuelPricesAdapter.ViewHolder holder, int position) {
        FWFuelPrices fwFuelPrices = fwListPrices.get(position);

        holder.price.setText(fwFuelPrices.getPrice() + "₴");

        // Every bind sets an icon in one branch or the other, so a recycled holder never keeps the
        // highlight or icon of the item it showed before.
        if (selectedPos == position)
            holder.iconFuel.setImageResource(getDrawableIconFuelActive(fwFuelPrices.getFuelExtId()));
        else holder.iconFuel.setImageResource(getDrawableIconFuel(fwFuelPrices.getFuelExtId()));
    }

    /**
     * Notifies the previously selected row first so it rebinds with the gray icon, then stores pos
     * and notifies it so it rebinds with the colored one; passing the current position simply
     * rebinds that row twice.
     */
    public void setSelected(int pos) {
        notifyItemChanged(selectedPos);
        selectedPos = pos;
        notifyItemChanged(selectedPos);
    }

    @Override
    public int getItemCount() {
        return fwListPrices.size();
    }

    /**
     * Any id missing from the map falls back to the gray undefined icon, for example an id of 6
     * gives ic_fuel_undefined_gray.
     */
    private Integer getDrawableIconFuel(Integer fuelCod) {
        return iconsFuel.containsKey(fuelCod) ? iconsFuel.get(fuelCod) : R.drawable.ic_fuel_undefined_gray;
    }

    private Integer getDrawableIconFuelActive(Integer fuelCod) {
        return iconsFuelActive.containsKey(fuelCod) ? iconsFuelActive.get(fuelCod) : R.drawable.ic_fuel_undefined;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView iconFuel;
        final TextView price;

        ViewHolder(View view) {
            super(view);

            price = view.findViewById(R.id.price);
            iconFuel = view.findViewById(R.id.iconFuel);
        }
    }
}
