/*
 * Runs a two-stage sign-up screen: the user fills in a profile form, the form is posted to the
 * step-one endpoint, and the phone is then confirmed either by an SMS code or by an incoming call,
 * chosen by the saved authType preference. Each network step is an AsyncTask that writes the
 * shared respCode field on its background thread and reads it back in onPostExecute. Successful
 * steps chain into the next task: step one, then a token request, then GetUserData, then
 * ParseUserData, which stores the profile and closes the screen. The loading dialog opened by the
 * first task of a chain stays open until a later task cancels it. Call confirmation is settled by
 * whichever arrives first, a push status matching requestId or a status poll, and both paths clear
 * isCallAuthAwaitingResult so the outcome is acted on once.
 */
package ua.allenex.brsm.activities.Registration;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.asyncTasks.SendFCMToken;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.jsonparse.DataParserUserProfileAPI;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.auth.AuthCallStatus;
import ua.allenex.brsm.models.auth.AuthCallToken;
import ua.allenex.brsm.models.catalog.City;
import ua.allenex.brsm.models.catalog.Region;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.KeyboardUtils;
import ua.allenex.brsm.utils.SMSBroadcastReceiver;
import ua.allenex.brsm.viewmodel.CatalogsViewModel;

/**
 * Keeps the form values as plain strings between validation and posting. Province and city are
 * stored as catalog ids, separate from the names shown in their fields, and the request tasks read
 * these fields directly rather than receiving parameters.
 */
public class RegistrationV2Activity extends AppCompatActivity {
    private static final String LOG_TAG = RegistrationV2Activity.class.getSimpleName();

    /**
     * Request code that links the phone-number hint picker, opened by a long press on the phone
     * field, to its result in onActivityResult.
     */
    private static final int RC_HINT = 2000;
    private Dialog dialog;
    UserDbManager sqliteDB;
    /**
     * Status code of the most recent request. It is written by every task's doInBackground right
     * after its call and read by that task's onPostExecute, so all tasks share this one slot.
     */
    private Integer respCode;
    private SharedPreferences prefConf;
    private CatalogsViewModel catalogsViewModel;
    private CompositeDisposable compositeDisposable;

    SMSBroadcastReceiver smsBroadcastReceiver;
    /**
     * Date the birthday picker opens on. onCreate sets it to 18 years before today, and each date
     * the user picks replaces it, so reopening the picker starts from the last choice.
     */
    private int mYear, mMonth, mDay;
    /**
     * strProvince and strCity hold catalog ids, not display names. They are set only by the
     * default pick of id "0" or by choosing an entry from the drop-down list. strSex starts as the
     * spinner label and is turned into a one-letter code during validation.
     */
    private String strBirthday = "", strSex = "", strProvince = "",
            strCity = "";
    private String strLastName = "", strFirstName = "";
    /**
     * Mirrors the agreement checkbox and is sent as signed_agreement. While it is false, both
     * start buttons stay dimmed and unclickable.
     */
    private Boolean boolSignedAgreement = false;
    /**
     * Zero-padded day/month/year string sent as birthday. It stays null until a date is picked,
     * while the visible field shows the unpadded form of the same date.
     */
    private String jsonDateBirthday = null;
    private String phone;
    private String smsCode;
    /**
     * Validation flags, where 1 marks an error and 0 a valid field. onValidAndPostReg sends step
     * one only when all five flags are 0.
     */
    private int errorProvince = 0, errorCity = 0;
    private int errorLastName = 0, errorFirstName = 0, errorPhone = 0;

    // 0 - SMS code, 1 - confirmation by call
    private Integer authType = 0;
    /**
     * Random id built from a UUID with its dashes removed, giving 32 hex characters. A new one is
     * made for each call-auth step-one request, and push messages and status polls are matched
     * against it.
     */
    private String requestId;
    /**
     * Lets authCallUpdate skip polling on its first run, so the first status request goes out
     * about 30 seconds after the call was requested. stopHandlerAuthCall resets it.
     */
    private boolean isCallAuthHandlerRun = false;
    private Handler mHandlerAuthCall;
    /**
     * True from a successful call-auth step one until a final status arrives. Both the push
     * observer and the poller check it and clear it, so only the first final status is acted on.
     */
    private boolean isCallAuthAwaitingResult;

    /**
     * References to the catalog streams observed in setRegions and setCities. citiesData is
     * replaced each time the region changes.
     */
    private LiveData<List<Region>> regionsData;
    private LiveData<List<City>> citiesData;
    private AutoCompleteTextView etCity, etProvince;
    private Spinner spinnerSex;

