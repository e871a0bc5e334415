/*
 * Shows one row per fuel-wallet rest entry, with the fuel name, the amount in litres, and either
 * an expiry date or a count of days left. getView inflates and caches the views only for a fresh
 * row, then fills the three text views from the item at that position. Amounts are formatted
 * through convertDoubleToString.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.fuel_wallet.FWFuelRestDetailedItem;
import ua.allenex.brsm.utils.Constants;

public class FWFuelRestDetailedItemAdapter extends ArrayAdapter<FWFuelRestDetailedItem> {
    private static final String TAG = "FWFuelRestDetailedItemAdapter";

    private LayoutInflater vi;
    private int Resource;
    /**
     * Reassigned per getView call, so it is valid only for the row being bound.
     */
    private ViewHolder holder;
    private ArrayList<FWFuelRestDetailedItem> list;

    public FWFuelRestDetailedItemAdapter(Context context, int resource, ArrayList<FWFuelRestDetailedItem> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(Resource, null);
            holder.tvFuelNameValue = convertView.findViewById(R.id.tvFuelNameValue);
            holder.tvFuelAmountValue = convertView.findViewById(R.id.tvFuelAmountValue);
            holder.tvDateValue = convertView.findViewById(R.id.tvDateValue);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();



        holder.tvFuelNameValue.setText(list.get(position).getLatName());
        // The unit is appended without a space, e.g. 40.5 shows "40.5л".
        holder.tvFuelAmountValue.setText(convertDoubleToString(list.get(position).getAmount()) + "л");

        if (list.get(position).getDateExpire() != null) {
            // keep only the date part before "T"
            String newDate = list.get(position).getDateExpire();
            // For a value shaped like "yyyy-MM-ddTHH:mm:ss", the row shows only "yyyy-MM-dd".
            newDate = newDate.substring(0,newDate.indexOf("T"));
            holder.tvDateValue.setText(newDate);
        }

        else {
            // no expiry date: show the number of days left
            int days = list.get(position).getDaysToExpire();
            // The count and the word Constants.strCntWordDay returns for that count are joined by
            // one space.
            String tail = String.valueOf(days) + " " + Constants.strCntWordDay(days);
            holder.tvDateValue.setText(tail);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView  tvFuelNameValue;
        public TextView  tvFuelAmountValue;
        public TextView  tvDateValue;
    }

    /**
     * At most four fraction digits with trailing zeros dropped, and a locale comma turned into a
     * point, e.g. 7.2500 shows "7.25".
     */
    private String convertDoubleToString(Double subject) {
        DecimalFormat df = new DecimalFormat("#.####");
        return df.format(subject).replace(",", ".");
    }
}
