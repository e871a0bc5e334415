/*
 * Feeds a RecyclerView with the client's cards, showing each card's alias and mask.
 * onCreateViewHolder inflates the row layout and passes the listener to the ViewHolder. The
 * ViewHolder sets itself as click handler on the row and on the trash icon, and reports the
 * adapter position back through the listener. The list is read live, so changes to it appear only
 * after the adapter is notified.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.fuel_wallet.FWMPClientCards;
import ua.allenex.brsm.utils.FWRVCardsClickListener;

public class FWMPRVCardsAdapter extends RecyclerView.Adapter<FWMPRVCardsAdapter.ViewHolder> {

    private final FWRVCardsClickListener listener;
    /**
     * The caller's list, held by reference; getItemCount and onBindViewHolder read it directly.
     */
    private final List<FWMPClientCards> fwListCards;
    private final LayoutInflater inflater;

    public FWMPRVCardsAdapter(Context context, List<FWMPClientCards> fwListCards, FWRVCardsClickListener listener) {
        this.listener = listener;
        this.fwListCards = fwListCards;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public FWMPRVCardsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the view itself, while parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.rv_fw_list_cards, parent, false);
        return new FWMPRVCardsAdapter.ViewHolder(view, listener);
    }
    /**
     * Only text is set here; click handling is wired once per holder in its constructor, so
     * rebinding a holder to a new position needs no new listeners.
     */
    public void onBindViewHolder(FWMPRVCardsAdapter.ViewHolder holder, int position) {
        FWMPClientCards fwMPClientCards = fwListCards.get(position);
        holder.nameView.setText(fwMPClientCards.getCardAlias());
        holder.maskView.setText(fwMPClientCards.getMask());
    }

    @Override
    public int getItemCount() {
        return fwListCards.size();
    }

    // слушатель выбора в списке
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * A weak reference, so a holder does not by itself keep the listener reachable.
         */
        private WeakReference<FWRVCardsClickListener> listenerRef;
        final LinearLayout llRow;
        final TextView nameView, maskView;
        final ImageView iconTrash;

        ViewHolder(View view, FWRVCardsClickListener listener){
            super(view);
            listenerRef = new WeakReference<>(listener);
            llRow = view.findViewById(R.id.llRow);
            nameView = view.findViewById(R.id.name);
            maskView = view.findViewById(R.id.mask);
            iconTrash = view.findViewById(R.id.iconTrash);

            llRow.setOnClickListener(this);
            iconTrash.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // Dispatches by view id: the row goes to onClickRow and the trash icon to
            // onDeleteItemClicked. getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while
            // updates are pending; such a tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (view.getId() == llRow.getId())
                listenerRef.get().onClickRow(getAdapterPosition());
            else if (view.getId() == iconTrash.getId())
                listenerRef.get().onDeleteItemClicked(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // Acts only for the trash icon and returns true so the long press counts as consumed;
            // here the position is passed on without a NO_POSITION check.
            if (view.getId() == iconTrash.getId())
                listenerRef.get().onLongDeleteItemClicked(getAdapterPosition());
            return true;
        }
    }
}
