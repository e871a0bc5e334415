/*
 * Shows seven icon tabs above a ViewPager whose pages are the per-fuel product fragments. The root
 * view is inflated once and kept in a field. Later onCreateView calls detach that view from the
 * container and return it, so the tabs and the adapter are built only the first time. A tap on a
 * tab moves the pager, and a swipe of the pager moves the tab selection, which keeps both
 * positions equal.
 */
package ua.allenex.brsm.fragments.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.CustomTabsViewPagerAdapter;

public class StockProdFragment extends Fragment {

    final String LOG_TAG = "myLogs";
    /**
     * Cached root view; once it is non-null, onCreateView skips all setup and reuses it.
     */
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (v== null) {
            // First creation only: the layout is inflated here and the tabs and pager are wired
            // together.
            v = inflater.inflate(R.layout.fragment_stock_product, container, false);

            TabLayout tabLayout = v.findViewById(R.id.tabs);
            ViewPager viewPager = v.findViewById(R.id.viewpager);

            setupCustomTabAndTabsViewPager(tabLayout, viewPager);
        }
        else container.removeView(v);

        // On reuse, the cached view was removed from container just above, because a view that
        // still has a parent cannot be added to another one.
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Sets the correct layout style on the tabs and adapter for ViewPager setroutine.
     * @param tabLayout Tab layout.
     * @param viewPager ViewPager layout.
     */
    private void setupCustomTabAndTabsViewPager(TabLayout tabLayout, final ViewPager viewPager){

        // All seven tabs share the custom_tab layout and differ only in their icon. Tab position N
        // pairs with the Nth fragment added to the adapter below, so the two sequences must stay
        // in the same order and have the same length.
        View customTabFragment1 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView icon1 = customTabFragment1.findViewById(R.id.icon);
        icon1.setImageResource(R.drawable.ic_stock_prod_t3);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customTabFragment1));

        View customTabFragment2 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView icon2 = customTabFragment2.findViewById(R.id.icon);
        icon2.setImageResource(R.drawable.ic_stock_prod_t2);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customTabFragment2));

        View customTabFragment3 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView icon3 = customTabFragment3.findViewById(R.id.icon);
        icon3.setImageResource(R.drawable.ic_stock_prod_t4);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customTabFragment3));

        View customTabFragment4 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView icon4 = customTabFragment4.findViewById(R.id.icon);
        icon4.setImageResource(R.drawable.ic_stock_prod_t1);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customTabFragment4));

        View customTabFragment5 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView icon5 = customTabFragment5.findViewById(R.id.icon);
        icon5.setImageResource(R.drawable.ic_stock_prod_t6);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customTabFragment5));

        View customTabFragment6 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView icon6 = customTabFragment6.findViewById(R.id.icon);
        icon6.setImageResource(R.drawable.ic_stock_prod_t5);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customTabFragment6));

        View customTabFragment7 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView icon7 = customTabFragment7.findViewById(R.id.icon);
        icon7.setImageResource(R.drawable.ic_stock_prod_t7);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customTabFragment7));
        // Uses the child fragment manager because the pages are nested inside this fragment.
        CustomTabsViewPagerAdapter adapter = new CustomTabsViewPagerAdapter(getChildFragmentManager());

        // Insertion order fixes the page indexes 0 to 6; for example, tapping the fourth tab
        // (position 3) shows StockProdFuel92Fragment.
        adapter.addFragment(new StockProdFuel95EuroFragment());
        adapter.addFragment(new StockProdFuel95Fragment());
        adapter.addFragment(new StockProdFuel95PremiumFragment());
        adapter.addFragment(new StockProdFuel92Fragment());
        adapter.addFragment(new StockProdFuelDieselEuroFragment());
        adapter.addFragment(new StockProdFuelDieselFragment());
        adapter.addFragment(new StockProdFuelGasFragment());

        // Pager to tabs: a swipe to another page selects the tab with the same index.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tabs to pager: selecting a tab sets the pager item to the tab's position; unselect and
        // reselect need no action.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The adapter is attached only after both directions of syncing are in place.
        viewPager.setAdapter(adapter);
    }
}
