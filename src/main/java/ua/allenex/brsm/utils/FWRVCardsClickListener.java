/*
 * Callbacks a card list uses to report row taps and deletions by position.
 */
package ua.allenex.brsm.utils;

public interface FWRVCardsClickListener {
    void onClickRow(int position);
    void onDeleteItemClicked(int position);
    void onLongDeleteItemClicked(int position);
}
