/*
 * Collects the person's and vehicle's details for the first registration step, checks them, and
 * posts them to the server. Car type and model lists come from observers on a CatalogsViewModel
 * shared through the activity, and picking an entry stores its id in a field. The Next button
 * copies the text fields, stops at the first empty required field, then runs regex checks that set
 * per-field error flags and recolor the text. Only when every flag is zero does it start the
 * AsyncTask, which sends a JSON body through RestClient, saves the SMS code on success, and then
 * either swaps in RegStep2Fragment or shows a toast. strPhoneMobile and strUserEmail are static,
 * so their last values stay readable through the class.
 */
package ua.allenex.brsm.fragments.registration;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.Observable;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.Registration.RegistrationActivity;
import ua.allenex.brsm.models.catalog.CarModel;
import ua.allenex.brsm.models.catalog.CarType;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.KeyboardUtils;
import ua.allenex.brsm.utils.PreferenceUtils;
import ua.allenex.brsm.viewmodel.CatalogsViewModel;

public class RegStep1Fragment extends Fragment {
    final String LOG_TAG = "myLogs";
    private EditText etLastName;
    private EditText etFirstName;
    private EditText etMiddleName;
    private EditText etPhoneMobile;
    private EditText etUserEmail;
    private AutoCompleteTextView etCarType;
    private AutoCompleteTextView etCarModel;
    private Spinner spinnerCarYear;
    private EditText etFuelTank;
    //    возвратимые переменные "ошибки"
//    1 - ошибка; 0 - нет ошибки;
    int errorLastName = 0;
    /**
     * These flags are fields, so a value set on one click lasts until a later click checks that
     * field again. The optional fields (middle name, email, fuel tank) are reset to 0 when left
     * blank.
     */
    int errorFirstName = 0;
    int errorMiddleName = 0;
    int errorUserEmail = 0;
    int errortPhoneMobile = 0;
    int errorFuelTank = 0;

    /**
     * These are filled from the inputs on each Next click. The background task reads them to build
     * the request body.
     */
    private String strLastName = "";
    private String strFirstName = "";
    private String strMiddleName = "";

    public static String strPhoneMobile = "";

    private TextView tvCarType;


    public static String strUserEmail = "";

    /**
     * Ids stay empty until an item is picked from a dropdown. Only car_type_id is required by
     * Next; the model, year and tank are sent as empty strings if never set.
     */
    private String car_type_id = "";
    private String car_model_id = "";
    private String car_year = "";
    private String strFuelTank = "";

    /**
     * Created in onPreExecute and cancelled in onPostExecute of the registration task.
     */
    private Dialog dialog;

