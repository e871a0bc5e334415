/*
 * Displays the user's savings figures, an optional ZSU deduction block and an optional Monobanka
 * block, all fed by the activity-wide CabinetViewModel. Each LiveData emission with usable data is
 * turned into display strings and cached in the "savedCabinetData" preferences; when an emission
 * is null or unusable, the last cached strings are shown instead, or "0" if nothing was ever
 * cached. A cat animation covers the content from setup until an observer delivers, then
 * stopAnimation reveals it. The view is inflated once and returned again on later onCreateView
 * calls, so all wiring and observer registration happen only on the first call.
 */
package ua.allenex.brsm.screen.cabinet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.text.DecimalFormat;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.Card.CardActivity;
import ua.allenex.brsm.models.MonobankaData;
import ua.allenex.brsm.viewmodel.CabinetViewModel;

public class CabinetTab4Fragment extends Fragment {

    final String LOG_TAG = "CabinetTab4Fragment";
    /**
     * prefer caches the display strings between sessions; preferConf supplies the deduction flag
     * and the Monobanka JSON.
     */
    SharedPreferences prefer, preferConf;
    /**
     * Kept across onCreateView calls so the same view tree, with its listeners and observers, is
     * reused instead of rebuilt.
     */
    View inflatedView;

    private ViewGroup vgMyEconomy;
    private AnimationDrawable mAnimationDrawable;
    private ImageView progressCabinetTab4;

    private TextView tvPrevMonthEconomy;
    private TextView tvCurrMonthEconomy;
    private TextView tvCurrYearEconomy;
    private TextView tvTotalEconomy;

    private LinearLayout llDeductionZSU;
    private LinearLayout llDeductionZSUUser;
    private LinearLayout llMonobanka;
    private TextView tvDeductionZSUUser;
    private TextView tvDeductionZSUAll;
    private TextView tvMonobanka;
    private Button btnDeductionZSU;
    private Button btnMonobanka;

    /**
     * Only the value 1 makes the deduction block visible and registers its observer; any other
     * value, including the default 0 when the key is absent, leaves that block at its layout
     * visibility.
     */
    private int deductionZSUView = 0;

    /**
     * Display strings taken either from server values or from the cache; they are kept as strings
     * because the cache stores them that way.
     */
    private String currMonthEconomy;
    private String prevMonthEconomy;
    private String currYearEconomy;
    private String totalEconomy;

    private String deductionZSUUserEconomy;
    private String deductionZSUAllEconomy;


