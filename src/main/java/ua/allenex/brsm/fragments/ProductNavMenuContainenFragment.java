/*
 * Hosts two tabs in a FragmentTabHost backed by the child fragment manager, enlarges their titles
 * and opens on the second tab. A tab-change listener repaints every tab as inactive and then the
 * current one as active. Each resume sets the activity's toolbar color.
 */
package ua.allenex.brsm.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import ua.allenex.brsm.R;
import ua.allenex.brsm.fragments.stock.StockProdFragment;
import ua.allenex.brsm.fragments.stock.StockStockFragment;

public class ProductNavMenuContainenFragment extends Fragment {

    final String LOG_TAG = "myLogs";
    private FragmentTabHost mTabHost;

    public ProductNavMenuContainenFragment(){
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock, container, false);

        mTabHost = view.findViewById(android.R.id.tabhost);
        // setup must come before addTab; the child fragment manager nests the tab fragments inside
        // this fragment.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        mTabHost.addTab(mTabHost.newTabSpec("tag1").setIndicator(getString(R.string.tabhost_title_stocks)),
                StockStockFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tag2").setIndicator(getString(R.string.tabhost_title_products)),
                StockProdFragment.class, null);

        //START Размер шрифта Tab Title
        TextView tv1 = mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        // Indexes 0 and 1 match the order the tabs were added; setTextSize(float) uses sp units.
        TextView tv2 = mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tv1.setTextSize(20);
        tv2.setTextSize(20);
        //END Размер шрифта Tab Title

        setSelectedTabs(1); //Default Tab
        // The listener is installed after the default selection, so that first selection is
        // painted directly by setSelectedTabs.
        setTabHostColorSelector();

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Runs on every resume, so the toolbar regains this color each time the fragment returns;
        // the host must be an AppCompatActivity with a support action bar.
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorToolBar)));
    }

    /**
     * Paints every tab inactive, selects index from, then paints the current tab active; for from
     * = 1 the products tab is highlighted and the stocks tab is not.
     */
    private void setSelectedTabs(int from) {
        int i = 0;
        while(i < mTabHost.getTabWidget().getChildCount()){
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.inactive_tabhost_background); // background
            TextView tvInactiveTabhost = mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);  // color
            tvInactiveTabhost.setTextColor(this.getResources().getColor(R.color.inactive_tabhost_text));
            i++;
        }
        mTabHost.setCurrentTab(from);
        mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundResource(R.color.active_tabhost_background); // background
        TextView tvActiveTabhost = this.mTabHost.getCurrentTabView().findViewById(android.R.id.title);   // color
        tvActiveTabhost.setTextColor(this.getResources().getColor(R.color.active_tabhost_text));
    }

    private void setTabHostColorSelector(){
        // getCurrentTab already returns the new index when this callback runs, so the same
        // two-pass painting highlights whichever tab the user picked.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int i = 0;

                while(i < mTabHost.getTabWidget().getChildCount()){

                    mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.inactive_tabhost_background); // background

                    TextView tvInactiveTabhost = mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);  // color
                    tvInactiveTabhost.setTextColor(getResources().getColor(R.color.inactive_tabhost_text));

                    i++;
                }

                mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundResource(R.color.active_tabhost_background); // background
                TextView tvActiveTabhost = mTabHost.getCurrentTabView().findViewById(android.R.id.title); // color
                tvActiveTabhost.setTextColor(getResources().getColor(R.color.active_tabhost_text));
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
