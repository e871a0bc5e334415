/*
 * Shows fuel names as list rows that cannot be selected. getView inflates the layout given to the
 * constructor only when no row is offered for reuse. It caches the description TextView in a
 * ViewHolder stored as the row's tag, then writes the fuel name for the position. Because
 * isEnabled returns false for every position, no row responds to clicks.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.FuelsItem;

public class FuelsAdapter extends ArrayAdapter<FuelsItem> {
    private static final String TAG = "myLogs";

    /**
     * Shared across getView calls and reassigned on each one, so it only ever refers to the holder
     * of the row currently being bound.
     */
    private ViewHolder holder;
    private int Resource;
    private LayoutInflater vi;
    private ArrayList<FuelsItem> list;

    public FuelsAdapter(Context context, int textViewResourceId, ArrayList<FuelsItem> list) {
        super(context, textViewResourceId, list);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = textViewResourceId;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            holder = new ViewHolder();
            v = vi.inflate(Resource, null);
            holder.tvDescription = v.findViewById(R.id.tvDescription);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.tvDescription.setText(list.get(position).getNameFuel());
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        return false; //All items are disabled
    }

    static private class ViewHolder {
        public TextView tvDescription;
    }
}
