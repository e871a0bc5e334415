/*
 * Shows promotions as a swipeable image pager with one dot indicator per item and the selected
 * item's title and description below it. On a fresh start, GetPromotionsData fetches JSON from the
 * promotions endpoint; on HTTP 200 it hands the body to ParsePromotions, which parses it off the
 * main thread, appends the items to stockList, mirrors their fields into four parallel string
 * lists and calls showStocksData. The inflated view is cached and reused across onCreateView
 * calls. The parallel lists double as saved state: onDestroyView copies them into savedState and
 * nulls them, and onSaveInstanceState treats all-null lists as "view gone" and writes that
 * snapshot instead of a fresh copy.
 */
package ua.allenex.brsm.fragments.stock;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.json.JSONArray;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.ImageViewPagerAdapter;
import ua.allenex.brsm.jsonparse.DataParserStocksAPI;
import ua.allenex.brsm.models.StockItem;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.WrappingViewPager;

/**
 * Keeps one inflated view for the fragment's lifetime, so its widget fields stay valid between
 * onDestroyView and the next onCreateView.
 */
public class StockTab1Fragment extends Fragment {

    final String LOG_TAG = "myLogs";
    private ImageViewPagerAdapter adapter;
    ImageView progressStock;
    AnimationDrawable mAnimationDrawable;
    LinearLayout indicatorLayout;

    /**
     * Items backing the pager and text views; kept across onDestroyView, unlike the parallel lists
     * below.
     */
    ArrayList<StockItem> stockList;
    /**
     * These four lists run in parallel: index i in each holds a field of the same item. Null means
     * onDestroyView has run and the snapshot lives in savedState.
     */
    ArrayList<String> idList;
    ArrayList<String> titleList;
    ArrayList<String> contentList;
    ArrayList<String> imagesList;

    /**
     * Written on the background thread in doInBackground and read in onPostExecute on the main
     * thread.
     */
    private Integer respCode;
    TextView tvTitlePromotions, tvDescriptionPromotions;
    private WrappingViewPager _mViewPager;

    private View inflatedView;

    /**
     * Key of the nested Bundle inside the system state Bundle; each list key lives inside that
     * nested Bundle.
     */
    private static final String SAVED_BUNDLE_TAG = "saved_bundle_tab1";
    private static final String SAVED_ID_LIST = "savedIdList";
    private static final String SAVED_TITLE_LIST = "savedTitleList";
    private static final String SAVED_CONTENT_LIST = "savedContentList";
    private static final String SAVED_IMAGE_LIST = "savedImageList";
    private static final String SAVED_FFS_LIST = "savedFfsList";

    /**
     * Latest snapshot of the parallel lists, taken in onDestroyView, in ParsePromotions when the
     * view is gone, or read from restored state.
     */
    private Bundle savedState = null;
    /**
     * True from onDestroyView until the next onSaveInstanceState, telling it to reuse savedState
     * instead of copying the lists again.
     */
    private boolean createdStateInDestroyView;