    EditText etLastName, etFirstName, etPhone, etSMSCode;
    CheckBox cbAgreement;
    TextView etBirthday;
    LinearLayout ll_back, llMain, llSMSCode, llAuthCallRes, llAuthCallAwaitDesc, llAuthCallError;
    RelativeLayout rlMain;
    TextView tvAgreement, tvReSendSMS;
    Button btnSendSMS, btnPhoneConfirm, btnCallAuth, btnCallAuthRepeat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_v2);
        // Locks the orientation only when the resource flag asks for it; otherwise the system
        // default applies.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        catalogsViewModel = ViewModelProviders.of(this).get(CatalogsViewModel.class);
        compositeDisposable = new CompositeDisposable();

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlMain = findViewById(R.id.rlMain);
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(RegistrationV2Activity.this);
            }
        });

        llMain = findViewById(R.id.llMain);
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(RegistrationV2Activity.this);
            }
        });

        cbAgreement = findViewById(R.id.cbAgreement);
        // The register buttons are usable only while the agreement is checked.
        // setBtnRegActive(false) at the end of onCreate makes them start disabled.
        cbAgreement.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    setBtnRegActive(true);
                    boolSignedAgreement = true;
                } else {
                    setBtnRegActive(false);
                    boolSignedAgreement = false;
                }
            }
        });

        etProvince = findViewById(R.id.etProvince);
        // Opens the full suggestion list on any touch, so a region can be picked without typing.
        // Returning false lets the field still handle the touch as usual. The listener is removed
        // once step one succeeds.
        etProvince.setOnTouchListener((view, motionEvent) -> {
            etProvince.showDropDown();
            etProvince.requestFocus();
            return false;
        });

        etCity = findViewById(R.id.etCity);
        etCity.setOnTouchListener((view, motionEvent) -> {
            etCity.showDropDown();
            etCity.requestFocus();
            return false;
        });

        // Private preferences file from which only the confirmation method is read here.
        prefConf = getSharedPreferences("savedConfigData", Context.MODE_PRIVATE);
        // Read once here with a default of 0. Every later branch on authType, in onCreate and in
        // the tasks, uses this stored value.
        authType  = prefConf.getInt("authType", 0);

        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        llSMSCode = findViewById(R.id.llSMSCode);
        tvReSendSMS = findViewById(R.id.tvReSendSMS);
        btnPhoneConfirm = findViewById(R.id.btnPhoneConfirm);
        btnSendSMS = findViewById(R.id.btnSendSMS);
        etPhone = findViewById(R.id.etPhone);
        etSMSCode = findViewById(R.id.etSMSCode);
        btnCallAuth = findViewById(R.id.btnCallAuth);
        btnCallAuthRepeat = findViewById(R.id.btnCallAuthRepeat);
        llAuthCallRes = findViewById(R.id.llAuthCallRes);
        llAuthCallAwaitDesc = findViewById(R.id.llAuthCallAwaitDesc);
        llAuthCallError = findViewById(R.id.llAuthCallError);


        tvAgreement = findViewById(R.id.tvAgreement);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        etBirthday = findViewById(R.id.etBirthday);
        // Starts the picker 18 years back, which matches the upper date limit that dateBirthday
        // sets on the picker.
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -18);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        etBirthday.setOnClickListener(dateBirthday);

        spinnerSex = findViewById(R.id.spinnerSex);

        etPhone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Asks the credentials client for a picker that offers the device's phone numbers.
                HintRequest hintRequest = new HintRequest.Builder()
                        .setPhoneNumberIdentifierSupported(true)
                        .build();

                PendingIntent intent = Credentials.getClient(RegistrationV2Activity.this)
                        .getHintPickerIntent(hintRequest);
                try {
                    // The chosen number arrives in onActivityResult under RC_HINT. Returning false
                    // does not consume the long press, and if the intent cannot be sent, only a
                    // stack trace is printed.
                    startIntentSenderForResult(intent.getIntentSender(),
                            RC_HINT, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        etSMSCode.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Auto-submits when a digit key event arrives while the field already holds
                // exactly four characters. Codes of other lengths need btnPhoneConfirm, and
                // without a network connection only a toast is shown.
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    if(etSMSCode.getText().length() == 4 ) {
                        smsCode = etSMSCode.getText().toString();
                        if(AppUtils.isNetworkConnected()) {
                            new RegistrationV2Activity.toPostAuthMobile().execute();
                        } else {
                            String string = getResources().getString(R.string.network_connection_null_result);
                            AppUtils.showCustomToast(RegistrationV2Activity.this,string, false);
                        }
                    }
                }
                return false;
            }
        });

        // Starts SMS confirmation. It shares onValidAndPostReg with btnCallAuth; authType decides
        // which flow the step-one reply opens.
        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onValidAndPostReg();
            }
        });

        // Resending reruns the whole step one with the form values kept from the first attempt.
        // The text view becomes clickable again only when the 60-second timer finishes.
        tvReSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkConnected()) {
                    new RegistrationV2Activity.toRegStep1().execute();
                } else {
                    String string = getResources().getString(R.string.network_connection_null_result);
                    AppUtils.showCustomToast(RegistrationV2Activity.this,string, false);
                }
            }
        });

        btnPhoneConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCode = etSMSCode.getText().toString();
                // phone is set only by onValidAndPostReg, so it is null until the first attempt.
                // 13 is the length of a +380 number: four prefix characters plus nine digits.
                if(phone != null && phone.length() == 13) {
                    // Accepts four or more characters here, while the key listener auto-submits
                    // only at exactly four.
                    if(smsCode.length() >= 4) {
                        if(AppUtils.isNetworkConnected()) {
                            new RegistrationV2Activity.toPostAuthMobile().execute();
                        } else {
                            String string = getResources().getString(R.string.network_connection_null_result);
                            AppUtils.showCustomToast(RegistrationV2Activity.this,string, false);
                        }
                    } else {
                        etSMSCode.requestFocus();
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_sms_code), false);
                    }
                } else {
                    etPhone.requestFocus();
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_phone), false);
                }
            }
        });

        btnCallAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onValidAndPostReg();
            }
        });

        // Repeating the call reruns step one. For authType 1, onPreExecute makes a fresh
        // requestId, so a late push for the earlier request no longer matches.
        btnCallAuthRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkConnected()) {
                    new RegistrationV2Activity.toRegStep1().execute();
                } else {
                    String string = getResources().getString(R.string.network_connection_null_result);
                    AppUtils.showCustomToast(RegistrationV2Activity.this,string, false);
                }
            }
        });

        // Shows only the start button for the chosen method. Any other authType value leaves both
        // buttons as the layout defines them.
        if(authType == 0) {
            btnSendSMS.setVisibility(View.VISIBLE);
            btnCallAuth.setVisibility(View.GONE);
        } else if (authType == 1) {
            btnSendSMS.setVisibility(View.GONE);
            btnCallAuth.setVisibility(View.VISIBLE);
        }

        // The sex adapter and region observer must be set up before setBtnRegActive. The regions
        // may already load their cities here when a region with id "0" exists.
        setSex();
        setRegions();

        setBtnRegActive(false);
    }

    /**
     * Changes both start buttons whatever their visibility. Disabled means alpha 0.7 with clicks
     * and focus blocked, so a hidden button matches the state when it is shown again.
     */
    private void setBtnRegActive(Boolean bool) {
        if(bool) {
            btnSendSMS.setAlpha(1f);
            btnCallAuth.setAlpha(1f);
            btnSendSMS.setClickable(true);
            btnCallAuth.setClickable(true);
            btnSendSMS.setFocusable(true);
            btnCallAuth.setFocusable(true);
        } else {
            btnSendSMS.setAlpha(0.7f);
            btnCallAuth.setAlpha(0.7f);
            btnSendSMS.setClickable(false);
            btnCallAuth.setClickable(false);
            btnSendSMS.setFocusable(false);
            btnCallAuth.setFocusable(false);
        }
    }



    /**
     * Fills the province drop-down from the catalog stream. Each delivery rebuilds the name and id
     * lists in catalog order, preselects the region whose id is "0", and connects list choices to
     * setCities.
     */
    private void setRegions() {
        regionsData = catalogsViewModel.getRegionsData();
        regionsData.observe(this, regions -> {
            if (regions != null && !regions.isEmpty()) {

                List<String> regionsNames = new ArrayList<>();
                List<String> regionsIds = new ArrayList<>();

                // Without a scheduler this chain runs during subscribe, so the lists are complete,
                // and any region with id "0" has been preselected and its cities requested, before
                // the adapter below is built. The map step adds every region; only the filter
                // narrows the result.
                Observable.fromIterable(regions).map(model -> {
                    regionsNames.add(model.getName());
                    regionsIds.add(model.getId());
                    return model;
                }).filter(model -> model.getId().equals("0"))
                        .subscribe(u -> {
                            strProvince = u.getId();
                            etProvince.setText(u.getName());

                            setCities(u.getId());


                        }, Throwable::printStackTrace)
                        .dispose();

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegistrationV2Activity.this, R.layout.spinner_item, regionsNames);
                etProvince.setAdapter(adapter);
                // Picks from the list hide the keyboard and then look up the region id by the
                // chosen name.
                etProvince.setOnItemClickListener((adapterView, view, i, l) -> {

                    KeyboardUtils.hideKeyboard(RegistrationV2Activity.this);

                    if (i >= 0) {
                        // The id is found by comparing the field text with each name at the same
                        // index. With duplicate names the last match wins, because the loop does
                        // not stop at the first one.
                        for (int j = 0; j < regionsNames.size(); j++) {
                            if (!etProvince.getText().toString().isEmpty() && etProvince.getText().toString().equals(regionsNames.get(j))) {
                                strProvince = (regionsIds.get(j));
                                setCities(strProvince);
                            }
                        }
                    }
                });

            } else {
                // An empty or null catalog clears both the province id and its text, so validation
                // stops at the province check.
                strProvince = "";
                etProvince.setText("");
            }
        });


    }

    /**
     * Loads the cities of one region into the city drop-down. It is called with the default region
     * and with each province the user picks.
     */
    private void setCities(String regionId) {

        Log.d(LOG_TAG, "region change to = " + regionId);

        // Each region change observes a new LiveData for that region. Every delivery first clears
        // the city, so an id from the previous region cannot be posted.
        citiesData = catalogsViewModel.getCitiesData(regionId);
        citiesData.observe(RegistrationV2Activity.this, cities -> {
            strCity = "";
            etCity.setText("");

            if (cities != null && !cities.isEmpty()) {

                List<String> citiesNames = new ArrayList<>();
                List<String> citiesIds = new ArrayList<>();

                // Runs synchronously like the region chain: every city goes into both lists, and
                // only the city with id "0", if present, becomes the default selection.
                Observable.fromIterable(cities).map(model -> {
                    citiesNames.add(model.getName());
                    citiesIds.add(model.getId());
                    return model;
                }).filter(model -> model.getId().equals("0"))
                        .subscribe(city -> {
                            Log.d(LOG_TAG, "setCities()->city=" + city);
                            strCity = city.getId();
                            etCity.setText(city.getName());
                        }, Throwable::printStackTrace)
                        .dispose();


                ArrayAdapter<String> adapter = new ArrayAdapter<>(RegistrationV2Activity.this, R.layout.spinner_item, citiesNames);
                etCity.setAdapter(adapter);
                // Matches the chosen name back to its id in the same way as the province list;
                // with duplicate names the last one wins.
                etCity.setOnItemClickListener((adapterView, view, i, l) -> {
                    KeyboardUtils.hideKeyboard(RegistrationV2Activity.this);
                    if (i >= 0) {
                        for (int j = 0; j < citiesNames.size(); j++) {
                            if (!etCity.getText().toString().isEmpty() && etCity.getText().toString().equals(citiesNames.get(j))) {
                                strCity = (citiesIds.get(j));
                            }
                        }
                    }
                });

                // Re-resolves the displayed name from the stored id. After the reset above,
                // strCity is non-empty here only when the city with id "0" was picked, so this
                // shows that city's name again.
                if (!TextUtils.isEmpty(strCity)) {
                    Observable.fromIterable(cities)
                            .filter(model -> model.getId().equalsIgnoreCase(strCity))
                            .subscribe(u -> etCity.setText(u.getName()), Throwable::printStackTrace)
                            .dispose();
                }
            }
        });
    }


    /**
     * Fills the sex spinner from a string array whose first entry acts as a hint. The listener
     * copies only real choices into strSex.
     */
    private void setSex() {
        final String[] sexList = getResources().getStringArray(R.array.sex);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item2, sexList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // First item is a hint
                View view = super.getView(position, convertView, parent);
                // Greys out the hint row in the closed spinner.
                if (position == 0) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_hint));
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Makes the hint row unselectable in the drop-down.
                if (position == 0) {   // Disable click
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item2);
        spinnerSex.setAdapter(adapter);
        spinnerSex.setSelection(0);  //Default selected Spinner item
        spinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Position 0 is the hint, so strSex stays empty until a real option is chosen. An
                // empty strSex stops onValidAndPostReg at the sex check.
                if (position > 0) {
                    strSex = sexList[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Validates the form in two rounds and then posts step one. The first round stops at the first
     * missing required value: phone length, sex, birthday, province text, city text. The second
     * round colours fields and sets the error flags. The form values are copied into the fields
     * first, so step one sends exactly what was checked.
     */
    private void onValidAndPostReg() {
        strFirstName = etFirstName.getText().toString();
        strLastName = etLastName.getText().toString();
        strBirthday = etBirthday.getText().toString();
        phone = etPhone.getText().toString();

        // Turns the spinner label into the one-letter code the API receives. A value already
        // converted on an earlier tap matches neither label and is kept as it is.
        if ("Чоловік".equals(strSex)) {
            strSex = "ч";
        } else if ("Жінка".equals(strSex)) {
            strSex = "ж";
        }

        // Only the first failing check moves focus and shows a toast; the fields after it are not
        // examined on this tap.
        if (phone.length() != 13) {
            etPhone.requestFocus();
            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_phone), false);
        } else if (strSex.isEmpty()) {
            spinnerSex.requestFocus();
            AppUtils.showCustomToast(getApplicationContext(), "Оберіть свою стать", false);
        } else if (strBirthday.isEmpty()) {
            etBirthday.requestFocus();
            AppUtils.showCustomToast(getApplicationContext(), "Введіть день народження", false);

        } else if (TextUtils.isEmpty(etProvince.getText())) {
            etProvince.requestFocus();
            AppUtils.showCustomToast(getApplicationContext(), "Оберіть область", false);

        } else if (TextUtils.isEmpty(etCity.getText())) {
            etCity.requestFocus();
            AppUtils.showCustomToast(getApplicationContext(), "Оберіть місто/село", false);

        } else {
            // Names are optional, but when given they must pass the pattern. Their flags are
            // cleared first, so a name emptied since an earlier tap no longer blocks the request.
            errorLastName = errorFirstName = 0;
            // Names are optional, so an empty name keeps its flag at 0.
            if (!strLastName.isEmpty()) { //not obligatory
                // The same pattern is used for both names: letters, hyphen, apostrophe and spaces
                // only.
                if (!isValidNameProvinceCity(strLastName)) {
                    errorLastName = 1;
                    etLastName.requestFocus();
                    etLastName.setTextColor(getResources().getColor(R.color.et_error_text));
                } else {
                    etLastName.setTextColor(getResources().getColor(R.color.et_valid_text));
                    errorLastName = 0;
                }
            }

            if (!strFirstName.isEmpty()) { //not obligatory
                if (!isValidNameProvinceCity(strFirstName)) {
                    errorFirstName = 1;
                    etFirstName.requestFocus();
                    etFirstName.setTextColor(getResources().getColor(R.color.et_error_text));
                } else {
                    etFirstName.setTextColor(getResources().getColor(R.color.et_valid_text));
                    errorFirstName = 0;
                }
            }

            // phone always has 13 characters at this point, so this check runs on every submit.
            // "+380" followed by nine digits passes; any letter or other sign within those 13
            // characters fails.
            if (!phone.isEmpty()) {
                if (!isValidPhoneMobile(phone)) {
                    errorPhone = 1;
                    etPhone.requestFocus();
                    etPhone.setTextColor(getResources().getColor(R.color.et_error_text));
                } else {
                    etPhone.setTextColor(getResources().getColor(R.color.et_valid_text));
                    errorPhone = 0;
                }
            }

            // Checks the ids rather than the visible text. Text typed by hand without choosing
            // from the list does not set an id.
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

            // Posts only when every flag is 0. Otherwise one generic toast is shown, and the
            // fields coloured above point to the cause.
            if (errorLastName == 0 && errorFirstName == 0 && (errorPhone == 0) & (errorProvince == 0) & (errorCity == 0)) {

                // Without a network connection, step one is not started and only a toast is shown.
                if(AppUtils.isNetworkConnected()) {
                    new RegistrationV2Activity.toRegStep1().execute();
                } else {
                    String string =getResources().getString(R.string.network_connection_null_result);
                    AppUtils.showCustomToast(RegistrationV2Activity.this,string, false);
                }

            } else {
                AppUtils.showCustomToast(getApplicationContext(), getString(R.string.error_validation_message), false);
            }
        }
    }

    /**
     * Creates and shows a new dialog on each call, stored in the dialog field that the tasks
     * cancel later. Back can cancel it, but touching outside cannot.
     */
    private void showLoading() {
        dialog = new Dialog(RegistrationV2Activity.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.progress, null);
        ImageView progressImage = view.findViewById(R.id.progresDialAnim);
        progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        progressImage.setBackgroundResource(R.drawable.catanimation);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        // The frame animation is taken from the image background set above and started after the
        // dialog is shown.
        AnimationDrawable frameAnimation = (AnimationDrawable) progressImage.getBackground();
        frameAnimation.start();
    }

    /**
     * Posts the profile to the step-one endpoint. When the reply is 200 it locks the form and
     * opens the chosen confirmation flow. Errors turn into toasts, and the loading dialog is
     * cancelled on every path.
     */
    private class toRegStep1 extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();

            // A new requestId is made on each attempt, including repeats, so only the latest call
            // request is matched.
            if(authType == 1) {
                requestId = UUID.randomUUID().toString().replace("-", "");
            }
        }

        @Override
        protected String doInBackground(URL... urls) {
            JSONObject jsonData = new JSONObject();
            try {
                // Every form field is sent on each attempt; the birthday is the zero-padded form,
                // not the text shown.
                jsonData.put("last_name", strLastName);
                jsonData.put("first_name", strFirstName);
                jsonData.put("sex", strSex);
                jsonData.put("birthday", jsonDateBirthday);
                jsonData.put("province", strProvince);
                jsonData.put("city", strCity);
                jsonData.put("signed_agreement", boolSignedAgreement);
                jsonData.put("phone_mobile", phone);

                // Call confirmation also sends the request id, the method marker and the messaging
                // token, so the status can arrive as a push.
                if(authType == 1) {
                    jsonData.put("requestId", requestId);
                    jsonData.put("authMethod", 1);
                    jsonData.put("fcmToken", App.getFCMToken());//for push message
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The status code and body are read from RestClient right after the call, still on the
            // background thread.
            RestClient.Execute("POST", jsonData.toString(), "Mobile/step1", RegistrationV2Activity.this, null, true);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.d(LOG_TAG, "toRegStep1 = " + s);
            try {
                if (s != null) {
                    // After a 200 reply, every form control is made read-only, so the confirmed
                    // phone and the posted profile cannot drift apart. Resend stays blocked until
                    // the timer below re-enables it.
                    if (respCode == 200) {

                        tvReSendSMS.setClickable(false);
                        btnSendSMS.setVisibility(View.GONE);
                        btnCallAuth.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.GONE);
                        etFirstName.setFocusable(false);
                        etFirstName.setClickable(false);
                        etFirstName.setKeyListener(null);
                        etLastName.setFocusable(false);
                        etLastName.setClickable(false);
                        etLastName.setKeyListener(null);

                        spinnerSex.setFocusable(false);
                        spinnerSex.setClickable(false);
                        spinnerSex.setEnabled(false);

                        etBirthday.setFocusable(false);
                        etBirthday.setClickable(false);
                        etBirthday.setKeyListener(null);

                        etProvince.setFocusable(false);
                        etProvince.setClickable(false);
                        etProvince.setKeyListener(null);
                        etProvince.setOnTouchListener(null);

                        etCity.setFocusable(false);
                        etCity.setClickable(false);
                        etCity.setKeyListener(null);
                        etCity.setOnTouchListener(null);

                        etPhone.setKeyListener(null);
                        etPhone.setLongClickable(false);
                        etPhone.setClickable(false);
                        etPhone.setFocusable(false);

                        cbAgreement.setClickable(false);
                        cbAgreement.setFocusable(false);

                        // Shows the code entry for SMS confirmation, or the waiting panel for call
                        // confirmation.
                        if(authType == 0) {
                            llSMSCode.setVisibility(View.VISIBLE);
                            btnPhoneConfirm.setVisibility(View.VISIBLE);
                        } else if (authType == 1) {
                            llAuthCallRes.setVisibility(View.VISIBLE);
                            llAuthCallAwaitDesc.setVisibility(View.VISIBLE);
                            isCallAuthAwaitingResult = true;
                            mHandlerAuthCall = new Handler();
                            // Runs the poller once right away. Because isCallAuthHandlerRun is
                            // still false, this first run only schedules the next one, so the
                            // first status request follows 30 seconds later.
                            authCallUpdate.run();
                        }

                        if(authType == 0) {
                            // Starts listening for the verification SMS. The receiver is
                            // registered only if the listener starts successfully; a failure is
                            // only logged.
                            Task<Void> task = SmsRetriever.getClient(RegistrationV2Activity.this).startSmsRetriever();
                            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // Drops a receiver left from an earlier resend before
                                    // registering a new one, so only one receiver stays
                                    // registered.
                                    if (smsBroadcastReceiver != null) unregisterReceiver(smsBroadcastReceiver);
                                    smsBroadcastReceiver = new SMSBroadcastReceiver();

                                    SMSBroadcastReceiver.OTPListener smSlistener = new SMSBroadcastReceiver.OTPListener() {
                                        @Override
                                        public void onOTPReceived(String otp) {
                                            etSMSCode.setText(otp);
                                            smsCode = etSMSCode.getText().toString();
                                            // A received code is put into the field and submitted
                                            // at once. The listener then detaches itself, so one
                                            // SMS leads to one login attempt.
                                            new RegistrationV2Activity.toPostAuthMobile().execute();
                                            smsBroadcastReceiver.injectOTPListener(null);

                                        }

                                        @Override
                                        public void onOTPTimeOut() {
                                            etSMSCode.setText("");
                                            // On timeout the code field is cleared and the
                                            // listener is detached.
                                            smsBroadcastReceiver.injectOTPListener(null);
                                        }
                                    };

                                    smsBroadcastReceiver.injectOTPListener(smSlistener);
                                    registerReceiver(smsBroadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
                                    Log.d("SmsRetriever ", "SUCCESS");
                                }
                            });

                            task.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.d("SmsRetriever ", "ERROR " + e.getMessage());
                                }
                            });

                            // Counts down 60 seconds in one-second ticks, and then re-enables
                            // resend.
                            new CountDownTimer(60000, 1000) {

                                public void onTick(long millisUntilFinished) {

                                    // Shows whole seconds rounded up, for example 59500 ms left
                                    // shows 59 + 1 = 60, and 400 ms left shows 0 + 1 = 1.
                                    tvReSendSMS.setText(String.valueOf(millisUntilFinished / 1000 + 1));
                                }

                                public void onFinish() {
                                    tvReSendSMS.setText("повторити?");
                                    tvReSendSMS.setClickable(true);
                                }
                            }.start();

                        } else if (authType == 1) {
                            // The push observer is registered once per activity instance; repeated
                            // step-one calls do not add more. onDestroy removes it, so the next
                            // instance can register again.
                            if (!App.getAuthCallStatusPush().hasActiveObservers()) {

                                App.getAuthCallStatusPush().observe(RegistrationV2Activity.this, authCallStatusPush -> {

                                    Log.d(LOG_TAG, "toCallAuth push. RequestId = " + authCallStatusPush.getRequestId() + ". Status =  " + authCallStatusPush.getStatus());

                                    if (isCallAuthAwaitingResult) {
                                        // Ignores pushes for other or earlier requests, and any
                                        // push after a result has already been handled.
                                        if (authCallStatusPush.getRequestId() != null && authCallStatusPush.getRequestId().equals(requestId)) {
                                            isCallAuthAwaitingResult = false;
                                            stopHandlerAuthCall();
                                            // Status 2 leads to fetching the tokens; any other
                                            // status shows the error panel.
                                            if (authCallStatusPush.getStatus() == 2) {
                                                new RegistrationV2Activity.toCallAuthGetToken().execute();
                                            } else {
                                                llAuthCallAwaitDesc.setVisibility(View.GONE);
                                                llAuthCallError.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else if (respCode == 400) {
                        // For a 400 reply, the body text decides which message is shown.
                        if(s.equals("The phone already bound to a card")) {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.phone_confirmed_already_used), false);
                        } else {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.not_phone_confirmed_change), false);
                        }
                    } else {
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.not_phone_confirmed_change), false);
                    }
                } else {
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                }

                // Cancels the dialog on every path that does not throw; the catch cancels it as
                // well.
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
                dialog.cancel();

            }


        }
    }

    /**
     * Handles the phone hint result. A successful pick puts the chosen number into the phone
     * field; a cancelled pick only focuses it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_HINT) {
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                etPhone.setText(credential.getId());
            } else {
                etPhone.requestFocus();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens a date picker limited to ages 18 to 100. A chosen date fills both the display text and
     * the padded form that is sent.
     */
    private View.OnClickListener dateBirthday = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DatePickerDialog datePickerDialog = new DatePickerDialog(RegistrationV2Activity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    etBirthday.setText(day + "/"
                            + (month + 1) + "/" + year);
                    // For example, choosing 5 March 1990 (month 2, counted from zero) shows
                    // "5/3/1990" and sends "05/03/1990".
                    jsonDateBirthday = (String.format("%02d", day) + "/" + String.format("%02d", (month + 1)) + "/" + year);

                    mYear = year;
                    mMonth = month;
                    mDay = day;
                }
            }, mYear, mMonth, mDay);

            // Only users aged 18 to 100 years
            Calendar calendarMax = Calendar.getInstance();
            // The latest selectable date is today minus 18 years, and the earliest is today minus
            // 100 years; both limits are computed again each time the picker opens.
            calendarMax.add(Calendar.YEAR, -18);
            long minDate = calendarMax.getTimeInMillis();
            datePickerDialog.getDatePicker().setMaxDate(minDate);

            Calendar calendarMin = Calendar.getInstance();
            calendarMin.add(Calendar.YEAR, -100);
            datePickerDialog.getDatePicker().setMinDate(calendarMin.getTimeInMillis());
            datePickerDialog.show();
        }
    };

    /**
     * Hides the soft keyboard for the focused view. When nothing has focus, a new View is used so
     * there is always a view to take the window token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Requires "+380" followed by exactly nine digits, which is the 13-character length checked
     * elsewhere.
     */
    private boolean isValidPhoneMobile(String phone) {
        Pattern pattern = Pattern.compile("^\\+380[0-9]{2}[0-9]{7}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * Accepts one or more Cyrillic or Latin letters, hyphens, apostrophes or whitespace
     * characters. For example, "Anne-Marie" passes and "R2" fails, and an empty string fails.
     */
    private boolean isValidNameProvinceCity(String string) {
        Pattern pattern = Pattern.compile("^[а-яА-ЯьЁёЇїІіЄєҐґa-zA-Z\\-\'\\s]+$");
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    /**
     * Stops the status poller, closes the profile database opened by ParseUserData, and releases
     * subscriptions and the push observers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopHandlerAuthCall();

        if (sqliteDB != null) {
            sqliteDB.close();
        }

        // Drops the OTP listener, so an SMS arriving later does not act on this activity's views,
        // and unregisters the receiver.
        if(smsBroadcastReceiver != null) {
            smsBroadcastReceiver.injectOTPListener(null);
            unregisterReceiver(smsBroadcastReceiver);
        }

        // Clears the subscriptions added by the FCM token upload in ParseUserData.
        if(compositeDisposable != null) {
            compositeDisposable.clear();
        }

        // Removing the observer lets the hasActiveObservers check in toRegStep1 register again for
        // a new instance.
        App.getAuthCallStatusPush().removeObservers(this);
    }



    /**
     * Logs in with the phone as username and the SMS code as password. On success it stores the
     * tokens and continues with GetUserData while the loading dialog stays open.
     */
    private class toPostAuthMobile extends AsyncTask<URL, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(URL... urls) {
            JSONObject jsonData = new JSONObject();
            try {
                // phone and smsCode come from the fields, set by onValidAndPostReg and by the code
                // entry or SMS listener.
                jsonData.put("Username", phone);
                jsonData.put("Password", smsCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RestClient.Execute("POST", jsonData.toString(), "Token/PhoneSMSLogin", RegistrationV2Activity.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(LOG_TAG, "LoginActivity result code = " + respCode);
            try {
                if (s != null) {
                    if (respCode == 200) {
                        JSONObject jsonObj = new JSONObject(s);
                        // Stores the access and refresh tokens and the visible card value before
                        // the profile request runs.
                        App.setAccessToken(jsonObj.getString("AccessToken"));
                        App.setRefreshToken(jsonObj.getString("RefreshToken"));
                        App.setCardNumberVisible(jsonObj.getString("User"));
                        new GetUserData().execute();
                    } else {
                        // Any non-200 reply clears stored tokens and cards. 400 and 401 are
                        // reported as a wrong code; other codes as a connection problem.
                        App.clearDataTokensAndCards();

                        if (respCode == 401 || respCode == 400) {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.wrong_username_password), false);
                            dialog.cancel();
                        } else {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                            dialog.cancel();
                        }
                    }
                } else {
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                    dialog.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();

                dialog.cancel();
            }


        }
    }

    /**
     * Fetches the user profile after a login by either method. On success it hands the body to
     * ParseUserData; otherwise it shows an error and ends the chain.
     */
    private class GetUserData extends AsyncTask<URL, Void, String> {
        Exception mException;

        @Override
        protected String doInBackground(URL... urls) {
            try {
                // Posts no body. Exceptions are caught and kept in mException so onPostExecute can
                // tell them apart from a bad status code.
                RestClient.Execute("POST", null, "Mobile/GetUserProfile", RegistrationV2Activity.this, null, true);
                respCode = RestClient.getResponseCode();
                return RestClient.getResponse();
            } catch (Exception e) {
                mException = e;
                Log.d(LOG_TAG, "GetUserData->exception=" + mException.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // All three conditions are needed: no exception, status 200 and a body.
            if (mException == null && respCode == 200 && s != null) {
                new ParseUserData().execute(s);
            } else {
                // Marks the menu as not authorized. For call confirmation it swaps the waiting
                // text for the error panel.
                MainActivity.navigationMenuAuthorized = false;
                AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                if(authType == 1) {
                    llAuthCallAwaitDesc.setVisibility(View.GONE);
                    llAuthCallError.setVisibility(View.VISIBLE);
                }
                dialog.cancel();
            }
        }
    }


    /**
     * Parses the profile JSON, replaces the stored user with the first parsed entry, stores its
     * card values and closes the screen. Parse errors are swallowed and give a null result.
     */
    private class ParseUserData extends AsyncTask<String, Integer, ArrayList<UserDbItem>> {
        @Override
        protected ArrayList<UserDbItem> doInBackground(String... strings) {
            JSONObject jObj = null;
            ArrayList<UserDbItem> result = null;
            try {
                // Any exception, including invalid JSON, leaves result null, which leads to the
                // not-registered toast below.
                jObj = new JSONObject(strings[0]);
                result = new DataParserUserProfileAPI().parse(jObj);

            } catch (Exception e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<UserDbItem> result) {
            super.onPostExecute(result);
            // The database opened here is closed in onDestroy.
            sqliteDB = new UserDbManager(RegistrationV2Activity.this);
            sqliteDB.open();
            Log.d(LOG_TAG, "onPostExecute->result=" + result);

            if (result != null) {
                try {
                    sqliteDB.deleteAllUsers();
                    // Replaces all stored users with the first parsed profile. An empty list
                    // throws at this point and ends up in the catch, which shows the error toast.
                    sqliteDB.addUserProfile(result.get(0));
                    App.setCardInternal(result.get(0).getCard11());
                    App.setCardVisual(result.get(0).getCard1());
                    App.setIsStartUpdateProfile(true);
                    MainActivity.navigationMenuAuthorized = true;

                    // Uploads the messaging token unless the send flag is already 2; the upload's
                    // subscription goes into compositeDisposable.
                    if ( App.getIsFCMTokenSend() != 2) {
                        new SendFCMToken().postToken(compositeDisposable, App.getFCMToken(), true, phone);
                    }
                    dialog.cancel();
                    // Finishing here ends registration. onResume also finishes the activity
                    // whenever the menu is already authorized.
                    finish();

                } catch (Exception e) {
                    Toast.makeText(RegistrationV2Activity.this, "Something went wrong :(", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    if(authType == 1) {
                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.not_reg), false);
                if(authType == 1) {
                    llAuthCallAwaitDesc.setVisibility(View.GONE);
                    llAuthCallError.setVisibility(View.VISIBLE);
                }
            }
            // Cancels the dialog on every path, including the branches above that do not cancel it
            // themselves.
            dialog.cancel();

        }
    }

    /**
     * Leaves the screen when a login has already completed. For call confirmation still waiting
     * for a result, it polls the status at once instead of waiting for the next 30-second run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.navigationMenuAuthorized) {
            finish();
        }

        if(authType == 1) {
            if(isCallAuthAwaitingResult) {
                new RegistrationV2Activity.toCallAuthGetStatus().execute();
            }
        }
    }

    // Polls the call confirmation status every 30 seconds while awaiting the result
    private final Runnable authCallUpdate = new Runnable() {

        // Reschedules itself every 30 seconds while call confirmation is waiting. The first run
        // only arms the timer; later runs also poll. Once waiting ends, it stops itself.
        @Override
        public void run() {

            if(authType == 1 && isCallAuthAwaitingResult) {
                if(isCallAuthHandlerRun) {
                    new RegistrationV2Activity.toCallAuthGetStatus().execute();
                }
                isCallAuthHandlerRun = true;
                mHandlerAuthCall.postDelayed(this, 30 * 1000);
            } else {
                stopHandlerAuthCall();
            }
        }
    };

    /**
     * Clears the first-run flag and removes pending runs, so a later start again waits 30 seconds
     * before the first poll. It does nothing to the handler if none exists yet.
     */
    private void stopHandlerAuthCall() {
        isCallAuthHandlerRun = false;
        if (mHandlerAuthCall != null)
            mHandlerAuthCall.removeCallbacks(authCallUpdate);
    }

    /**
     * Exchanges the confirmed requestId for tokens. On success it continues with GetUserData and
     * keeps the dialog open; any other reply shows the error panel.
     */
    private class toCallAuthGetToken extends AsyncTask<URL, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(URL... urls) {
            JSONObject jsonData = new JSONObject();

            try {
                jsonData.put("requestId", requestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RestClient.Execute("POST", jsonData.toString(), "Token/CallBackLogin", RegistrationV2Activity.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(LOG_TAG, "toCallAuthGetToken result code = " + respCode);
            try {
                if (s != null) {
                    if (respCode == 200) {
                        Gson gson = new Gson();
                        AuthCallToken authCallToken = gson.fromJson(s, AuthCallToken.class);

                        // Only a non-null access token counts as success. The return skips the
                        // cleanup below and leaves the dialog for GetUserData and ParseUserData to
                        // cancel.
                        if (authCallToken.getAccessToken() != null) {
                            App.setAccessToken(authCallToken.getAccessToken());
                            App.setRefreshToken(authCallToken.getRefreshToken());
                            App.setCardNumberVisible(authCallToken.getUser());
                            new GetUserData().execute();
                            return;
                        }
                    }

                    // A 200 reply without a token also reaches this point, and because its code is
                    // neither 400 nor 401 it is reported as a connection problem.
                    App.clearDataTokensAndCards();

                    if (respCode == 401 || respCode == 400) {
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.wrong_username_password), false);
                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.VISIBLE);
                        dialog.cancel();
                    } else {
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.VISIBLE);
                        dialog.cancel();
                    }
                } else {
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                    llAuthCallAwaitDesc.setVisibility(View.GONE);
                    llAuthCallError.setVisibility(View.VISIBLE);
                    dialog.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();

                dialog.cancel();
            }


        }
    }

    /**
     * Polls the call status without a loading dialog. A final payload stops polling and either
     * requests tokens or shows the error panel.
     */
    private class toCallAuthGetStatus extends AsyncTask<URL, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... urls) {
            JSONObject jsonData = new JSONObject();

            try {
                // Sends the request id, phone and messaging token again, which is enough for the
                // server to match the pending call.
                jsonData.put("requestId", requestId);
                jsonData.put("phone", phone);
                jsonData.put("fcmToken", App.getFCMToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RestClient.Execute("POST", jsonData.toString(), "Mobile/call_auth_request", RegistrationV2Activity.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(LOG_TAG, "toCallAuthGetStatus result = " + s);
            try {
                if (s != null) {
                    if (respCode == 200) {
                        Gson gson = new Gson();
                        AuthCallStatus authCallStatus = gson.fromJson(s, AuthCallStatus.class);

                        if (authCallStatus != null) {

                            // Only a reply with error code 0 is considered. Payload 1 keeps
                            // waiting, so polling goes on.
                            if (authCallStatus.getErrorCode() == 0) {
                                // 1 - still waiting, 2 - confirmed, other - failed
                                if(isCallAuthAwaitingResult && authCallStatus.getPayload() != 1) {
                                    isCallAuthAwaitingResult = false;
                                    stopHandlerAuthCall();
                                    // Payload 2 leads to the token request; any other final
                                    // payload shows the error panel.
                                    if (authCallStatus.getPayload() == 2) {
                                        new RegistrationV2Activity.toCallAuthGetToken().execute();
                                    } else {
                                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                                        llAuthCallError.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else {
                        // Failed polls are only logged. The handler is still scheduled, so the
                        // next run tries again.
                        Log.d(LOG_TAG, "toCallAuthGetStatus error. Resp code = " + String.valueOf(respCode));
                    }
                } else {
                    Log.d(LOG_TAG, "toCallAuthGetStatus error. Result null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
