/*
 * Renders one list row per fuel-card balance entry, filling an inflated item layout from the
 * FCBalancePayload at that position. getView inflates a row only when the list offers no recycled
 * view, and it keeps the looked-up child views in a ViewHolder stored as the row's tag. For each
 * optional amount it then either shows that block with a formatted value and unit suffix or hides
 * it. Amounts go through convertDoubleToString. The icon comes from getDrawableIconFuel, which
 * looks up the entry's account id in the map the constructor builds.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.fuel_cards.FCBalancePayload;

public class FCBalanceDetailedItemAdapter extends ArrayAdapter<FCBalancePayload> {
    private static final String TAG = "FWFuelRestDetailedItemAdapter";

    private LayoutInflater vi;
    private int Resource;
    /**
     * Reassigned at the start of every getView call, so it only points at the holder of the row
     * being bound during that call.
     */
    private ViewHolder holder;
    /**
     * The same list handed to ArrayAdapter, read directly by position in getView; every entry is
     * dereferenced there, so entries must be non-null.
     */
    private ArrayList<FCBalancePayload> list;
    /**
     * Maps an account id to the drawable shown as the row icon; filled once in the constructor and
     * only read afterwards.
     */
    private final Map<Integer, Integer> iconsFuel;

    public FCBalanceDetailedItemAdapter(Context context, int resource, ArrayList<FCBalancePayload> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        list = objects;

        // Keys are the account ids the icon lookup recognises; an id missing here falls back to
        // the undefined-fuel icon in getDrawableIconFuel.
        iconsFuel = new HashMap<>();
        iconsFuel.put(92, R.drawable.ic_stock_prod_gas92);
        iconsFuel.put(94, R.drawable.ic_stock_prod_gas95);
        iconsFuel.put(95, R.drawable.ic_stock_prod_gas95euro);
        iconsFuel.put(109, R.drawable.ic_stock_prod_gas95premium);
        iconsFuel.put(13, R.drawable.ic_stock_prod_gas_diesel);
        iconsFuel.put(104, R.drawable.ic_stock_prod_gas_diesel_euro_plus);
        iconsFuel.put(111, R.drawable.ic_stock_prod_gas_plus);
        iconsFuel.put(555, R.drawable.ic_stock_prod_ecoblue);
        iconsFuel.put(16, R.drawable.ic_goodmarket_fc);
        iconsFuel.put(1, R.drawable.ic_wallet_fc);
        // This key maps to the same drawable as the fallback, so it and any unlisted id look
        // alike.
        iconsFuel.put(999, R.drawable.ic_fuel_undefined);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no row to reuse, so the layout is inflated and every
        // child view is found once; a recycled row brings its holder back through its tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(Resource, null);
            holder.ivIconFuel = convertView.findViewById(R.id.ivIconFuel);
            holder.tvFuelName = convertView.findViewById(R.id.tvFuelName);
            holder.llTypeAccount = convertView.findViewById(R.id.llTypeAccount);
            holder.llBalance = convertView.findViewById(R.id.llBalance);
            holder.llOverdraft = convertView.findViewById(R.id.llOverdraft);
            holder.llTotalLimitCurr = convertView.findViewById(R.id.llTotalLimitCurr);
            holder.llTotalLimitGoods = convertView.findViewById(R.id.llTotalLimitGoods);
            holder.llDayLimitCurr = convertView.findViewById(R.id.llDayLimitCurr);
            holder.llDayLimitGoods = convertView.findViewById(R.id.llDayLimitGoods);
            holder.llWeekLimitCurr = convertView.findViewById(R.id.llWeekLimitCurr);
            holder.llWeekLimitGoods = convertView.findViewById(R.id.llWeekLimitGoods);
            holder.llMonthLimitCurr = convertView.findViewById(R.id.llMonthLimitCurr);
            holder.llMonthLimitGoods = convertView.findViewById(R.id.llMonthLimitGoods);
            holder.tvTypeAccountValue = convertView.findViewById(R.id.tvTypeAccountValue);
            holder.tvBalanceValue = convertView.findViewById(R.id.tvBalanceValue);
            holder.tvOverdraftValue = convertView.findViewById(R.id.tvOverdraftValue);
            holder.tvTotalLimitCurrValue = convertView.findViewById(R.id.tvTotalLimitCurrValue);
            holder.tvTotalLimitGoodsValue = convertView.findViewById(R.id.tvTotalLimitGoodsValue);
            holder.tvDayLimitCurrValue = convertView.findViewById(R.id.tvDayLimitCurrValue);
            holder.tvDayLimitGoodsValue = convertView.findViewById(R.id.tvDayLimitGoodsValue);
            holder.tvWeekLimitCurrValue = convertView.findViewById(R.id.tvWeekLimitCurrValue);
            holder.tvWeekLimitGoodsValue = convertView.findViewById(R.id.tvWeekLimitGoodsValue);
            holder.tvMonthLimitCurrValue = convertView.findViewById(R.id.tvMonthLimitCurrValue);
            holder.tvMonthLimitGoodsValue = convertView.findViewById(R.id.tvMonthLimitGoodsValue);

            // The tag carries the holder so that later reuse of this row skips all the
            // findViewById lookups.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();



        holder.tvFuelName.setText(list.get(position).getFuelName());

        // The icon is chosen by the entry's account id, not by its fuel name.
        holder.ivIconFuel.setImageResource(getDrawableIconFuel(list.get(position).getAccountId()));

        // Every optional block below sets VISIBLE or GONE in both branches, because a recycled row
        // keeps the visibility left by the entry it showed before. The type block appears only for
        // a non-null type, and then type 1 shows the first label while any other value shows the
        // second.
        if (list.get(position).getAccountType() != null) {
            holder.llTypeAccount.setVisibility(View.VISIBLE);
            String typeAcc = list.get(position).getAccountType() == 1 ? "грошовий" : "товарний";
            holder.tvTypeAccountValue.setText(typeAcc);
        } else
            holder.llTypeAccount.setVisibility(View.GONE);

        if (list.get(position).getBalance() != null) {
            holder.llBalance.setVisibility(View.VISIBLE);
            // Integer.valueOf(1).equals(...) tolerates a null account type: type 1 gets the
            // hryvnia sign, and null or any other type gets the litre suffix, e.g. a balance of
            // 150.5 on type 2 shows "150.5 л".
            String currency = Integer.valueOf(1).equals(list.get(position).getAccountType()) ? " ₴" : " л";
            holder.tvBalanceValue.setText(convertDoubleToString(list.get(position).getBalance()) + currency);
        } else
            holder.llBalance.setVisibility(View.GONE);

        // The overdraft follows the same type-based unit rule as the balance.
        if (list.get(position).getOverdraft() != null) {
            holder.llOverdraft.setVisibility(View.VISIBLE);
            String currency = Integer.valueOf(1).equals(list.get(position).getAccountType()) ? " ₴" : " л";
            holder.tvOverdraftValue.setText(convertDoubleToString(list.get(position).getOverdraft()) + currency);
        } else
            holder.llOverdraft.setVisibility(View.GONE);

        // Each limit has a fixed unit regardless of account type: the currency limits always end
        // in " ₴" and the goods limits always end in " л".
        if (list.get(position).getTotalLimitCurrency() != null) {
            holder.llTotalLimitCurr.setVisibility(View.VISIBLE);
            holder.tvTotalLimitCurrValue.setText(convertDoubleToString(list.get(position).getTotalLimitCurrency()) + " ₴");
        } else
            holder.llTotalLimitCurr.setVisibility(View.GONE);

        if (list.get(position).getTotalLimitGoods() != null) {
            holder.llTotalLimitGoods.setVisibility(View.VISIBLE);
            holder.tvTotalLimitGoodsValue.setText(convertDoubleToString(list.get(position).getTotalLimitGoods()) + " л");
        } else
            holder.llTotalLimitGoods.setVisibility(View.GONE);

        if (list.get(position).getDayLimitCurrency() != null) {
            holder.llDayLimitCurr.setVisibility(View.VISIBLE);
            holder.tvDayLimitCurrValue.setText(convertDoubleToString(list.get(position).getDayLimitCurrency()) + " ₴");
        } else
            holder.llDayLimitCurr.setVisibility(View.GONE);

        if (list.get(position).getDayLimitGoods() != null) {
            holder.llDayLimitGoods.setVisibility(View.VISIBLE);
            holder.tvDayLimitGoodsValue.setText(convertDoubleToString(list.get(position).getDayLimitGoods()) + " л");
        } else
            holder.llDayLimitGoods.setVisibility(View.GONE);

        if (list.get(position).getWeekLimitCurrency() != null) {
            holder.llWeekLimitCurr.setVisibility(View.VISIBLE);
            holder.tvWeekLimitCurrValue.setText(convertDoubleToString(list.get(position).getWeekLimitCurrency()) + " ₴");
        } else
            holder.llWeekLimitCurr.setVisibility(View.GONE);

        if (list.get(position).getWeekLimitGoods() != null) {
            holder.llWeekLimitGoods.setVisibility(View.VISIBLE);
            holder.tvWeekLimitGoodsValue.setText(convertDoubleToString(list.get(position).getWeekLimitGoods()) + " л");
        } else
            holder.llWeekLimitGoods.setVisibility(View.GONE);

        if (list.get(position).getMonthLimitCurrency() != null) {
            holder.llMonthLimitCurr.setVisibility(View.VISIBLE);
            holder.tvMonthLimitCurrValue.setText(convertDoubleToString(list.get(position).getMonthLimitCurrency()) + " ₴");
        } else
            holder.llMonthLimitCurr.setVisibility(View.GONE);

        if (list.get(position).getMonthLimitGoods() != null) {
            holder.llMonthLimitGoods.setVisibility(View.VISIBLE);
            holder.tvMonthLimitGoodsValue.setText(convertDoubleToString(list.get(position).getMonthLimitGoods()) + " л");
        } else
            holder.llMonthLimitGoods.setVisibility(View.GONE);

        return convertView;
    }


    /**
     * Holds the row's child views so binding does not search the view tree again; the ll fields
     * are the blocks toggled per value, and the tv fields are the texts inside them.
     */
    private static class ViewHolder {
        public ImageView ivIconFuel;

        public TextView  tvFuelName;
        public LinearLayout llTypeAccount;
        public LinearLayout llBalance;
        public LinearLayout llOverdraft;
        public LinearLayout llTotalLimitCurr;
        public LinearLayout llTotalLimitGoods;
        public LinearLayout llDayLimitCurr;
        public LinearLayout llDayLimitGoods;
        public LinearLayout llWeekLimitCurr;
        public LinearLayout llWeekLimitGoods;
        public LinearLayout llMonthLimitCurr;
        public LinearLayout llMonthLimitGoods;

        public TextView  tvTypeAccountValue;
        public TextView  tvBalanceValue;
        public TextView  tvOverdraftValue;
        public TextView  tvTotalLimitCurrValue;
        public TextView  tvTotalLimitGoodsValue;
        public TextView  tvDayLimitCurrValue;
        public TextView  tvDayLimitGoodsValue;
        public TextView  tvWeekLimitCurrValue;
        public TextView  tvWeekLimitGoodsValue;
        public TextView  tvMonthLimitCurrValue;
        public TextView  tvMonthLimitGoodsValue;
    }

    /**
     * Formats with at most four fraction digits and no trailing zeros, e.g. 12.34567 becomes
     * "12.3457" and 5.0 becomes "5". DecimalFormat uses the default locale's decimal separator, so
     * a comma separator is swapped for a point. Callers check for null first, because formatting
     * null throws IllegalArgumentException.
     */
    private String convertDoubleToString(Double subject) {
        DecimalFormat df = new DecimalFormat("#.####");
        return df.format(subject).replace(",", ".");
    }

    /**
     * Returns the mapped drawable for a known id and the undefined-fuel drawable otherwise; null
     * is never a key, so a null id also gets the fallback.
     */
    private Integer getDrawableIconFuel(Integer fuelId) {
        Integer drawableId;
        if (iconsFuel.containsKey(fuelId))
            drawableId = iconsFuel.get(fuelId);
        else
            drawableId = R.drawable.ic_fuel_undefined;
        return drawableId;
    }
}
