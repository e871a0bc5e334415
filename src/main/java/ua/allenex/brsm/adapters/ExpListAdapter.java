package ua.allenex.brsm.adapters;

import android.widget.BaseExpandableListAdapter;

/**
 * The type of the cabinet's expandable list adapter (CabinetTab1Fragment keeps a field of it).
 * Nothing builds one: the cabinet shows no expandable list.
 */
public abstract class ExpListAdapter extends BaseExpandableListAdapter {
}
