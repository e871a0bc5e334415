/*
 * Runs the sign-in screen, which offers three routes: a login and password, a phone number plus an
 * SMS code, or a phone number confirmed by a call. Each network step is an AsyncTask that posts
 * JSON through the static RestClient and copies its HTTP status into the shared respCode field,
 * which its onPostExecute then reads on the main thread. Every successful route stores the access
 * and refresh tokens in App and then chains GetUserData into ParseUserData, which writes the
 * profile to the local user database, marks the menu as authorized and closes the screen. The call
 * route sends a request tagged with a fresh requestId and then waits for either a matching push on
 * App's status LiveData or a 30-second status poll. A payload or status of 2 leads to the token
 * request, and any other final value shows the error panel. The authType setting decides whether
 * the SMS button or the call button is offered.
 */
package ua.allenex.brsm.screen;

import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.Registration.RegistrationV2Activity;
import ua.allenex.brsm.activities.RestoreAccess;
import ua.allenex.brsm.asyncTasks.SendFCMToken;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.jsonparse.DataParserUserProfileAPI;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.auth.AuthCallStatus;
import ua.allenex.brsm.models.auth.AuthCallToken;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.SMSBroadcastReceiver;

/**
 * All flow state lives in activity fields (phone, smsCode, requestId, respCode and the call-auth
 * flags), so the button handlers and the async tasks share it instead of passing values through
 * the task parameters.
 */
public class LoginActivity extends AppCompatActivity {

    final String LOG_TAG = "LoginActivity";
    String message = "Server error";
    /**
     * A value of 0 shows the SMS button and 1 shows the call button. Only 1 enables call polling,
     * the call error panel and the status checks in onResume. Any other stored value leaves both
     * buttons as the layout declares them.
     */
    private Integer authType = 0;
    Button btnEnterPhone, btnEnter, btnSendSMS, btnCallAuth, btnCallAuthRepeat;
    LinearLayout llMain, ll_back, llRegister, llSMSCode, llAuthCallRes, llAuthCallAwaitDesc,
            llAuthCallError;
    LinearLayoutCompat tilLogin, tilPass;
    SMSBroadcastReceiver smsBroadcastReceiver;
    RelativeLayout rlMain;
    TextView tv_back;
    TextView tvRegistration, tvReSendSMS, tvByLogin, tvForgotPass, tvAuthTitle;
    EditText etLogin, etPassword, etPhone, etSMSCode;
    UserDbManager sqliteDB;
    Dialog dialog;
    /**
     * phone and smsCode are set by the click handlers or the OTP listener before a task starts,
     * and the background threads read them later. phone stays null until the send or call button
     * has been pressed with a valid number.
     */
    private String userLogin, userPassword, smsCode, phone;

    /**
     * Receives RestClient's static response code in each doInBackground and is read back in the
     * same task's onPostExecute. Because every task writes to this one field, its value belongs to
     * the request that finished most recently.
     */
    private Integer respCode;

    private SharedPreferences prefConf;
    private SharedPreferences pref;

    /**
     * These default to false and take a parsed value only when the matching preference string is
     * non-empty.
     */
    boolean autoFocus;
    boolean flash;
    String autoFocusSetting, flashSetting;
    /**
     * isCallAuthHandlerRun is false on the first pass of authCallUpdate, so that pass only
     * schedules the next one. isCallAuthAwaitingResult is true from a 200 call request that has
     * not yet confirmed until a poll or push gives a final answer.
     */
    private boolean isCallAuthHandlerRun, isCallAuthAwaitingResult;
    /**
     * A 32-character hex string made from a UUID with its dashes removed. It is regenerated by
     * each toCallAuth and sent with the status and token requests, and incoming pushes are
     * compared against it.
     */
    private String requestId;
    /**
     * Created on the main thread in toCallAuth.onPostExecute, so authCallUpdate and its delayed
     * re-posts always run on the UI thread.
     */
    private Handler mHandlerAuthCall;

    // Polls the call authorization status every 30 seconds while a result is awaited
    private final Runnable authCallUpdate = new Runnable() {
        public void run() {

            // Trace: toCallAuth calls run() directly with the flag false, so no status request
            // goes out at t=0 and only the next pass is scheduled. At t=30 s a poll is sent and
            // another pass is scheduled, then again at t=60 s, and so on. Once waiting ends or
            // authType is not 1, the pending posts are removed instead.
            if (authType == 1 && isCallAuthAwaitingResult) {
                if (isCallAuthHandlerRun)
                    new toCallAuthGetStatus().execute();
                isCallAuthHandlerRun = true;
                mHandlerAuthCall.postDelayed(this, 30000L);
            } else {
                stopHandlerAuthCall();
            }

        }
    };

