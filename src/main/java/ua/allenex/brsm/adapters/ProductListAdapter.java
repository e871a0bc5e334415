/*
 * Renders a non-clickable list of products, each with an image resource, a name and a description.
 * getView inflates a row only when no recycled view is given, caching its views in a ViewHolder
 * stored in the tag. The holder also keeps the description's original text colours. An empty
 * description is replaced by a grey placeholder, and the cached colours restore the normal look
 * when a recycled row later shows a real description.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.ProductListItem;

public class ProductListAdapter extends ArrayAdapter<ProductListItem> {

    private ViewHolder holder;
    private LayoutInflater vi;
    private int Resource;
    private ArrayList<ProductListItem> productList;

    private static final String TAG = "myLogs";


    public ProductListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<ProductListItem> objects) {
        super(context, resource, objects);

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        productList = objects;
    }

    /**
     * Every row is disabled, so the list shows no selection and no item clicks for any position.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private static class ViewHolder {
        public ImageView ivImage;
        public TextView tvTitle;
        public TextView tvDescriptionn;
        /**
         * Captured once from the freshly inflated layout, before any placeholder colour is
         * applied.
         */
        public ColorStateList descriptionColors;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = vi.inflate(Resource, null);
            holder.ivImage = convertView.findViewById(R.id.ivStockImage);
            holder.tvTitle = convertView.findViewById(R.id.tvProductTitle);
            holder.tvDescriptionn = convertView.findViewById(R.id.tvProductDescriptions);
            holder.descriptionColors = holder.tvDescriptionn.getTextColors();

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.ivImage.setImageResource(productList.get(position).getImage());
        holder.tvTitle.setText(productList.get(position).getName());

        // Both text and colour are set in each branch, since a recycled row may still carry the
        // placeholder state from another position.
        if (productList.get(position).getDescription().isEmpty()){
            holder.tvDescriptionn.setText("дані відсутні");
            holder.tvDescriptionn.setTextColor(Color.parseColor("#808080"));
        }else {
            holder.tvDescriptionn.setText(productList.get(position).getDescription());
            holder.tvDescriptionn.setTextColor(holder.descriptionColors);
        }

        return convertView;
    }
}
