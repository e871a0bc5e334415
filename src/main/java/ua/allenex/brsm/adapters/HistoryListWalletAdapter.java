/*
 * Shows each wallet transaction as a list row, using a payment layout (llPay) for debit entries
 * and a fill layout (llFill) for the others. The constructor filters the incoming list in place
 * through clearTrans, so historyList is the same object handed to the ArrayAdapter superclass and
 * row positions line up with it. getView reuses inflated rows through a ViewHolder kept as the
 * view tag, so each branch sets visibility explicitly instead of relying on the layout defaults.
 * Taps on the receipt area go to the TransactionWalletClickListener with the row position.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.cabinet.TransactionWallet;
import ua.allenex.brsm.utils.DateTimeParseUtils;
import ua.allenex.brsm.utils.TransactionWalletClickListener;

public class HistoryListWalletAdapter extends ArrayAdapter<TransactionWallet> {
    private static final String TAG = "myLogs";
    private LayoutInflater vi;
    private int Resource;
    /**
     * Holder for the row currently being bound; it is reassigned on every getView call and means
     * nothing outside it.
     */
    private ViewHolder holder;
    /**
     * Same list object that was passed to super, after the clearTrans removals.
     */
    private List<TransactionWallet> historyList;

    private final TransactionWalletClickListener listener;

    public HistoryListWalletAdapter(Context context, int resource, List<TransactionWallet> objects,
                                    TransactionWalletClickListener listener) {
        super(context, resource, objects);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        // The filtering must happen here, before any row is drawn: it changes the list just given
        // to super, so the count the adapter reports matches historyList.
        this.historyList = clearTrans(objects);
        this.listener = listener;
    }

    /**
     * Removes non-debit entries whose docType is 0 or -1 from the given list itself and returns
     * that same list; debit entries and null docTypes are kept. Example: [debit with docType 0,
     * non-debit with docType 0, non-debit with docType 5] leaves the first and third.
     */
    private List<TransactionWallet> clearTrans (List<TransactionWallet> objects) {
        // Iterating over a copy while removing from the original avoids a
        // ConcurrentModificationException from the for-each iterator.
        List<TransactionWallet> objects1 = new ArrayList<>(objects);
        for (TransactionWallet objTrans : objects1) {
            if (!objTrans.getDebit()) {
                // The null check must come first because getDocType returns an Integer, and
                // comparing it with 0 unboxes it.
                if (objTrans.getDocType() != null && ((objTrans.getDocType() == 0) || (objTrans.getDocType() == -1))) {
                    objects.remove(objTrans);
                }
            }
        }
        return objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root layout_* attributes of the row are not
            // resolved against the list.
            v = vi.inflate(Resource, null);

            holder.llFill = v.findViewById(R.id.llFill);
            holder.llPay = v.findViewById(R.id.llPay);
            holder.llReceipt = v.findViewById(R.id.llReceipt);
            holder.ivGPay = v.findViewById(R.id.ivGPay);
            holder.ivMP = v.findViewById(R.id.ivMP);
            holder.rlMono = v.findViewById(R.id.rlMono);
            holder.tvDate1 = v.findViewById(R.id.tvDate1);
            holder.tvDate2 = v.findViewById(R.id.tvDate2);
            holder.tvFuelName1 = v.findViewById(R.id.tvFuelName1);
            holder.tvFuelName2 = v.findViewById(R.id.tvFuelName2);
            holder.tvFuelAmount1 = v.findViewById(R.id.tvFuelAmount1);
            holder.tvFuelAmount2 = v.findViewById(R.id.tvFuelAmount2);
            holder.tvSumma = v.findViewById(R.id.tvSumma);
            holder.tvPriceValue = v.findViewById(R.id.tvPriceValue);
            holder.tvSummaValue = v.findViewById(R.id.tvSummaValue);
            holder.tvNumOrderValue = v.findViewById(R.id.tvNumOrderValue);
            holder.tvStationAddress = v.findViewById(R.id.tvStationAddress);
            holder.tvNumTransValue = v.findViewById(R.id.tvNumTransValue);
            holder.tvTypeOperationValue1 = v.findViewById(R.id.tvTypeOperationValue1);
            holder.tvTypeOperationValue2 = v.findViewById(R.id.tvTypeOperationValue2);
            holder.llDiscount = v.findViewById(R.id.llDiscount);
            holder.tvDiscountValue = v.findViewById(R.id.tvDiscountValue);

            // Storing the holder as the tag lets a recycled row skip all the findViewById lookups
            // above.
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        // A new formatter on each call, printing day.month.year, then hour:minute in 24-hour form.
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        if (historyList.get(position).getDebit()) {
            holder.llPay.setVisibility(View.VISIBLE);
            holder.llFill.setVisibility(View.GONE);

            String date = dateFormat.format(DateTimeParseUtils.parseDateTime(historyList.get(position).getDate()));
            holder.tvDate1.setText(date);
            holder.tvFuelName1.setText(historyList.get(position).getFullFuelName());
            holder.tvFuelAmount1.setText(convertDoubleToString(historyList.get(position).getAmount()) + " л");
            holder.tvPriceValue.setText(convertDoubleToString(historyList.get(position).getPrice()) + " ₴");
            holder.tvDiscountValue.setText(convertDoubleToString(historyList.get(position).getDiscount()) + " ₴");
            holder.tvSummaValue.setText(convertDoubleToString(historyList.get(position).getSumma()) + " ₴");
            holder.tvNumOrderValue.setText(String.valueOf(historyList.get(position).getId()));

            // Within the debit branch, docType 0 is labelled a purchase and shows the litre
            // amount; every other docType is labelled a return and hides the amount.
            if (historyList.get(position).getDocType() == 0) {
                holder.tvTypeOperationValue1.setText("придбання");
                holder.tvFuelAmount1.setVisibility(View.VISIBLE);
                holder.tvSumma.setText("Сума покупки");
            } else {
                holder.tvTypeOperationValue1.setText("повернення");
                holder.tvFuelAmount1.setVisibility(View.GONE);
                holder.tvSumma.setText("Сума повернення");
            }

            // The discount row appears only for docType 1 with a positive discount; a discount of
            // 0 or a docType of 0 hides it.
            if (historyList.get(position).getDiscount() > 0 && historyList.get(position).getDocType() == 1) {
                holder.llDiscount.setVisibility(View.VISIBLE);
            } else {
                holder.llDiscount.setVisibility(View.GONE);
            }

            // The receipt link needs paymentSystem other than 2 and docType other than -1, while
            // rlMono below needs paymentSystem 2 under the same docType rule, so the two are never
            // visible together.
            if ((historyList.get(position).getPaymentSystem() != 2) && (historyList.get(position).getDocType() != -1)) {
                holder.llReceipt.setVisibility(View.VISIBLE);
                // The listener is set again on every bind so that a recycled row reports the
                // position it now shows.
                holder.llReceipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDownloadReceiptClicked(position);
                    }
                });

                // Only 0 and 1 choose an icon; any other value leaves both icons as the recycled
                // row had them.
                switch (historyList.get(position).getPaymentSystem()) {
                    case 0:
                        holder.ivMP.setVisibility(View.VISIBLE);
                        holder.ivGPay.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.ivMP.setVisibility(View.GONE);
                        holder.ivGPay.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            } else {
                holder.llReceipt.setVisibility(View.GONE);
            }

            if (historyList.get(position).getPaymentSystem() == 2 && historyList.get(position).getDocType() != -1) {
                holder.rlMono.setVisibility(View.VISIBLE);
            } else {
                holder.rlMono.setVisibility(View.GONE);
            }

        } else {
            if (historyList.get(position).getDocType() != null) {

                Integer discountIn = historyList.get(position).getDocType();
                // Only these codes fill the fill layout; any other non-null code hides both
                // layouts and leaves the row empty.
                if (Arrays.asList(-3, -2, 5, 6, 7, 20, 30).contains(discountIn)) {
                    holder.llPay.setVisibility(View.GONE);
                    holder.llFill.setVisibility(View.VISIBLE);

                    String date = dateFormat.format(DateTimeParseUtils.parseDateTime(historyList.get(position).getDate()));
                    holder.tvDate2.setText(date);
                    holder.tvFuelName2.setText(historyList.get(position).getFullFuelName());
                    // The station address written here is overwritten below for the
                    // service-operation codes, so it must be set before that chain runs.
                    holder.tvStationAddress.setText(historyList.get(position).getStationAddress());
                    holder.tvFuelAmount2.setText(convertDoubleToString(historyList.get(position).getAmount()) + " л");
                    holder.tvNumTransValue.setText(String.valueOf(historyList.get(position).getDocId()));

                } else {
                    holder.llPay.setVisibility(View.GONE);
                    holder.llFill.setVisibility(View.GONE);
                }

                // Codes 7, -2, 20, 30 and -3 replace the address with a service-operation caption,
                // while 5 and 6 keep the station address; every code in this chain is in the list
                // above.
                if (discountIn == 5) {
                    holder.tvTypeOperationValue2.setText("повернення");
                } else if (discountIn == 6) {
                    holder.tvTypeOperationValue2.setText("списання");
                } else if (discountIn == 7) {
                    holder.tvStationAddress.setText("Службова операція");
                    holder.tvTypeOperationValue2.setText("автоматичне списання");
                } else if (discountIn == -2) {
                    holder.tvStationAddress.setText("Службова операція");
                    holder.tvTypeOperationValue2.setText("обмін");
                } else if (discountIn == 20) {
                    holder.tvStationAddress.setText("Службова операція");
                    holder.tvTypeOperationValue2.setText("обмін");
                } else if (discountIn == 30) {
                    holder.tvStationAddress.setText("Службова операція");
                    holder.tvTypeOperationValue2.setText("відновлення");
                } else if (discountIn == -3) /* -3 Block */ {
                    holder.tvStationAddress.setText("Службова операція");
                    holder.tvTypeOperationValue2.setText("блокування");
                }

            }
        }
        return v;
    }

    /**
     * Formats with at most two decimals and no trailing zeros, then forces a dot whatever
     * separator the default locale uses: 2.50 gives "2.5", 3.0 gives "3", and "2,5" from a comma
     * locale becomes "2.5". The pattern has no grouping, so the only comma it can produce is the
     * decimal one.
     */
    private String convertDoubleToString(Double doubleNum) {
        DecimalFormat df = new DecimalFormat("#.##");
        String format = df.format(doubleNum);
        return format.replace(",", ".");
    }

    /**
     * Caches the row's child views; fields ending in 1 are written only in the debit branch and
     * those ending in 2 only in the other branch.
     */
    private static class ViewHolder {
        private LinearLayout llFill, llPay, llReceipt, llDiscount;
        private ImageView ivGPay, ivMP;
        private RelativeLayout rlMono;
        private TextView tvDate1, tvDate2, tvFuelName1, tvFuelName2, tvFuelAmount1, tvFuelAmount2, tvSumma,
                tvPriceValue, tvSummaValue, tvNumOrderValue, tvStationAddress, tvNumTransValue, tvTypeOperationValue1,
                tvTypeOperationValue2, tvDiscountValue;
    }

}
