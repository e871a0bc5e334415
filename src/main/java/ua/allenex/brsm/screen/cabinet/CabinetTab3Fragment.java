/*
 * Shows the card holder's discounts or fuel limits on one cabinet tab. A stored config flag picks
 * the view. In the discount view, LiveData from the activity-scoped CabinetViewModel fills the
 * discount fields, or values cached in SharedPreferences when no data arrives. The shown numbers
 * are recomputed from the undeducted values using the deduction percent and the selected fuel, and
 * a rotating arrow plus three buttons pick that fuel. In the limits view, each known fuel code in
 * the limits list reveals its own row. The selected fuel survives recreation through a nested
 * Bundle, and seek-bar changes are sent to the repository after a one-second delay.
 */
package ua.allenex.brsm.screen.cabinet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.disposables.CompositeDisposable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.Card.CardActivity;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.cabinet.LimitsFS;
import ua.allenex.brsm.repository.cabinet.RepositoryProviderCabinet;
import ua.allenex.brsm.viewmodel.CabinetViewModel;

/**
 * The view is inflated once and cached in inflatedView, so the listeners and observers registered
 * in onCreateView exist only once per fragment instance.
 */
public class CabinetTab3Fragment extends Fragment {

	final String LOG_TAG = CabinetTab3Fragment.class.getSimpleName();

	TextView tvFuelDiscount, tvFastFoodDiscount, tvResultDiscount, tvTitle, tvLimitsDesc, tvLimitsRemark;
	DecimalFormat df;
	Button btnBenzine, btnGas, btnDT;
	ImageView iv_strelka;
	RelativeLayout rlMainDisc;
	LinearLayout llMainLimits, llLimitsDesc, llLimitsListTitle, llLimitsList, llLimit92, llLimit95, llLimit95euro, llLimit95premium, llLimitDP, llLimitDPeuro, llLimitLPG;
	TextView tvLimit92curr, tvLimit92max;
	TextView tvLimit95curr, tvLimit95max;
	TextView tvLimit95pluscurr, tvLimit95plusmax;
	TextView tvLimit95premiumcurr, tvLimit95premiummax;
	TextView tvLimitDPcurr, tvLimitDPmax;
	TextView tvLimitDPeurocurr, tvLimitDPeuromax;
	TextView tvLimitLPGcurr, tvLimitLPGmax;

	LinearLayout llDeductionZSUSeekBar;
	TextView tvDeductionZSUPercent;
	AppCompatSeekBar sbDeductionZSU;

	SharedPreferences preferConf, prefer;
	/**
	 * Discount values kept as text, either from the view model or from the "savedCabinetData"
	 * preferences; the parsed double fields below are derived from them on each observer call.
	 */
	String dtDiscount, gazDiscount, fuelDiscount, fuelExpanse, fastFoodDiscount, fastFoodDiscountPetrol, fastFoodDiscountDP, fastFoodDiscountLPG, fuelTypeSaved;
	/**
	 * Values actually displayed: the parsed text, or, when the deduction bar is shown, the
	 * undeducted values reduced by deductionZSUPercent and rounded to two places.
	 */
	double fuelDiscountDouble, dtDiscountDouble, gazDiscountDouble, fastFoodDiscountPetrolDouble, fastFoodDiscountDPDouble, fastFoodDiscountLPGDouble;
	/**
	 * Undeducted base values. Every deduction recalculation starts from these, so moving the seek
	 * bar back to 0 restores the original numbers instead of compounding reductions.
	 */
	double fuelDiscountFull, dtDiscountFull, gazDiscountFull, fastFoodDiscountPetrolFull, fastFoodDiscountDPFull, fastFoodDiscountLPGFull;

	/**
	 * Delay in milliseconds between releasing the seek bar and sending the new percent.
	 */
	private static final int TIME_TO_WAIT_UPDATE_DEDUCTION_ZSU = 1000;
	/**
	 * Static, so it is shared by every instance of this fragment. onDestroyView sets it to null
	 * and startUpdateDeductionZSUAPI creates it again when needed.
	 */
	public static Handler handlerUpdateDeductionZSU = new Handler();
	public Runnable runnableUpdateDeductionZSU;

	UserDbManager userDataDb;
	ArrayList<UserDbItem> userDataFromDb;

	/**
	 * Absolute arrow angle after the last finished animation or restored selection. animateArrow
	 * rotates by the difference from it.
	 */
	Integer prevDegree = 0;
	boolean isAnimationProgress = false;
	/**
	 * Arrow angles per fuel: petrol to the left, diesel straight up, gas to the right.
	 */
	private static final Integer
			BENZ_DEGREE = -53,
			DP_DEGREE = 0,
			GAZ_DEGREE = 53;

