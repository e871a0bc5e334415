/*
 * Builds list rows for wallet operation history, each with a formatted date, the description and a
 * signed, coloured amount. getView reuses row views through a ViewHolder stored in the view's tag,
 * then reads every field from transList at the given position. Amounts are treated as integer
 * hundredths, divided by 100 and formatted by convertFloatToString.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.p_wallet.PWOperationHistory;
import ua.allenex.brsm.utils.DateTimeParseUtils;

public class PWTransactionsAdapter extends ArrayAdapter<PWOperationHistory> {

    private ViewHolder holder;
    private LayoutInflater vi;
    private int Resource;
    private List<PWOperationHistory> transList;

    private static final String LOG_TAG = "PWTransactionsAdapter";


    public PWTransactionsAdapter(@NonNull Context context, int resource, @NonNull List<PWOperationHistory> objects) {
        super(context, resource, objects);

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        transList = objects;
    }

    private static class ViewHolder {
        private TextView tvDate;
        private TextView tvTransDesc;
        private TextView tvTransAmount;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // A new row is inflated and its views looked up only when no recycled view is given.
        // Otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = vi.inflate(Resource, null);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvTransDesc = convertView.findViewById(R.id.tvTransDesc);;
            holder.tvTransAmount = convertView.findViewById(R.id.tvTransAmount);;

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Formats in the device's default time zone and locale, day first with a comma before the
        // time.
        DateFormat formater = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        String datetime = formater.format(DateTimeParseUtils.parseDateTime(transList.get(position).getCreatedDate()));
        holder.tvDate.setText(datetime);
        holder.tvTransDesc.setText(transList.get(position).getDescription());
        Integer amount = 0;
        // PAY operations show the raw amount negated, while other types show the final amount as
        // stored. For example, a PAY of 1550 becomes -1550, then -15.5, and is shown as "-15.5 ₴".
        if (transList.get(position).getOperationType().equals("PAY")){
            amount = transList.get(position).getAmount().intValue()*(-1);
        }else{
            amount = transList.get(position).getFinalAmount();
        }
        holder.tvTransAmount .setText(convertFloatToString((float)amount *1.0f/100.0f) +" ₴");
        // Any positive amount is green, whatever its type. BURN is red only when not positive, and
        // everything else, including zero, is white.
        if (amount > 0){
            holder.tvTransAmount.setTextColor(Color.parseColor("#228B22"));
        }else if(transList.get(position).getOperationType().equals("BURN")){
            holder.tvTransAmount.setTextColor(Color.parseColor("#EE4B2B"));
        }else{
            holder.tvTransAmount.setTextColor(Color.parseColor("#FFFFFF"));
        }

        return convertView;
    }

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 15.5 prints "15.5" and 0
     * prints "0". Replacing the comma forces a dot in locales that use a decimal comma.
     */
    private String convertFloatToString(Float val){
        String pattern = "#.##";
        DecimalFormat df = new DecimalFormat(pattern);

        return df.format(val).replace(",", ".");
    }


}
