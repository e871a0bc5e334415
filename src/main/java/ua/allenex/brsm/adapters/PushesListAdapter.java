/*
 * Renders the list of received push messages with delivery time, title, header, an unread marker
 * and alternating row backgrounds. getView recycles row views through a tagged ViewHolder, and for
 * each position asks PushesIdsUnReadUtils whether the message id has been read. Dates are parsed
 * from the stored string and re-formatted in formatDateTime.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.Pushes;
import ua.allenex.brsm.utils.DateTimeParseUtils;
import ua.allenex.brsm.utils.PushesIdsUnReadUtils;

public class PushesListAdapter extends ArrayAdapter<Pushes> {

    private ViewHolder holder;
    private LayoutInflater vi;
    private int Resource;
    private List<Pushes> pushesList;

    private static final String TAG = "PushesListAdapter";


    public PushesListAdapter(@NonNull Context context, int resource, @NonNull List<Pushes> objects) {
        super(context, resource, objects);

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        pushesList = objects;
    }

    private static class ViewHolder {
        private ImageView ivNew;
        private TextView tvDate;
        private TextView tvTitle;
        private TextView tvHeader;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = vi.inflate(Resource, null);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);;
            holder.tvHeader = convertView.findViewById(R.id.tvHeader);;
            holder.ivNew = convertView.findViewById(R.id.ivNew);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        holder.tvDate.setText(formatDateTime(pushesList.get(position).getDeliveryAtLocal()));
        holder.tvTitle.setText(pushesList.get(position).getTitle());
        holder.tvHeader.setText(pushesList.get(position).getHeader());

        // The id is checked in string form, using a new helper for each bind. A read message hides
        // the marker and an unread one shows it. Both states are set because recycled rows keep
        // the last visibility.
        if(new PushesIdsUnReadUtils(getContext()).isReadId(pushesList.get(position).getId().toString())){
            holder.ivNew.setVisibility(View.GONE);
        }else{
            holder.ivNew.setVisibility(View.VISIBLE);
        }

        // Even positions (0, 2, …) are transparent and odd positions (1, 3, …) get the tab colour.
        // Both branches are needed so a recycled row does not keep the wrong background.
        if (position%2==0){
            convertView.setBackgroundColor(0x00000000);
        }else  convertView.setBackgroundResource(R.color.colorTabsProducts);

        return convertView;
    }

    /**
     * Parses the stored string with DateTimeParseUtils, then prints it as year-month-day with
     * 24-hour time in the default time zone.
     */
    private String formatDateTime(String dateString){
        Date date = DateTimeParseUtils.parseDateTime(dateString);

        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formater.format(date);
    }

}
