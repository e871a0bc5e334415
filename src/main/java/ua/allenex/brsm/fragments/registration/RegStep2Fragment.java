/*
 * Collects the second registration step's personal and address details, checks them, and posts
 * them together with the SMS code the user typed. onCreateView binds the views, sets up the
 * spinners and the date picker, and loads regions through the activity-scoped CatalogsViewModel;
 * picking a region loads its cities. The province and city dropdowns keep the chosen catalog ids
 * in strProvince and strCity, apart from the visible text. Finish validates the form, compares the
 * typed code with the stored one, and runs toPostRegistrationUserStep2, which builds the JSON body
 * from the fields and opens RegStep3Fragment on success. Back and Refresh run their own requests,
 * and all three share one progress dialog field.
 */
package ua.allenex.brsm.fragments.registration;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.Observable;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.Registration.RegistrationActivity;
import ua.allenex.brsm.models.catalog.City;
import ua.allenex.brsm.models.catalog.Region;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.KeyboardUtils;
import ua.allenex.brsm.utils.PreferenceUtils;
import ua.allenex.brsm.viewmodel.CatalogsViewModel;

public class RegStep2Fragment extends Fragment {

    final String LOG_TAG = "myLogs";
    private Button btnBack, btnFinish, btnRefresh;
    public static final String OTP_REGEX = "[0-9]{1,4}";

    private CatalogsViewModel catalogsViewModel;
    private LiveData<List<Region>> regionsData;
    private LiveData<List<City>> citiesData;
    private AutoCompleteTextView etProvince, etCity;
    private EditText etZipCode, etStreet, etBuilding, etFlat, etSMS;
    private TextView etBirthday;
    private Spinner spinnerSex, spinnerFamilyStatus;
    private Dialog dialog;

    /**
     * Values captured from the form when Finish is pressed; strSex and strMarriedState are set
     * earlier by the spinner listeners and stay null until the user picks a real item.
     */
    private String strSex, strBirthday, strMarriedState, strZipCode, smsCodeFromUser, smsCode, strBuilding, strFlat, strStreet;
    /**
     * Catalog ids, not display names; they start empty so the TextUtils.isEmpty checks in Finish
     * flag a province or city that was typed but never chosen from the list.
     */
    private String strProvince = "", strCity = "";
    /**
     * Set by the date picker in year.month.day form, while the request body sends the displayed
     * strBirthday text.
     */
    private String jsonDateBirthday = null;
    /**
     * Start date for the birthday picker, filled from the current date in onCreateView.
     */
    private int mYear, mMonth, mDay;
    /**
     * Per-field flags, 1 for invalid and 0 for valid, combined into fieldsValidator when Finish is
     * pressed.
     */
    private int errorZipCode = 0, errorProvince = 0, errorCity = 0, errorStreet = 0, errorBuilding = 0, errorSMSCode = 0;

