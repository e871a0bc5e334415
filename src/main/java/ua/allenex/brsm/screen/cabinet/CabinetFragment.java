/*
 * Hosts the cabinet screen. On the first view creation it inflates the layout, builds five icon
 * tabs, starts a loading animation and asks the activity-scoped CabinetViewModel to load data. It
 * then builds the five-page ViewPager when the view model reports success, or shows connection
 * error views when it reports failure. The inflated view is kept in a field and returned again on
 * later onCreateView calls, so the layout, tabs and observer are set up once per fragment
 * instance. While the fragment is resumed and the card setting is on, an OrientationManager
 * follows rotation and opens the card activity in landscape unless the fifth tab is selected.
 */
package ua.allenex.brsm.screen.cabinet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.CompositeDisposable;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.Card.CardUseSensorActivity;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.adapters.CustomTabsViewPagerAdapter;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.OrientationManager;
import ua.allenex.brsm.viewmodel.CabinetViewModel;

public class CabinetFragment extends Fragment implements OrientationManager.OrientationListener {
    /**
     * Name of the SharedPreferences file opened into prefer in onCreateView. The public TAG_
     * constants that follow are key names, none of which this class reads itself.
     */
    public static final String CABINET_PREFERENCES = "savedCabinetData";
    public static final String TAG_GAS_DISCOUNT = "savedGazDiscount";
    public static final String TAG_GAS_DISCOUNT_FULL = "savedGazDiscountFull";
    public static final String TAG_FUEL_DISCOUNT = "savedFuelDiscount";
    public static final String TAG_FUEL_DISCOUNT_FULL = "savedFuelDiscountFull";
    public static final String TAG_DT_DISCOUNT = "savedDTDiscount";
    public static final String TAG_DT_DISCOUNT_FULL = "savedDTDiscountFull";
    public static final String TAG_FAST_FOOD_DISCOUNT = "savedFastFoodDiscount";
    public static final String TAG_FAST_FOOD_DISCOUNT_PETROL = "savedFastFoodDiscountPetrol";
    public static final String TAG_FAST_FOOD_DISCOUNT_DP = "savedFastFoodDiscountDP";
    public static final String TAG_FAST_FOOD_DISCOUNT_LPG = "savedFastFoodDiscountLPG";
    public static final String TAG_FULL_TANK_DISCOUNT = "savedFullTankDiscount";
    public static final String TAG_NEXT_LEVEL_LITERS = "savedNextLevelLiters";
    public static final String TAG_NEXT_LEVEL_POINTS = "savedNextLevelPoints";
    public static final String TAG_TOTAL_POINTS = "savedTotalPoints";
    public static final String TAG_DEDUCTION_ZSU = "savedDeductionZSU";
    public static final String TAG_prev_Month_Economy = "savedPrevMonthEconomy";
    public static final String TAG_curr_Month_Economy = "savedCurrMonthEconomy";
    public static final String TAG_curr_Year_Economy = "savedCurrYearEconomy";
    public static final String TAG_total_Economy = "savedTotalEconomy";
    public static final String TAG_deduction_ZSU_All_Economy = "savedDeductionZSUAllEconomy";
    public static final String TAG_deduction_ZSU_User_Economy = "savedDeductionZSUUserEconomy";

    /**
     * Key under which onSaveInstanceState nests the fragment's own Bundle and onCreate reads it
     * back.
     */
    private static final String SAVED_BUNDLE_TAG = "saved_bundle";
    final String LOG_TAG = "CabinetFragment";
    CustomTabsViewPagerAdapter adapter;
    OrientationManager orientationManager;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Position of the last tab selected, updated by the tab listener; onOrientationChange ignores
     * rotation while it is 4, the fifth tab.
     */
    Integer tab_selected = 0;
    /**
     * Read from the CUSTOM_TAB argument; "FW" and "Discount" select the fifth and third pages in
     * setupTabsViewPager.
     */
    private String custom_tab;
    private TextView tvNoConnection;
    private Button btnRestartConnection;
    private SharedPreferences prefer, preferConf, preferSettings;
    private ImageView progress;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Recomputed on each onResume from the switchCardOff preference; onPause and showCard rely on
     * the value from that resume.
     */
    private boolean settingShowCard; // Show or not card on landscape orientation

    /**
     * True between onDestroyView and the next onSaveInstanceState, telling the latter to store
     * savedState instead of building a new Bundle.
     */
    private boolean createdStateInDestroyView; // save or not bundle
    private Bundle savedState = null;
    /**
     * A non-null value means onCreateView reuses this view instead of inflating the layout again.
     */
    View inflatedView;

    private CompositeDisposable compositeDisposable; // for disconnect calls
    private CabinetViewModel cabinetViewModel; //cabinet view model data update

