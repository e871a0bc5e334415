/*
 * Binds insurance contract summaries to RecyclerView rows: vehicle details, a contract type badge,
 * the end date, a colour-coded status, and an action button that appears only when sales are
 * allowed. Each optional field is hidden when its value is null, and every bind sets visibility
 * again because holders are recycled between positions. The action button reports a position to
 * the InsContractClickListener. The holder registers its own click handler when created, and the
 * handler set during binding then takes its place.
 */
package ua.allenex.brsm.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.insurance.InsContractsView;
import ua.allenex.brsm.utils.DateTimeParseUtils;
import ua.allenex.brsm.utils.InsContractClickListener;

public class InsContractsRVAdapter extends RecyclerView.Adapter<InsContractsRVAdapter.InsContractsViewHolder> {
    private final List<InsContractsView> listContracts;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * When false, the action button stays hidden whatever the contract's actionButton value is.
     */
    private final boolean isAllowSales;
    private final InsContractClickListener listener;

    public InsContractsRVAdapter(@NonNull Context context, List<InsContractsView> listContracts, boolean isAllowSales,
                                 InsContractClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.listContracts = listContracts;
        this.inflater = LayoutInflater.from(context);
        this.isAllowSales = isAllowSales;
    }

    @NonNull
    @Override
    public InsContractsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.row_item_ins_contracts, parent, false);
        // The listener is passed to the holder, which keeps only a weak reference to it.
        return new InsContractsViewHolder(view, listener);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull InsContractsViewHolder holder, final int position) {
        // The car title is always shown, with a no-data caption when null, whereas the other
        // vehicle fields are hidden.
        holder.tvContractCarTitle.setVisibility(View.VISIBLE);
        if (listContracts.get(position).getCarTitle() != null) {
            holder.tvContractCarTitle.setText(listContracts.get(position).getCarTitle());
        } else {
            holder.tvContractCarTitle.setText("Немає даних");
        }

        if (listContracts.get(position).getCarNumber() != null) {
            holder.tvContractCarNumber.setVisibility(View.VISIBLE);
            holder.tvContractCarNumber.setText(listContracts.get(position).getCarNumber());
        } else {
            holder.tvContractCarNumber.setVisibility(View.GONE);
        }

        if (listContracts.get(position).getCarYear() != null) {
            holder.tvContractCarYear.setVisibility(View.VISIBLE);
            holder.tvContractCarYear.setText(listContracts.get(position).getCarYear() + " р.в.");
        } else {
            holder.tvContractCarYear.setVisibility(View.GONE);
        }

        if (listContracts.get(position).getDateTo() != null) {
            // Date only, as day.month.year, after DateTimeParseUtils parses the stored value.
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            String date = dateFormat.format(DateTimeParseUtils.parseDateTime(listContracts.get(position).getDateTo()));
            holder.tvContractDateEnd.setVisibility(View.VISIBLE);
            holder.tvContractDateEnd.setText("Дійсний до: " + date);
        } else {
            holder.tvContractDateEnd.setVisibility(View.GONE);
        }

        if (listContracts.get(position).getIsManual()) {
            holder.tvManualAdded.setVisibility(View.VISIBLE);
        } else {
            holder.tvManualAdded.setVisibility(View.GONE);
        }

        if (listContracts.get(position).getType() != null) {
            holder.tvContractType.setVisibility(View.VISIBLE);
            // Only the exact value "egreencard" gets the GreenCard badge; any other non-null type
            // falls through to the ОСЦПВ text and its border drawable.
            if (listContracts.get(position).getType().equals("egreencard")) {
                holder.tvContractType.setText("GreenCard");
                holder.tvContractType.setBackground(context.getResources().getDrawable(R.drawable.border_ins_contract_greencard));
            } else {
                holder.tvContractType.setText("ОСЦПВ");
                holder.tvContractType.setBackground(context.getResources().getDrawable(R.drawable.border_ins_contract_epolicy));
            }
        } else {
            holder.tvContractType.setVisibility(View.GONE);
        }

        // Status codes 0 to 4 each set a label and colour: 0 green, 1 amber, 2 and 4 red, 3
        // near-white. Any other code hides the label and clears its text so a recycled row shows
        // nothing stale.
        if (listContracts.get(position).getStatus() == 0) {
            holder.tvStatusContract.setVisibility(View.VISIBLE);
            holder.tvStatusContract.setText("активний");
            holder.tvStatusContract.setTextColor(Color.parseColor("#228B22"));
        } else if (listContracts.get(position).getStatus() == 1) {
            holder.tvStatusContract.setVisibility(View.VISIBLE);
            holder.tvStatusContract.setText("закінчується");
            holder.tvStatusContract.setTextColor(Color.parseColor("#FFAC1C"));
        } else if (listContracts.get(position).getStatus() == 2) {
            holder.tvStatusContract.setVisibility(View.VISIBLE);
            holder.tvStatusContract.setText("закінчився");
            holder.tvStatusContract.setTextColor(Color.parseColor("#EE4B2B"));
        } else if (listContracts.get(position).getStatus() == 3) {
            holder.tvStatusContract.setVisibility(View.VISIBLE);
            holder.tvStatusContract.setText("оформлення");
            holder.tvStatusContract.setTextColor(Color.parseColor("#eeeeee"));
        } else if (listContracts.get(position).getStatus() == 4) {
            holder.tvStatusContract.setVisibility(View.VISIBLE);
            holder.tvStatusContract.setText("помилка");
            holder.tvStatusContract.setTextColor(Color.parseColor("#EE4B2B"));
        } else {
            holder.tvStatusContract.setVisibility(View.GONE);
            holder.tvStatusContract.setText("");
        }

        // An actionButton of 0 hides the button; 3 labels it "далі" and any other non-zero value
        // "продовжити".
        if (isAllowSales && listContracts.get(position).getActionButton() != 0) {
            holder.btnContractProcess.setVisibility(View.VISIBLE);
            holder.btnContractProcess.setText(listContracts.get(position).getActionButton() == 3 ? "далі" : "продовжити");
        } else {
            holder.btnContractProcess.setVisibility(View.GONE);
        }

        // Reset first so a recycled holder never keeps the deadline line from another contract; it
        // reappears only for status 3, or for status 4 with an expired payment.
        holder.tvContractPayExpired.setVisibility(View.GONE);
        if (listContracts.get(position).getStatus() == 3) {
            // Day, the month name abbreviated in the default locale, and 24-hour time, taken from
            // getMaxEditDate and shown in white.
            DateFormat dateFormat = new SimpleDateFormat("dd MMM, HH:mm");
            String date = dateFormat.format(DateTimeParseUtils.parseDateTime(listContracts.get(position).getMaxEditDate()));
            holder.tvContractPayExpired.setVisibility(View.VISIBLE);
            holder.tvContractPayExpired.setTextColor(Color.parseColor("#ffffff"));
            holder.tvContractPayExpired.setText("сплата до: " + date);
        } else if (listContracts.get(position).getStatus() == 4 && listContracts.get(position).getPayExpired()) {
            holder.tvContractPayExpired.setVisibility(View.VISIBLE);
            holder.tvContractPayExpired.setTextColor(Color.parseColor("#EE4B2B"));
            holder.tvContractPayExpired.setText("термін сплати прострочено");
        }

        // This replaces the handler the holder set in its constructor, since a View keeps a single
        // click listener, so clicks report the position captured at this bind.
        holder.btnContractProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pass original index from listContracts
                listener.onContractClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.listContracts.size();
    }

    /**
     * Caches the row views and wires the action button; the listener is held through a
     * WeakReference, so the holder does not keep it reachable.
     */
    public static class InsContractsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final WeakReference<InsContractClickListener> listenerRef;

        final TextView tvContractCarTitle, tvContractType, tvContractCarNumber, tvContractCarYear,
                tvContractDateEnd, tvStatusContract, tvManualAdded, tvContractPayExpired;
        final Button btnContractProcess;

        InsContractsViewHolder(View view, InsContractClickListener listener) {
            super(view);
            listenerRef = new WeakReference<>(listener);

            tvContractCarTitle = view.findViewById(R.id.tvContractCarTitle);
            tvContractType = view.findViewById(R.id.tvContractType);
            tvContractCarNumber = view.findViewById(R.id.tvContractCarNumber);
            tvContractCarYear = view.findViewById(R.id.tvContractCarYear);
            tvContractDateEnd = view.findViewById(R.id.tvContractDateEnd);
            tvStatusContract = view.findViewById(R.id.tvStatusContract);
            tvManualAdded = view.findViewById(R.id.tvManualAdded);
            tvContractPayExpired = view.findViewById(R.id.tvContractPayExpired);
            btnContractProcess = view.findViewById(R.id.btnContractProcess);
            btnContractProcess.setOnClickListener(this);
        }

        /**
         * Runs only until the first bind installs its own handler on the button, and reports
         * getAdapterPosition rather than a captured index.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == btnContractProcess.getId()) {
                listenerRef.get().onContractClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }
}
