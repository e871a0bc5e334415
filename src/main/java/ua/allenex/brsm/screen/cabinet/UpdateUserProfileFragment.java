/*
 * Shows the stored profile of the current user as an editable form and saves changes to the server
 * and then to the local user database. onCreateView reads the first row of UserDbManager, fills
 * the fields, and sets up the save listener. setRegions, setCarType and setCarModel observe
 * catalog LiveData from the activity-scoped CatalogsViewModel and turn each list into dropdown
 * names. A chosen region leads through setCities to its city list. The str* fields are state
 * shared between the listeners and the background task: they hold the values to send, with
 * province, city, car type and model as catalog ids rather than display names. A valid save runs
 * toPostUpdateProfile, which posts a JSON body and, only on HTTP 200 with a body, writes the same
 * values back into the database row.
 */
package ua.allenex.brsm.screen.cabinet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.Observable;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.PhoneConfirmedChange;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.catalog.CarType;
import ua.allenex.brsm.models.catalog.City;
import ua.allenex.brsm.models.catalog.Region;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.KeyboardUtils;
import ua.allenex.brsm.viewmodel.CatalogsViewModel;

/**
 * The view is inflated once and kept in inflatedView, so returning from the back stack reuses the
 * same widgets, typed text and listeners instead of reloading from the database.
 */
