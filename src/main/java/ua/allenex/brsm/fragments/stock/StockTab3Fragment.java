/*
 * Lists promotions together with the records they refer to. The promotions JSON is fetched and
 * parsed into StockItems, and showData then expands each promotion into a title row followed by
 * one row per local database record whose id appears among the numbers in the promotion's ffs
 * string. The rows go to a ListView through StockAllFFSAdapter. State handling follows the tab-one
 * scheme with a fifth parallel list, ffsList: onDestroyView snapshots and nulls the lists. When
 * the cached view is reused, onCreateView rebuilds them from stockList, which survives.
 */
package ua.allenex.brsm.fragments.stock;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.StockAllFFSAdapter;
import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.jsonparse.DataParserStocksAPI;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.models.StockItem;
import ua.allenex.brsm.network.RestClient;

public class StockTab3Fragment extends Fragment {

    final String LOG_TAG = "myLogs";

    /**
     * Parsed promotions; kept across onDestroyView and used to rebuild the parallel lists when the
     * view is reused.
     */
    ArrayList<StockItem> stockList;
    /**
     * These five lists run in parallel, one entry per item at the same index. Null means
     * onDestroyView has run.
     */
    ArrayList<String> idList;
    ArrayList<String> titleList;
    ArrayList<String> contentList;
    ArrayList<String> imagesList;
    ArrayList<String> ffsList;
    /**
     * Database records reloaded on every showData call and matched by id against each promotion's
     * ffs numbers.
     */
    ArrayList<FFSDBItem> ffsDBList;

    private Integer respCode;

    private View inflatedView;

    private static final String SAVED_BUNDLE_TAG = "saved_bundle_tab3";
    private static final String SAVED_ID_LIST = "savedIdList";
    private static final String SAVED_TITLE_LIST = "savedTitleList";
    private static final String SAVED_CONTENT_LIST = "savedContentList";
    private static final String SAVED_IMAGE_LIST = "savedImageList";
    private static final String SAVED_FFS_LIST = "savedFfsList";

    private Bundle savedState = null;
    /**
     * True from onDestroyView until the next onSaveInstanceState, so that save reuses savedState.
     */
    private boolean createdStateInDestroyView;

    ListView lvFfs;

