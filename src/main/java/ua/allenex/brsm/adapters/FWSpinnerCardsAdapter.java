/*
 * Supplies Spinner views for a list of client cards, each showing the card alias and its mask. The
 * closed spinner uses getView, which inflates spinner_fw_list_cards only when no view is offered
 * for reuse and reads the item through getItem. The open list uses getDropDownView, which hands
 * off to getCustomView. That method inflates spinner_fw_list_cards_dropdown on every call and
 * reads the item from the listCards field.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.fuel_wallet.FWMPClientCards;

/**
 * Adapter for Spinner list of cards
 */
public class FWSpinnerCardsAdapter extends ArrayAdapter<FWMPClientCards> {

    /**
     * Holds the list given to the constructor, the same reference passed to the superclass;
     * getCustomView indexes it directly.
     */
    private List<FWMPClientCards> listCards;

    public FWSpinnerCardsAdapter(final Context context, final int groupResourceId, final List<FWMPClientCards> listCards) {
        super(context, groupResourceId, listCards);

        this.listCards = listCards;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        final FWMPClientCards item = getItem(position);
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.spinner_fw_list_cards, parent, false);
        }

        final TextView name = view.findViewById(R.id.name);
        name.setText(item.getCardAlias());

        final TextView mask = view.findViewById(R.id.mask);
        mask.setText(item.getMask());

        return view;
    }

    /**
     * Ignores convertView, so every dropdown row is a freshly inflated view; position must be a
     * valid index into listCards.
     */
    public View getCustomView(final int position, final View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.spinner_fw_list_cards_dropdown, parent, false);

        final TextView name = view.findViewById(R.id.name);
        name.setText(listCards.get(position).getCardAlias());

        final TextView mask = view.findViewById(R.id.mask);
        mask.setText(listCards.get(position).getMask());

        return view;
    }

}
