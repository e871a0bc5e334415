/*
 * Renders discount transactions as list rows showing date, station address, bought products,
 * totals, an optional gift, an optional ZSU deduction and a counter balance. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag. It then rewrites every field from the
 * TransactionDiscounts at that position, so nothing from a previous item survives. Money values
 * pass through convertFloatToString and get a hryvnia sign appended; the balance gets no sign.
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
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.cabinet.Counter;
import ua.allenex.brsm.models.cabinet.Line;
import ua.allenex.brsm.models.cabinet.TransactionDiscounts;
import ua.allenex.brsm.utils.DateTimeParseUtils;

public class HistoryListDiscountsAdapter extends ArrayAdapter<TransactionDiscounts> {
    private static final String TAG = "myLogs";

    private ViewHolder holder;
    private int Resource;
    private List<TransactionDiscounts> historyList;
    private LayoutInflater vi;

    public HistoryListDiscountsAdapter(Context context,  int textViewResourceId, List<TransactionDiscounts> ObjectItems) {
        super(context, textViewResourceId, ObjectItems);
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource= textViewResourceId;
        historyList = ObjectItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            holder = new ViewHolder();
            v = vi.inflate(Resource, null);

            holder.tvDate = v.findViewById(R.id.tvDate);
            holder.tvShopAddress  = v.findViewById(R.id.tvShopAddress);
            holder.tvProductName = v.findViewById(R.id.tvProductName);
            holder.tvProductQuantity = v.findViewById(R.id.tvProductQuantity);
            holder.tvTotalPrice = v.findViewById(R.id.tvTotalPrice);
            holder.tvDiscountPrice = v.findViewById(R.id.tvDiscountPrice);
            holder.tvDiscount = v.findViewById(R.id.tvDiscount);
            holder.tvBalance = v.findViewById(R.id.tvBalance);
            holder.llGift = v.findViewById(R.id.llGift);
            holder.tvGift = v.findViewById(R.id.tvGift);
            holder.llDeductionZSU = v.findViewById(R.id.llDeductionZSU);
            holder.tvDeductionZSU = v.findViewById(R.id.tvDeductionZSU);

            v.setTag(holder);
        }
        else {
            holder = (HistoryListDiscountsAdapter.ViewHolder) v.getTag();
        }

        //Дата
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        // Parses the transaction's date text with DateTimeParseUtils and reformats it as two-digit
        // day, month and four-digit year, a comma, then 24-hour hours and minutes.
        String strDate = dateFormat.format(DateTimeParseUtils.parseDateTime(historyList.get(position).getDat()));
        holder.tvDate.setText(strDate);
        //адрес
        holder.tvShopAddress.setText(historyList.get(position).getStationAddress());
        //список продуктов
        LinearLayout llProdItems = v.findViewById(R.id.ll_prod_items);
        // Cleared first because a recycled row still holds the product rows of the item it showed
        // before; without this, rows would pile up on every rebind.
        llProdItems.removeAllViews();
        if (historyList.get(position).getLines() != null && !historyList.get(position).getLines().isEmpty()) {
            for (Line line : historyList.get(position).getLines()) {
                // One row_prod_history view is added per line, showing its name and formatted
                // amount; a null or empty lines list leaves the container empty.
                View productRow = vi.inflate(R.layout.row_prod_history, null, false);
                TextView productName = productRow.findViewById(R.id.tvProductName);
                TextView productQuantity = productRow.findViewById(R.id.tvProductQuantity);
                productName.setText(line.getName());
                productQuantity.setText(convertFloatToString(line.getAmount()));
                llProdItems.addView(productRow);
            }
        }
        //Итого
        holder.tvTotalPrice.setText(convertFloatToString(historyList.get(position).getTotalSumma()) + " ₴");
        //Итого со скидкой
        float totalPriceDiscount = historyList.get(position).getTotalSumma() - historyList.get(position).getTotalDiscount();
        // The discounted total is the total sum minus the total discount, for example 500 - 25.5
        // gives "474.5 ₴".
        holder.tvDiscountPrice.setText(convertFloatToString(totalPriceDiscount) + " ₴");
        //всего скидка
        holder.tvDiscount.setText(convertFloatToString(historyList.get(position).getTotalDiscount()) + " ₴");
        //подарок
        if (historyList.get(position).getGift() != null) {
            // The gift line is shown only when a gift exists and is hidden otherwise; setting
            // visibility in both branches keeps a recycled row from showing an earlier
            // transaction's gift.
            holder.llGift.setVisibility(View.VISIBLE);
            holder.tvGift.setText(historyList.get(position).getGift().getName());
        } else {
            holder.llGift.setVisibility(View.GONE);
        }
        //Удержание зсу
        if (historyList.get(position).getTotalDeductionZSU() > 0) {
            // Shown only for a positive deduction; a zero or negative value hides the line.
            holder.llDeductionZSU.setVisibility(View.VISIBLE);
            holder.tvDeductionZSU.setText(convertFloatToString(historyList.get(position).getTotalDeductionZSU()) + " ₴");
        } else {
            holder.llDeductionZSU.setVisibility(View.GONE);
        }
        //Баланс
        float balance = 0;
        // Balance is the sum of all counter amounts, for example 3 + 2.5 gives "5.5". The text is
        // cleared when there are no counters.
        if (historyList.get(position).getCounters() != null && !historyList.get(position).getCounters().isEmpty()) {
            for (Counter counter : historyList.get(position).getCounters()) {
                balance = balance + counter.getAmount();
            }

            holder.tvBalance.setText(convertFloatToString(balance));
        } else {
            holder.tvBalance.setText("");
        }


        return v;
    }

    private String convertFloatToString(Float value) {
        // The "#.##" pattern keeps at most two fraction digits and drops trailing zeros, so 10.0
        // gives "10" and 3.14159 gives "3.14"; replacing commas turns a locale's comma decimal
        // separator into a dot.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(value).replace(",", ".");
    }

    private static class ViewHolder {
        private TextView tvDate, tvProductName, tvProductQuantity, tvShopAddress, tvTotalPrice, tvBalance, tvDiscountPrice, tvDiscount, tvGift
                , tvDeductionZSU;
        private LinearLayout llGift, llDeductionZSU;
    }


}
