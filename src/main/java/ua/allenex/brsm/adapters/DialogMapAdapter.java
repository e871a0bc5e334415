/*
 * Shows a list of DialogFragmentListItem entries, each row an image and a text taken from resource
 * ids on the item and inflated from the layout resource given to the constructor.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.DialogFragmentListItem;

/**
 * <h1>Адаптер інфо з карти</h1>
 */
public class DialogMapAdapter extends ArrayAdapter<DialogFragmentListItem> {

    private static final String TAG = "myLogs";

    private LayoutInflater vi;
    private int Resource;
    private ViewHolder holder;
    private ArrayList<DialogFragmentListItem> list;

    public DialogMapAdapter(Context context, int resource, ArrayList<DialogFragmentListItem> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource=resource;
        list=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            v = vi.inflate(Resource, null);
            holder.ivImage = v.findViewById(R.id.ivStockImage);
            holder.tvDescriptionn = v.findViewById(R.id.tvTitlePromotions);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.ivImage.setImageResource(list.get(position).getImage());
        holder.tvDescriptionn.setText(list.get(position).getDescription());
        return v;
    }

    private static class ViewHolder {
        public ImageView ivImage;
        public TextView tvDescriptionn;
    }
}