	/**
	 * Keys of the nested Bundle stored in the instance state, holding only the selected fuel code.
	 */
	private static final String
			SAVED_BUNDLE_TAG = "saved_bundle_tab3",
			FUEL_GAS_STATE = "savedFuelState";
	private Bundle savedState;
	/**
	 * Selected fuel code: 1 petrol, 2 gas, 3 diesel. onCreate sets it to 1, and it also picks
	 * which values showDiscount receives.
	 */
	private int savedFuelState;
	/**
	 * Config flags read from "savedConfigData": typeView 0 selects the discount block and any
	 * other value the limits block; deductionZSUView 1 shows the deduction seek bar.
	 */
	private int typeView, deductionZSUView;
	int deductionZSUPercent;
	private CompositeDisposable compositeDisposable;

	/**
	 * Set when onDestroyView has already taken a state snapshot, so onSaveInstanceState reuses
	 * that snapshot instead of reading the live field again.
	 */
	private boolean createdStateInDestroyView;
	View inflatedView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the nested bundle early. onCreateView reads it again from its own argument
		// before using it.
		savedState = savedInstanceState != null
				? savedInstanceState.getBundle(SAVED_BUNDLE_TAG)
				: null;

		savedFuelState = 1;

		// The German locale is only the base. Both separators are overridden, so "0.00" always
		// prints a dot and exactly two decimals, e.g. 3.456 becomes "3.46".
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
		symbols.setDecimalSeparator('.');
		symbols.setGroupingSeparator(',');
		df = new DecimalFormat("0.00", symbols);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Later calls reuse the cached view rather than inflating and wiring everything again.
		if (this.inflatedView == null) {

			this.inflatedView = inflater.inflate(R.layout.fragment_cabinet_tab3, container, false);
			compositeDisposable = new CompositeDisposable();
			prefer = getActivity().getSharedPreferences("savedCabinetData", Context.MODE_PRIVATE);
			preferConf = getActivity().getSharedPreferences("savedConfigData", Context.MODE_PRIVATE);
			typeView = preferConf.getInt("showDiscLimits", 0);
			deductionZSUView = preferConf.getInt("showDeductionZSU", 0);

			// The user rows are read once here and kept in userDataFromDb. The delayed deduction
			// upload later takes the profile id of its first element.
			userDataDb = new UserDbManager(getActivity());
			userDataDb.open();
			userDataFromDb = userDataDb.getUserData();
			if (userDataDb != null){
				userDataDb.close();
			}

			tvTitle = inflatedView.findViewById(R.id.tvTitle);

			rlMainDisc = inflatedView.findViewById(R.id.rlMainDisc);
			llMainLimits = inflatedView.findViewById(R.id.llMainLimits);

			llDeductionZSUSeekBar = inflatedView.findViewById(R.id.llDeductionZSUSeekBar);

			// Scoped to the hosting activity, so the same view model instance is returned to any
			// fragment of that activity that asks for it.
			CabinetViewModel viewModel = ViewModelProviders.of(getActivity()).get(CabinetViewModel.class);
			if (typeView == 0) { //У визначеному конфигурацією вигляді (0) відображаємо блок "Знижки"
				rlMainDisc.setVisibility(View.VISIBLE);
				llMainLimits.setVisibility(View.GONE);

				tvTitle.setText(getResources().getString(R.string.text_discount_title));

				btnBenzine = inflatedView.findViewById(R.id.btnBenzine);
				btnGas = inflatedView.findViewById(R.id.btnGas);
				btnDT = inflatedView.findViewById(R.id.btnDT);

				iv_strelka = inflatedView.findViewById(R.id.iv_strelka);

				tvFuelDiscount = inflatedView.findViewById(R.id.tvDiscFuel);
				tvFastFoodDiscount = inflatedView.findViewById(R.id.tvDiscFF);
				tvResultDiscount = inflatedView.findViewById(R.id.tv_all_disc);

				tvDeductionZSUPercent = inflatedView.findViewById(R.id.tvDeductionZSUPercent);
				sbDeductionZSU = inflatedView.findViewById(R.id.sbDeductionZSU);

				// A first creation selects petrol and animates the arrow from 0 to -53 degrees.
				// After recreation, the stored fuel restores the buttons, and buttonFuelState sets
				// prevDegree so the arrow snaps to that angle without animation.
				if (savedInstanceState == null) {
					btnBenzine.setPressed(true);
					animateArrow(BENZ_DEGREE);
					btnBenzine.setEnabled(false);
					btnBenzine.setClickable(false);
				} else {
					savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
					if (savedState != null) {
						savedFuelState = savedState.getInt(FUEL_GAS_STATE);
						buttonFuelState();
						iv_strelka.setRotation(prevDegree);
					}
				}

				// Runs on every discount emission. It decides the source of the values, applies
				// the deduction, and then refreshes the three text views for the selected fuel.
				viewModel.getDiscountsData().observe(this, discounts -> {
					if (discounts != null && discounts.getCurrMonthPetrol() != null) {

						// A usable emission is converted to text and cached, so a later null
						// emission or a missing petrol value can fall back to the last known
						// discounts; missing cached keys default to "0".
						fastFoodDiscount = String.valueOf(discounts.getFastFoodDiscount());
						fastFoodDiscountPetrol = String.valueOf(discounts.getFastFoodDiscountPetrol());
						fastFoodDiscountDP = String.valueOf(discounts.getFastFoodDiscountDP());
						fastFoodDiscountLPG = String.valueOf(discounts.getFastFoodDiscountLPG());
						fuelDiscount = String.valueOf(discounts.getCurrMonthPetrol());
						dtDiscount = String.valueOf(discounts.getCurrMonthDP());
						gazDiscount = String.valueOf(discounts.getCurrMonthLPG());
						deductionZSUPercent = discounts.getDeductionZSUPercent();

						fuelDiscountFull = discounts.getCurrMonthPetrolFull();
						dtDiscountFull = discounts.getCurrMonthDPFull();
						gazDiscountFull = discounts.getCurrMonthLPGFull();

						//Сохраняем значения скидок в память
						prefer.edit().putString("savedFastFoodDiscount", fastFoodDiscount).apply();
						prefer.edit().putString("savedFastFoodDiscountPetrol", fastFoodDiscountPetrol).apply();
						prefer.edit().putString("savedFastFoodDiscountDP", fastFoodDiscountDP).apply();
						prefer.edit().putString("savedFastFoodDiscountLPG", fastFoodDiscountLPG).apply();
						prefer.edit().putString("savedFuelDiscount", fuelDiscount).apply();
						prefer.edit().putString("savedDTDiscount", dtDiscount).apply();
						prefer.edit().putString("savedGazDiscount", gazDiscount).apply();
						prefer.edit().putInt("savedDeductionZSU", deductionZSUPercent).apply();

						prefer.edit().putString("savedFuelDiscountFull", String.valueOf(fuelDiscountFull)).apply();
						prefer.edit().putString("savedDTDiscountFull", String.valueOf(dtDiscountFull)).apply();
						prefer.edit().putString("savedGazDiscountFull", String.valueOf(gazDiscountFull)).apply();

					} else {
						//Получаем значения скидок из памяти
						fastFoodDiscount = prefer.getString("savedFastFoodDiscount", "0");
						fastFoodDiscountPetrol = prefer.getString("savedFastFoodDiscountPetrol", "0");
						fastFoodDiscountDP = prefer.getString("savedFastFoodDiscountDP", "0");
						fastFoodDiscountLPG = prefer.getString("savedFastFoodDiscountLPG", "0");
						fuelDiscount = prefer.getString("savedFuelDiscount", "0");
						dtDiscount = prefer.getString("savedDTDiscount", "0");
						gazDiscount = prefer.getString("savedGazDiscount", "0");
						deductionZSUPercent = prefer.getInt("savedDeductionZSU", 0);

						//Получаем значения скидок из памяти, указанные без вычета удержания
						fuelDiscountFull = CabinetTab3Fragment.parseDoubleValue(prefer.getString("savedFuelDiscountFull", "0"), 0);
						dtDiscountFull = CabinetTab3Fragment.parseDoubleValue(prefer.getString("savedDTDiscountFull", "0"), 0);
						gazDiscountFull = CabinetTab3Fragment.parseDoubleValue(prefer.getString("savedGazDiscountFull", "0"), 0);
					}

					// On unparseable text, each field keeps its previous value, which starts as
					// 0.0.
					fuelDiscountDouble = CabinetTab3Fragment.parseDoubleValue(fuelDiscount, fuelDiscountDouble);
					dtDiscountDouble = CabinetTab3Fragment.parseDoubleValue(dtDiscount, dtDiscountDouble);
					gazDiscountDouble = CabinetTab3Fragment.parseDoubleValue(gazDiscount, gazDiscountDouble);
					fastFoodDiscountPetrolDouble = CabinetTab3Fragment.parseDoubleValue(fastFoodDiscountPetrol, fastFoodDiscountPetrolDouble);
					fastFoodDiscountDPDouble = CabinetTab3Fragment.parseDoubleValue(fastFoodDiscountDP, fastFoodDiscountDPDouble);
					fastFoodDiscountLPGDouble = CabinetTab3Fragment.parseDoubleValue(fastFoodDiscountLPG, fastFoodDiscountLPGDouble);

					//Настоящие значения скидок, указанные без вычета удержания
					fastFoodDiscountPetrolFull = fastFoodDiscountPetrolDouble;
					fastFoodDiscountDPFull = fastFoodDiscountDPDouble;
					fastFoodDiscountLPGFull = fastFoodDiscountLPGDouble;

					// The deducted value is full minus full times percent over 100, rounded
					// half-up to two places. For example, a full value of 2.0 at 25 percent gives
					// 2.0 - 0.5 = 1.5. With the bar hidden, the parsed values are shown unchanged.
					if (deductionZSUView == 1) { // Видимость ZSU предусмотрена
						llDeductionZSUSeekBar.setVisibility(View.VISIBLE);
						sbDeductionZSU.setProgress(deductionZSUPercent);
						tvDeductionZSUPercent.setText(deductionZSUPercent + "%");

						//Выполним перерасчёт значений скидок с учётом удержания в зависимости от выбранной группы
						fuelDiscountDouble = roundDouble(fuelDiscountFull - (fuelDiscountFull*deductionZSUPercent)/100, 2);
						dtDiscountDouble = roundDouble(dtDiscountFull - (dtDiscountFull*deductionZSUPercent)/100, 2);
						gazDiscountDouble = roundDouble(gazDiscountFull - (gazDiscountFull*deductionZSUPercent)/100, 2);
						fastFoodDiscountPetrolDouble = roundDouble(fastFoodDiscountPetrolFull - (fastFoodDiscountPetrolFull*deductionZSUPercent)/100, 2);
						fastFoodDiscountDPDouble = roundDouble(fastFoodDiscountDPFull - (fastFoodDiscountDPFull*deductionZSUPercent)/100, 2);
						fastFoodDiscountLPGDouble = roundDouble(fastFoodDiscountLPGFull - (fastFoodDiscountLPGFull*deductionZSUPercent)/100, 2);
					} else { // Видимость ZSU отключена
						llDeductionZSUSeekBar.setVisibility(View.GONE);
					}

					// Chooses which pair to show from savedFuelState: 2 gives gas, 3 gives diesel,
					// and 1, 0 or any other code gives petrol.
					double usedFuelDiscountDouble;
					double usedFastFoodDiscountDouble;
					// The current fuel choice is honoured, so the shown values match the
					// selected button. Petrol is the default.
					if (savedFuelState != 0) {
						switch (savedFuelState){
							case 1:
								usedFuelDiscountDouble = fuelDiscountDouble;
								usedFastFoodDiscountDouble = fastFoodDiscountPetrolDouble;
								break;
							case 2:
								usedFuelDiscountDouble = gazDiscountDouble;
								usedFastFoodDiscountDouble = fastFoodDiscountLPGDouble;
								break;
							case 3:
								usedFuelDiscountDouble = dtDiscountDouble;
								usedFastFoodDiscountDouble = fastFoodDiscountDPDouble;
								break;
							default:
								usedFuelDiscountDouble = fuelDiscountDouble;
								usedFastFoodDiscountDouble = fastFoodDiscountPetrolDouble;
						}
					} else {
						usedFuelDiscountDouble = fuelDiscountDouble;
						usedFastFoodDiscountDouble = fastFoodDiscountPetrolDouble;
					}
					// The total is the sum of the two shown values, each formatted with df.
					tvFuelDiscount.setText(df.format(usedFuelDiscountDouble));
					tvFastFoodDiscount.setText(df.format(usedFastFoodDiscountDouble));
					tvResultDiscount.setText(df.format(usedFuelDiscountDouble+ usedFastFoodDiscountDouble).replace(',', '.'));
				});

				// The listener is attached only when the bar is visible. Only user drags change
				// the percent and recompute the shown values. Touching the bar cancels a pending
				// upload, and releasing it schedules a new one.
				if (deductionZSUView == 1) {
					sbDeductionZSU.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							if (fromUser) {
								deductionZSUPercent = progress;

								tvDeductionZSUPercent.setText(progress + "%");

								updateDeductionZSUView(deductionZSUPercent);
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							stopUpdateDeductionZSUAPI();
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							startUpdateDeductionZSUAPI(deductionZSUPercent);
						}
				});
				}