    /**
     * Read from RegStep1Fragment's static field once, when this fragment is constructed; a later
     * change to that static field does not reach this copy.
     */
    private String strUserEmail = RegStep1Fragment.strUserEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reg_step2, container, false);

        if (getActivity() != null)
            catalogsViewModel = ViewModelProviders.of(getActivity()).get(CatalogsViewModel.class);

        // Read once, when the view is created; the Finish handler compares the user's input
        // against this value.
        smsCode = PreferenceUtils.getSmsCode();

        etZipCode = view.findViewById(R.id.etZipCode);

        etProvince = view.findViewById(R.id.etProvince);
        // Returning false lets normal touch handling, such as cursor placement, go on after the
        // dropdown opens.
        etProvince.setOnTouchListener((v, event) -> {
            etProvince.showDropDown();
            etProvince.requestFocus();
            return false;
        });

        etCity = view.findViewById(R.id.etCity);
        etCity.setOnTouchListener((v, event) -> {
            etCity.showDropDown();
            etCity.requestFocus();
            return false;
        });

        etStreet = view.findViewById(R.id.etStreet);
        etBuilding = view.findViewById(R.id.etBuilding);
        etFlat = view.findViewById(R.id.etFlat);

        etSMS = view.findViewById(R.id.etSMS);

        btnRefresh = view.findViewById(R.id.btnRefresh);
        btnBack = view.findViewById(R.id.btnBack);
        btnFinish = view.findViewById(R.id.btnFinish);

        etBirthday = view.findViewById(R.id.etBirthday);

        // The picker opens on today's date unless these fields change.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        etBirthday.setOnClickListener(dateBirthday);

        spinnerSex = view.findViewById(R.id.spinnerSex);
        spinnerFamilyStatus = view.findViewById(R.id.spinnerFamilyStatus);

        setSex();
        setFamilyStatus();

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Notifies the server through the backstep1 request; the screen goes back only
                // after that request finishes.
                new toPostBackStep1().execute();
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks the server to resend the SMS code; this handler does not change smsCode.
                new toPostRefreshStep2().execute();
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Values are read at press time, so the request sent later uses what was on screen
                // at this moment.
                strBirthday = etBirthday.getText().toString();
                strZipCode = etZipCode.getText().toString();
                strStreet = etStreet.getText().toString();
                strBuilding = etBuilding.getText().toString();
                strFlat = etFlat.getText().toString();
                smsCodeFromUser = etSMS.getText().toString();

                // strSex may already hold the short code from a previous press
                if ("Чоловік".equals(strSex) || "ч".equals(strSex)) {
                    strSex = "ч";
                } else {
                    strSex = "ж";
                }

                // Any value other than the married label, including null when the spinner was
                // never touched, is sent as the unmarried label.
                if ("Одружений (на)".equals(strMarriedState)) {
                    strMarriedState = "Одружений (на)";
                } else {
                    strMarriedState = "Неодружений (на)";
                }

                // Checked in this order and only the first empty field is reported, so a form
                // missing both birthday and city shows only the birthday message.
                if (strBirthday.isEmpty()) {
                    etBirthday.requestFocus();
                    AppUtils.showCustomToast(getContext(), "Введіть день народження", false);
                } else if (TextUtils.isEmpty(etProvince.getText())) {
                    etProvince.requestFocus();
                    AppUtils.showCustomToast(getContext(), "Введіть область", false);
                } else if (TextUtils.isEmpty(etCity.getText())) {
                    etCity.requestFocus();
                    AppUtils.showCustomToast(getContext(), "Введіть місто/село", false);
                } else {

                    // The text is present but no catalog id was chosen, for example a region typed
                    // by hand without picking it from the dropdown; the field turns the error
                    // color.
                    if (TextUtils.isEmpty(strProvince)) {
                        errorProvince = 1;
                        etProvince.requestFocus();
                        etProvince.setTextColor(getResources().getColor(R.color.et_error_text));
                    } else {
                        etProvince.setTextColor(getResources().getColor(R.color.et_valid_text));
                        errorProvince = 0;
                    }
                    if (TextUtils.isEmpty(strCity)) {
                        errorCity = 1;
                        etCity.requestFocus();
                        etCity.setTextColor(getResources().getColor(R.color.et_error_text));
                    } else {
                        etCity.setTextColor(getResources().getColor(R.color.et_valid_text));
                        errorCity = 0;
                    }

                    // An empty code skips this check and keeps errorSMSCode from the previous
                    // press. Any non-empty code must match isValidHouse: letters, digits, hyphens,
                    // slashes and whitespace only.
                    if (!smsCodeFromUser.isEmpty()) {
                        if (!isValidHouse(smsCodeFromUser)) {
                            errorSMSCode = 1;
                            etSMS.requestFocus();
                            etSMS.setTextColor(getResources().getColor(R.color.et_error_text));
                        } else {
                            etSMS.setTextColor(getResources().getColor(R.color.et_valid_text));
                            errorSMSCode = 0;
                        }
                    }

                    // 1 -true, 0 -false
                    int fieldsValidator = (errorSMSCode == 0 ? 1 : 0) & (errorProvince == 0 ? 1 : 0) & (errorCity == 0 ? 1 : 0);

                    if (fieldsValidator == 1) {

                        // Exact string match with the stored code; typed "1234" against a stored
                        // "1234" sends the request, while "1235" shows the wrong-code toast and
                        // leaves the form as it is.
                        if (smsCode.equals(smsCodeFromUser)) {

                            new toPostRegistrationUserStep2().execute();
                            etSMS.setTextColor(getResources().getColor(R.color.et_valid_text));
                        } else {
                            AppUtils.showCustomToast(getContext(), "Неправильний код активації", false);
                            etSMS.requestFocus();
                            etSMS.setTextColor(getResources().getColor(R.color.et_error_text));
                        }
                    } else {
                        AppUtils.showCustomToast(getContext(), getString(R.string.error_validation_message), false);
                    }
                }
            }
        });

        // Runs after the views are bound, because its observer writes to etProvince and etCity.
        setRegions();

        return view;
    }

    /**
     * Watches the region list from the view model and rebuilds the province dropdown on every
     * emission, with display names and ids kept in two lists at the same index.
     */
    private void setRegions() {
        regionsData = catalogsViewModel.getRegionsData();

        // Tied to the view lifecycle, so updates stop once this fragment's view is destroyed.
        regionsData.observe(getViewLifecycleOwner(), regions -> {
            List<String> regionsList = new ArrayList<>();
            List<String> regionsIdList = new ArrayList<>();

            if (regions != null && !regions.isEmpty() && getActivity() != null) {
                // Observable.fromIterable with no scheduler runs synchronously inside subscribe,
                // so both lists are full before the adapter below is built and dispose is called.
                Observable.fromIterable(regions)
                        .map(region -> {
                            regionsList.add(region.getName());
                            regionsIdList.add(region.getId());
                            return region;
                        })
                        .filter(region -> region.getId().equals("0"))
                        .subscribe(region -> {
                                // A region with id "0" becomes the default selection and its
                                // cities load at once.
                                strProvince = region.getId();
                                etProvince.setText(region.getName());
                                setCities(region.getId());
                            }, Throwable::printStackTrace)
                        .dispose();

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                        regionsList);

                etProvince.setAdapter(adapter);
                etProvince.setOnItemClickListener((adapterView2, view13, position, id) -> {
                    KeyboardUtils.hideKeyboard(getActivity());
                    if (position >= 0) {
                        // Scans every name for the current text; if two regions share a name, the
                        // later index wins, so for names [A, B, A] with ids [1, 2, 3], picking A
                        // sets strProvince to 3.
                        for (int i = 0; i < regionsList.size(); i++) {
                            if (!etProvince.getText().toString().
                                    isEmpty() && etProvince.getText().toString().equals(regionsList.get(i))) {
                                String regValue = regionsIdList.get(i);
                                strProvince = regValue;
                                setCities(regValue);
                            }
                        }
                    }
                });
            } else {
                // An empty or null list, or a detached fragment, clears both the id and the shown
                // text.
                strProvince = "";
                etProvince.setText("");
            }
        });
    }

    /**
     * Loads the cities of one region id and rebuilds the city dropdown on every emission from the
     * LiveData returned for that id.
     */
    private void setCities(String regID) {
        citiesData = catalogsViewModel.getCitiesData(regID);
        citiesData.observe(getViewLifecycleOwner(), cities -> {
            List<String> cityList = new ArrayList<>();
            List<String> cityIdList = new ArrayList<>();

            // Clearing first means switching region always drops the old city id and text, even
            // when the new list is empty.
            strCity = "";
            etCity.setText(strCity);

            if (cities != null && !cities.isEmpty()) {
                if (getActivity() != null) {
                    Observable.fromIterable(cities)
                            .map(city -> {
                                cityList.add(city.getName());
                                cityIdList.add(city.getId());
                                return city;
                            })
                            .filter(city -> city.getId().equals("0"))
                            .subscribe(city -> {
                                Log.d("myLogs", "setCities()->city="+String.valueOf(city));
                                strCity = city.getId();
                                etCity.setText(city.getName());
                            }, Throwable::printStackTrace)
                            .dispose();

                    ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(getActivity(),
                            R.layout.spinner_item, cityList);
                    etCity.setAdapter(adapterCity);
                    etCity.setOnItemClickListener((adapterView2, view12, position, id) -> {

                        KeyboardUtils.hideKeyboard(getActivity());

                        if (position >= 0) {
                            // Same last-match rule as the region list: duplicate names resolve to
                            // the id at the highest index.
                            for (int i = 0; i < cityList.size(); i++) {
                                if (!etCity.getText().toString().
                                        isEmpty() && etCity.getText().toString().equals(cityList.get(i))) {
                                    String cityValue = cityIdList.get(i);
                                    strCity = cityValue;
                                }
                            }
                        }
                    });

                    // Runs only when the default with id "0" set strCity, and writes that city's
                    // name into the field again, with the id compared ignoring case.
                    if (!TextUtils.isEmpty(strCity)) {
                        Observable.fromIterable(cities)
                                .filter(city -> city.getId().equalsIgnoreCase(strCity))
                                .subscribe(city -> {
                                    etCity.setText(city.getName());
                                }, Throwable::printStackTrace)
                                .dispose();
                    }

                }
            }
        });
    }

    /**
     * Fills the family status spinner from the family_status array, where item 0 acts as a hint.
     */
    private void setFamilyStatus() {
        final String[] family_status_list = getResources().getStringArray(R.array.family_status);
        ArrayAdapter<String> city = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item2,
                family_status_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Item 0 is drawn in the hint color so the closed spinner reads as a prompt.
                if (position == 0) {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.color_hint));
                }
                return v;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabling position 0 keeps the hint from being picked in the dropdown.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        city.setDropDownViewResource(R.layout.spinner_dropdown_item2);
        spinnerFamilyStatus.setAdapter(city);
        spinnerFamilyStatus.setSelection(0);
        spinnerFamilyStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemSelected,
                                       int selectedItemPosition, long selectedId) {
                // Position 0 is ignored, so strMarriedState stays null until a real choice is
                // made, and Finish then turns null into the unmarried label.
                if (selectedItemPosition > 0) {
                    strMarriedState = family_status_list[selectedItemPosition];
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Same hint-at-position-0 setup as setFamilyStatus, but for the sex array and strSex.
     */
    private void setSex() {
        final String[] sex_list = getResources().getStringArray(R.array.sex);
        ArrayAdapter<String> city = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item2,
                sex_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.color_hint));
                }
                return v;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        city.setDropDownViewResource(R.layout.spinner_dropdown_item2);
        spinnerSex.setAdapter(city);
        spinnerSex.setSelection(0);
        spinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemSelected,
                                       int selectedItemPosition, long selectedId) {
                // Only real choices are stored; if strSex stays null, Finish sends "ж".
                if (selectedItemPosition > 0) {
                    strSex = sex_list[selectedItemPosition];
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private View.OnClickListener dateBirthday = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker starts at mYear, mMonth, mDay, which onCreateView sets to today.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {

                            // DatePicker months are zero-based, hence the +1: picking 5 March 2000
                            // gives monthOfYear 2, the text "5/3/2000" and jsonDateBirthday
                            // "2000.3.5".
                            etBirthday.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            jsonDateBirthday = year + "." + (monthOfYear + 1) + "." + dayOfMonth;
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
    };

    // Quotes and escapes a value for the request body
    private static String jsonValue(Object value) {
        // String.valueOf turns null into the text "null", so an unset field is sent as the quoted
        // string "null" rather than a JSON null; quote also escapes quotes and backslashes inside
        // the value.
        return JSONObject.quote(String.valueOf(value));
    }

    // Отаправка запроса
    private class toPostBackStep1 extends AsyncTask<URL, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each task stores its progress dialog in the shared dialog field, and onPostExecute
            // cancels whichever dialog that field holds.
            dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.progress, null);
            ImageView progressAnim = dialoglayout.findViewById(R.id.progresDialAnim);
            progressAnim.setScaleType(ImageView.ScaleType.FIT_XY);
            progressAnim.setBackgroundResource(R.drawable.catanimation);
            dialog.setContentView(dialoglayout);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
            dialog.show();
            // The background set from catanimation is cast to AnimationDrawable, so that resource
            // has to be a frame animation.
            AnimationDrawable frameAnimation = (AnimationDrawable) progressAnim.getBackground();
            frameAnimation.start();
        }

        @Override
        protected String doInBackground(URL... params) {
            String result = "NO DATA";

            final String body = "{}";
            Log.d(LOG_TAG, "to Post refresh step2 body-> " + body);

            // The reply is not returned here; it is read from RestClient.getResponse after Execute
            // returns.
            RestClient.Execute("POST", body, "backstep1", getActivity(), null, false);
            Log.d(LOG_TAG, "refresh step2-> " + RestClient.getResponse());

            try {

                // Maps the Result field to SUCCESS, ERROR or NO DATA; any other value, a bad JSON
                // reply or a missing Result field gives an empty string.
                JSONObject jsonObj = new JSONObject(RestClient.getResponse());
                if ("SUCCESS".equals(jsonObj.getString("Result"))) {
                    result = "SUCCESS";

                } else if ("ERROR".equals(jsonObj.getString("Result"))) {
                    result = "ERROR";

                } else if ("NO DATA".equals(jsonObj.getString("Result"))) {
                    result = "NO DATA";
                } else {
                    result = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops here if the fragment is already detached, since the steps below need the
            // activity and its context.
            if (getActivity() == null) return;
            dialog.cancel();
            Log.d(LOG_TAG, "backstep1 result = " + result);
            // NO DATA goes back just like SUCCESS; ERROR and an empty result both show the server
            // error toast.
            if (result.equals("SUCCESS")) {
                ((RegistrationActivity) getActivity()).onBackPressed();

            } else if (result.equals("ERROR")) {
                AppUtils.showCustomToast(getContext(), "Server Error :(", false);
            } else if (result.isEmpty()) {
                AppUtils.showCustomToast(getContext(), "Server Error :(", false);
            } else if (result.equals("NO DATA")) {
                ((RegistrationActivity) getActivity()).onBackPressed();
            } else {
                AppUtils.showCustomToast(getContext(), getString(R.string.network_connection_null_result), false);
            }
        }
    }

    // Отаправка запроса
    private class toPostRefreshStep2 extends AsyncTask<URL, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.progress, null);
            ImageView progressAnim = dialoglayout.findViewById(R.id.progresDialAnim);
            progressAnim.setScaleType(ImageView.ScaleType.FIT_XY);
            progressAnim.setBackgroundResource(R.drawable.catanimation);
            dialog.setContentView(dialoglayout);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
            dialog.show();
            AnimationDrawable frameAnimation = (AnimationDrawable) progressAnim.getBackground();
            frameAnimation.start();
        }

        @Override
        protected String doInBackground(URL... params) {
            String result = "ERROR";

            final String body = "{}";
            Log.d(LOG_TAG, "to Post refresh step2 body-> " + body);

            RestClient.Execute("POST", body, "resend_sms", getActivity(), null, false);
            Log.d(LOG_TAG, "refresh step2-> " + RestClient.getResponse());

            try {

                // A SUCCESS or ERROR reply must also carry a Data object; if it is missing,
                // getJSONObject throws and the result becomes an empty string, shown as a server
                // error.
                JSONObject jsonObj = new JSONObject(RestClient.getResponse());
                if ("SUCCESS".equals(jsonObj.getString("Result"))) {
                    JSONObject secondObj = jsonObj.getJSONObject("Data");
                    result = "SUCCESS";

                } else if ("ERROR".equals(jsonObj.getString("Result"))) {
                    JSONObject secondObj = jsonObj.getJSONObject("Data");
                    result = "ERROR";

                } else {
                    result = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) return;
            dialog.cancel();
            if (result.equals("SUCCESS")) {
                AppUtils.showCustomToast(getContext(), "Вам відправлено новий код", false);

            } else if (result.equals("ERROR")) {
                AppUtils.showCustomToast(getContext(), "Server Error :(", false);
            } else if (result.isEmpty()) {
                AppUtils.showCustomToast(getContext(), "Server Error :(", false);
            } else {
                AppUtils.showCustomToast(getContext(), getString(R.string.network_connection_null_result), false);
            }
        }
    }

    // Отаправка запроса
    private class toPostRegistrationUserStep2 extends AsyncTask<URL, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.progress, null);
            ImageView progressAnim = dialoglayout.findViewById(R.id.progresDialAnim);
            progressAnim.setScaleType(ImageView.ScaleType.FIT_XY);
            progressAnim.setBackgroundResource(R.drawable.catanimation);
            dialog.setContentView(dialoglayout);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
            dialog.show();
            AnimationDrawable frameAnimation = (AnimationDrawable) progressAnim.getBackground();
            frameAnimation.start();
        }

        @Override
        protected String doInBackground(URL... params) {
            String result = "ERROR";

            // Each value goes through jsonValue so that quotes in user input cannot break the
            // JSON; the phone comes straight from RegStep1Fragment's static field when the task
            // runs.
            final String body = "{\"sex\": " + jsonValue(strSex) + "," +
                    "\"bday\": " + jsonValue(strBirthday) + "," +
                    "\"marriage\": " + jsonValue(strMarriedState) + "," +
                    "\"zipcode\": " + jsonValue(strZipCode) + "," +
                    "\"region\": " + jsonValue(strProvince) + "," +
                    "\"city\": " + jsonValue(strCity) + "," +
                    "\"street\": " + jsonValue(strStreet) + "," +
                    "\"house\": " + jsonValue(strBuilding) + "," +
                    "\"apartment\": " + jsonValue(strFlat) + "," +
                    "\"smscode\": " + jsonValue(smsCodeFromUser) + "," +
                    "\"email\": " + jsonValue(strUserEmail) + "," +
                    "\"phone\": " + jsonValue(RegStep1Fragment.strPhoneMobile) + "}";
            Log.d(LOG_TAG, "to Post step2");

            RestClient.Execute("POST", body, "step2", getActivity(), null, false);
            Log.d(LOG_TAG, "step2-> " + RestClient.getResponse());

            try {

                // Same Result mapping as the resend task: SUCCESS or ERROR also need a Data
                // object, and anything else gives an empty string.
                JSONObject jsonObj = new JSONObject(RestClient.getResponse());
                if ("SUCCESS".equals(jsonObj.getString("Result"))) {
                    JSONObject secondObj = jsonObj.getJSONObject("Data");
                    result = "SUCCESS";

                } else if ("ERROR".equals(jsonObj.getString("Result"))) {
                    JSONObject secondObj = jsonObj.getJSONObject("Data");
                    result = "ERROR";

                } else {
                    result = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) return;
            dialog.cancel();
            // Unlike the other tasks, an empty result shows the network message rather than the
            // server error toast.
            if (result.equals("SUCCESS")) {
                ((RegistrationActivity) getActivity()).replaceFragment(new RegStep3Fragment());

            } else if (result.equals("ERROR")) {
                AppUtils.showCustomToast(getContext(), "Server Error :(", false);
            } else {
                AppUtils.showCustomToast(getContext(), getString(R.string.network_connection_null_result), false);
            }
        }
    }

    private boolean isValidHouse(String sms) {

        // Matches the whole string, requiring at least one Cyrillic or Ukrainian letter, Latin
        // letter, digit, hyphen, slash or whitespace character and nothing else, so "12-A/3"
        // passes and "12," fails.
        Pattern pattern = Pattern.compile("^[а-яА-ЯьЁёЇїІіЄєҐґa-zA-Z0-9\\-/\\s]+$");
        return pattern.matcher(sms).matches();
    }

    private boolean isValidZipCode(String zipCode) {

        // matches() needs the whole input to be exactly five digits: "01001" passes, while "1001"
        // and "010011" fail.
        Pattern pattern = Pattern.compile("[0-9]{5}");
        return pattern.matcher(zipCode).matches();
    }
}
