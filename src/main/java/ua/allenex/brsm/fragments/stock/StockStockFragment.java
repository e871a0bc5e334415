/*
 * Shows the promotions in a pager and, for the page in view, its title, text and stations. The
 * first view starts GetPromotions, which fetches and parses the list and reads the stations table
 * in the background. onPostExecute stores both in the fragment and calls showStocks. Each page
 * change calls showStock, which matches the promotion's station ids against ffsDBList to fill the
 * station list.
 */
package ua.allenex.brsm.fragments.stock;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.ImageViewPagerAdapter;
import ua.allenex.brsm.adapters.StockFFSAdapter;
import ua.allenex.brsm.fragments.MapAzkFragment;
import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.jsonparse.DataParserStocksAPI;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.models.StockItem;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.AppUtils;

/**
 * The "stocks" tab of StockFragment and ProductNavMenuContainenFragment: the promotions in an
 * image pager; the selected one shows its title, text and the stations it runs at (the ids in its
 * ffs text, looked up in the local stations table as StockTab3Fragment does). The loaded list is
 * kept in the fragment, so switching tabs back shows it again without a request.
 */
public class StockStockFragment extends Fragment {

    final String LOG_TAG = "myLogs";

    /**
     * Final and outliving the view: onCreateView shows it again when it is not empty, and a failed
     * load leaves it empty, so the next view retries.
     */
    private final ArrayList<StockItem> stockList = new ArrayList<>();
    /**
     * Replaced as a whole by the task and empty until a load succeeds, so promotions shown before
     * then list no stations.
     */
    private ArrayList<FFSDBItem> ffsDBList = new ArrayList<>();
    private ViewPager vpStocks;
    private TextView tvTitlePromotions, tvDescriptionPromotions;
    private ListView lvFfs;

    public StockStockFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stock_stock, container, false);
        vpStocks = v.findViewById(R.id.imageViewPager);
        tvTitlePromotions = v.findViewById(R.id.tvTitlePromotions);
        tvDescriptionPromotions = v.findViewById(R.id.tvDescriptionPromotions);
        lvFfs = v.findViewById(R.id.lvFfs);
        vpStocks.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStock(position);
            }
        });

        if (stockList.isEmpty()) {
            // The task gets the application context, not the activity.
            new GetPromotions(getActivity().getApplicationContext()).execute();
        } else {
            showStocks();
        }
        return v;
    }

    private void showStocks() {
        // A new adapter every time, so the pager shows the current contents of stockList.
        vpStocks.setAdapter(new ImageViewPagerAdapter(getActivity(), stockList));
        // Fills the texts for the current page; with an empty list there is nothing to show.
        if (!stockList.isEmpty()) showStock(vpStocks.getCurrentItem());
    }

    private void showStock(int position) {
        StockItem stock = stockList.get(position);
        tvTitlePromotions.setText(stock.getTitle());
        tvDescriptionPromotions.setText(stock.getContent());

        List<String> ids = StockTab3Fragment.ffsArray(stock.getFfs());
        ArrayList<String> stations = new ArrayList<>();
        // Rows follow the order of the stations table, not the order of the ids, and an id listed
        // twice adds its station twice.
        for (FFSDBItem item : ffsDBList) {
            for (String id : ids) {
                // Empty ids are skipped before parsing.
                if (!id.isEmpty() && Integer.parseInt(id) == item.getFfs_id()) {
                    // One row per match: the station's address, a newline and its phone after
                    // "тел.".
                    stations.add(MapAzkFragment.addressOf(item) + "\n" + "тел." + item.getPhone());
                }
            }
        }
        lvFfs.setAdapter(new StockFFSAdapter(getActivity(), R.layout.row_item_stock_ffs, stations));
        // Called after the adapter is set, so the height is worked out for the new rows.
        StockTab1Fragment.setListViewHeightBasedOnChildren(lvFfs);
    }

    /**
     * Fetches and parses the promotions and reads the stations table off the main thread; null
     * when the request or the parsing failed.
     */
    private class GetPromotions extends AsyncTask<Void, Void, ArrayList<StockItem>> {
        private final Context context;
        private ArrayList<FFSDBItem> stations;

        GetPromotions(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<StockItem> doInBackground(Void... voids) {
            // RestClient's reply is read through its static getters right after this call.
            RestClient.Execute("GET", null, "Mobile/get_all_promotions?SQL_LANG=ua", context, null, false);
            String json = RestClient.getResponse();
            // Any code other than 200, or no body, counts as failure and is reported as null.
            if (RestClient.getResponseCode() != 200 || json == null) return null;
            try {
                ArrayList<StockItem> stocks = new DataParserStocksAPI().parse(new JSONArray(json));
                // The stations table is read only after parsing succeeded; an exception from it
                // also yields null.
                ExternalFFSDbOpenHelper dbHelper = new ExternalFFSDbOpenHelper(context);
                dbHelper.openDataBase();
                stations = dbHelper.getFFSData();
                dbHelper.close();
                return stocks;
            } catch (Exception e) {
                Log.d(LOG_TAG, "StockStockFragment parse = " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<StockItem> stocks) {
            // The fragment may have been removed while the task ran; the result is then dropped.
            if (!isAdded()) return;
            if (stocks == null) {
                AppUtils.showCustomToast(getContext(), getString(R.string.network_connection_null_result), false);
                return;
            }
            // A null stations list keeps the earlier one.
            if (stations != null) ffsDBList = stations;
            // a view rebuilt while this ran started a second request: the last answer wins
            stockList.clear();
            stockList.addAll(stocks);
            // Without a view, the list is kept and shown by the next onCreateView.
            if (getView() != null) showStocks();
        }
    }
}
