/*
 * Lists filter options as rows of icon, description and checkbox, and turns each checkbox tap into
 * stored state. A tap updates the FilterItem's selected flag and sets the static
 * MapAzkFragment.startFilter flag to match. It also writes a per-option marker into the
 * "selectedItemsInFilter" shared preferences file: "x" when checked, an empty string when
 * unchecked. The option is identified by comparing the item's description string resource id with
 * fixed R.string ids, each mapped to a fixed key such as "wc" or "fuel95".
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.fragments.MapAzkFragment;
import ua.allenex.brsm.models.FilterItem;

/**
 * <h1>Адаптер фильтра</h1>
 *
 */

public class CustomFilterAdapter extends ArrayAdapter<FilterItem> {

    final String LOG_TAG = "myLogs";

    /**
     * Kept so the click handlers can open the shared preferences file.
     */
    private Context context;
    private LayoutInflater vi;
    private int Resource;
    /**
     * Holder for the row currently being bound; reassigned on every getView call.
     */
    private ViewHolder holder;
    private ArrayList<FilterItem> list;

    public CustomFilterAdapter(Context context, int resource, ArrayList<FilterItem> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource=resource;
        list=objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // The click listener is attached once per inflated row, and recycled rows keep it.
        if (v == null) {
            holder = new ViewHolder();
            v = vi.inflate(Resource, null);
            holder.ivFilterIcon = v.findViewById(R.id.ivFilterIcon);
            holder.tvFilterDescription = v.findViewById(R.id.tvFilterDescription);
            holder.cbFilter = v.findViewById(R.id.rbFilter);
            holder.cbFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item comes from the checkbox tag, which is reset on every bind, so a
                    // recycled row acts on the item it currently shows rather than the one it was
                    // created for.
                    CheckBox cb = (CheckBox) v;
                    FilterItem filterItem = (FilterItem) cb.getTag();
                    // устанавливаем для данного элемента новое состояние
                    filterItem.setSelected(cb.isChecked());

                    // Both the service writer and the fuel writer run on each tap. Only the one
                    // whose branches recognise the description id changes a key; the other commits
                    // an unchanged editor. For example, checking the fuel_95 row stores "fuel95" =
                    // "x", while the services writer matches nothing.
                    if (filterItem.isSelected()){
                        Log.d(LOG_TAG, "click true");
                        // The static flag reflects only the most recent tap, so unchecking any row
                        // sets it to false even when other rows stay checked.
                        MapAzkFragment.startFilter = true;
                        writeSelectedServicesInPreference(filterItem);
                        writeSelectedFuelsInPreference(filterItem);
                    }

                    else {
                        Log.d(LOG_TAG, "click false");
                        MapAzkFragment.startFilter = false;
                        writeUnselectedServicesInPreference(filterItem);
                        writeUnselectedFuelsInPreference(filterItem);
                    }

                }
            });

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Row content is bound from the list by position, so icon and text follow list order even
        // on recycled views.
        FilterItem filterItem = list.get(position);
        holder.ivFilterIcon.setImageResource(filterItem.getImage());
        holder.tvFilterDescription.setText(filterItem.getDescription());

        // setChecked does not fire the OnClickListener, so restoring a row's state here does not
        // rewrite preferences.
        if (filterItem.isSelected()) holder.cbFilter.setChecked(true);
        else holder.cbFilter.setChecked(false);

        holder.cbFilter.setTag(filterItem);

        return v;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private static class ViewHolder {
        public ImageView ivFilterIcon;
        public TextView tvFilterDescription;
        public CheckBox cbFilter;
    }

    /**
     * Marks a service option as selected by storing "x" under its key; an item whose description
     * id matches no service leaves the file unchanged.
     */
    private void writeSelectedServicesInPreference(FilterItem filterItem){
        SharedPreferences sharedPreferences = context.getSharedPreferences("selectedItemsInFilter",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (filterItem.getDescription() == R.string.service_wc){
            editor.putString("wc", "x");
        }else if (filterItem.getDescription() == R.string.service_carwash){
            editor.putString("carwash", "x");
        }else if (filterItem.getDescription() == R.string.service_visa){
            editor.putString("visa", "x");
        }else if (filterItem.getDescription() == R.string.service_speed_tir){
            editor.putString("speed_tir", "x");
        }else if (filterItem.getDescription() == R.string.service_tir){
            editor.putString("tir", "x");
        }else if (filterItem.getDescription() == R.string.service_shop){
            editor.putString("shop", "x");
        }else if (filterItem.getDescription() == R.string.service_coffee){
            editor.putString("coffee", "x");
        }else if (filterItem.getDescription() == R.string.service_shower){
            editor.putString("shower", "x");
        }else if (filterItem.getDescription() == R.string.service_washer){
            editor.putString("washer", "x");
        }else if (filterItem.getDescription() == R.string.service_iron){
            editor.putString("iron", "x");
        }else if (filterItem.getDescription() == R.string.service_wifi){
            editor.putString("wifi", "x");
        }else if (filterItem.getDescription() == R.string.service_np_parcel_machine){
            editor.putString("np_parcel_machine", "x");
        }

        // commit writes to storage synchronously before returning.
        editor.commit();

    }

    /**
     * Stores an empty string instead of removing the key, so once an option has been toggled its
     * key stays present in the file.
     */
    private void writeUnselectedServicesInPreference(FilterItem filterItem){
        SharedPreferences sharedPreferences = context.getSharedPreferences("selectedItemsInFilter",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (filterItem.getDescription() == R.string.service_wc){
            editor.putString("wc", "");
        }else if (filterItem.getDescription() == R.string.service_carwash){
            editor.putString("carwash", "");
        }else if (filterItem.getDescription() == R.string.service_visa){
            editor.putString("visa", "");
        }else if (filterItem.getDescription() == R.string.service_speed_tir){
            editor.putString("speed_tir", "");
        }else if (filterItem.getDescription() == R.string.service_tir){
            editor.putString("tir", "");
        }else if (filterItem.getDescription() == R.string.service_shop){
            editor.putString("shop", "");
        }else if (filterItem.getDescription() == R.string.service_coffee){
            editor.putString("coffee", "");
        }else if (filterItem.getDescription() == R.string.service_shower){
            editor.putString("shower", "");
        }else if (filterItem.getDescription() == R.string.service_washer){
            editor.putString("washer", "");
        }else if (filterItem.getDescription() == R.string.service_iron){
            editor.putString("iron", "");
        }else if (filterItem.getDescription() == R.string.service_wifi){
            editor.putString("wifi", "");
        }else if (filterItem.getDescription() == R.string.service_np_parcel_machine){
            editor.putString("np_parcel_machine", "");
        }

        editor.commit();

    }

    /**
     * Same pattern for fuel options, keyed "fuel92", "fuel95", "fuel95euro", "fuel95premium",
     * "fuelDT", "fuelDT_euro" and "gas".
     */
    private void writeSelectedFuelsInPreference(FilterItem filterItem){
        SharedPreferences sharedPreferences = context.getSharedPreferences("selectedItemsInFilter",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (filterItem.getDescription() == R.string.fuel_92){
            editor.putString("fuel92", "x");
        }else if (filterItem.getDescription() == R.string.fuel_95){
            editor.putString("fuel95", "x");
        }else if (filterItem.getDescription() == R.string.fuel_95_euro){
            editor.putString("fuel95euro", "x");
        }else if (filterItem.getDescription() == R.string.fuel_95_premium){
            editor.putString("fuel95premium", "x");
        }else if (filterItem.getDescription() == R.string.fuel_DT){
            editor.putString("fuelDT", "x");
        }else if (filterItem.getDescription() == R.string.fuel_DT_euro){
            editor.putString("fuelDT_euro", "x");
        }else if (filterItem.getDescription() == R.string.fuel_gas){
            editor.putString("gas", "x");
        }

        editor.commit();

    }

    /**
     * Sets a fuel marker to an empty string under the same keys that
     * writeSelectedFuelsInPreference fills with "x".
     */
    private void writeUnselectedFuelsInPreference(FilterItem filterItem){
        SharedPreferences sharedPreferences = context.getSharedPreferences("selectedItemsInFilter",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (filterItem.getDescription() == R.string.fuel_92){
            editor.putString("fuel92", "");
        }else if (filterItem.getDescription() == R.string.fuel_95){
            editor.putString("fuel95", "");
        }else if (filterItem.getDescription() == R.string.fuel_95_euro){
            editor.putString("fuel95euro", "");
        }else if (filterItem.getDescription() == R.string.fuel_95_premium){
            editor.putString("fuel95premium", "");
        }else if (filterItem.getDescription() == R.string.fuel_DT){
            editor.putString("fuelDT", "");
        }else if (filterItem.getDescription() == R.string.fuel_DT_euro){
            editor.putString("fuelDT_euro", "");
        }else if (filterItem.getDescription() == R.string.fuel_gas){
            editor.putString("gas", "");
        }

        editor.commit();

    }
}
