/*
 * Shows a list of strings as rows that cannot be selected, each pairing a fixed marker icon with
 * one string drawn in a custom typeface. Rows are recycled through a ViewHolder kept as the view's
 * tag. Because of that, view lookups and typeface setup happen only when a row is first inflated.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ua.allenex.brsm.R;

public class StockFFSAdapter extends ArrayAdapter<String> {

    final private static String TAG = "myLogs";

    private LayoutInflater vi;
    private int Resource;
    private ViewHolder holder;
    /**
     * getView reads each row's text from this list by position. It is the same list handed to the
     * superclass.
     */
    private ArrayList<String> list;
    Typeface font;

    public StockFFSAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        list = objects;
        // The typeface is created once per adapter, from the asset path held in a string resource.
        // It is then reused for every inflated row rather than loaded per row.
        font = Typeface.createFromAsset(getContext().getAssets(), getContext().getResources().getString(R.string.app_custom_fonts));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is free for reuse, so a new one is inflated. Recycled
        // rows already carry their holder and typeface.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(Resource, null);
            holder.ivImage = convertView.findViewById(R.id.ivStockImage);
            holder.tvDescriptionn = convertView.findViewById(R.id.tvTitlePromotions);
            holder.tvDescriptionn.setTypeface(font);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is set again on every bind, so a recycled row shows the same marker whichever
        // position it last held.
        holder.ivImage.setImageResource(R.drawable.ic_map_marker);
        holder.tvDescriptionn.setText(list.get(position));
        return convertView;
    }

    /**
     * Returning false for every position makes all rows non-clickable and non-selectable.
     */
    @Override
    public boolean isEnabled(int position) {
                return false;
    }

    private static class ViewHolder {
        public ImageView ivImage;
        public TextView tvDescriptionn;
    }
}