				// Returning true on ACTION_DOWN keeps this button receiving the following
				// ACTION_UP, where the selection really happens.
				btnBenzine.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {//pressed
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// A release during the arrow animation is ignored and returns false,
							// so prevDegree stays consistent with the arrow.
							if (!isAnimationProgress) {
								savedFuelState = 1;
								selectButton(btnBenzine);
								unSelectButton(btnGas);
								unSelectButton(btnDT);
								animateArrow(BENZ_DEGREE);
								showDiscount(fuelDiscountDouble, fastFoodDiscountPetrolDouble);

								// Disabling the chosen button stops its touch listener, which
								// Android calls only for enabled views, until unSelectButton
								// enables it again.
								btnBenzine.setClickable(false);
								btnBenzine.setEnabled(false);
								return true;
							}
							return false;
						}
						return false;
					}
				});

				// Same flow as the petrol button, for diesel (code 3, angle 0).
				btnDT.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {//pressed
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if (!isAnimationProgress) {
								savedFuelState = 3;
								selectButton(btnDT);
								unSelectButton(btnBenzine);
								unSelectButton(btnGas);
								animateArrow(DP_DEGREE);
								showDiscount(dtDiscountDouble, fastFoodDiscountDPDouble);

								btnDT.setClickable(false);
								btnDT.setEnabled(false);
								return true;
							}
							return false;
						}
						return false;
					}
				});

				// Same flow as the petrol button, for gas (code 2, angle 53).
				btnGas.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {//pressed
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if (!isAnimationProgress) {
								savedFuelState = 2;
								selectButton(btnGas);
								unSelectButton(btnBenzine);
								unSelectButton(btnDT);
								animateArrow(GAZ_DEGREE);
								showDiscount(gazDiscountDouble, fastFoodDiscountLPGDouble);

								btnGas.setClickable(false);
								btnGas.setEnabled(false);
								return true;
							}
							return false;
						}
						return false;
					}
				});

			} else { //У інших визначених конфигурацією виглядах відображаємо блок "Лимиты"
				llMainLimits.setVisibility(View.VISIBLE);
				rlMainDisc.setVisibility(View.GONE);

				tvTitle.setText(getResources().getString(R.string.text_limits_title));

				llLimitsDesc = inflatedView.findViewById(R.id.llLimitsDesc);
				tvLimitsDesc = inflatedView.findViewById(R.id.tvLimitsDesc);
				tvLimitsRemark = inflatedView.findViewById(R.id.tvLimitsRemark);
				llLimitsListTitle = inflatedView.findViewById(R.id.llLimitsListTitle);
				llLimitsList = inflatedView.findViewById(R.id.llLimitsList);
				llLimit92 = inflatedView.findViewById(R.id.llLimit92);
				llLimit95 = inflatedView.findViewById(R.id.llLimit95);
				llLimit95euro = inflatedView.findViewById(R.id.llLimit95euro);

				llLimit95premium = inflatedView.findViewById(R.id.llLimit95premium);

				llLimitDP = inflatedView.findViewById(R.id.llLimitDP);
				llLimitDPeuro = inflatedView.findViewById(R.id.llLimitDPeuro);
				llLimitLPG = inflatedView.findViewById(R.id.llLimitLPG);
				tvLimit92curr = inflatedView.findViewById(R.id.tvLimit92curr);
				tvLimit92max = inflatedView.findViewById(R.id.tvLimit92max);
				tvLimit95curr = inflatedView.findViewById(R.id.tvLimit95curr);
				tvLimit95max = inflatedView.findViewById(R.id.tvLimit95max);
				tvLimit95pluscurr = inflatedView.findViewById(R.id.tvLimit95pluscurr);
				tvLimit95plusmax = inflatedView.findViewById(R.id.tvLimit95plusmax);
				tvLimit95premiumcurr = inflatedView.findViewById(R.id.tvLimit95premiumcurr);
				tvLimit95premiummax = inflatedView.findViewById(R.id.tvLimit95premiummax);
				tvLimitDPcurr = inflatedView.findViewById(R.id.tvLimitDPcurr);
				tvLimitDPmax = inflatedView.findViewById(R.id.tvLimitDPmax);
				tvLimitDPeurocurr = inflatedView.findViewById(R.id.tvLimitDPeurocurr);
				tvLimitDPeuromax = inflatedView.findViewById(R.id.tvLimitDPeuromax);
				tvLimitLPGcurr = inflatedView.findViewById(R.id.tvLimitLPGcurr);
				tvLimitLPGmax = inflatedView.findViewById(R.id.tvLimitLPGmax);

				// Each limits emission can only reveal fuel rows. Rows already made visible are
				// not hidden here by later emissions.
				viewModel.getLimitsFSData().observe(this, limitsFS -> {
					Log.d(LOG_TAG, "limitsFS =" + limitsFS);
					if (limitsFS != null) {
						// The description block appears only for text longer than three
						// characters.
						if (limitsFS.getLimitsCabinetDesc() != null && limitsFS.getLimitsCabinetDesc().length() > 3) {
							llLimitsDesc.setVisibility(View.VISIBLE);
							tvLimitsDesc.setText(limitsFS.getLimitsCabinetDesc());
						} else {
							llLimitsDesc.setVisibility(View.GONE);
						}

						if (limitsFS.getLimitsFuels() != null && limitsFS.getLimitsFuels().size() > 0) {
							boolean isLimList = false;

							for (LimitsFS item : limitsFS.getLimitsFuels()) {
								// Entries without a code, or with a current amount of -1, are
								// skipped. Codes not listed in the switch are ignored and do not
								// count toward isLimList.
								if (item.getGoodsExtId() != null && item.getLimitAmount()!=-1) {
									switch (item.getGoodsExtId()) {
										case "FUEL2": //Limit 92
											llLimit92.setVisibility(View.VISIBLE);
											tvLimit92curr.setText(convertDoubleToString(item.getLimitAmount()));
											tvLimit92max.setText(convertDoubleToString(item.getLimitMaxAmount()));
											isLimList = true;
											break;
										case "FUEL3": //Limit 95
											llLimit95.setVisibility(View.VISIBLE);
											tvLimit95curr.setText(convertDoubleToString(item.getLimitAmount()));
											tvLimit95max.setText(convertDoubleToString(item.getLimitMaxAmount()));
											isLimList = true;
											break;
										case "FUEL4": //Limit 95 Plus
											llLimit95euro.setVisibility(View.VISIBLE);
											tvLimit95pluscurr.setText(convertDoubleToString(item.getLimitAmount()));
											tvLimit95plusmax.setText(convertDoubleToString(item.getLimitMaxAmount()));
											isLimList = true;
											break;
										case "FUEL5": //Limit 95 Premium
											llLimit95premium.setVisibility(View.VISIBLE);
											tvLimit95premiumcurr.setText(convertDoubleToString(item.getLimitAmount()));
											tvLimit95premiummax.setText(convertDoubleToString(item.getLimitMaxAmount()));
											isLimList = true;
											break;
										case "FUEL7": //Limit DT
											llLimitDP.setVisibility(View.VISIBLE);
											tvLimitDPcurr.setText(convertDoubleToString(item.getLimitAmount()));
											tvLimitDPmax.setText(convertDoubleToString(item.getLimitMaxAmount()));
											isLimList = true;
											break;
										case "FUEL8": //Limit DT-euro
											llLimitDPeuro.setVisibility(View.VISIBLE);
											tvLimitDPeurocurr.setText(convertDoubleToString(item.getLimitAmount()));
											tvLimitDPeuromax.setText(convertDoubleToString(item.getLimitMaxAmount()));
											isLimList = true;
											break;
										case "FUEL9": //Limit LPG
											llLimitLPG.setVisibility(View.VISIBLE);
											tvLimitLPGcurr.setText(convertDoubleToString(item.getLimitAmount()));
											tvLimitLPGmax.setText(convertDoubleToString(item.getLimitMaxAmount()));
											isLimList = true;
											break;
										default:
									}
								}
							}

							// The list, its title and the remark are shown only if at least one
							// row matched. Otherwise their visibility is left unchanged.
							if (isLimList){
								llLimitsList.setVisibility(View.VISIBLE);
								llLimitsListTitle.setVisibility(View.VISIBLE);
								tvLimitsRemark.setVisibility(View.VISIBLE);
							}
						} else {
							// An empty or absent limits list, like a null emission below, hides
							// the list, its title and the remark.
							llLimitsListTitle.setVisibility(View.GONE);
							llLimitsList.setVisibility(View.GONE);
							tvLimitsRemark.setVisibility(View.GONE);
						}
					} else {
						llLimitsListTitle.setVisibility(View.GONE);
						llLimitsList.setVisibility(View.GONE);
						tvLimitsRemark.setVisibility(View.GONE);
					}
				});

			}

			// The card button is wired in both views and opens CardActivity.
			Button btnMyCard = inflatedView.findViewById(R.id.btnMyCard);
			btnMyCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent goToInformation = new Intent(getActivity(), CardActivity.class);
					startActivity(goToInformation);
				}
			});
		}
		else {
			// The cached view is removed from the container before it is returned, since a view
			// can be attached to only one parent.
			container.removeView(inflatedView);
		}
		return this.inflatedView;

	}

	/**
	 * Recomputes all six displayed values from the undeducted fields with the same formula as the
	 * observer, then refreshes only the pair for the current fuel code.
	 */
	private void updateDeductionZSUView(int progressDeductionZSUPercent) {

		//Выполним перерасчёт значений скидок с учётом удержания в зависимости от выбранной группы
		fuelDiscountDouble = roundDouble(fuelDiscountFull - (fuelDiscountFull*progressDeductionZSUPercent)/100, 2);
		dtDiscountDouble = roundDouble(dtDiscountFull - (dtDiscountFull*progressDeductionZSUPercent)/100, 2);
		gazDiscountDouble = roundDouble(gazDiscountFull - (gazDiscountFull*progressDeductionZSUPercent)/100, 2);
		fastFoodDiscountPetrolDouble = roundDouble(fastFoodDiscountPetrolFull - (fastFoodDiscountPetrolFull*progressDeductionZSUPercent)/100, 2);
		fastFoodDiscountDPDouble = roundDouble(fastFoodDiscountDPFull - (fastFoodDiscountDPFull*progressDeductionZSUPercent)/100, 2);
		fastFoodDiscountLPGDouble = roundDouble(fastFoodDiscountLPGFull - (fastFoodDiscountLPGFull*progressDeductionZSUPercent)/100, 2);

		// Codes other than 1, 2 and 3 update the fields but leave the text views as they are.
		switch (savedFuelState){
			case 1:
				showDiscount(fuelDiscountDouble, fastFoodDiscountPetrolDouble);
				break;
			case 2:
				showDiscount(gazDiscountDouble, fastFoodDiscountLPGDouble);
				break;
			case 3:
				showDiscount(dtDiscountDouble, fastFoodDiscountDPDouble);
				break;
		}
	}

	/**
	 * Converts the double's exact binary value to BigDecimal and rounds it half-up at the given
	 * scale. For example, 1.125 with two decimals becomes 1.13.
	 */
	private Double roundDouble (Double value, int decimals) {
		BigDecimal bigDecimal = new BigDecimal(value);
		bigDecimal = bigDecimal.setScale(decimals, RoundingMode.HALF_UP);
		return bigDecimal.doubleValue();
	}

	/**
	 * Debounced upload of the chosen percent. After TIME_TO_WAIT_UPDATE_DEDUCTION_ZSU
	 * milliseconds, the repository call runs.
	 */
	private void startUpdateDeductionZSUAPI (int progressDeductionZSUPercent) {
		runnableUpdateDeductionZSU = new Runnable() {
			@Override
			public void run() {
				// The subscription goes into compositeDisposable, so onDestroyView's clear()
				// disposes it.
				compositeDisposable.add(RepositoryProviderCabinet.getCabinetRepository()
						.setDeductionZSU(progressDeductionZSUPercent)
						.subscribe(response -> {
						// Only a successful response stores the percent in preferences and in the
						// database row for the first user's profile id. A failure is only logged.
						prefer.edit().putInt("savedDeductionZSU", progressDeductionZSUPercent).apply();
							userDataDb.open();
							userDataDb.changeDeductionZSUPercent(userDataFromDb.get(0).getProfileId(), progressDeductionZSUPercent);
							userDataDb.close();
						}, throwable -> Log.d(LOG_TAG, "Error update deduction ZSU. " + throwable.getLocalizedMessage())));
			}
		};
		// onDestroyView sets the static handler to null, so a later upload creates it again here.
		if (handlerUpdateDeductionZSU == null) {
			handlerUpdateDeductionZSU = new Handler();
		}
		handlerUpdateDeductionZSU.removeCallbacks(runnableUpdateDeductionZSU);
		handlerUpdateDeductionZSU.postDelayed(runnableUpdateDeductionZSU, TIME_TO_WAIT_UPDATE_DEDUCTION_ZSU);
	}

	/**
	 * Called when a drag starts, so an upload scheduled by the previous release does not run
	 * before the user finishes adjusting.
	 */
	private void stopUpdateDeductionZSUAPI () {
		if (runnableUpdateDeductionZSU != null && handlerUpdateDeductionZSU != null) {
			handlerUpdateDeductionZSU.removeCallbacks(runnableUpdateDeductionZSU);
		}
	}

	/**
	 * Rotates the arrow from prevDegree to newDegree. For example, petrol (-53) to gas (53) is a
	 * 106-degree turn, and diesel (0) to petrol is -53.
	 */
	private void animateArrow(Integer newDegree) {
		// Comparing with equals checks the Integer values rather than the references. Selecting
		// the same angle again does nothing and leaves isAnimationProgress false.
		if (Objects.equals(newDegree, prevDegree)) return;

		// The animation is relative to the view's current rotation, which still holds prevDegree,
		// so only the difference is animated.
		Integer relativeDegreeRotation = newDegree - prevDegree;
		// Pivots at the centre of the image.
		RotateAnimation animation = new RotateAnimation(0f, relativeDegreeRotation,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Lasts 750 ms at constant speed. The button handlers ignore releases during this time.
		animation.setDuration(750);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillEnabled(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationProgress = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation transform is not kept after the end, so the absolute rotation is
				// set on the view and recorded as the new base for the next turn.
				prevDegree = newDegree;
				iv_strelka.setRotation(newDegree);
				isAnimationProgress = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		iv_strelka.startAnimation(animation);
	}

	/**
	 * Only the pressed look changes. Callers disable the chosen button separately.
	 */
	private void selectButton(Button button) {
		button.setPressed(true);
	}

	/**
	 * Makes a previously chosen button touchable again by clearing its pressed look and
	 * re-enabling it.
	 */
	private void unSelectButton(Button button) {
		button.setPressed(false);
		button.setEnabled(true);
		button.setClickable(true);
	}

	/**
	 * Formats both values with df and shows their sum. For example, 2.25 and 1.5 display as
	 * "2.25", "1.50" and "3.75".
	 */
	private void showDiscount(double fuelDiscount, double fastFoodDiscount) {
		tvFuelDiscount.setText(df.format(fuelDiscount));
		tvFastFoodDiscount.setText(df.format(fastFoodDiscount));
		tvResultDiscount.setText(df.format(fuelDiscount + fastFoodDiscount));
	}

	/**
	 * In the discount view, each resume applies the button selection again from savedFuelState.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//Выделяем кнопку выбора группы топлива в зависимости от сохраненного значения
		if (typeView == 0) buttonFuelState();
	}

	/**
	 * Applies the selection for codes 1 to 3 and sets prevDegree to the matching angle without
	 * rotating the arrow. Code 0 or any other code changes nothing.
	 */
	private void buttonFuelState() {
		if (savedFuelState == 1) {
			selectButton(btnBenzine);
			btnBenzine.setEnabled(false);
			btnBenzine.setClickable(false);
			unSelectButton(btnGas);
			unSelectButton(btnDT);
			prevDegree = BENZ_DEGREE;
		} else if (savedFuelState == 2) {
			selectButton(btnGas);
			btnGas.setEnabled(false);
			btnGas.setClickable(false);
			unSelectButton(btnBenzine);
			unSelectButton(btnDT);
			prevDegree = GAZ_DEGREE;
		} else if (savedFuelState == 3) {
			selectButton(btnDT);
			btnDT.setEnabled(false);
			btnDT.setClickable(false);
			unSelectButton(btnBenzine);
			unSelectButton(btnGas);
			prevDegree = DP_DEGREE;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The view stays cached in inflatedView, so this tears down only the work tied to the current
	 * display.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Takes the snapshot now, while the fuel code is current. The flag makes the next
		// onSaveInstanceState use this snapshot.
		savedState = saveState();
		createdStateInDestroyView = true;

		// clear() instead of dispose() keeps the container usable, so uploads can be added again
		// when the cached view is shown later.
		if (this.compositeDisposable != null) {
			this.compositeDisposable.clear();
		}

		//Останавливаем отправку данных по удержанию ЗСУ
		if (runnableUpdateDeductionZSU != null && handlerUpdateDeductionZSU != null) {
			// A pending upload that has not run yet is dropped here, and the percent is not sent.
			handlerUpdateDeductionZSU.removeCallbacks(runnableUpdateDeductionZSU);
			runnableUpdateDeductionZSU = null;
			handlerUpdateDeductionZSU = null;
		}
	}

	/**
	 * Only the selected fuel code is stored, under FUEL_GAS_STATE.
	 */
	private Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putInt(FUEL_GAS_STATE, savedFuelState);
		return bundle;
	}

	/**
	 * With code 0, the earlier savedState is passed on as it is, which may be null. Otherwise the
	 * state comes from the onDestroyView snapshot when there is one, or from a fresh one.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		if (savedFuelState == 0) {
			bundle.putBundle(SAVED_BUNDLE_TAG, savedState);
		}
		else {
			bundle.putBundle(SAVED_BUNDLE_TAG, createdStateInDestroyView ? savedState : saveState());
		}
		// Reset so that a later save without a view teardown takes a fresh snapshot again.
		createdStateInDestroyView = false;
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Returns the parsed integer, or replaceValue when Integer.parseInt rejects the text. For
	 * example, "12" gives 12 and "1.5" gives the fallback.
	 */
	public static int parseIntValue(String stringValue, int replaceValue){
		int value;

		try {
			value = Integer.parseInt(stringValue);
		} catch (NumberFormatException e) {
			value = replaceValue;
		}

		return value;
	}

	/**
	 * Returns the parsed double, or replaceValue on NumberFormatException. The discount observer
	 * passes the field's current value, so bad text keeps the previous number.
	 */
	public static  double parseDoubleValue(String stringValue, double replaceValue){
		double value;

		try {
			value = Double.parseDouble(stringValue);
		} catch (NumberFormatException e) {
			value = replaceValue;
		}

		return value;
	}

	/**
	 * Prints up to four decimals without trailing zeros; any comma from the default locale is
	 * replaced with a dot. For example, 40.0 gives "40", 12.5 gives "12.5" and 1.23456 gives
	 * "1.2346".
	 */
	private String convertDoubleToString(Double value) {
		DecimalFormat df = new DecimalFormat("#.####");
		return df.format(value).replace(",", ".");
	}
}
