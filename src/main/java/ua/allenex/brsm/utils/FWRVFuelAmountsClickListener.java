/*
 * Callback reporting the position of the fuel amount item that was tapped.
 */
package ua.allenex.brsm.utils;

public interface FWRVFuelAmountsClickListener {
    void onItemClicked(int position);
}
