/*
 * Renders a list of map markers as rows that cannot be selected, each showing a fixed station icon
 * beside the marker's title. Recycled rows reuse the ViewHolder stored in their tag, so child
 * views are looked up only when a row is inflated. Items are read by position from the same list
 * handed to the superclass.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import ua.allenex.brsm.R;

public class WayInfoWindowAdapter extends ArrayAdapter<Marker> {

    final private static String TAG = "myLogs";

    private LayoutInflater vi;
    private int Resource;
    private ViewHolder holder;
    private ArrayList<Marker> list;

    public WayInfoWindowAdapter(Context context, int resource, ArrayList<Marker> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and have their children looked up; reused rows fetch the
        // cached holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(Resource, null);
            holder.ivImage = convertView.findViewById(R.id.ivAzkMarker);
            holder.tvDescription = convertView.findViewById(R.id.tvDescripAzk);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ivImage.setImageResource(R.drawable.ic_waycalc_marker_azk);
        // Only the marker's title is shown; no other marker data reaches the row.
        holder.tvDescription.setText(list.get(position).getTitle());
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so taps on the list have no effect.
        return false;
    }

    private static class ViewHolder {
        public ImageView ivImage;
        public TextView tvDescription;
    }
}