    /**
     * Request codes that onActivityResult uses to tell a barcode result apart from a phone-number
     * hint result.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final String TAG = "BarcodeMain";
    private static final int RC_HINT = 2000;
    /**
     * Passed to SendFCMToken when the token is posted and cleared in onDestroy, so subscriptions
     * still open at that point are disposed.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // finish() does not return early, so the rest of onCreate still runs. The screen is only
        // closed once control returns to the framework.
        if (MainActivity.navigationMenuAuthorized)
            finish();
        compositeDisposable = new CompositeDisposable();

        // Tapping the back row closes the screen without any sign-in.
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }

        });

        // Taps on empty areas of either container hide the soft keyboard.
        llMain = findViewById(R.id.llMain);
        llMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(LoginActivity.this);
            }

        });

        rlMain = findViewById(R.id.rlMain);
        rlMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(LoginActivity.this);
            }

        });

        llRegister = findViewById(R.id.llRegister);
        llSMSCode = findViewById(R.id.llSMSCode);
        tilLogin = findViewById(R.id.tilLogin);
        tilPass = findViewById(R.id.tilPass);
        tvReSendSMS = findViewById(R.id.tvReSendSMS);
        tvByLogin = findViewById(R.id.tvByLogin);
        btnEnterPhone = findViewById(R.id.btnEnterPhone);
        btnSendSMS = findViewById(R.id.btnSendSMS);
        tvRegistration = findViewById(R.id.tvRegistration);
        tvForgotPass = findViewById(R.id.tvForgotPass);
        etLogin = findViewById(R.id.etLogin);
        etPhone = findViewById(R.id.etPhone);
        etSMSCode = findViewById(R.id.etSMSCode);
        etPassword = findViewById(R.id.etPassword);
        btnEnter = findViewById(R.id.btnEnter);

        btnCallAuth = findViewById(R.id.btnCallAuth);
        btnCallAuthRepeat = findViewById(R.id.btnCallAuthRepeat);
        llAuthCallRes = findViewById(R.id.llAuthCallRes);
        llAuthCallAwaitDesc = findViewById(R.id.llAuthCallAwaitDesc);
        llAuthCallError = findViewById(R.id.llAuthCallError);

        // Pre-fills the login field with the card number App last stored, which a successful login
        // sets from the server's "User" value.
        String string = App.getCardNumberVisible();

        etLogin.setText(string);


        // Display settings come from "settingsOptions", and the sign-in mode comes from
        // "savedConfigData".
        pref = getSharedPreferences("settingsOptions", Context.MODE_PRIVATE);

        prefConf = getSharedPreferences("savedConfigData", MODE_PRIVATE);

        authType = prefConf.getInt("authType", 0);

        autoFocusSetting = pref.getString("switchAutoFocus", "");
        flashSetting = pref.getString("switchFlash", "");

        if (!autoFocusSetting.isEmpty())
            autoFocus = Boolean.parseBoolean(autoFocusSetting);

        if (!flashSetting.isEmpty())
            flash = Boolean.parseBoolean(flashSetting);


        if (authType == 0) {
            btnSendSMS.setVisibility(View.VISIBLE);
            btnCallAuth.setVisibility(View.GONE);
        } else if (authType == 1) {
            btnSendSMS.setVisibility(View.GONE);
            btnCallAuth.setVisibility(View.VISIBLE);
        }

        // A long press opens the system phone-number hint picker, and the chosen number arrives in
        // onActivityResult under RC_HINT. Returning false lets the field's normal long-click
        // handling run as well.
        etPhone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                HintRequest hintRequest =
                        new HintRequest.Builder()
                                .setPhoneNumberIdentifierSupported(true)
                                .build();
                PendingIntent hintPickerIntent =
                        Credentials.getClient(LoginActivity.this).getHintPickerIntent(hintRequest);
                try {
                    startIntentSenderForResult(hintPickerIntent.getIntentSender(), RC_HINT, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        etSMSCode.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The check runs for both the press and the release of a digit key and submits
                // whenever the field holds exactly 4 characters at that moment.
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    if (etSMSCode.getText().length() == 4) {
                        smsCode = etSMSCode.getText().toString();
                        if (AppUtils.isNetworkConnected())
                            new toPostAuthMobile().execute();
                        else
                            AppUtils.showCustomToast(
                                    LoginActivity.this,
                                    getResources().getString(R.string.network_connection_null_result),
                                    false);
                    }
                }
                // Returning false leaves the key event to the EditText, so the digit is still
                // typed.
                return false;
            }
        });

        btnSendSMS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = etPhone.getText().toString();
                // Exactly 13 characters are required. A 12- or 14-character entry focuses the
                // field and shows a toast without making a request.
                if (phone.length() != 13) {
                    etPhone.requestFocus();
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getResources().getString(R.string.toast_call_phone), false);
                } else if (AppUtils.isNetworkConnected())
                    new toSendSMS().execute();
                else
                    AppUtils.showCustomToast(
                            LoginActivity.this,
                            getResources().getString(R.string.network_connection_null_result),
                            false);
            }

        });

        // Uses the same 13-character check as the SMS button but starts call authorization instead
        // of an SMS send.
        btnCallAuth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = etPhone.getText().toString();
                if (phone.length() != 13) {
                    etPhone.requestFocus();
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getResources().getString(R.string.toast_call_phone), false);
                } else if (AppUtils.isNetworkConnected())
                    new toCallAuth().execute();
                else
                    AppUtils.showCustomToast(
                            LoginActivity.this,
                            getResources().getString(R.string.network_connection_null_result),
                            false);
            }

        });


        // Reuses the phone saved by the earlier click without checking it again. toCallAuth
        // generates a new requestId, so pushes for the previous id no longer match.
        btnCallAuthRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected()) {
                    new toCallAuth().execute();
                } else
                    AppUtils.showCustomToast(
                            LoginActivity.this,
                            getResources().getString(R.string.network_connection_null_result),
                            false);

            }

        });

        // Registration and password recovery open on top of this screen, and onResume closes it if
        // the user has been authorized meanwhile.
        tvRegistration.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegistrationV2Activity.class);
                startActivity(intent);
            }
        });

        btnEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                userLogin = etLogin.getText().toString();

                userPassword = etPassword.getText().toString();

                // Both fields must be non-empty. The non-short-circuit & evaluates both sides,
                // which makes no difference here because neither side has side effects.
                if (!userLogin.isEmpty() & !userPassword.isEmpty()) {
                    Log.d(LOG_TAG, "Card1 = " + userLogin);
                    if (AppUtils.isNetworkConnected())
                        new toPostAuth().execute();
                    else
                        AppUtils.showCustomToast(
                                LoginActivity.this,
                                getResources().getString(R.string.network_connection_null_result),
                                false);
                } else
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getString(R.string.toast_user_and_pass_verif), false);
            }
        });

        tvForgotPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, RestoreAccess.class);
                startActivity(intent);

            }
        });

        // The resend label becomes clickable only when the 60-second countdown finishes, and it
        // reuses the stored phone.
        tvReSendSMS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected()) {
                    new toSendSMS().execute();
                } else
                    AppUtils.showCustomToast(
                            LoginActivity.this,
                            getResources().getString(R.string.network_connection_null_result),
                            false);
            }
        });


        btnEnterPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCode = etSMSCode.getText().toString();
                // The phone is taken from the stored field rather than the text box, so it is null
                // until an SMS send has been attempted. The code must have at least 4 characters,
                // and longer codes are sent as typed.
                if (phone == null || phone.length() != 13) {
                    etPhone.requestFocus();
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getResources().getString(R.string.toast_call_phone), false);
                } else if (smsCode.length() < 4) {
                    etSMSCode.requestFocus();
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getResources().getString(R.string.toast_call_sms_code), false);
                } else if (AppUtils.isNetworkConnected())
                    new toPostAuthMobile().execute();
                else
                    AppUtils.showCustomToast(
                            LoginActivity.this,
                            getResources().getString(R.string.network_connection_null_result),
                            false);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The barcode branch copies the scanned text into the login field. A non-success result
        // reports the status code's name in a long toast.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    String barcode = data.getStringExtra("Barcode");
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getString(R.string.barcode_success), false);
                    etLogin.setText(barcode);
                    Log.d(TAG, "Barcode read: " + barcode);
                } else {
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getString(R.string.barcode_failure), false);
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            } else {
                Toast.makeText(this, String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == RC_HINT) {
            // On OK the selected credential's id, which is the phone number, fills the phone
            // field. On cancel the field is focused so the number can be typed instead.
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                etPhone.setText((credential.getId()));

            } else {
                etPhone.requestFocus();
            }
        } else {
            // Any other request code is left to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Builds the animated progress dialog the first time and reuses it afterwards. The frame
     * animation is started only when the dialog is built.
     */
    private void showLoading() {
        if (dialog == null) {
            dialog = new Dialog(this, android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View convertView = getLayoutInflater()
                    .inflate(R.layout.progress, null);
            ImageView pd = convertView.findViewById(R.id.progresDialAnim);
            pd.setScaleType(ImageView.ScaleType.FIT_XY);
            pd.setBackgroundResource(R.drawable.catanimation);
            dialog.setContentView(convertView);
            // The dialog can be cancelled with back but not by touching outside it. Cancelling
            // only hides it, and the running task carries on.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.color_drawable_1));
            AnimationDrawable frameAnimation = (AnimationDrawable) pd.getBackground();
            frameAnimation.start();
        }
        // The isShowing check lets a chained task call this again without showing the dialog
        // twice.
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Safe to call when the dialog was never built or is already hidden, which several failure
     * paths rely on.
     */
    private void hideLoading() {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }


    /**
     * Static so that any activity can hide its soft keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending poll posts so the handler no longer calls into a destroyed activity.
        stopHandlerAuthCall();
        // The database is opened only in ParseUserData, so it is closed here only if a profile
        // load reached that point.
        if (sqliteDB != null) sqliteDB.close();
        // Detaches the OTP listener so a late SMS cannot post a login for a destroyed screen, and
        // unregisters the receiver.
        if (smsBroadcastReceiver != null) {
            smsBroadcastReceiver.injectOTPListener(null);
            unregisterReceiver(smsBroadcastReceiver);
        }
        if (compositeDisposable!= null) compositeDisposable.clear();
        // Drops the push observer that toCallAuth registered for this lifecycle owner.
        App.getAuthCallStatusPush().removeObservers(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen if another screen has marked the user authorized while this one was in
        // the background.
        if (MainActivity.navigationMenuAuthorized)
            finish();

        // Checks the call status immediately on return instead of waiting up to 30 seconds for the
        // next poll.
        if (authType == 1 && isCallAuthAwaitingResult)
            new toCallAuthGetStatus().execute();
    }

    private class toSendSMS extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(URL... url) {
            // JSONObject.quote escapes the phone into a valid JSON string, so the body has the
            // form {"str":"..."}.
            RestClient.Execute("POST", "{ \"str\":" + JSONObject.quote(phone) + "}",
                    "Mobile/resend_sms", LoginActivity.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "toSendSMS = " + result);
            try {
                if (result != null) {
                    // A 200 response switches to code entry: the password login, registration and
                    // send button are hidden, and the phone field is locked so the number cannot
                    // change while a code is pending.
                    if (respCode == 200) {
                        llSMSCode.setVisibility(View.VISIBLE);
                        btnEnterPhone.setVisibility(View.VISIBLE);
                        tvReSendSMS.setClickable(false);
                        btnSendSMS.setVisibility(View.GONE);
                        tvByLogin.setVisibility(View.GONE);
                        tilLogin.setVisibility(View.GONE);
                        tilPass.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.GONE);
                        etPhone.setLongClickable(false);
                        etPhone.setClickable(false);
                        etPhone.setFocusable(false);
                        llRegister.setVisibility(View.GONE);

                        // The SMS retriever starts on each successful send. A new receiver, in
                        // place of the previous send's, gets its listener and is registered only
                        // after the retriever starts successfully.
                        Task<Void> task = SmsRetriever.getClient(LoginActivity.this).startSmsRetriever();
                        task.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Unregisters the previous send's receiver before creating a new
                                // one, so a resend never leaves two receivers registered.
                                if (smsBroadcastReceiver != null) unregisterReceiver(smsBroadcastReceiver);
                                smsBroadcastReceiver = new SMSBroadcastReceiver();

                                SMSBroadcastReceiver.OTPListener otpListener = new SMSBroadcastReceiver.OTPListener() {
                                    @Override
                                    public void onOTPReceived(String string) {
                                        // Fills the field with the received code and submits it
                                        // without waiting for user input. The listener is then
                                        // detached, so one SMS leads to at most one submission.
                                        etSMSCode.setText(string);
                                        smsCode = etSMSCode.getText().toString();
                                        new toPostAuthMobile().execute();
                                        smsBroadcastReceiver.injectOTPListener(null);
                                    }

                                    @Override
                                    public void onOTPTimeOut() {
                                        // On retriever timeout the field is cleared and the
                                        // listener detached, so the code has to be typed manually.
                                        etSMSCode.setText("");
                                        smsBroadcastReceiver.injectOTPListener(null);
                                    }
                                };

                                smsBroadcastReceiver.injectOTPListener(otpListener);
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

                        // Counts for 60 s with ticks every second, showing whole seconds plus one.
                        // For example, 59,998 ms left shows 60 and 998 ms left shows 1, so the
                        // label runs from 60 down to 1 rather than 59 to 0.
                        new CountDownTimer(60000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                tvReSendSMS.setText(String.valueOf((millisUntilFinished / 1000) + 1));
                            }

                            @Override
                            public void onFinish() {
                                // When the countdown ends, the label is replaced with a retry
                                // prompt and becomes clickable again.
                                tvReSendSMS.setText("повторити?");
                                tvReSendSMS.setClickable(true);
                            }

                        }.start();
                    } else if (respCode == 404 ||
                            (respCode == 400 && (result.equals("Client doesn't have cards") || result.equals("Client not active")))) {
                        AppUtils.showCustomToast(
                                getApplicationContext(),
                                getResources().getString(R.string.auth_phone_not_confirmed), false);
                    } else {
                        AppUtils.showCustomToast(
                                getApplicationContext(),
                                getResources().getString(R.string.not_auth), false);
                    }
                } else {
                    // A null body, with no server response text at all, is reported as a
                    // connection problem.
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getResources().getString(R.string.network_connection_null_result2), false);
                }

                // The dialog is hidden on every outcome, and the catch block also hides it if
                // parsing or UI updates throw.
                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }
    }

    private class toPostAuth extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(URL... url) {
            // Both values are escaped with JSONObject.quote, so quotes or backslashes in the card
            // number or password cannot break the JSON body.
            RestClient.Execute("POST", "{ \"Username\":" + JSONObject.quote(userLogin) + ",\"Password\":"
                    + JSONObject.quote(userPassword) + "}", "Token/PasswordLogin", LoginActivity.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "LoginActivity result code = " + respCode);
            try {
                if (result != null) {
                    // getString throws if AccessToken, RefreshToken or User is missing, and the
                    // catch then only hides the dialog. On success the dialog deliberately stays
                    // up while GetUserData and ParseUserData finish the login.
                    if (respCode == 200) {
                        JSONObject resultJSON = new JSONObject(result);
                        App.setAccessToken(resultJSON.getString("AccessToken"));
                        App.setRefreshToken(resultJSON.getString("RefreshToken"));

                        String cardNumber = resultJSON.getString("User");
                        App.setCardNumberVisible(cardNumber);

                        new GetUserData().execute();
                    } else {
                        // Any non-200 status clears whatever tokens and cards App holds before the
                        // message is chosen.
                        App.clearDataTokensAndCards();

                        if (respCode == 401) {
                            AppUtils.showCustomToast(
                                    getApplicationContext(),
                                    getResources().getString(R.string.wrong_username_password), false);
                            hideLoading();
                        } else if (respCode == 400) {
                            // Only this exact body text selects the use-your-phone message. Every
                            // other 400 body reads as a wrong username or password.
                            if (result.equals("You can't login via cards/pin."))
                                AppUtils.showCustomToast(getApplicationContext(),
                                        getResources().getString(R.string.wrong_auth_use_phone), false);
                            else
                                AppUtils.showCustomToast(getApplicationContext(),
                                        getResources().getString(R.string.wrong_username_password), false);
                            hideLoading();
                        } else {
                            AppUtils.showCustomToast(
                                    getApplicationContext(),
                                    getResources().getString(R.string.network_connection_null_result2), false);
                            hideLoading();
                        }
                    }
                } else {
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getResources().getString(R.string.network_connection_null_result2), false);
                    hideLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }
    }

    private class toPostAuthMobile extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(URL... url) {
            // The phone goes in as Username and the SMS code as Password. The request body has the
            // same shape as the password login but targets a different endpoint.
            RestClient.Execute("POST", "{ \"Username\":" + JSONObject.quote(phone) + ",\"Password\":"
                    + JSONObject.quote(smsCode) + "}", "Token/PhoneSMSLogin", LoginActivity.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "LoginActivity result code = " + respCode);
            try {
                if (result != null) {
                    if (respCode == 200) {
                        JSONObject resultJSON = new JSONObject(result);
                        App.setAccessToken(resultJSON.getString("AccessToken"));
                        App.setRefreshToken(resultJSON.getString("RefreshToken"));

                        String cardNumber = resultJSON.getString("User");
                        App.setCardNumberVisible(cardNumber);
                        new GetUserData().execute();
                    } else {
                        App.clearDataTokensAndCards();

                        // 400 and 401 are handled alike, and only the exact text about having no
                        // linked cards gets its own message.
                        if (respCode == 401 || respCode == 400) {
                            if (result.equals("Client has no linked cards")) {
                                AppUtils.showCustomToast(
                                        getApplicationContext(),
                                        getResources().getString(R.string.client_no_linked_cards), false);
                                hideLoading();
                            } else {
                                AppUtils.showCustomToast(
                                        getApplicationContext(),
                                        getResources().getString(R.string.wrong_username_password), false);
                                hideLoading();
                            }
                        } else {
                            AppUtils.showCustomToast(
                                    getApplicationContext(),
                                    getResources().getString(R.string.network_connection_null_result2), false);
                            hideLoading();
                        }
                    }
                } else {
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getResources().getString(R.string.network_connection_null_result2), false);
                    hideLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }
    }


    /**
     * Has no onPreExecute, so it depends on the dialog that the login task left showing. Every
     * failure path here hides that dialog.
     */
    private class GetUserData extends AsyncTask<URL, Void, String> {
        Exception mException;

        @Override
        protected String doInBackground(URL... url) {

            try {
                // A null body is posted with true as the last argument, unlike the login requests,
                // which pass false.
                RestClient.Execute("POST", null, "Mobile/GetUserProfile",
                        LoginActivity.this, null, true);
                respCode = RestClient.getResponseCode();
                return RestClient.getResponse();
            } catch (Exception exception) {
                mException = exception;
                Log.d(LOG_TAG, "GetUserData->exception=" + mException.getMessage());
                return null;
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Continues only when no exception was caught, the status is 200 and there is a body.
            // Any failure resets the authorized flag so MainActivity treats the user as signed
            // out.
            if ((mException == null) && (respCode == 200) && (result != null)) {
                new ParseUserData().execute(result);
            } else {
                MainActivity.navigationMenuAuthorized = false;
                AppUtils.showCustomToast(
                        getApplicationContext(),
                        getResources().getString(R.string.network_connection_null_result2), false);
                // In call mode the waiting text is replaced by the error panel, which still offers
                // the repeat button.
                if (authType == 1) {
                    llAuthCallAwaitDesc.setVisibility(View.GONE);
                    llAuthCallError.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }
        }
    }

    private class ParseUserData extends AsyncTask<String, Integer, ArrayList<UserDbItem>> {
        @Override
        protected ArrayList<UserDbItem> doInBackground(String... result) {
            ArrayList<UserDbItem> dispItems = null;
            try {
                // Any exception from JSON or the parser is swallowed, and onPostExecute sees a
                // null list.
                JSONObject reader = new JSONObject(result[0]);
                DataParserUserProfileAPI parser = new DataParserUserProfileAPI();
                dispItems = parser.parse(reader);
            } catch (Exception iException) {
                // a parsing failure is reported as a null result
            }
            return dispItems;
        }

        @Override
        protected void onPostExecute(ArrayList<UserDbItem> result) {
            super.onPostExecute(result);

            // A new manager is opened on every run and kept in the field so that onDestroy can
            // close it.
            sqliteDB = new UserDbManager(LoginActivity.this);
            sqliteDB.open();
            Log.d(LOG_TAG, "onPostExecute->result=" + result);
            if (result != null) {
                try {
                    // Replaces all stored users with the first parsed profile. An empty list makes
                    // get(0) throw, which lands in the catch and shows the exception message.
                    sqliteDB.deleteAllUsers();
                    sqliteDB.addUserProfile(result.get(0));
                    App.setCardInternal(result.get(0).getCard11());
                    App.setCardVisual(result.get(0).getCard1());
                    App.setIsStartUpdateProfile(true);
                    MainActivity.navigationMenuAuthorized = true;
                    // The FCM token is posted together with the phone unless App's sent flag
                    // equals 2. In the password flow, phone is null here.
                    if (App.getIsFCMTokenSend() != 2) {
                        new SendFCMToken().postToken(compositeDisposable, App.getFCMToken(), true, phone);
                    }
                    hideLoading();
                    // Closing the screen is the last step of every successful sign-in route.
                    finish();
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    if (authType == 1) {
                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                AppUtils.showCustomToast(
                        getApplicationContext(),
                        getResources().getString(R.string.not_auth), false);
                hideLoading();
                if (authType == 1) {
                    llAuthCallAwaitDesc.setVisibility(View.GONE);
                    llAuthCallError.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private class toCallAuth extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // The id is created on the main thread before doInBackground reads it, and each call,
            // including a repeat, starts with a new one.
            requestId = UUID.randomUUID().toString().replace("-", "");
        }

        @Override
        protected String doInBackground(URL... url) {


            // A failed put is only logged, and the request is sent with whatever fields were
            // added.
            JSONObject rootObjectAuthCall = new JSONObject();
            try {
                rootObjectAuthCall.put("requestId", requestId);
                rootObjectAuthCall.put("phone", phone);
                rootObjectAuthCall.put("fcmToken", App.getFCMToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RestClient.Execute("POST", rootObjectAuthCall.toString(),
                    "Mobile/call_auth_request", LoginActivity.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "toCallAuth result = " + result);
            try {
                if (result != null) {
                    // A 200 response hides the other sign-in routes and shows the waiting panel
                    // before the status payload is examined.
                    if (respCode == 200) {
                        btnCallAuth.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.GONE);
                        llAuthCallRes.setVisibility(View.VISIBLE);
                        llAuthCallAwaitDesc.setVisibility(View.VISIBLE);
                        tvByLogin.setVisibility(View.GONE);
                        tilLogin.setVisibility(View.GONE);
                        tilPass.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.GONE);
                        etPhone.setLongClickable(false);
                        etPhone.setClickable(false);
                        etPhone.setFocusable(false);
                        llRegister.setVisibility(View.GONE);

                        AuthCallStatus authCallStatus = new Gson().fromJson(result, AuthCallStatus.class);
                        // With errorCode 0 and payload 2 the call is already confirmed, so waiting
                        // is skipped and the token is requested at once.
                        if (authCallStatus != null && authCallStatus.getErrorCode() == 0
                                && authCallStatus.getPayload() == 2) {
                            isCallAuthAwaitingResult = false;
                            stopHandlerAuthCall();
                            new toCallAuthGetToken().execute();
                            return;
                        }

                        // Otherwise waiting starts: the flag is set, a handler is created and the
                        // runnable is run directly, which schedules the first poll 30 s later.
                        isCallAuthAwaitingResult = true;
                        mHandlerAuthCall = new Handler();
                        authCallUpdate.run();

                        // An observer is added only when none is active, so repeated call requests
                        // do not stack observers. The lambda reads the requestId field when each
                        // push arrives, so it always compares against the newest id.
                        if (!App.getAuthCallStatusPush().hasActiveObservers())
                            App.getAuthCallStatusPush().observe(LoginActivity.this, push -> {
                                Log.d(LOG_TAG, "toCallAuth push. RequestId = "
                                        + push.getRequestId() + ". Status =  " + push.getStatus());

                                // A push counts only while waiting and only for the current id.
                                // This keeps a late push from acting again after a poll has
                                // already ended the wait.
                                if (isCallAuthAwaitingResult && push.getRequestId() != null && push.getRequestId().equals(requestId)) {
                                    isCallAuthAwaitingResult = false;
                                    stopHandlerAuthCall();
                                    // Status 2 requests the token. Any other status for the
                                    // matching id ends the wait and shows the error panel.
                                    if (push.getStatus() == 2) {
                                        new toCallAuthGetToken().execute();
                                    } else {
                                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                                        llAuthCallError.setVisibility(View.VISIBLE);
                                    }
                                }
                            });


                    } else if (respCode == 404 ||
                            (respCode == 400 && (result.equals("Client doesn't have cards") || result.equals("Client not active")))) {
                        AppUtils.showCustomToast(
                                getApplicationContext(),
                                getResources().getString(R.string.auth_phone_not_confirmed), false);

                    } else {
                        AppUtils.showCustomToast(
                                getApplicationContext(),
                                getResources().getString(R.string.not_auth), false);
                    }
                } else {
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getResources().getString(R.string.network_connection_null_result2), false);
                }

                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }
    }

    private class toCallAuthGetToken extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(URL... url) {

            JSONObject rootObjectAuthCall = new JSONObject();
            try {
                // The token request carries only the requestId of the confirmed call.
                rootObjectAuthCall.put("requestId", requestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RestClient.Execute("POST", rootObjectAuthCall.toString(),
                    "Token/CallBackLogin", LoginActivity.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "toCallAuthGetToken result code = " + respCode);
            try {
                if (result != null) {
                    // Success requires both a 200 status and a non-null access token. A 200
                    // without a token falls through to the failure handling below.
                    if (respCode == 200) {
                        AuthCallToken authCallToken = new Gson().fromJson(result, AuthCallToken.class);
                        if (authCallToken.getAccessToken() != null) {
                            App.setAccessToken(authCallToken.getAccessToken());
                            App.setRefreshToken(authCallToken.getRefreshToken());
                            String cardNumber = authCallToken.getUser();
                            App.setCardNumberVisible(cardNumber);

                            new GetUserData().execute();
                            return;
                        }
                    }

                    // Failure first clears App's stored tokens and cards, then picks a message.
                    // Each failure path shows the error panel in place of the waiting text.
                    App.clearDataTokensAndCards();

                    if (respCode == 401 || respCode == 400) {
                        if (result.equals("Client has no linked cards")) {
                            AppUtils.showCustomToast(
                                    getApplicationContext(),
                                    getResources().getString(R.string.client_no_linked_cards), false);
                            llAuthCallAwaitDesc.setVisibility(View.GONE);
                            llAuthCallError.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.showCustomToast(
                                    getApplicationContext(),
                                    getResources().getString(R.string.wrong_username_password), false);
                            llAuthCallAwaitDesc.setVisibility(View.GONE);
                            llAuthCallError.setVisibility(View.VISIBLE);
                        }
                        hideLoading();
                    } else {
                        AppUtils.showCustomToast(
                                getApplicationContext(),
                                getResources().getString(R.string.network_connection_null_result2), false);
                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.VISIBLE);
                        hideLoading();
                    }

                } else {
                    AppUtils.showCustomToast(
                            getApplicationContext(),
                            getResources().getString(R.string.network_connection_null_result2), false);
                    llAuthCallAwaitDesc.setVisibility(View.GONE);
                    llAuthCallError.setVisibility(View.VISIBLE);
                    hideLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }
    }

    /**
     * A silent background poll: no dialog is shown, and failures are only logged.
     */
    private class toCallAuthGetStatus extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... url) {

            JSONObject rootObjectAuthCall = new JSONObject();
            try {
                rootObjectAuthCall.put("requestId", requestId);
                rootObjectAuthCall.put("phone", phone);
                rootObjectAuthCall.put("fcmToken", App.getFCMToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Re-posts the original call request with the same requestId, phone and FCM token, and
            // reads the current status from the reply.
            RestClient.Execute("POST", rootObjectAuthCall.toString(),
                    "Mobile/call_auth_request", LoginActivity.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "toCallAuthGetStatus result = " + result);
            try {
                if (result != null) {
                    if (respCode == 200) {
                        AuthCallStatus authCallStatus = new Gson().fromJson(result, AuthCallStatus.class);
                        if (authCallStatus != null) {
                            if (authCallStatus.getErrorCode() == 0) {
                                // Payload 1 keeps the wait going, and the next check comes from
                                // the next 30-second tick. Any other payload while waiting ends
                                // the wait: 2 requests the token, and for example 3 shows the
                                // error panel. Replies that arrive after waiting has ended are
                                // ignored.
                                if (isCallAuthAwaitingResult && authCallStatus.getPayload() != 1) {
                                    isCallAuthAwaitingResult = false;
                                    stopHandlerAuthCall();

                                    if (authCallStatus.getPayload() == 2) {
                                        new toCallAuthGetToken().execute();
                                    } else {
                                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                                        llAuthCallError.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-200 status or a null body leaves the wait in place, so polling
                        // simply tries again on the next tick.
                        Log.d(LOG_TAG, "toCallAuthGetStatus error. Resp code = " + respCode);
                    }
                } else {
                    Log.d(LOG_TAG, "toCallAuthGetStatus error. Result null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resetting the flag makes the next start of authCallUpdate schedule without polling.
     * isCallAuthAwaitingResult is left alone, so callers clear it themselves when waiting should
     * end.
     */
    private void stopHandlerAuthCall() {

        isCallAuthHandlerRun = false;
        if (mHandlerAuthCall != null)
            mHandlerAuthCall.removeCallbacks(authCallUpdate);
    }
}