    public CabinetTab4Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The early return skips everything below, so preferences, views, click listeners and
        // LiveData observers are set up only on the first call; the cached view is removed from
        // the container before it is returned so it can be attached again.
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_cabinet_tab4, container, false);
        }else {
            //если View уже существует, то пересоздавать его не нужно
            container.removeView(inflatedView);
            return inflatedView;
        }

        prefer = getActivity().getSharedPreferences("savedCabinetData", Context.MODE_PRIVATE);
        preferConf = getActivity().getSharedPreferences("savedConfigData", Context.MODE_PRIVATE);
        deductionZSUView = preferConf.getInt("showDeductionZSU", 0);

        vgMyEconomy = inflatedView.findViewById(R.id.vgMyEconomy);
        progressCabinetTab4 = inflatedView.findViewById(R.id.progressCabinetTab4);
        progressCabinetTab4.setBackgroundResource(R.drawable.catanimation);
        // The cast only works if the catanimation resource is an animation drawable; any other
        // drawable type throws ClassCastException here.
        mAnimationDrawable = (AnimationDrawable) progressCabinetTab4.getBackground();

        tvPrevMonthEconomy = inflatedView.findViewById(R.id.tvPrevMonthEconomy);
        tvCurrMonthEconomy = inflatedView.findViewById(R.id.tvCurrMonthEconomy);
        tvCurrYearEconomy = inflatedView.findViewById(R.id.tvCurrYearEconomy);
        tvTotalEconomy = inflatedView.findViewById(R.id.tvTotalEconomy);

        llDeductionZSU = inflatedView.findViewById(R.id.llDeductionZSU);
        llDeductionZSUUser = inflatedView.findViewById(R.id.llDeductionZSUUser);
        tvDeductionZSUUser = inflatedView.findViewById(R.id.tvDeductionZSUUser);
        tvDeductionZSUAll = inflatedView.findViewById(R.id.tvDeductionZSUAll);
        btnDeductionZSU = inflatedView.findViewById(R.id.btnDeductionZSU);

        llMonobanka = inflatedView.findViewById(R.id.llMonobanka);
        tvMonobanka = inflatedView.findViewById(R.id.tvMonobanka);
        btnMonobanka = inflatedView.findViewById(R.id.btnMonobanka);

        Button btnMyCard = inflatedView.findViewById(R.id.btnMyCard);
        btnMyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CardActivity.class);
                startActivity(intent);
            }
        });

        startAnimation();
        // Scoped to the activity, so other fragments of the same activity receive the same
        // ViewModel instance and data.
        CabinetViewModel cabinetViewModel = ViewModelProviders.of(getActivity()).get(CabinetViewModel.class);

        cabinetViewModel.getEconomyData().observe(this, economy -> {
            // Fresh data requires a non-null total; other missing fields become "0", e.g.
            // previousMonth null and allPeriod 150 show "0" and "150".
            if (economy != null && economy.getAllPeriod() != null) {
                Log.d(LOG_TAG, "economyData.observe()->economy=" + economy);
                prevMonthEconomy = (economy.getPreviousMonth() == null) ? "0" :  String.valueOf(economy.getPreviousMonth());
                currMonthEconomy = (economy.getCurrentMonth() == null) ? "0" :  String.valueOf(economy.getCurrentMonth());
                currYearEconomy = (economy.getCurrentYear() == null) ? "0" :  String.valueOf(economy.getCurrentYear());
                totalEconomy = (economy.getAllPeriod() == null) ? "0" :  String.valueOf(economy.getAllPeriod());

                // Each value is cached under its own key; the else branch reads back these same
                // keys.
                prefer.edit().putString("savedPrevMonthEconomy", prevMonthEconomy).apply();
                prefer.edit().putString("savedCurrMonthEconomy", currMonthEconomy).apply();
                prefer.edit().putString("savedCurrYearEconomy", currYearEconomy).apply();
                prefer.edit().putString("savedTotalEconomy", totalEconomy).apply();
            } else {
                prevMonthEconomy = prefer.getString("savedPrevMonthEconomy", "0");
                currMonthEconomy = prefer.getString("savedCurrMonthEconomy", "0");
                currYearEconomy = prefer.getString("savedCurrYearEconomy", "0");
                totalEconomy = prefer.getString("savedTotalEconomy", "0");
            }
            tvPrevMonthEconomy.setText(prevMonthEconomy);
            tvCurrMonthEconomy.setText(currMonthEconomy);
            tvCurrYearEconomy.setText(currYearEconomy);
            tvTotalEconomy.setText(totalEconomy);

            // Called after every emission, cached or fresh, so the content appears even when the
            // server data is missing.
            stopAnimation();
        });


        if (deductionZSUView == 1) {
            llDeductionZSU.setVisibility(View.VISIBLE);
            // The content is hidden a second time; stopAnimation in either observer reveals it, so
            // the first emission from either LiveData ends the animation.
            startAnimation();

            cabinetViewModel.getDeductionZSUData().observe(this, data -> {
                // Counts as fresh only with error code 0 and a payload; any other response falls
                // back to the cached deduction strings.
                if (data != null && data.getErrCode() != null && data.getErrCode() == 0 && data.getPayload() != null) {
                    Log.d(LOG_TAG, "deductionZSUData.observe()->data=" + data.getPayload());
                    deductionZSUUserEconomy = (data.getPayload().getClientSum() == null) ? "0" :  String.valueOf(data.getPayload().getClientSum());
                    if (data.getPayload().getCompanySum() != null) {
                        // The pattern groups thousands with the locale's separator and prints no
                        // fractional digits, e.g. 1234567 becomes "1,234,567" in an English
                        // locale; the client sum above stays unformatted.
                        DecimalFormat myFormatter = new DecimalFormat("###,###");
                        deductionZSUAllEconomy = myFormatter.format(data.getPayload().getCompanySum());
                    } else {
                        deductionZSUAllEconomy = "0";
                    }

                    prefer.edit().putString("savedDeductionZSUUserEconomy", deductionZSUUserEconomy).apply();
                    prefer.edit().putString("savedDeductionZSUAllEconomy", deductionZSUAllEconomy).apply();
                } else {
                    deductionZSUUserEconomy = prefer.getString("savedDeductionZSUUserEconomy", "0");
                    deductionZSUAllEconomy = prefer.getString("savedDeductionZSUAllEconomy", "0");
                }

                // The hryvnia sign is appended to both the fresh and the cached total.
                tvDeductionZSUAll.setText(deductionZSUAllEconomy + " \u20b4");

                // A sum that fails to parse counts as 0, so values such as "0" or text show the
                // button instead of the user's amount, e.g. "12.5" shows "12.5 ₴" and hides the
                // button.
                if (parseDoubleValue(deductionZSUUserEconomy, 0) > 0) {
                    llDeductionZSUUser.setVisibility(View.VISIBLE);
                    btnDeductionZSU.setVisibility(View.GONE);
                    tvDeductionZSUUser.setText(deductionZSUUserEconomy + " \u20b4");
                } else {
                    llDeductionZSUUser.setVisibility(View.GONE);
                    btnDeductionZSU.setVisibility(View.VISIBLE);
                    btnDeductionZSU.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Switches the cabinet pager to the tab at index 2; nothing happens if
                            // App holds no pager.
                            ViewPager cabinetViewPager = App.getCabinetViewPager();
                            if (cabinetViewPager != null) {
                                cabinetViewPager.setCurrentItem(2);
                            }
                        }
                    });
                }
                stopAnimation();
            });

            // The Monobanka block is evaluated only when the deduction flag is 1; otherwise it
            // keeps its layout visibility.
            showHideMonobanka();
        }

        return inflatedView;
    }

    /**
     * Reads the Monobanka JSON from the config preferences and parses it with Gson; isShow equal
     * to 1 fills the text and button and shows the block, any other value hides it. A missing key,
     * a null parse result or an exception thrown while parsing or binding leaves the block as it
     * was.
     */
    private void showHideMonobanka() {
        String monobankaJson = preferConf.getString("monobankaData", null);
        if (monobankaJson != null) {
            try {
                MonobankaData banka = new Gson().fromJson(monobankaJson, MonobankaData.class);
                if (banka != null) {
                    if (banka.getIsShow() == 1) {
                        llMonobanka.setVisibility(View.VISIBLE);
                        tvMonobanka.setText(banka.getText());
                        btnMonobanka.setText(banka.getTitle());
                        btnMonobanka.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The URL is parsed when the button is clicked, using the parsed
                                // object captured by the listener.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banka.getUrl()));
                                startActivity(browserIntent);
                            }
                        });
                    } else {
                        llMonobanka.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Returns defaultVal when the text is not an integer, e.g. "12" gives 12 and "12.5" gives
     * defaultVal.
     */
    public static int parseIntValue(String value, int defaultVal) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Returns defaultVal when the text is not a number, e.g. "12.5" gives 12.5 and "abc" gives
     * defaultVal.
     */
    public static double parseDoubleValue(String value, double defaultVal) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    private void startAnimation(){
        Log.d(LOG_TAG, "startAnimation()->");
        // INVISIBLE keeps the content's layout space, so the screen does not jump when it
        // reappears.
        vgMyEconomy.setVisibility(View.INVISIBLE);
        progressCabinetTab4.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
    }

    private void stopAnimation() {
        Log.d(LOG_TAG, "stopAnimation()->");
        // GONE removes the progress image from layout so the revealed content takes its place.
        progressCabinetTab4.setVisibility(View.GONE);
        mAnimationDrawable.stop();
        vgMyEconomy.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