    private CatalogsViewModel catalogsViewModel;
    private ImageView iv_empty;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg_step1, container, false);

        // The ViewModel is scoped to the activity, so the catalog lists are the same instance any
        // other caller on that activity gets.
        if (getActivity() != null)
            catalogsViewModel = ViewModelProviders.of(getActivity()).get(CatalogsViewModel.class);

        // strUserEmail is static, so it is cleared on each new view to drop a value left by an
        // earlier instance.
        strUserEmail = "";

        iv_empty = view.findViewById(R.id.iv_empty);
        etLastName = view.findViewById(R.id.etLastName);
        etFirstName = view.findViewById(R.id.etFirstName);
        etMiddleName = view.findViewById(R.id.etMiddleName);
        etPhoneMobile = view.findViewById(R.id.etPhoneMobile);
        etUserEmail = view.findViewById(R.id.etUserEmail);
        etCarType = view.findViewById(R.id.etCarType);
        // Any touch shows iv_empty and opens the full list. Returning false lets the field's
        // normal touch handling, such as the cursor and keyboard, still run. iv_empty is hidden
        // again when an item is picked.
        etCarType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                iv_empty.setVisibility(View.VISIBLE);
                etCarType.showDropDown();
                etCarType.requestFocus();
                return false;
            }
        });

        etCarModel = view.findViewById(R.id.etCarModel);
        etCarModel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                iv_empty.setVisibility(View.VISIBLE);
                etCarModel.showDropDown();
                etCarModel.requestFocus();
                return false;
            }
        });

        spinnerCarYear = view.findViewById(R.id.spinnerCarYear);
        etFuelTank = view.findViewById(R.id.etFuelTank);

        // The observers are bound to the view's lifecycle, so they stop when this view is
        // destroyed and are registered again with each new view.
        setCarType();
        setCarModel();
        setCarYear();

        Button btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                strPhoneMobile = etPhoneMobile.getText().toString();
                strLastName = etLastName.getText().toString();
                strFirstName = etFirstName.getText().toString();

                strMiddleName = etMiddleName.getText().toString();
                strUserEmail = etUserEmail.getText().toString();
                strFuelTank = etFuelTank.getText().toString();

                Boolean flag = false;

                // The required fields are checked in this order; the first empty one takes focus
                // and gets a toast, and the click ends there. Middle name, email, model, year and
                // tank are optional.
                if (strLastName.isEmpty()) {
                    etLastName.requestFocus();
                    AppUtils.showCustomToast(getContext(), "Введіть Прізвище", flag);
                    return;
                } else if (strFirstName.isEmpty()) {
                    etFirstName.requestFocus();
                    AppUtils.showCustomToast(getContext(), "Введіть ім'я", flag);
                    return;
                } else if (strPhoneMobile.isEmpty()) {
                    etPhoneMobile.requestFocus();
                    AppUtils.showCustomToast(getContext(), "Введіть мобільний номер телефону", flag);
                    return;
                } else if (car_type_id.isEmpty()) {
                    etCarType.requestFocus();
                    AppUtils.showCustomToast(getContext(), "Введіть тип транс.засобу", flag);
                    return;
                } else {

                    // Every check below runs even after an earlier one fails, so each invalid
                    // field turns red. Focus ends on the last invalid field checked: with a bad
                    // last name and a bad email, both turn red and focus lands on email.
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
                    } else {
                        errorMiddleName = 0;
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
                    } else {
                        errorUserEmail = 0;
                    }

                    if (!strPhoneMobile.isEmpty()) {
                        if (!isValidPhoneMobile(strPhoneMobile)) {
                            errortPhoneMobile = 1;
                            etPhoneMobile.requestFocus();
                            etPhoneMobile.setTextColor(getResources().getColor(R.color.et_error_text));
                        } else {
                            etPhoneMobile.setTextColor(getResources().getColor(R.color.et_valid_text));
                            errortPhoneMobile = 0;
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
                    } else {
                        errorFuelTank = 0;
                    }

                    // The non-short-circuit & still yields true only when all six flags are 0.
                    if ((errorLastName == 0)
                            & (errorFirstName == 0)
                            & (errorMiddleName == 0)
                            & (errorUserEmail == 0)
                            & (errortPhoneMobile == 0)
                            & (errorFuelTank == 0)
                    ) {
                        // A new task object is made on each click because an AsyncTask instance
                        // can be executed only once.
                        new toPostRegistrationUser().execute();

                    } else {
                        AppUtils.showCustomToast(getContext(), getString(R.string.error_validation_message), flag);
                    }
                }
            }

        });
        return view;
    }

    private void setCarModel() {
        // Each new list clears the chosen model and its text, so an id from an older list is never
        // kept.
        catalogsViewModel.getCarModelsData().observe(getViewLifecycleOwner(), new Observer<List<CarModel>>() {
            @Override
            public void onChanged(List<CarModel> pdata) {
                car_model_id = "";
                etCarModel.setText("");
                if (pdata != null && !pdata.isEmpty()) {
                    if (getActivity() == null)
                        return;

                    List list = new ArrayList();
                    List list_id = new ArrayList();
                    // collect names and ids; a model with id "0" is preselected
                    Observable.fromIterable(pdata)
                            .map(carModel -> {
                                list.add(carModel.getName());
                                list_id.add(carModel.getId());
                                return carModel;
                            })
                            .filter(carModel -> carModel.getId().equals("0"))
                            .subscribe(s -> {
                                car_model_id = s.getId();
                                etCarModel.setText(s.getName());
                            }, Throwable::printStackTrace)
                            .dispose();

                    ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, list);
                    etCarModel.setAdapter(adapter);
                    // The model id is found by matching the field's text against the names. With
                    // duplicate names, the id of the last match wins.
                    etCarModel.setOnItemClickListener(((parent, view, position, id) -> {
                        iv_empty.setVisibility(View.GONE);
                        KeyboardUtils.hideKeyboard(getActivity());
                        if (position >= 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (!etCarModel.getText().toString().isEmpty())
                                    if (etCarModel.getText().toString().equals(list.get(i)))
                                        car_model_id = (String) list_id.get(i);
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * Builds the year list from the current year down to 1970, that is curryear − 1970 + 1 years,
     * after a hint slot at index 0.
     */
    private void setCarYear() {
        ArrayList<Integer> years = new ArrayList<Integer>();
        Calendar calendar = Calendar.getInstance();
        int curryear = calendar.get(Calendar.YEAR);

        for (int year = curryear; year >= 1970; year--) {
            years.add(year);
        }

        // One extra slot is needed for the hint text at index 0.
        String[] carYearList = new String[years.size() + 1];
        carYearList[0] = "Рік випуску";

        int index = 1;
        for (Integer item : years) {
            carYearList[index] = item + "";
            index++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item2, carYearList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only the hint row is greyed when shown in the closed spinner.
                View view = super.getView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_hint));
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disable the first item from Spinner
                // First item will be use for hint
                return position != 0;
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item2);

        spinnerCarYear.setAdapter(adapter);
        // Selecting the hint fires onItemSelected with 0, which is ignored, so car_year stays
        // empty until a real year is picked. Since the hint is disabled, a chosen year cannot be
        // cleared back to empty.
        spinnerCarYear.setSelection(0);

        spinnerCarYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    car_year = carYearList[i];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setCarType() {
        // Unlike setCarModel, a null or empty list returns without clearing the current adapter or
        // the chosen type id.
        catalogsViewModel.getCarTypesData().observe(getViewLifecycleOwner(), new Observer<List<CarType>>() {
            @Override
            public void onChanged(List<CarType> data) {
                if (data == null || data.isEmpty())
                    return;
                if (getActivity() == null)
                    return;


                List list = new ArrayList();

                for (CarType carType : data)
                    list.add(carType.getName());

                ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, list);
                etCarType.setAdapter(adapter);
                etCarType.setOnItemClickListener((parent, view, position, id) -> {
                    iv_empty.setVisibility(View.GONE);
                    KeyboardUtils.hideKeyboard(getActivity());
                    if (position >= 0) {
                        // The position refers to the dropdown's filtered list, so the clicked name
                        // is looked up in the full list to get its index in data. With duplicate
                        // names, indexOf returns the first one's id.
                        car_type_id = String.valueOf(data.get(list.indexOf(parent.getItemAtPosition(position))).getId());
                    }
                });
            }
        });
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread. doInBackground posts the data and
     * returns "SUCCESS", "ERROR" or "", and onPostExecute acts on that status.
     */
    private class toPostRegistrationUser extends AsyncTask<URL, Void, String> {
        /**
         * Set only for an "ERROR" reply and shown in the toast.
         */
        String message = null;

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.progress, null);

            ImageView img = view.findViewById(R.id.progresDialAnim);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setBackgroundResource(R.drawable.catanimation);
            dialog.setContentView(view);
            // The back key can dismiss the dialog, but taps outside it cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));

            dialog.show();

            // The frame animation is started after show, once the image belongs to a showing
            // window.
            AnimationDrawable frameAnimation = (AnimationDrawable)
                    img.getBackground();
            frameAnimation.start();
        }

        protected String doInBackground(URL... urls) {
            String status = "";
            String endpoint = "step1";
            String body = "";

            // The body is built by string concatenation from the fields. mphone drops the first
            // character of the phone; validation guarantees a leading "+", so "+380001234567"
            // gives mphone "380001234567".
            body = "{\"last_name\": \"" + strLastName + "\"," +
                    "\"first_name\": \"" + strFirstName + "\"," +
                    "\"mphone\": \"" + strPhoneMobile.substring(1) + "\"," +
                    "\"phone\": \"" + strPhoneMobile + "\"," +
                    "\"second_name\": \"" + strMiddleName + "\"," +
                    "\"email\": \"" + strUserEmail + "\"," +
                    "\"car_type\": \"" + car_type_id + "\"," +
                    "\"car_model\": \"" + car_model_id + "\"," +
                    "\"car_year\": \"" + car_year + "\"," +
                    "\"tank\": \"" + strFuelTank + "\"}";

            Log.d("myLogs", "to Post step1 body-> " + body);
            // The reply is read back from RestClient.getResponse after the call returns, and the
            // same value is parsed below.
            RestClient.Execute("POST", body, endpoint, getActivity(), null, false);
            Log.d("myLogs", "step1-> " + RestClient.getResponse());
            // status stays "" if parsing fails or Result is neither value, and onPostExecute then
            // shows the server-error toast.
            try {
                JSONObject jsonObject = new JSONObject(RestClient.getResponse());
                if ("SUCCESS".equals(jsonObject.getString("Result"))) {
                    JSONObject innerData = jsonObject.getJSONObject("Data");
                    // A missing smscode is only logged; the step still counts as SUCCESS.
                    try {
                        PreferenceUtils.saveSmsCode(innerData.getString("smscode"));
                    } catch (Exception e) {
                        Log.d("myLogs", "Exception e = " + e.toString());
                    }
                    status = "SUCCESS";
                } else if ("ERROR".equals(jsonObject.getString("Result"))) {
                    JSONObject innerData = jsonObject.getJSONObject("Data");
                    message = innerData.getString("message");
                    status = "ERROR";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment is detached, this returns before the dialog is cancelled or any
            // toast is shown.
            if (getActivity() == null) return;
            dialog.cancel();

            if (result.equals("SUCCESS")) {
                ((RegistrationActivity) getActivity()).replaceFragment(new RegStep2Fragment());
            } else if (result.equals("ERROR")) {
                AppUtils.showCustomToast(getContext(), message, false);
            } else if (result.isEmpty()) {
                AppUtils.showCustomToast(getContext(), "Server Error :(", false);
            } else {
                AppUtils.showCustomToast(getContext(), getString(R.string.network_connection_null_result), false);
            }
        }
    }

    /**
     * Accepts one or more Cyrillic letters (the ranges plus the listed Ukrainian and Russian
     * letters), Latin letters, hyphens, apostrophes or whitespace. "Шевченко-Бойко" passes;
     * "O'Neil2" fails on the digit.
     */
    private boolean isValidNameProvinceCity(String name) {
        Pattern pattern;
        Matcher matcher;
        final String NAME_FORMAT = "^[а-яА-ЯьЁёЇїІіЄєҐґa-zA-Z\\-'\\s]+$";
        pattern = Pattern.compile(NAME_FORMAT);
        matcher = pattern.matcher(name);
        return matcher.matches();
    }

    private boolean isValidEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private boolean isValidPhoneMobile(String phone) {
        Pattern pattern;
        Matcher matcher;
        // Requires exactly "+380" followed by nine digits, 13 characters in all, so "0501234567"
        // fails.
        final String PHONE_FORMAT = "^\\+380[0-9]{2}[0-9]{7}$";
        pattern = Pattern.compile(PHONE_FORMAT);
        matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    private boolean isValidFuelTank(String fuelTank) {
        Pattern pattern;
        Matcher matcher;
        // Allows 1 to 4 characters, each a digit or a dot: "45.5" passes, while "100.5" fails at
        // five characters.
        final String FUEL_TANK_FORMAT = "^[0-9.]{1,4}$";
        pattern = Pattern.compile(FUEL_TANK_FORMAT);
        matcher = pattern.matcher(fuelTank);
        return matcher.matches();
    }


}
