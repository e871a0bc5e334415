/*
 * Callback reporting the position of the tapped insurance contract row.
 */
package ua.allenex.brsm.utils;

public interface InsContractClickListener {
    void onContractClick(int position);
}
