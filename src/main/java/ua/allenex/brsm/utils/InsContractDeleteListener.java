/*
 * Callback receiving the adapter position of an insurance contract swiped for deletion.
 */
package ua.allenex.brsm.utils;

public interface InsContractDeleteListener {
    void onContractDelete(int position);
}
