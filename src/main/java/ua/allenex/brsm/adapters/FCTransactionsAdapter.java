/*
 * Binds each card transaction to a row that shows the date, station address, product, quantity,
 * price, total, discount, transaction id and card. getView reuses a recycled row's ViewHolder when
 * one exists, parses the raw date through DateTimeParseUtils and reformats it. Money and
 * quantities go through convertFloatToString with two fraction digits. The discount row appears
 * only when the undiscounted total exceeds the charged total.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.fuel_cards.FCTransactionsPayload;
import ua.allenex.brsm.utils.DateTimeParseUtils;

public class FCTransactionsAdapter extends ArrayAdapter<FCTransactionsPayload> {
    private static final String LOG_TAG = "FCTransactionsAdapter";

    private LayoutInflater vi;
    private int Resource;
    /**
     * Reassigned on each getView call; it only refers to the current row's holder during that
     * call.
     */
    private ViewHolder holder;
    private List<FCTransactionsPayload> transList;

    public FCTransactionsAdapter(Context context, int resource, List<FCTransactionsPayload> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        transList = objects;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {

        // Inflation and view lookup happen only for a fresh row; a recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(Resource, null);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvShopAddress = convertView.findViewById(R.id.tvShopAddress);
            holder.tvProductName = convertView.findViewById(R.id.tvProductName);
            holder.tvProductAmount = convertView.findViewById(R.id.tvProductAmount);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);
            holder.tvSumma = convertView.findViewById(R.id.tvSumma);
            holder.tvDiscount = convertView.findViewById(R.id.tvDiscount);
            holder.tvCardNum = convertView.findViewById(R.id.tvCardNum);
            holder.llDisc = convertView.findViewById(R.id.llDisc);
            holder.tvTrans = convertView.findViewById(R.id.tvTrans);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The output is day.month.four-digit year followed by 24-hour time, in the device's
        // default time zone and locale.
        SimpleDateFormat spf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        Date newDate = DateTimeParseUtils.parseDateTime(transList.get(pos).getDate());
        String date = spf.format(newDate);
        holder.tvDate.setText(date);

        holder.tvShopAddress.setText(transList.get(pos).getAzkAddress());
        holder.tvProductName.setText(transList.get(pos).getFuelNameFull());

        // The litre suffix is added only when the transaction has a fuel id; other products show
        // the bare quantity.
        String lit = (transList.get(pos).getFuelId() != null) ? " л" : "";
        holder.tvProductAmount.setText(convertFloatToString(transList.get(pos).getAmount()) + lit);
        holder.tvPrice.setText(convertFloatToString(transList.get(pos).getPrice()) + " ₴");
        holder.tvSumma.setText(convertFloatToString(transList.get(pos).getTotal()) + " ₴");

        // The discount is the undiscounted total minus the charged total, e.g. 520 − 500 gives 20
        // and shows "20 ₴". Zero or a negative value hides the row, and GONE is set explicitly
        // because a recycled row may still be showing it.
        float totalDisc = transList.get(pos).getTotalNoDiscount() - transList.get(pos).getTotal();
        if (totalDisc > 0) {
            holder.llDisc.setVisibility(View.VISIBLE);
            holder.tvDiscount.setText(convertFloatToString(totalDisc) + " ₴");
        }
        else
            holder.llDisc.setVisibility(View.GONE);

        holder.tvTrans.setText(transList.get(pos).getId().toString());
        holder.tvCardNum.setText(transList.get(pos).getCard());

        return convertView;
    }

    private static class ViewHolder {
        private TextView  tvDate;
        private TextView  tvShopAddress;
        private TextView  tvProductName;
        private TextView  tvProductAmount;
        private TextView  tvPrice;
        private TextView  tvSumma;
        private TextView  tvDiscount;
        private TextView tvTrans;
        private TextView tvCardNum;
        private LinearLayout llDisc;
    }

    /**
     * Keeps at most two fraction digits, e.g. 3.456 becomes "3.46" and 10.0 becomes "10"; a comma
     * decimal separator from the default locale is turned into a point.
     */
    private String convertFloatToString(Float subject) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(subject).replace(",", ".");
    }
}
