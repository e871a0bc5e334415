/*
 * Callback reporting the position of the row whose receipt download was tapped.
 */
package ua.allenex.brsm.utils;

public interface TransactionWalletClickListener {
    void onDownloadReceiptClicked(int position);
}
