/*
 * Inflates the fixed fragment_stock_tab2 layout and returns it, with no data loading, saved state
 * or view caching.
 */
package ua.allenex.brsm.fragments.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ua.allenex.brsm.R;

public class StockTab2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_tab2, container, false);
    }
}
