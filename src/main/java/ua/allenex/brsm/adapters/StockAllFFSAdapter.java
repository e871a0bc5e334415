/*
 * Renders a non-clickable list of promotion titles in the app's custom font, with an icon column.
 * The typeface is loaded once in the constructor from an asset path kept in a string resource. It
 * is applied only when a row is first inflated, and recycled rows keep it. Each bind picks the
 * icon and text colour according to whether the item has an image.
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

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.StockItem;

public class StockAllFFSAdapter extends ArrayAdapter<StockItem> {

    private ArrayList<StockItem> list;
    Typeface font;

    private static final String TAG = "myLogs";
    private ViewHolder holder;
    private LayoutInflater vi;
    private int Resource;

    private static class ViewHolder {
        public ImageView ivImage;
        public TextView tvDescriptionn;
    }


    public StockAllFFSAdapter(@NonNull Context context, int resource, @NonNull ArrayList<StockItem> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        list = objects;
        // The asset path comes from a string resource. Typeface.createFromAsset throws if that
        // asset cannot be found, so a wrong path fails when the adapter is constructed.
        font = Typeface.createFromAsset(getContext().getAssets(), getContext().getResources().getString(R.string.app_custom_fonts));
    }

    /**
     * All rows are disabled, so no position can be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = vi.inflate(Resource, null);
            holder.ivImage = convertView.findViewById(R.id.ivStockImage);
            holder.tvDescriptionn = convertView.findViewById(R.id.tvTitlePromotions);
            // Set only at inflation time. Reused rows already carry this typeface.
            holder.tvDescriptionn.setTypeface(font);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // A non-null image shows the fixed map-marker drawable, whatever the image value is,
        // together with the default grey text colour.
        if(list.get(position).getImage()!=null) {
            holder.ivImage.setImageResource(R.drawable.ic_map_marker);
            holder.tvDescriptionn.setText(list.get(position).getTitle());
            holder.tvDescriptionn.setTextColor(getContext().getResources().getColor(R.color.colorTextGrayDefault));
        }else {
            // Rows without an image get the accent color, and their ImageView is cleared.
            holder.ivImage.setImageDrawable(null);
            holder.tvDescriptionn.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
            holder.tvDescriptionn.setText(list.get(position).getTitle());
        }

        return convertView;
    }

}