    public CabinetFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the nested Bundle written by onSaveInstanceState is restored; on a first
        // start, savedState stays null.
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only when no view is cached. Otherwise the else branch detaches the cached
        // view from container and returns it unchanged.
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_cabinet, container, false);

            // Later lines of this branch call getActivity() and use cabinetViewModel without a
            // check, so onCreateView must run while the fragment is attached to an activity.
            if (getActivity() != null) {
                compositeDisposable = new CompositeDisposable();
                // Scoped to the activity, so this instance is shared with any other requester in
                // that activity and outlives this fragment's view.
                cabinetViewModel = ViewModelProviders.of(getActivity()).get(CabinetViewModel.class);
            }

            Bundle args = this.getArguments();
            if (args != null) {
                custom_tab = args.getString("CUSTOM_TAB");
            }
            // prefer holds cabinet data, preferConf supplies the showDiscLimits value passed to
            // loadData, and preferSettings supplies switchCardOff for onResume.
            prefer = getActivity().getSharedPreferences(CABINET_PREFERENCES, Context.MODE_PRIVATE);
            preferConf = getActivity().getSharedPreferences("savedConfigData", Context.MODE_PRIVATE);
            preferSettings = getActivity().getSharedPreferences("settingsOptions", Context.MODE_PRIVATE);

            progress = inflatedView.findViewById(R.id.progress);
            // Setting the resource as background first is what lets getBackground be cast to
            // AnimationDrawable and started, so the loader shows immediately.
            progress.setBackgroundResource(R.drawable.catanimation);
            mAnimationDrawable = (AnimationDrawable) progress.getBackground();
            mAnimationDrawable.start();

            tabLayout = inflatedView.findViewById(R.id.tabsCabinet);
            viewPager = inflatedView.findViewById(R.id.viewpagerCabinet);

            tvNoConnection = inflatedView.findViewById(R.id.tvNoConnection);
            // The error text and restart button start hidden, and only failConnection makes them
            // visible.
            tvNoConnection.setVisibility(View.GONE);
            btnRestartConnection = inflatedView.findViewById(R.id.btnRestartConnection);
            btnRestartConnection.setVisibility(View.GONE);
            btnRestartConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // All five tabs use the custom_tab layout with their own selector icons. This order
            // must match the page order in setupTabsViewPager, because selection maps a tab
            // position directly to a page index.
            final View customTab1 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
            ImageView icon1 = customTab1.findViewById(R.id.icon);
            icon1.setImageResource(R.drawable.selector_cabinet_tab1);
            tabLayout.addTab(tabLayout.newTab().setCustomView(customTab1));

            final View customTab2 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
            ImageView icon2 = customTab2.findViewById(R.id.icon);
            icon2.setImageResource(R.drawable.selector_cabinet_tab2);
            tabLayout.addTab(tabLayout.newTab().setCustomView(customTab2));

            final View customTab3 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
            ImageView icon3 = customTab3.findViewById(R.id.icon);
            icon3.setImageResource(R.drawable.selector_cabinet_tab3);
            tabLayout.addTab(tabLayout.newTab().setCustomView(customTab3));

            final View customTab4 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
            ImageView icon4 = customTab4.findViewById(R.id.icon);
            icon4.setImageResource(R.drawable.selector_cabinet_tab4);
            tabLayout.addTab(tabLayout.newTab().setCustomView(customTab4));

            final View customTab5 = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
            ImageView icon5 = customTab5.findViewById(R.id.icon);
            icon5.setImageResource(R.drawable.selector_cabinet_tab5);
            tabLayout.addTab(tabLayout.newTab().setCustomView(customTab5));

            // When offline, the user only gets a toast here; loading still starts below, and any
            // failure is reported through the status observer.
            boolean networkConnected = AppUtils.isNetworkConnected();
            if (!networkConnected) {
                AppUtils.showCustomToast(getContext(), getString(R.string.network_connection_null_result), false);
            }
            // A first creation shows the loader and calls loadData with showDiscLimits from
            // preferConf, which is 0 when the key is absent; a recreation builds the pager at
            // once.
            if (savedInstanceState == null) {
                // if null fragment was created first time, so create it locally and from server
                starProgressAnimation();
                cabinetViewModel.loadData(preferConf.getInt("showDiscLimits", 0)); // load info from server
            } else {
                // if NOT null fragment has been created before, so show it locally without load from server
                stopProgressAnimationAndShowCabinet();
            }

            // observe for all data loaded state
            cabinetViewModel.getLocalDataStatus().observe(this, new LocalDataStatus.LocalDataObserver() {
                        @Override
                        public void onNewStatus(boolean result) {
                            // A true status hides the loader and builds the pager; false stops the
                            // loader and shows the error views and a toast.
                            if (result) {
                                stopProgressAnimationAndShowCabinet();
                            } else {
                                failConnection();
                            }
                        }
                    }
            );

        } else {
            // else if inflatedView already created and this method (onCreateView) is fired so remove our inflatedView from root View.
            container.removeView(inflatedView);
        }

        Log.d(LOG_TAG, "onCreateView");
        return inflatedView;
    }

    /**
     * Puts the screen into its loading state, with the loader visible and running and the error
     * views hidden.
     */
    private void starProgressAnimation() {
        progress.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
        tvNoConnection.setVisibility(View.GONE);
        btnRestartConnection.setVisibility(View.GONE);
    }

    /**
     * Runs after a successful load and directly on recreation; it is the only caller of
     * setupTabsViewPager.
     */
    private void stopProgressAnimationAndShowCabinet() {
        mAnimationDrawable.stop();
        progress.setVisibility(View.GONE);
        setupTabsViewPager(tabLayout, viewPager);
        Log.d(LOG_TAG, "stopProgressAnimationAndShowCabinet");
    }


    @Override
    public void onResume() {
        super.onResume();

        Log.d(LOG_TAG, "onResume");
        // Show or not card on landscape orientation
        String settingsOptionsCard = preferSettings.getString("switchCardOff", "true");
        // A missing key yields "true", so the card feature is on by default. An empty stored
        // string turns it off, and other text goes through Boolean.parseBoolean, where only a
        // case-insensitive "true" gives true; for example, "yes" gives false.
        if (!settingsOptionsCard.isEmpty()) {
            settingShowCard = Boolean.parseBoolean(settingsOptionsCard);
        } else {
            settingShowCard = false;
        }

        // A new OrientationManager is created and enabled on every resume with the setting on, and
        // onPause disables it.
        if (settingShowCard) {
            // Rotate screen detector
            orientationManager = new OrientationManager(getActivity(), 3, this);
            orientationManager.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Uses settingShowCard from the last onResume, so the manager is disabled only when that
        // resume created it.
        if (settingShowCard) {
            Log.d(LOG_TAG, "CabinetFragment onPause()");
            // Rotate screen detector
            orientationManager.disable();
        }
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // While index 4 is selected, rotation is ignored. Otherwise the activity is locked to the
        // sensed orientation, and both landscape cases also open the card; for example, LANDSCAPE
        // with tab_selected 0 sets SCREEN_ORIENTATION_LANDSCAPE and calls showCard.
        if (tab_selected != 4) {
            switch (screenOrientation) {
                case PORTRAIT:
                case REVERSED_PORTRAIT:
                    MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case REVERSED_LANDSCAPE:
                    MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    showCard();
                    break;
                case LANDSCAPE:
                    MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    showCard();
            }
        }
    }

    /**
     * Checks settingShowCard again before starting CardUseSensorActivity.
     */
    private void showCard() {
        if (settingShowCard) {
            Intent cabinet_Intent = new Intent(getActivity(), CardUseSensorActivity.class);

            //Start activity
            startActivity(cabinet_Intent);
        }
    }

    private void setupTabsViewPager(TabLayout tabLayout, ViewPager viewPager) {
        // Skips setup when the fragment is not attached, since getChildFragmentManager needs a
        // host.
        if (!isAdded()) {
            return;
        }

        // Each call builds a fresh adapter with five new page fragments, so page i corresponds to
        // tab i added in onCreateView.
        adapter = new CustomTabsViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new CabinetTab1Fragment());
        adapter.addFragment(new CabinetTab2Fragment());
        adapter.addFragment(new CabinetTab3Fragment());
        adapter.addFragment(new CabinetTab4Fragment());
        adapter.addFragment(new CabinetTab5Fragment());
        // Page swipes update the selected tab through this listener, and tab taps move the pager
        // through the listener below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // tab_selected drives onOrientationChange, which ignores rotation at position 4.
                tab_selected = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.setAdapter(adapter);

        // "FW" opens index 4 and "Discount" opens index 2; null or any other value leaves the
        // pager on its first page.
        if (custom_tab != null) {
            if (custom_tab.equals("FW")) {
                // tab = 5
                viewPager.setCurrentItem(4);
            } else if (custom_tab.equals("Discount")) {
                // tab = 3
                viewPager.setCurrentItem(2);
            }
        }

        Log.d(LOG_TAG, "setupTabsViewPager");
        // Registers this pager with App; onDestroy resets it to null.
        App.setCabinetViewPager(viewPager);
    }

    // Error in connecting
    private void failConnection() {
        // Stops the loader and shows the error text, the restart button and a toast with the same
        // message.
        mAnimationDrawable.stop();
        progress.setVisibility(View.GONE);
        tvNoConnection.setVisibility(View.VISIBLE);
        btnRestartConnection.setVisibility(View.VISIBLE);
        tvNoConnection.setText(getString(R.string.network_connection_null_result));
        AppUtils.showCustomToast(getContext(), getString(R.string.network_connection_null_result), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onSaveInstanceState may run after the view is gone, so this Bundle is kept and the flag
        // tells that method to reuse it.
        savedState = saveState();
        createdStateInDestroyView = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup happens here rather than in onDestroyView because the cached inflatedView and
        // its observer are reused for as long as the fragment instance lives.
        cabinetViewModel.unsubscribeCabinet(); // unsubscribe from local data update at cabinet view model
        compositeDisposable.clear(); //Disconnect from local data
        App.setCabinetViewPager(null);
    }

    private Bundle saveState() {
        return new Bundle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores savedState when onDestroyView prepared it, or a new Bundle otherwise, then resets
        // the flag so the next save builds a fresh Bundle unless the view is destroyed again.
        outState.putBundle(SAVED_BUNDLE_TAG, createdStateInDestroyView ? savedState : saveState());
        createdStateInDestroyView = false;
        super.onSaveInstanceState(outState);
    }
}