    public StockTab3Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the snapshot early, before onCreateView runs.
        if (savedInstanceState != null) savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates once; later calls reuse the cached view.
        if (inflatedView == null) {

            inflatedView = inflater.inflate(R.layout.fragment_stock_tab3, container, false);

            lvFfs = inflatedView.findViewById(R.id.lvFfs);

            stockList = new ArrayList<>();
            idList = new ArrayList<>();
            titleList = new ArrayList<>();
            contentList = new ArrayList<>();
            imagesList = new ArrayList<>();
            ffsList = new ArrayList<>();

            if (savedInstanceState == null) {
                Log.d(LOG_TAG, "StockTa31Fragment savedInstanceState == null");
                new GetPromotionsData().execute();
            } else {
                Log.d(LOG_TAG, "StockTab1Fragment savedInstanceState != null");
                savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
                // The loop indexes all five lists by position in idList, so they must have equal
                // length, as saveState writes them together.
                if (savedState != null) {
                    idList = savedState.getStringArrayList(SAVED_ID_LIST);
                    titleList = savedState.getStringArrayList(SAVED_TITLE_LIST);
                    contentList = savedState.getStringArrayList(SAVED_CONTENT_LIST);
                    imagesList = savedState.getStringArrayList(SAVED_IMAGE_LIST);
                    ffsList = savedState.getStringArrayList(SAVED_FFS_LIST);
                    for (int i = 0; i < idList.size(); i++) {
                        StockItem stockItem = new StockItem();
                        stockItem.setId(idList.get(i));
                        stockItem.setTitle(titleList.get(i));
                        stockItem.setContent(contentList.get(i));
                        stockItem.setImage(imagesList.get(i));
                        stockItem.setFfs(ffsList.get(i));
                        stockList.add(stockItem);
                    }
                    showData();
                }
                // An empty restore triggers a fetch. Example: if savedState is null, idList is
                // still the empty list created above, so the data is loaded from the network.
                if (idList.isEmpty()) new GetPromotionsData().execute();
            }

        } else {
            container.removeView(inflatedView);
            // After onDestroyView the lists are null, so all five are rebuilt from the surviving
            // stockList, and the rows are redrawn only when there are items.
            if (idList == null) {
                idList = new ArrayList<>();
                titleList = new ArrayList<>();
                contentList = new ArrayList<>();
                imagesList = new ArrayList<>();
                ffsList = new ArrayList<>();
                for (int i = 0; i < stockList.size(); i++) {
                    idList.add(stockList.get(i).getId());
                    titleList.add(stockList.get(i).getTitle());
                    contentList.add(stockList.get(i).getContent());
                    imagesList.add(stockList.get(i).getImage());
                    ffsList.add(stockList.get(i).getFfs());
                }
                if (!stockList.isEmpty()) showData();
            }
        }
        return inflatedView;
    }

    /**
     * Builds a flat row list. Each promotion whose ffs string holds at least one number adds a
     * title row, then an address row for each matching database record. Address rows follow
     * database order, not the order of ids in the string. Example: ffs "3, 12" gives the title row
     * and then rows for the records with ids 3 and 12.
     */
    private void showData() {

        //Parse FFS list from SQLite
        ffsDBList = new ArrayList<>();
        ExternalFFSDbOpenHelper dbHelper = new ExternalFFSDbOpenHelper(getActivity());
        // The database is opened, read and closed on each call, on the main thread.
        dbHelper.openDataBase();
        ffsDBList = dbHelper.getFFSData();
        dbHelper.close();

        ArrayList<StockItem> dataModels = new ArrayList<>();

        for (int i = 0; i < stockList.size(); i++) {
            List<String> ffsArray = ffsArray(stockList.get(i).getFfs());
            // A string without digits splits to [""], so an empty first token means the promotion
            // references no records and gets no title row.
            if (!ffsArray.get(0).isEmpty()) {
                StockItem dataModel = new StockItem();
                dataModel.setTitle(stockList.get(i).getTitle());
                dataModels.add(dataModel);
            }

            for (int j = 0; j < ffsDBList.size(); j++) {
                for (String s : ffsArray) {
                    // The isEmpty check skips the [""] case. A run of digits beyond int range
                    // makes parseInt throw.
                    if (!s.isEmpty() && Integer.parseInt(s) == ffsDBList.get(j).getFfs_id()) {
                        StockItem dataModel = new StockItem();
                        dataModel.setTitle(ffsDBList.get(j).getCity() + ", " + ffsDBList.get(j).getAddress() +
                                " " + ffsDBList.get(j).getHouseNumber() + "\n" + "тел." + ffsDBList.get(j).getPhone());
                        // The string "true" marks address rows; title rows leave the image unset.
                        dataModel.setImage("true");
                        dataModels.add(dataModel);
                    }
                }
            }

        }


        StockAllFFSAdapter stockAllFFSAdapter = new StockAllFFSAdapter(getActivity(), R.layout.row_item_stock_ffs, dataModels);
        lvFfs.setAdapter(stockAllFFSAdapter);

        for (int i = 0; i < stockList.size(); i++) {
            Log.d(LOG_TAG, stockList.get(i).getId());
            Log.d(LOG_TAG, stockList.get(i).getTitle());
            Log.d(LOG_TAG, stockList.get(i).getFfs());
        }
    }

    /**
     * Replaces every run of non-digits with one space, trims and splits. Example: "12;7 , 30"
     * becomes ["12","7","30"]. The returned list is fixed-size.
     */
    static List<String> ffsArray(String s) {
        Pattern p = Pattern.compile("[^0-9]+");
        String[] ffsList = p.matcher(s)
                .replaceAll(" ")
                .trim()
                .split(" ");

        return Arrays.asList(ffsList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unlike tab one, this snapshots unconditionally, even when the lists are already null.
        savedState = saveState();
        createdStateInDestroyView = true;
        //Clean lists
        idList = null;
        titleList = null;
        contentList = null;
        imagesList = null;
        ffsList = null;
    }

    private Bundle saveState() { /* called either from onDestroyView() or onSaveInstanceState() */
        Bundle stateBundle = new Bundle();
        stateBundle.putStringArrayList(SAVED_ID_LIST, idList);
        stateBundle.putStringArrayList(SAVED_TITLE_LIST, titleList);
        stateBundle.putStringArrayList(SAVED_CONTENT_LIST, contentList);
        stateBundle.putStringArrayList(SAVED_IMAGE_LIST, imagesList);
        stateBundle.putStringArrayList(SAVED_FFS_LIST, ffsList);

        return stateBundle;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (idList == null && titleList == null && contentList == null && imagesList == null && ffsList == null) {
            // Fragment is in background, use previous state
            outState.putBundle(SAVED_BUNDLE_TAG, savedState);
        } else {
            // Fragment is in foreground, use current state
            // But check if fragment is being destroyed
            outState.putBundle(SAVED_BUNDLE_TAG, createdStateInDestroyView ? savedState : saveState());
        }
        // Cleared so the next save while the view is alive copies the current lists.
        createdStateInDestroyView = false;
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches the promotions JSON and always passes the body on, without checking the response
     * code.
     */
    private class GetPromotionsData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            RestClient.Execute("GET", null, "Mobile/get_all_promotions?SQL_LANG=ua", getActivity(), null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            // A null body or one that is not a JSON array ends in a null result from
            // GetPromotions, and nothing is shown.
            new GetPromotions().execute(new String[]{json});
        }
    }


    /**
     * Parses the body into StockItems off the main thread; returns null on any parse error.
     */
    private class GetPromotions extends AsyncTask<String, Integer, ArrayList<StockItem>> {

        // Invoked by execute() method of this object
        @Override
        protected ArrayList<StockItem> doInBackground(String... jsonData) {
            ArrayList<StockItem> stockList = null;
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(jsonData[0]);
                DataParserStocksAPI stocksAPIParser = new DataParserStocksAPI();
                stockList = stocksAPIParser.parse(jsonArray);
            } catch (Exception e) {
                Log.d("ParserTask", "ParserTask result = " + e.toString());
                e.printStackTrace();
            }
            return stockList;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(ArrayList<StockItem> stocks) {
            super.onPostExecute(stocks);

            if (stocks != null) {
                // Appends to the field first, so the items survive even when the view is gone.
                stockList.addAll(stocks);
                // Without a view the lists are rebuilt from stockList when the view is reused.
                if (idList == null) return;

                // Copies every item of stockList, not just the new ones, into the parallel lists.
                for (int i = 0; i < stockList.size(); i++) {
                    idList.add(stockList.get(i).getId());
                    titleList.add(stockList.get(i).getTitle());
                    contentList.add(stockList.get(i).getContent());
                    imagesList.add(stockList.get(i).getImage());
                    ffsList.add(stockList.get(i).getFfs());
                }

                // Redraws the list with the complete data.
                showData();
            }
        }
    }

}