public class UpdateUserProfileFragment extends Fragment {
	RadioButton rbMan, rbWomen, rbMarried, rbNotMarried;
	EditText etLastName, etFirstName, etMiddleName, etZipCode, etStreet, etBuilding, etFlat,
			etPhoneConfirmed, etUserEmail, etFuelTank;
	TextView etBirthday;
	Dialog dialog;
	Button btnBack, btnSaveUserProfile;
	private AutoCompleteTextView etProvince;
	private AutoCompleteTextView etCity;
	private AutoCompleteTextView etCarType;
	private AutoCompleteTextView etCarModel;
	Spinner etCarYear;
	View inflatedView;
	RelativeLayout rlMain;
	UserDbManager userDataDb;
	private LiveData<List<City>> citiesData;
	private LiveData<List<Region>> regionsData;
	private CatalogsViewModel catalogsViewModel;
	/**
	 * Each flag is 1 when its field failed the last validation and 0 otherwise. The save listener
	 * posts only when every flag in its combined check is 0.
	 */
	int errorLastName = 0;
	int errorFirstName = 0;
	int errorMiddleName = 0;
	int errorZipCode = 0;
	int errorProvince = 0;
	int errorCity = 0;
	int errorStreet = 0;
	int errorBuilding = 0;
	int errorUserEmail = 0;
	int errorPhoneHome = 0;
	int errortPhoneMobile = 0;
	int errorFuelTank = 0;
	/**
	 * Filled from the widgets when Save is tapped and read later by the background task, so they
	 * hold the values from the most recent tap.
	 */
	String strSex, strBirthday, strMarriedState, strLastName, strFirstName, strMiddleName, strZipCode,
			strStreet, strBuilding, strFlat, strUserEmail, strFuelTank, strCarYear;
	String strUserCarType = "";
	String strCarModel = "";
    ImageView iv_empty;
	private static String response;
	private
	static int responseCode;
	final String LOG_TAG = "myLogs";
	/**
	 * Catalog ids, not names. An empty string means nothing is selected, and the save listener
	 * then refuses to save.
	 */
	String strProvince = "";
	String strCity = "";
	ArrayList<UserDbItem> userProfDataList;
	/**
	 * Start date for the birthday picker. It begins 18 years before today, and each pick
	 * overwrites it so the picker reopens on the last chosen date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Date string sent to the server. It starts as the stored birthday, so an unchanged date is
	 * resent as stored, and a pick replaces it with a zero-padded day/month/year form.
	 */
	private String jsonDateBirthday = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (inflatedView == null) {
			inflatedView = inflater.inflate(R.layout.fragment_update_user_profile, container, false);
			if (getActivity() != null) {
				// Scoped to the activity, so the catalog LiveData is shared with anything else
				// using the same activity's ViewModel.
				catalogsViewModel = ViewModelProviders.of(getActivity()).get(CatalogsViewModel.class);
			}

			userDataDb = new UserDbManager(getActivity());
			// Closed in onDestroyView and by a save; onResume opens it again.
			userDataDb.open();
			// Only element 0 is used as the current user everywhere in this class, so the code
			// requires at least one row; get(0) on an empty list throws.
			userProfDataList = userDataDb.getUserData();
			iv_empty = inflatedView.findViewById(R.id.iv_empty);
			rlMain = inflatedView.findViewById(R.id.rlMain);
			rlMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(getActivity());
				}
			});

			rbMan = inflatedView.findViewById(R.id.rbMan);
			rbWomen = inflatedView.findViewById(R.id.rbWomen);
			rbMarried = inflatedView.findViewById(R.id.rbMarried);
			rbNotMarried = inflatedView.findViewById(R.id.rbNotMarried);
			etLastName = inflatedView.findViewById(R.id.etLastName);
			etFirstName = inflatedView.findViewById(R.id.etFirstName);
			etMiddleName = inflatedView.findViewById(R.id.etMiddleName);
			etBirthday = inflatedView.findViewById(R.id.etBirthday);
			etZipCode = inflatedView.findViewById(R.id.etZipCode);
			etProvince = inflatedView.findViewById(R.id.etProvince);
			// Opens the full dropdown on touch even when nothing is typed. Returning false lets
			// the normal touch handling (cursor, focus) still run.
			etProvince.setOnTouchListener((v, event) -> {
				etProvince.showDropDown();
				etProvince.requestFocus();

				return false;
			});
			etCity = inflatedView.findViewById(R.id.etCity);
			etCity.setOnTouchListener((v, event) -> {
				etCity.showDropDown();
				etCity.requestFocus();

				return false;
			});
			etStreet = inflatedView.findViewById(R.id.etStreet);
			etBuilding = inflatedView.findViewById(R.id.etBuilding);
			etFlat = inflatedView.findViewById(R.id.etFlat);
			etPhoneConfirmed = inflatedView.findViewById(R.id.etPhoneConfirmed);
			etUserEmail = inflatedView.findViewById(R.id.etUserEmail);
			etCarType = inflatedView.findViewById(R.id.etCarType);
			etCarType.setOnTouchListener((v, event) -> {
                // iv_empty is shown while a car dropdown is open and hidden again when an item is
                // picked from it.
                iv_empty.setVisibility(View.VISIBLE);
				etCarType.showDropDown();
				etCarType.requestFocus();

				return false;
			});
			etCarModel = inflatedView.findViewById(R.id.etCarModel);
			etCarModel.setOnTouchListener((v, event) -> {
                iv_empty.setVisibility(View.VISIBLE);
				etCarModel.showDropDown();
				etCarModel.requestFocus();

				return false;
			});
			etCarYear = inflatedView.findViewById(R.id.spinnerCarYear);
			etFuelTank = inflatedView.findViewById(R.id.etFuelTank);
			btnSaveUserProfile = inflatedView.findViewById(R.id.btnSaveUserProfile);
			btnBack = inflatedView.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			//заповнюємо дані про профайл користувача
			if (userProfDataList.get(0).getSex().equals("ч")) {
				rbMan.setChecked(true);
			} else {
				rbWomen.setChecked(true);
			}
			if (userProfDataList.get(0).getMarried().equals("Одружений (на)")) {
				rbMarried.setChecked(true);
			} else {
				rbNotMarried.setChecked(true);
			}

			etLastName.setText(userProfDataList.get(0).getLastName());
			etFirstName.setText(userProfDataList.get(0).getFirstName());
			etMiddleName.setText(userProfDataList.get(0).getMiddleName());
			etBirthday.setText(userProfDataList.get(0).getBirthday());
			jsonDateBirthday = userProfDataList.get(0).getBirthday();
            etZipCode.setText(userProfDataList.get(0).getZipCode());
			etStreet.setText(userProfDataList.get(0).getStreet());
			etBuilding.setText(userProfDataList.get(0).getBuilding());
			etFlat.setText(userProfDataList.get(0).getFlat());
			etPhoneConfirmed.setText(userProfDataList.get(0).getPhoneConfirmed());
			etUserEmail.setText(userProfDataList.get(0).getEmail());
			//установлюємо значення року випуску машини
			final List<Integer> years = new ArrayList<>();
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			// Years run from the current year down to 1970 inclusive, so there are (thisYear −
			// 1970 + 1) entries and the array below has one more slot, for the hint at index 0.
			for (int i = thisYear; i >= 1970; i--) {
				years.add(i);
			}
			final String[] carYearList = new String[years.size() + 1];
			carYearList[0] = "Рік випуску";
			int iYear = 1;
			for (int year : years) {
				carYearList[iYear] = ("" + year);
				iYear++;
			}
			ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item2,
					carYearList) {

				@Override
				public boolean isEnabled(int position) {
					// Index 0 is the hint text, so it cannot be picked from the dropdown.
					return position != 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView) view;
					if (position == 0) {
						// Only the collapsed view gets the hint colour; dropdown rows use
						// spinner_dropdown_item2.
						tv.setTextColor(UpdateUserProfileFragment.this.getResources().getColor(R.color.color_hint));
					}
					return view;
				}
			};
			adapterYear.setDropDownViewResource(R.layout.spinner_dropdown_item2);
			etCarYear.setAdapter(adapterYear);
			etCarYear.setSelection(0);
			strCarYear = carYearList[0];
			// Selects the entry whose text equals the stored year. With no match the hint stays
			// selected and strCarYear keeps the hint text, which the save listener turns into an
			// empty string.
			for (int i = 0; i < carYearList.length; i++) {
				if (userProfDataList.get(0).getCarYear().equals(carYearList[i])) {
					etCarYear.setSelection(i);
					strCarYear = carYearList[i];
				}
			}
			etCarYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Selecting the hint leaves the previous year in place.
					if (position > 0) {
						strCarYear = carYearList[position];
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			etFuelTank.setText(userProfDataList.get(0).getFuelTank());
			//установлюємо для календаря дату 18 років тому
			final Calendar c = Calendar.getInstance();
			// Default picker date is the same day 18 years ago, matching the picker's upper bound.
			c.add(Calendar.YEAR, -18);
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			// устанавливаем слушатель нажатий на дату рождения и вызываем календарь
			etBirthday.setOnClickListener(dateBirthday);

			etPhoneConfirmed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The phone number is not edited here. The positive button opens
					// PhoneConfirmedChange, and onResume reloads the number from the database when
					// the user comes back.
					AlertDialog builder = new AlertDialog.Builder(getContext()).create();
					builder.setTitle(getResources().getString(R.string.change_phone_title));
					builder.setMessage(getResources().getString(R.string.change_phone_desc));
					builder.setCancelable(true);
					builder.setButton(AlertDialog.BUTTON_NEGATIVE, "ВІДМІНИТИ", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.setButton(AlertDialog.BUTTON_POSITIVE, "ПЕРЕЙТИ", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getContext(), PhoneConfirmedChange.class);
							startActivity(intent);
						}
					});
					builder.show();
					// The title font is set after show() because the dialog's window views exist
					// only once it is shown; alertTitle may be absent, hence the null check.
					Typeface font = ResourcesCompat.getFont(getContext(), R.font.europec_bold);
					TextView alertTitle = builder.getWindow().findViewById(R.id.alertTitle);
					if (alertTitle != null)
						alertTitle.setTypeface(font);
				}
			});

			btnSaveUserProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Values are trimmed, so a field of spaces counts as empty and skips
					// validation.
					strLastName = etLastName.getText().toString().trim();
					strFirstName = etFirstName.getText().toString().trim();
					strMiddleName = etMiddleName.getText().toString().trim();
					strBirthday = etBirthday.getText().toString().trim();
					strZipCode = etZipCode.getText().toString().trim();
					strStreet = etStreet.getText().toString().trim();
					strBuilding = etBuilding.getText().toString().trim();
					strFlat = etFlat.getText().toString().trim();
					strUserEmail = etUserEmail.getText().toString().trim();
					strFuelTank = etFuelTank.getText().toString().trim();

					//определяем пол
					if (rbMan.isChecked()) {
						strSex = "ч";
					} else {
						strSex = "ж";
					}
					//определяем семейное положение
					if (rbMarried.isChecked()) {
						strMarriedState = "Одружений (на)";
					} else {
						strMarriedState = "Неодружений (на)";
					}
					//проверяем выбрана ли дата рождения
					if (strBirthday.isEmpty()) {
						etBirthday.requestFocus();
						AppUtils.showCustomToast(getContext(), "Введіть день народження", false);
					}
					//проверяем выбрана ли область
					else if (strProvince.isEmpty()) {
						etProvince.requestFocus();
						AppUtils.showCustomToast(getContext(), "Введіть область", false);
					}
					//проверяем выбран ли город
					else if (strCity.isEmpty()) {
						etCity.requestFocus();
						AppUtils.showCustomToast(getContext(), "Введіть місто", false);
					}
					//начинаем проверку на валидацию каждого поля
					else {
						// Optional fields skip validation when empty. The optional fields' flags
						// are cleared first, so a field emptied since an earlier tap no longer
						// blocks the save. Each invalid field requests focus, so focus ends on the
						// last invalid one in this order.
						errorLastName = errorFirstName = errorMiddleName = errorZipCode = errorBuilding = errorUserEmail = errorFuelTank = 0;
						if (!strLastName.isEmpty()) {
							if (!isValidNameProvinceCity(strLastName)) {
								errorLastName = 1;
								etLastName.requestFocus();
								etLastName.setTextColor(getResources().getColor(R.color.et_error_text));
							} else {
								etLastName.setTextColor(getResources().getColor(R.color.et_valid_text));
								errorLastName = 0;
							}
						}
						if (!strFirstName.isEmpty()) {
							if (!isValidNameProvinceCity(strFirstName)) {
								errorFirstName = 1;
								etFirstName.requestFocus();
								etFirstName.setTextColor(getResources().getColor(R.color.et_error_text));
							} else {
								etFirstName.setTextColor(getResources().getColor(R.color.et_valid_text));
								errorFirstName = 0;
							}
						}
						if (!strMiddleName.isEmpty()) {
							if (!isValidNameProvinceCity(strMiddleName)) {
								errorMiddleName = 1;
								etMiddleName.requestFocus();
								etMiddleName.setTextColor(getResources().getColor(R.color.et_error_text));
							} else {
								etMiddleName.setTextColor(getResources().getColor(R.color.et_valid_text));
								errorMiddleName = 0;
							}
						}
						if (!strZipCode.isEmpty()) {
							if (!isValidZipCode(strZipCode)) {
								errorZipCode = 1;
								etZipCode.requestFocus();
								etZipCode.setTextColor(getResources().getColor(R.color.et_error_text));
							} else {
								etZipCode.setTextColor(getResources().getColor(R.color.et_valid_text));
								errorZipCode = 0;
							}
						}
						// The earlier branches already stopped on an empty province or city, so
						// these two checks always take the valid branch here and only reset the
						// text colour.
						if (strProvince.isEmpty()) {
							errorProvince = 1;
							etProvince.requestFocus();
							etProvince.setTextColor(getResources().getColor(R.color.et_error_text));
						} else {
							etProvince.setTextColor(getResources().getColor(R.color.et_valid_text));
							errorProvince = 0;
						}
						if (strCity.isEmpty()) {
							errorCity = 1;
							etCity.requestFocus();
							etCity.setTextColor(getResources().getColor(R.color.et_error_text));
						} else {
							etCity.setTextColor(getResources().getColor(R.color.et_valid_text));
							errorCity = 0;
						}
						// An unchosen year is sent and stored as an empty string rather than as
						// the hint text.
						if (strCarYear.equals(carYearList[0])) {
							strCarYear = "";
						}
						if (!strBuilding.isEmpty()) {
							if (!isValidHouse(strBuilding)) {
								errorBuilding = 1;
								etBuilding.requestFocus();
								etBuilding.setTextColor(getResources().getColor(R.color.et_error_text));
							} else {
								etBuilding.setTextColor(getResources().getColor(R.color.et_valid_text));
								errorBuilding = 0;
							}
						}
						if (!strUserEmail.isEmpty()) {
							if (!isValidEmail(strUserEmail)) {
								errorUserEmail = 1;
								etUserEmail.requestFocus();
								etUserEmail.setTextColor(getResources().getColor(R.color.et_error_text));
							} else {
								etUserEmail.setTextColor(getResources().getColor(R.color.et_valid_text));
								errorUserEmail = 0;
							}
						}
						if (!strFuelTank.isEmpty()) {
							if (!isValidFuelTank(strFuelTank)) {
								errorFuelTank = 1;
								etFuelTank.requestFocus();
								etFuelTank.setTextColor(getResources().getColor(R.color.et_error_text));
							} else {
								etFuelTank.setTextColor(getResources().getColor(R.color.et_valid_text));
								errorFuelTank = 0;
							}
						}
						if ((errorLastName == 0) & (errorFirstName == 0) & (errorMiddleName == 0) &
								(errorZipCode == 0) & (errorProvince == 0) & (errorCity == 0) &
								(errorStreet == 0) & (errorBuilding == 0) & (errorUserEmail == 0) &
								(errorFuelTank == 0)) {
							// A new task per tap, because an AsyncTask instance can execute only
							// once.
							new toPostUpdateProfile().execute();
						} else {
							AppUtils.showCustomToast(getContext(), getString(R.string.error_validation_message), false);
						}
					}
				}
			});
			// Observers are registered after every field is bound, because their callbacks write
			// into those fields.
			setRegions();
			setCarType();
			setCarModel();
		} else {
			// The cached view may still be attached to its previous parent; removing it lets the
			// framework attach it again.
			container.removeView(inflatedView);
		}
		return inflatedView;
	}

	private void setRegions() {
		regionsData = catalogsViewModel.getRegionsData();

		// fromIterable without a scheduler runs synchronously, so the map side effect fills both
		// lists in full, at matching indices, before subscribe returns; dispose then has nothing
		// left to stop. The filter keeps the region whose id equals the stored province, which
		// restores its name and loads its cities.
		regionsData.observe(this, regions -> {
			if (regions != null && !regions.isEmpty() && getActivity() != null) {
				List<String> regionsNames = new ArrayList<>();
				List<String> regionsIds = new ArrayList<>();

				Observable.fromIterable(regions).map(region -> {
					regionsNames.add(region.getName());
					regionsIds.add(region.getId());
					return region;
				}).filter(region -> region.getId().equals(userProfDataList.get(0).getProvince())).subscribe(region -> {
					strProvince = region.getId();
					etProvince.setText(region.getName());

					setCities(region.getId());
				}, Throwable::printStackTrace).dispose();

				ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, regionsNames);

				etProvince.setAdapter(adapter);
				etProvince.setOnItemClickListener((parent, view, position, id) -> {
					KeyboardUtils.hideKeyboard(getActivity());

					// The picked text is looked up by name. If two regions share a name, the last
					// match wins, and every match calls setCities with that id.
					if (position >= 0) {
						for (int i = 0; i < regionsNames.size(); i++) {
							if (!etProvince.getText().toString().isEmpty() &&
									etProvince.getText().toString().equals(regionsNames.get(i))) {
								strProvince = regionsIds.get(i);
								setCities(strProvince);
							}
						}
					}
				});
			} else {
				// A null or empty catalog clears the province, so the save listener will ask for
				// one.
				strProvince = "";
				etProvince.setText(strProvince);
			}
		});
	}

	private void setCities(final String regionId) {
		citiesData = catalogsViewModel.getCitiesData(regionId);

		// Each call adds an observer to the LiveData returned for that region id, bound to the
		// view lifecycle. Every emission first clears the city, so a city from a previously chosen
		// region is never kept.
		citiesData.observe(getViewLifecycleOwner(), cities -> {
			strCity = "";
			etCity.setText(strCity);

			if (cities != null && !cities.isEmpty() && getActivity() != null) {
				List<String> citiesNames = new ArrayList<>();
				List<String> citiesIds = new ArrayList<>();

				Observable.fromIterable(cities).map(city -> {
					citiesNames.add(city.getName());
					citiesIds.add(city.getId());

					return city;
				}).filter(city -> city.getId().equals(userProfDataList.get(0).getCity())).subscribe(city -> {
					Log.d("myLogs","setCities()->city="+city);
					strCity = city.getId();
					etCity.setText(city.getName());
				}, Throwable::printStackTrace).dispose();

				ArrayAdapter<String> citiesAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, citiesNames);
				etCity.setAdapter(citiesAdapter);
				etCity.setOnItemClickListener((parent, view, position, id) -> {
					KeyboardUtils.hideKeyboard(getActivity());

					if (position >= 0) {
						for (int i = 0; i < citiesNames.size(); i++) {
							if (!etCity.getText().toString().isEmpty() &&
									etCity.getText().toString().equals(citiesNames.get(i))) {
								strCity = citiesIds.get(i);
							}
						}
					}
				});

				// set selected city
				final String city = userProfDataList.get(0).getCity();
				if (!TextUtils.isEmpty(city)) {
					// This pass compares ids ignoring case and only sets the text; strCity is set
					// only by the exact-match pass above.
					Observable.fromIterable(cities).filter(city1 -> city1.getId().equalsIgnoreCase(city)).subscribe(city1 -> {
						etCity.setText(city1.getName());
					}, Throwable::printStackTrace).dispose();
				}
			}
		});
	}

	private void setCarType() {
		catalogsViewModel.getCarTypesData().observe(this, carTypes -> {
			Log.d("myLogs","setCarType()->carTypesLiveData="+carTypes);
			if (carTypes != null && !carTypes.isEmpty() && getActivity() != null) {
				List<String> carTypesNames = new ArrayList<>();
				List<Integer> carTypesIds = new ArrayList<>();

                for (CarType carType : carTypes) {
                    // Types with id 0 are left out of the dropdown, so names and ids stay aligned
                    // for the lookup below.
                    if (carType.getId() != 0) {
                        carTypesNames.add(carType.getName());
                        carTypesIds.add(carType.getId());
                    }
                }

				ArrayAdapter<String> carAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, carTypesNames);
				etCarType.setAdapter(carAdapter);
				etCarType.setOnItemClickListener((parent, view, position, id) -> {
					iv_empty.setVisibility(View.GONE);
					KeyboardUtils.hideKeyboard(getActivity());

					if (position >= 0) {
						// position refers to the filtered dropdown, so look the item up by name
						int index = carTypesNames.indexOf(parent.getItemAtPosition(position));
						if (index >= 0) {
							strUserCarType = String.valueOf(carTypesIds.get(index));
						}
					}
				});

				if (userProfDataList.get(0).getCarType() != null && !userProfDataList.get(0).getCarType().isEmpty()) {
					// A stored value that is not a number is ignored, leaving strUserCarType as an
					// empty string. The restore search uses the unfiltered list, so a stored id of
					// 0 can still be shown.
					try {
						final int carTypeId = Integer.parseInt(userProfDataList.get(0).getCarType());

						if (carTypeId >= 0) {
							Observable.fromIterable(carTypes).filter(carType -> carType.getId() == carTypeId)
									.subscribe(carType -> {
										strUserCarType = String.valueOf(carType.getId());
										etCarType.setText(carType.getName());
									}, Throwable::printStackTrace).dispose();
						}
					} catch (Exception err) {
						// ignore
					}
				}
			}
		});
	}

	private void setCarModel() {
		catalogsViewModel.getCarModelsData().observe(this, carModels -> {
			// Each emission clears the model first, then restores the stored model by exact id
			// match. The model list is not filtered by the chosen car type here.
			strCarModel = "";
			etCarModel.setText(strCarModel);

			if (carModels != null && !carModels.isEmpty() && getActivity() != null) {
				List<String> carModelsNames = new ArrayList<>();
				List<String> carModelIds = new ArrayList<>();

				Observable.fromIterable(carModels).map(carModel -> {
					carModelsNames.add(carModel.getName());
					carModelIds.add(carModel.getId());

					return carModel;
				}).filter(carModel -> carModel.getId().equals(userProfDataList.get(0).getCarModel()))
						.subscribe(carModel -> {
							strCarModel = carModel.getId();
							etCarModel.setText(carModel.getName());
						}, Throwable::printStackTrace).dispose();

				ArrayAdapter<String> carModelAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, carModelsNames);
				etCarModel.setAdapter(carModelAdapter);
				etCarModel.setOnItemClickListener((parent, view, position, id) -> {
					iv_empty.setVisibility(View.GONE);
					KeyboardUtils.hideKeyboard(getActivity());

					if (position >= 0) {
						for (int i = 0; i < carModelsNames.size(); i++) {
							if (!etCarModel.getText().toString().isEmpty() &&
									etCarModel.getText().toString().equals(carModelsNames.get(i))) {
								strCarModel = carModelIds.get(i);
							}
						}
					}
				});

				// set selected car model
				final String carModel = userProfDataList.get(0).getCarModel();
				if (!TextUtils.isEmpty(carModel)) {
					Observable.fromIterable(carModels).filter(carModel1 -> carModel1.getId()
							.equalsIgnoreCase(carModel)).subscribe(carModel1 -> {
						etCarModel.setText(carModel1.getName());
					}, Throwable::printStackTrace).dispose();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (userDataDb == null) {
			userDataDb = new UserDbManager(getActivity());
		}
		// Reopens the database, which a save or onDestroyView may have closed. It also reloads the
		// profile, so a phone changed in PhoneConfirmedChange appears on return; later saves
		// update this freshly loaded row.
		userDataDb.open();
		userProfDataList = userDataDb.getUserData();
		if (!userProfDataList.isEmpty()) etPhoneConfirmed.setText(userProfDataList.get(0).getPhoneConfirmed());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (userDataDb != null) {
			userDataDb.close();
		}
	}

	private View.OnClickListener dateBirthday = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DatePickerDialog tpd = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
											  int dayOfMonth) {
							// Установим в текстовое поле выбранную дату
							etBirthday.setText("" + (dayOfMonth) + "/" + (monthOfYear + 1) + "/"
									+ year);
							//определяем формат даты для отправки на сервер
							jsonDateBirthday = String.format("%02d", dayOfMonth) + "/" + String.format("%02d", monthOfYear + 1) + "/" + year;

							//сохраняем дату
							mYear = year;
							mMonth = monthOfYear;
							mDay = dayOfMonth;
						}
					}, mYear, mMonth, mDay);
			// ограничение на дату
			Calendar c = Calendar.getInstance();
			c.add(Calendar.YEAR, -18);
			// Bounds are computed at each open from the current time: at most 18 and at least 100
			// years before today.
			tpd.getDatePicker().setMaxDate(c.getTimeInMillis());
			Calendar c1 = Calendar.getInstance();
			c1.add(Calendar.YEAR, -100);
			tpd.getDatePicker().setMinDate(c1.getTimeInMillis());
			tpd.show();
		}
	};

	// escapes quotes and backslashes so user input cannot break the JSON body
	private static String escapeJson(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	//відправляємо анкетні дані на сервер
	private class toPostUpdateProfile extends AsyncTask<URL, Void, String> {
		String response;
		Integer respCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// вызываем экран загрузки
			dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View inflatedView = inflater.inflate(R.layout.progress, null, false);
			ImageView progressImage = inflatedView.findViewById(R.id.progresDialAnim);
			progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
			progressImage.setBackgroundResource(R.drawable.catanimation);
			dialog.setContentView(inflatedView);
			// The back key can close the dialog, but that does not stop the request in progress.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
			dialog.show();

			AnimationDrawable frameAnimation =
					(AnimationDrawable) progressImage.getBackground();
			frameAnimation.start();
		}

		@Override
		protected String doInBackground(URL... params) {
			// want_news and key_word are copied from the stored row unchanged; every other value
			// comes from the fields set on the last save tap.
			String jsonAnketUpdateStr = "{\"last_name\": \"" + escapeJson(strLastName) + "\"," + //1
					"\"first_name\": \"" + escapeJson(strFirstName) + "\"," + //2
					"\"middle_name\": \"" + escapeJson(strMiddleName) + "\"," + //3
					"\"sex\": \"" + escapeJson(strSex) + "\"," + //4
					"\"birthday\": \"" + escapeJson(jsonDateBirthday) + "\"," + //5
					"\"married\": \"" + escapeJson(strMarriedState) + "\"," + //6
					"\"zip_code\": \"" + escapeJson(strZipCode) + "\"," + //7
					"\"province\": \"" + escapeJson(strProvince) + "\"," + //8
					"\"city\": \"" + escapeJson(strCity) + "\"," + //9
					"\"street\": \"" + escapeJson(strStreet) + "\"," + //10
					"\"building\": \"" + escapeJson(strBuilding) + "\"," + //11
					"\"flat\": \"" + escapeJson(strFlat) + "\"," + //12
					"\"email\": \"" + escapeJson(strUserEmail) + "\"," + //13
					"\"want_news\": \"" + escapeJson(userProfDataList.get(0).getWantNews()) + "\"," + //14
					"\"car_type\": \"" + escapeJson(strUserCarType) + "\"," + //15
					"\"car_model\": \"" + escapeJson(strCarModel) + "\"," + //16
					"\"car_year\": \"" + escapeJson(strCarYear) + "\"," + //17
					"\"key_word\": \"" + escapeJson(userProfDataList.get(0).getKeyWord()) + "\"," + //18
					"\"fueltank\": \"" + escapeJson(strFuelTank) + "\"}"; //19
			Log.d("myLogs", "toPostUpdateProfile");
			// Response body and code are read from RestClient's static getters right after Execute
			// returns.
			RestClient.Execute("POST", jsonAnketUpdateStr, "Mobile/update_profile", getActivity(), null, true);
			response = RestClient.getResponse();
			respCode = RestClient.getResponseCode();
			Log.d(LOG_TAG, "UserUpdateProfile-> " + response);

			String responseFinal = "";
			try {
				// respCode is unboxed inside the try, so a null code throws into the catch and the
				// result stays empty, which reports failure.
				if (respCode == 200 && response != null) {
					//если профайл обновился то обновляем данные в таблице БД с данными пользователя
					responseFinal = "Profile updated";
					// Opened here because the database may have been closed; it is closed again
					// after the write, and onResume reopens it.
					userDataDb.open();
					// Updates the in-memory row and then persists it under its profile id.
					// want_news and key_word are not touched.
					userProfDataList.get(0).setLastName(strLastName);//1
					userProfDataList.get(0).setFirstName(strFirstName);//2
					userProfDataList.get(0).setMiddleName(strMiddleName);//3
					userProfDataList.get(0).setSex(strSex);//4
					userProfDataList.get(0).setBirthday(jsonDateBirthday);//5
					userProfDataList.get(0).setMarried(strMarriedState);//6
					userProfDataList.get(0).setZipCode(strZipCode);//7
					userProfDataList.get(0).setProvince(strProvince);//8
					userProfDataList.get(0).setCity(strCity);//9
					userProfDataList.get(0).setStreet(strStreet);//10
					userProfDataList.get(0).setBuilding(strBuilding);//11
					userProfDataList.get(0).setFlat(strFlat);//12
					userProfDataList.get(0).setEmail(strUserEmail);//13
					userProfDataList.get(0).setCarType(strUserCarType);//15
					userProfDataList.get(0).setCarModel(strCarModel);//16
					userProfDataList.get(0).setCarYear(strCarYear);//17
					userProfDataList.get(0).setFuelTank(strFuelTank);//19
					userDataDb.updateUserProfile(userProfDataList.get(0).getProfileId(), userProfDataList.get(0));
					userDataDb.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// "Profile updated" is returned only on HTTP 200 with a body; any other outcome gives
			// the empty string and the failure toast.
			return responseFinal;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A detached fragment has no context for the toast, so nothing is shown.
			if (getActivity() == null) return;
			dialog.cancel();
			if (result.equals("Profile updated")) {
				AppUtils.showCustomToast(getContext(), "Дані збережено", false);
			} else {
				AppUtils.showCustomToast(getContext(), getString(R.string.not_profile_updated), false);
			}
		}
	}

	private boolean isValidNameProvinceCity(String name) {
		// The pattern must match the whole string. It allows Cyrillic and Latin letters (the extra
		// Ukrainian letters are listed because the а-я range leaves them out), hyphen, apostrophe
		// and whitespace, so any digit fails.
		String NAME_PROVINCE_CITY_PATTERN = "^[а-яА-ЯьЁёЇїІіЄєҐґa-zA-Z\\-'\\s]+$";
		Pattern pattern = Pattern.compile(NAME_PROVINCE_CITY_PATTERN);
		Matcher matcher = pattern.matcher(name);
		return matcher.matches();
	}

	private boolean isValidStreet(String street) {
		// Letters, digits, hyphen and dot; whitespace is not allowed.
		String STREET_PATTERN = "^[а-яА-ЯьЁёЇїІіЄєҐґa-zA-Z0-9\\-.]+$";
		Pattern pattern = Pattern.compile(STREET_PATTERN);
		Matcher matcher = pattern.matcher(street);
		return matcher.matches();
	}

	private boolean isValidHouse(String building) {
		// Letters, digits, hyphen, slash and whitespace, so 12/3 or 5 А pass.
		String BUILDING_PATTERN = "^[а-яА-ЯьЁёЇїІіЄєҐґa-zA-Z0-9\\-/\\s]+$";
		Pattern pattern = Pattern.compile(BUILDING_PATTERN);
		Matcher matcher = pattern.matcher(building);
		return matcher.matches();
	}

	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	private boolean isValidZipCode(String ZipCode) {
		// matches() requires the whole string, so this means exactly five digits: 01234 passes and
		// 1234 or 123456 fail.
		String ZIP_CODE_PATTERN = "[0-9]{5}";
		Pattern pattern = Pattern.compile(ZIP_CODE_PATTERN);
		Matcher matcher = pattern.matcher(ZipCode);
		return matcher.matches();
	}

	private boolean isValidPhoneMobile(String phoneMobile) {
		// +380 followed by exactly nine digits.
		String PHONE_MOBILE_PATTERN = "^\\+380[0-9]{2}[0-9]{7}$";
		Pattern pattern = Pattern.compile(PHONE_MOBILE_PATTERN);
		Matcher matcher = pattern.matcher(phoneMobile);
		return matcher.matches();
	}

	private boolean isValidFuelTank(String FuelTank) {
		// One to four characters, each a digit or a dot: 60 and 45.5 pass, 12345 fails.
		String FuelTank_PATTERN = "^[0-9.]{1,4}$";
		Pattern pattern = Pattern.compile(FuelTank_PATTERN);
		Matcher matcher = pattern.matcher(FuelTank);
		return matcher.matches();
	}
}