    public StockTab1Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks up the snapshot early so it is at hand even before onCreateView runs.
        if (savedInstanceState != null) savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates and wires the view only once; later calls return the cached view.
        if (inflatedView == null){
            inflatedView = inflater.inflate(R.layout.fragment_stock_tab1, container, false);

            progressStock = inflatedView.findViewById(R.id.progressStock);
            // The frame animation serves as the loading spinner; it is stopped when restoring or
            // when either task finishes.
            progressStock.setBackgroundResource(R.drawable.catanimation);
            mAnimationDrawable = (AnimationDrawable) progressStock.getBackground();
            mAnimationDrawable.start();

            indicatorLayout = inflatedView.findViewById(R.id.indicatorLayout);
            tvTitlePromotions = inflatedView.findViewById(R.id.tvTitlePromotions);
            tvDescriptionPromotions = inflatedView.findViewById(R.id.tvDescriptionPromotions);
            // Inter-word justification exists only from API 26, so older devices keep the default
            // alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tvTitlePromotions.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                tvDescriptionPromotions.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }

            _mViewPager = inflatedView.findViewById(R.id.imageViewPager);

            stockList = new ArrayList<>();
            idList = new ArrayList<>();
            titleList = new ArrayList<>();
            contentList = new ArrayList<>();
            imagesList = new ArrayList<>();

            // No saved state means a fresh start, so data is fetched; otherwise the lists are
            // rebuilt from the Bundle with no network call.
            if (savedInstanceState == null) {
                Log.d(LOG_TAG, "StockTab1Fragment savedInstanceState == null");
                new GetPromotionsData().execute();
            } else {
                Log.d(LOG_TAG, "StockTab1Fragment savedInstanceState != null");
                mAnimationDrawable.stop();
                progressStock.setVisibility(View.GONE);
                savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
                // The loop indexes all four lists by position in idList, so they must have equal
                // length, which saveState keeps by writing them together. Example: idList
                // ["5","7"] builds two StockItems. Without saved lists the pager stays empty and
                // no fetch is made.
                if (savedState != null && savedState.getStringArrayList(SAVED_ID_LIST) != null) {
                    idList = savedState.getStringArrayList(SAVED_ID_LIST);
                    titleList = savedState.getStringArrayList(SAVED_TITLE_LIST);
                    contentList = savedState.getStringArrayList(SAVED_CONTENT_LIST);
                    imagesList = savedState.getStringArrayList(SAVED_IMAGE_LIST);
                    for (int i = 0; i < idList.size(); i++) {
                        StockItem stockItem = new StockItem();
                        stockItem.setId(idList.get(i));
                        stockItem.setTitle(titleList.get(i));
                        stockItem.setContent(contentList.get(i));
                        stockItem.setImage(imagesList.get(i));
                        stockList.add(stockItem);
                    }
                    showStocksData();
                }
            }

        } else {
            // Detaches the cached view from the container before returning it. The parallel lists
            // are left as they are here, so after onDestroyView they stay null until
            // ParsePromotions recreates them.
            container.removeView(inflatedView);
        }
        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Show All Stocks Data
    private void showStocksData() {

        // A parse finishing after the fragment was detached returns here before getActivity is
        // used.
        if (!isAdded()) return; // Before you call requireActivity() or requireContext() or requireFragmentManager() etc.

        //Pager Image Adapter
        adapter = new ImageViewPagerAdapter(getActivity(), stockList);
        _mViewPager.setAdapter(adapter);
        _mViewPager.setCurrentItem(0);

        // Adds one dot per item and gives it id i (0..n-1), so findViewById(i) below finds the dot
        // just added. Tapping a dot fills it and moves the pager to the index stored as its id,
        // which fires onPageSelected to update the text and clear the other dots.
        for (int i = 0; i < stockList.size(); i++) {
            ImageView indicatorImageView = new ImageView(App.mainActivity);
            indicatorImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorImageView.getLayoutParams();
            // Margins are raw pixels, 10 on each side, not dp.
            lp.setMargins(10, 0, 10, 0);
            indicatorImageView.setBackgroundResource(R.drawable.ic_dot_not_fill);
            indicatorImageView.setId(i);
            indicatorLayout.addView(indicatorImageView);
            inflatedView.findViewById(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setBackgroundResource(R.drawable.ic_dot_fill);
                    _mViewPager.setCurrentItem(view.getId());
                }
            });
        }

        try {
            // With an empty list, get(0) throws IndexOutOfBoundsException. The catch then shows
            // the exception text in a toast instead of the first item.
            boolean noNullData = stockList != null & stockList.get(0) != null;
            if (noNullData) {
                showStockData(0);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Server Error = " + e.toString(), Toast.LENGTH_SHORT).show();
        }

        // On selection, shows item i and resets every other dot. Example: with 3 items and page 1
        // selected, dots 0 and 2 become unfilled and showStockData(1) fills dot 1.
        _mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                for (int j = 0; j < stockList.size(); j++) {
                    if (i == j) {
                        showStockData(j);
                    } else {
                        indicatorLayout.getChildAt(j).setBackgroundResource(R.drawable.ic_dot_not_fill);
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Fills only the dot at position and never clears the others, which is the caller's job. The
     * dot must already exist, so showStocksData has to add the dots first.
     */
    private void showStockData(int position) {
        //Title
        tvTitlePromotions.setText(stockList.get(position).getTitle());
        //Content
        tvDescriptionPromotions.setText(stockList.get(position).getContent());
        //Indicator active
        indicatorLayout.getChildAt(position).setBackgroundResource(R.drawable.ic_dot_fill);
        Log.d(LOG_TAG, "showStockData()->Id=" + stockList.get(position).getId());
        Log.d(LOG_TAG, "showStockData()->Title=" + stockList.get(position).getTitle());
        Log.d(LOG_TAG, "showStockData()->Description=" + stockList.get(position).getContent());
        Log.d(LOG_TAG, "showStockData()->FFS=" + stockList.get(position).getFfs());
    }

    /**
     * Sizes a ListView to the total height of all its rows plus the dividers between them, so it
     * shows every row at full height. An adapter-less list is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Keeps the list's current width but with an UNSPECIFIED mode, so rows measure at their
        // natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row back as convertView, so the adapter may reuse one view
            // object for every measurement.
            listItem = listAdapter.getView(i, listItem, listView);
            // Only the first row gets explicit WRAP_CONTENT params before it is measured.
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 100 px with a 2 px divider give 300 + 2*2 = 304. An empty adapter
        // yields 0, because max keeps the divider count from going negative.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Live lists are copied into a Bundle before being nulled (already-null lists keep the
        // earlier snapshot); null lists are the sign onSaveInstanceState reads to know the view
        // is gone.
        if (idList != null) savedState = saveState();
        // Makes the next onSaveInstanceState reuse this snapshot rather than copy the lists, which
        // are null by then.
        createdStateInDestroyView = true;
        //Clean lists
        idList = null;
        titleList = null;
        contentList = null;
        imagesList = null;
    }

    /**
     * Stores whatever the fields hold under their keys, including null when the lists were
     * cleared.
     */
    private Bundle saveState() { /* called either from onDestroyView() or onSaveInstanceState() */
        Bundle stateBundle = new Bundle();
        stateBundle.putStringArrayList(SAVED_ID_LIST, idList);
        stateBundle.putStringArrayList(SAVED_TITLE_LIST, titleList);
        stateBundle.putStringArrayList(SAVED_CONTENT_LIST, contentList);
        stateBundle.putStringArrayList(SAVED_IMAGE_LIST, imagesList);

        return stateBundle;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (idList == null && titleList == null && contentList == null && imagesList == null) {
            // Fragment is in background, use previous state
            outState.putBundle(SAVED_BUNDLE_TAG, savedState);
        } else {
            // Fragment is in foreground, use current state
            // But check if fragment is being destroyed
            outState.putBundle(SAVED_BUNDLE_TAG, createdStateInDestroyView ? savedState : saveState());
        }
        // Cleared so that a later save, while the view is alive again, copies the current lists.
        createdStateInDestroyView = false;
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches the raw promotions JSON. Execute runs first, and the response code and body are then
     * read back from RestClient's getters.
     */
    private class GetPromotionsData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner again in case it was hidden.
            progressStock.setVisibility(View.VISIBLE);
            mAnimationDrawable.start();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Failures are only printed, and the code and body are still read from RestClient
                // afterwards.
                RestClient.Execute("GET", null, "Mobile/get_all_promotions?SQL_LANG=ua", getActivity(), null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            Log.d(LOG_TAG, "get_all_promotions = " + json);
            // Only a 200 with a body goes on to parsing. Anything else stops the spinner and, while
            // the fragment is attached, shows the no-result message.
            if (respCode == 200 && json != null) {
                try {
                    // Parsing runs as a second background task, and only that task fills the lists
                    // and the UI.
                    new ParsePromotions().execute(new String[]{json});
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showCustomToast(getContext(), "Server Error :(", false);
                }
            } else {
                mAnimationDrawable.stop();
                progressStock.setVisibility(View.GONE);
                if (isAdded()) AppUtils.showCustomToast(getContext(), getString(R.string.network_connection_null_result), false);
            }
        }
    }

    /**
     * Parses the JSON array into StockItems. Any parse failure yields null, which skips display
     * but still stops the spinner.
     */
    private class ParsePromotions extends AsyncTask<String, Integer, ArrayList<StockItem>> {
        // Invoked by execute() method of this object
        @Override
        protected ArrayList<StockItem> doInBackground(String... jsonData) {
            // This local shadows the field and holds only the freshly parsed items.
            ArrayList<StockItem> stockList = null;
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(jsonData[0]);
                DataParserStocksAPI stocksAPIParser = new DataParserStocksAPI();
                stockList = stocksAPIParser.parse(jsonArray);
                Log.d("ParserTask", "Executing routes");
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
                try {
                    // If onDestroyView has already nulled the lists, they are rebuilt here only to
                    // take a snapshot into savedState, then nulled again. That keeps
                    // onSaveInstanceState seeing the "view gone" state.
                    boolean viewGone = idList == null;
                    if (viewGone) {
                        idList = new ArrayList<>();
                        titleList = new ArrayList<>();
                        contentList = new ArrayList<>();
                        imagesList = new ArrayList<>();
                    }
                    // Appends to the field, then copies every item of stockList into the lists,
                    // not just the new ones.
                    stockList.addAll(stocks);
                    for (int i = 0; i < stockList.size(); i++) {
                        idList.add(stockList.get(i).getId());
                        titleList.add(stockList.get(i).getTitle());
                        contentList.add(stockList.get(i).getContent());
                        imagesList.add(stockList.get(i).getImage());
                    }
                    if (viewGone) {
                        savedState = saveState();
                        idList = null;
                        titleList = null;
                        contentList = null;
                        imagesList = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the view is gone; only the isAdded check inside showStocksData
                // guards it.
                showStocksData();
            }
                // Stops the spinner whether or not parsing produced items.
                mAnimationDrawable.stop();
                progressStock.setVisibility(View.GONE);
        }
    }
}
