/*
 * Feeds a RecyclerView with the fuel amounts in a wallet; each row shows an icon and a litre
 * amount. onCreateViewHolder inflates the row and hands the listener to the ViewHolder.
 * onBindViewHolder formats the amount and picks the icon by fuel id from the map the constructor
 * builds. Taps on the icon reach the listener as adapter positions.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.fuel_wallet.FWFuelAmounts;
import ua.allenex.brsm.utils.FWRVFuelAmountsClickListener;

public class FWRVFuelAmountsAdapter extends RecyclerView.Adapter<FWRVFuelAmountsAdapter.ViewHolder> {

    private final FWRVFuelAmountsClickListener listener;
    private final List<FWFuelAmounts> fwListAmounts;
    private final LayoutInflater inflater;
    /**
     * Maps a fuel id to a drawable; filled once in the constructor and read by
     * getDrawableIconFuel. Its keys differ from those in the fuel-card balance adapter's map, so
     * the two maps are not interchangeable.
     */
    private final Map<Integer, Integer> iconsFuel;

    public FWRVFuelAmountsAdapter(Context context, List<FWFuelAmounts> fwListAmounts, FWRVFuelAmountsClickListener listener) {
        this.listener = listener;
        this.fwListAmounts = fwListAmounts;
        this.inflater = LayoutInflater.from(context);

        // An id absent here falls back to the undefined-fuel icon, and key 999 maps to that same
        // drawable.
        iconsFuel = new HashMap<>();
        iconsFuel.put(2, R.drawable.ic_stock_prod_gas92);
        iconsFuel.put(3, R.drawable.ic_stock_prod_gas95);
        iconsFuel.put(4, R.drawable.ic_stock_prod_gas95euro);
        iconsFuel.put(5, R.drawable.ic_stock_prod_gas95premium);
        iconsFuel.put(7, R.drawable.ic_stock_prod_gas_diesel);
        iconsFuel.put(8, R.drawable.ic_stock_prod_gas_diesel_euro_plus);
        iconsFuel.put(9, R.drawable.ic_stock_prod_gas_plus);
        iconsFuel.put(999, R.drawable.ic_fuel_undefined);
    }

    @Override
    public FWRVFuelAmountsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.rv_fw_list_fuel_amounts, parent, false);
        return new FWRVFuelAmountsAdapter.ViewHolder(view, listener);
    }
    public void onBindViewHolder(FWRVFuelAmountsAdapter.ViewHolder holder, int position) {
        FWFuelAmounts fuelAmounts = fwListAmounts.get(position);
        // The unit follows the number with no space, e.g. 12.5 shows "12.5л".
        holder.amount.setText(convertDoubleToString(fuelAmounts.getAmount()) + "л");
        holder.iconFuel.setImageResource(getDrawableIconFuel(fuelAmounts.getId()));
    }

    @Override
    public int getItemCount() {
        return fwListAmounts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * A weak reference, so the holder does not keep the listener reachable on its own.
         */
        private WeakReference<FWRVFuelAmountsClickListener> listenerRef;
        final TextView amount;
        final ImageView iconFuel;

        ViewHolder(View view, FWRVFuelAmountsClickListener listener){
            super(view);
            listenerRef = new WeakReference<>(listener);
            amount = view.findViewById(R.id.amount);
            iconFuel = view.findViewById(R.id.iconFuel);

            // Only the icon gets a click handler, so a tap elsewhere on the row does nothing.
            iconFuel.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while updates are pending;
            // such a tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (view.getId() == iconFuel.getId())
                listenerRef.get().onItemClicked(getAdapterPosition());
        }

        /**
         * Returns true without acting, so any long press that reaches it counts as handled.
         */
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    }

    /**
     * At most four fraction digits and a locale comma turned into a point, e.g. 3.33333 shows
     * "3.3333" and 20.0 shows "20".
     */
    private String convertDoubleToString(Double subject) {
        DecimalFormat df = new DecimalFormat("#.####");
        return df.format(subject).replace(",", ".");
    }

    /**
     * A known id gives the mapped drawable; an unknown or null id gives the undefined-fuel icon,
     * since null is never a key.
     */
    private Integer getDrawableIconFuel(Integer fuelId) {
        Integer drawableId;
        if (iconsFuel.containsKey(fuelId))
            drawableId = iconsFuel.get(fuelId);
        else
            drawableId = R.drawable.ic_fuel_undefined;
        return drawableId;
    }
}
