/*
 * Builds a two-tab screen on a FragmentTabHost: StockStockFragment sits under the first tab and
 * StockProdFragment under the second, both owned by the child fragment manager. Once the tabs
 * exist, their titles are enlarged, tab 0 is selected and painted as active, and a tab-change
 * listener repaints every tab on each switch. onResume recolours the host activity's support
 * action bar each time the fragment returns.
 */
package ua.allenex.brsm.fragments.stock;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import ua.allenex.brsm.R;

public class StockFragment extends Fragment {

    final String LOG_TAG = "myLogs";
    private FragmentTabHost mTabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_stock, container, false);

        mTabHost = v.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; android.R.id.tabcontent is the container where
        // the host places the child fragments.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        mTabHost.addTab(
                mTabHost.newTabSpec("tag1").setIndicator(getString(R.string.tabhost_title_stocks)),
                StockStockFragment.class, null);

        mTabHost.addTab(
                mTabHost.newTabSpec("tag2").setIndicator(getString(R.string.tabhost_title_products)),
                StockProdFragment.class, null);

        // Indexes 0 and 1 are valid only because exactly two tabs were added above; adding or
        // removing a tab means changing these lookups too.
        TextView titleTabHost1 = mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        TextView titleTabHost2 = mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        titleTabHost1.setTextSize(20);
        titleTabHost2.setTextSize(20);

        // Tab 0 is styled here directly because the change listener is registered only afterwards,
        // so this first setCurrentTab does not reach onTabChanged.
        setSelectedTabs(0);
        setTabHostColorSelector();

        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorToolBar)));
    }

    /**
     * Active tabs setroutine
     * @param numTab current tab
     */
    private void setSelectedTabs (int numTab) {

        // Every tab is first painted inactive and the chosen one is then painted active, so
        // exactly one tab ends up with the active colours.
        for (int i=0; i < mTabHost.getTabWidget().getChildCount(); i++)
        {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.inactive_tabhost_background); //for unselected tabs
            TextView tv = mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //for Unselected Tab
            tv.setTextColor(getResources().getColor(R.color.inactive_tabhost_text));
        }

        // Styling reads the index back from getCurrentTab rather than reusing numTab, so it
        // follows the tab the host actually selected.
        mTabHost.setCurrentTab(numTab);
        mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundResource(R.color.active_tabhost_background); //Selected Tab
        TextView tv = mTabHost.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
        tv.setTextColor(getResources().getColor(R.color.active_tabhost_text));
    }

    /***
     * Registers a callback to be invoked when a tab is changed and sets the correct style of selected and unselected tabs.
     */
    private void setTabHostColorSelector() {

        // Repeats the reset-then-highlight pass of setSelectedTabs on each switch; tabId is
        // ignored and the index comes from the host, which has already changed its current tab
        // when this runs.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

            @Override
            public void onTabChanged(String tabId) {

                for (int i=0; i < mTabHost.getTabWidget().getChildCount(); i++)
                {
                    mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.inactive_tabhost_background);
                    TextView tv = mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tab
                    tv.setTextColor(getResources().getColor(R.color.inactive_tabhost_text));
                }

                mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundResource(R.color.active_tabhost_background); //Selected tab
                TextView tv = mTabHost.getCurrentTabView().findViewById(android.R.id.title); //Selected Tab
                tv.setTextColor(getResources().getColor(R.color.active_tabhost_text));
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
