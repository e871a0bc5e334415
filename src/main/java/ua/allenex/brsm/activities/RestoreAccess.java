/*
 * Lets a user regain sign-in by giving a card number and phone, then proving the phone with an SMS
 * code or, when the stored auth type is 1, with a phone call the server detects. Button handlers
 * validate input and run toRecoveryByPhoneCard, whose success shows the code panel or starts
 * call-status polling and push observation. A confirmed code goes to toPostAuthMobile and a
 * confirmed call to toCallAuthGetToken. Each saves tokens and chains into GetUserData and
 * ParseUserData, which stores the profile and closes the screen. The tasks share the phone, login,
 * requestId and respCode fields.
 */
package ua.allenex.brsm.activities;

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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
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
 * Every AsyncTask below is an inner class, so the fields here carry state between steps. Handlers
 * fill login and phone, the recovery request fills requestId, and each network task overwrites
 * respCode before its onPostExecute reads it.
 */
public class RestoreAccess extends AppCompatActivity {

    /**
     * Tag used for every debug log line this screen writes under its own name.
     */
    private final static String LOG_TAG = "PhoneConfirmedChange";

    LinearLayout ll_back, llSMSCode, llAuthCallRes, llAuthCallAwaitDesc, llAuthCallError;

    Button btnSendSMS, btnPhoneConfirm, btnCallAuth, btnCallAuthRepeat;
    EditText etPhone, etSMSCode, etLogin;
    TextView tvPhoneConfirmedChange, tvDescription, tvReSendSMS;
    /**
     * Single loading dialog, built lazily by showLoading and reused for every later request.
     */
    private Dialog dialog;

    /**
     * Opened only by ParseUserData once a profile arrives, so it stays null if that step never
     * runs; onDestroy closes it when set.
     */
    UserDbManager sqliteDB;
    private SharedPreferences prefer;
    private SharedPreferences prefConf;

    /**
     * Card number read from etLogin by the send and call buttons; the resend and repeat actions
     * reuse it without rereading the field.
     */
    private String login;
    /**
     * Null until a send or call button is pressed, which the confirm button uses to tell that no
     * recovery request has been made yet.
     */
    private String phone;
    private String smsCode;

    private CompositeDisposable compositeDisposable;
    /**
     * Request code that ties the phone-number hint picker launched from etPhone to its result in
     * onActivityResult.
     */
    private static final int RC_HINT = 2000;
    /**
     * Current SMS Retriever receiver; replaced on each successful retriever start and unregistered
     * in onDestroy.
     */
    SMSBroadcastReceiver smsBroadcastReceiver;

    /**
     * Read from saved preferences in onCreate; it picks the starting button, the extra fields of
     * the recovery request and the follow-up flow after recovery succeeds.
     */
    private Integer authType = 0;//0 - использовать авторизацию по номеру телефона для восстановления авторизации
    // 1 - вызов от Phone
    private String requestId;
    /**
     * Created on the main thread in toRecoveryByPhoneCard's onPostExecute to reschedule
     * authCallUpdate; null until a call recovery succeeds.
     */
    private Handler mHandlerAuthCall;
    /**
     * True from a successful call recovery request until a push or status poll reports a final
     * result. It gates both polling and push handling, so only the first final result is acted on.
     */
    private boolean isCallAuthAwaitingResult;
    /**
     * Last HTTP status from RestClient, written by whichever task ran last in the background and
     * read in that task's onPostExecute.
     */
    private Integer respCode;
    /**
     * False on the first authCallUpdate pass so that pass only schedules; stopHandlerAuthCall
     * resets it.
     */
    private boolean isCallAuthHandlerRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restore_access);

        // Orientation is locked to portrait only on configurations whose resources set this flag.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ll_back = findViewById(R.id.ll_back);

        ll_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Handed to SendFCMToken when the token is posted; onDestroy clears it.
        compositeDisposable = new CompositeDisposable();

        // Auth type comes from the shared config store and defaults to 0, which shows the SMS
        // button, when nothing has been saved.
        prefConf = getSharedPreferences("savedConfigData", Context.MODE_PRIVATE);
        authType = prefConf.getInt("authType", 0);

        tvPhoneConfirmedChange = findViewById(R.id.tvForgotTitle);
        tvDescription = findViewById(R.id.tvDescription);
        llSMSCode = findViewById(R.id.llSMSCode);
        tvReSendSMS = findViewById(R.id.tvReSendSMS);
        btnPhoneConfirm = findViewById(R.id.btnPhoneConfirm);
        btnSendSMS = findViewById(R.id.btnSendSMS);
        etPhone = findViewById(R.id.etPhone);
        etSMSCode = findViewById(R.id.etSMSCode);
        etLogin = findViewById(R.id.etLogin);
        btnCallAuth = findViewById(R.id.btnCallAuth);
        btnCallAuthRepeat = findViewById(R.id.btnCallAuthRepeat);
        llAuthCallRes = findViewById(R.id.llAuthCallRes);
        llAuthCallAwaitDesc = findViewById(R.id.llAuthCallAwaitDesc);
        llAuthCallError = findViewById(R.id.llAuthCallError);

        String savedCardVisible = App.getCardNumberVisible();//попробуем подставить последнюю введенную карту
        etLogin.setText(savedCardVisible);

        // Long-pressing the phone field opens the Google Play services phone-number hint picker;
        // the chosen number comes back in onActivityResult under RC_HINT. Returning false leaves
        // the long press unconsumed, so the field's default long-press handling still runs.
        etPhone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                HintRequest hintRequest = new HintRequest.Builder()
                        .setPhoneNumberIdentifierSupported(true)
                        .build();
                PendingIntent intent = Credentials.getClient(RestoreAccess.this).getHintPickerIntent(hintRequest);
                try {
                    startIntentSenderForResult(intent.getIntentSender(), RC_HINT, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Submits the SMS code without a button press. Key codes 7 to 16 are KEYCODE_0 to
        // KEYCODE_9, so a digit key event arriving while the field holds exactly four characters
        // starts the login. Returning false lets the key still reach the field.
        etSMSCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if ((i >= 7 && i <= 16) && etSMSCode.getText().length() == 4) {
                    smsCode = etSMSCode.getText().toString();
                    if (AppUtils.isNetworkConnected()) {
                        new toPostAuthMobile().execute();// call asyncTask
                    } else {
                        AppUtils.showCustomToast(RestoreAccess.this, getResources().getString(R.string.network_connection_null_result), false);
                    }
                }
                return false;
            }
        });

        // Validates before sending: the card needs at least 10 characters and the phone exactly
        // 13. For example, a 12-character phone moves focus back to etPhone with a toast and sends
        // nothing.
        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // извлекаем номер телефона
                login = etLogin.getText().toString();
                phone = etPhone.getText().toString();

                if (login.length() < 10) {
                    etLogin.requestFocus();
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_card_number), false);
                } else {
                    if (phone.length() == 13) {
                        if (AppUtils.isNetworkConnected()) {
                            new toRecoveryByPhoneCard().execute();// asynctask
                        } else {
                            AppUtils.showCustomToast(RestoreAccess.this, getResources().getString(R.string.network_connection_null_result), false);
                        }
                    } else {
                        etPhone.requestFocus();
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_phone), false);
                    }
                }
            }
        });

        // Resends with the login and phone saved by the last send, which matters because both
        // fields are locked after a successful request. It stays unclickable while the 60-second
        // countdown runs.
        tvReSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected()) {
                    new toRecoveryByPhoneCard().execute();// asynctask
                } else {
                    AppUtils.showCustomToast(RestoreAccess.this, getResources().getString(R.string.network_connection_null_result), false);
                }
            }
        });

        // The phone == null test catches a confirm made before any recovery request, since only
        // the send or call buttons set phone. The code must have at least 4 characters.
        btnPhoneConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // извлекаем смс код
                smsCode = etSMSCode.getText().toString();

                if (phone == null || phone.length() != 13) {
                    etPhone.requestFocus();
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_phone), false);
                } else if (smsCode.length() < 4) {
                    etSMSCode.requestFocus();
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_sms_code), false);
                } else {
                    if (AppUtils.isNetworkConnected()) {
                        new toPostAuthMobile().execute();// call asyncTask
                    } else {
                        AppUtils.showCustomToast(RestoreAccess.this, getResources().getString(R.string.network_connection_null_result), false);
                    }
                }
            }
        });

        // Same card and phone checks as the SMS button; the recovery task itself reads authType to
        // add the call-specific fields.
        btnCallAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login = etLogin.getText().toString();
                phone = etPhone.getText().toString();

                if (login.length() < 10) {
                    etLogin.requestFocus();
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_card_number), false);
                } else if (phone.length() != 13) {
                    etPhone.requestFocus();
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_phone), false);
                } else {
                    if (AppUtils.isNetworkConnected()) {
                        new toRecoveryByPhoneCard().execute();// asynctask
                    } else {
                        AppUtils.showCustomToast(RestoreAccess.this, getResources().getString(R.string.network_connection_null_result), false);
                    }
                }
            }
        });

        // Repeats the call request with the stored login and phone. onPreExecute creates a fresh
        // requestId, so pushes or polls for the earlier id no longer match.
        btnCallAuthRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkConnected()) {
                    new toRecoveryByPhoneCard().execute();// asynctask
                } else {
                    AppUtils.showCustomToast(RestoreAccess.this, getResources().getString(R.string.network_connection_null_result), false);
                }
            }
        });

        // Shows the starting button for the stored auth type; any other value leaves both buttons
        // as the layout defines them.
        if (authType == 0) {
            btnSendSMS.setVisibility(View.VISIBLE);
            btnCallAuth.setVisibility(View.GONE);
        } else if (authType == 1) {
            btnSendSMS.setVisibility(View.GONE);
            btnCallAuth.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the dialog only once and keeps it, so later calls just show it again; the frame
     * animation is started once, when the dialog is built. Back can dismiss it, a tap outside
     * cannot.
     */
    private void showLoading() {
        if (dialog == null) {
            dialog = new Dialog(this, android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View view = getLayoutInflater().inflate(R.layout.progress, null);

            ImageView progress_dialog = view.findViewById(R.id.progresDialAnim);
            progress_dialog.setScaleType(ImageView.ScaleType.FIT_XY);
            progress_dialog.setBackgroundResource(R.drawable.catanimation);

            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));

            AnimationDrawable frameAnimation = (AnimationDrawable) progress_dialog.getBackground();
            frameAnimation.start();
        }

        // Calling this while the dialog is already up does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    private void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    // Obtain the phone number from the result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the hint picker's request code is handled here; other codes go to the superclass.
        // On RESULT_OK the credential id holds the picked phone number, while a cancelled picker
        // just returns focus to the field.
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
     * Releases what this screen started: the polling callback, the profile database, the SMS
     * receiver with its listener detached first, subscriptions from sending the FCM token, and
     * observers of the call-status push.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopHandlerAuthCall();
        if (sqliteDB != null) sqliteDB.close();
        if (smsBroadcastReceiver != null) {
            smsBroadcastReceiver.injectOTPListener(null);
            unregisterReceiver(smsBroadcastReceiver);
        }
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        App.getAuthCallStatusPush().removeObservers(this);
    }

    /**
     * Resuming while a call check is pending triggers an immediate status check instead of waiting
     * for the next 30-second poll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (authType == 1 && isCallAuthAwaitingResult) {
            new toCallAuthGetStatus().execute();
        }
    }

    /**
     * Polling loop for the call check. The first run, made directly from the recovery result, only
     * sets isCallAuthHandlerRun and schedules itself; every later run asks for status and
     * reschedules, so requests go out at about 30, 60 and 90 seconds. Once the wait ends, it stops
     * itself.
     */
    private final Runnable authCallUpdate = new Runnable() {
        public void run() {

            if (authType == 1 && isCallAuthAwaitingResult) {
                if (isCallAuthHandlerRun) {
                    new toCallAuthGetStatus().execute();
                }
                isCallAuthHandlerRun = true;
                mHandlerAuthCall.postDelayed(this, 30000); //Циклично, через каждые 30 сек опрашиваем сервер
            } else {
                stopHandlerAuthCall();
            }
        }
    };
    /**
     * Clearing the flag makes the next start of authCallUpdate skip its first request again;
     * removing callbacks cancels any queued run.
     */
    private void stopHandlerAuthCall() {
        isCallAuthHandlerRun = false;
        if (mHandlerAuthCall != null) {
            mHandlerAuthCall.removeCallbacks(authCallUpdate);
        }
    }

    /**
     * Sends the card and phone to start recovery. For type 1 it also sends a fresh requestId, the
     * call method marker and the FCM token, so the server can report the call result by push.
     */
    private class toRecoveryByPhoneCard extends AsyncTask<URL, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            if (authType == 1) {
                // A random UUID with hyphens removed, 32 hex characters, identifying this attempt
                // in later status checks, pushes and the token request.
                requestId = UUID.randomUUID().toString().replace("-", "");
            }
        }

        @Override
        protected String doInBackground(URL... param) {
            String result;

            JSONObject json = new JSONObject();
            try {
                json.put("phone", phone);
                json.put("card", login);
                if (authType == 1) {
                    json.put("requestId", requestId);
                    json.put("authMethod", 1);//0 - SMS; 1 - CallAuth
                    json.put("fcmToken", App.getFCMToken());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // RestClient is called statically and keeps its last result, so the code and body are
            // read right after the call on the same background thread.
            RestClient.Execute("POST", json.toString(), "Mobile/recovery_by_phone_card", RestoreAccess.this, null, true);
            respCode = RestClient.getResponseCode();
            result = RestClient.getResponse();

            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "toRecoveryByPhoneCard = " + result);

            try {
                if (result != null) {
                    // On 200 the entry fields and start buttons are locked, so the card and phone
                    // cannot change while confirmation is pending.
                    if (respCode == 200) {
                        tvReSendSMS.setClickable(false);

                        btnSendSMS.setVisibility(View.GONE);
                        btnCallAuth.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.GONE);

                        // Removing the key listener makes the field non-editable while it keeps
                        // showing the text.
                        etPhone.setKeyListener(null);
                        etPhone.setLongClickable(false);
                        etPhone.setClickable(false);
                        etLogin.setKeyListener(null);
                        etLogin.setLongClickable(false);
                        etLogin.setClickable(false);

                        if (authType == 0) {
                            llSMSCode.setVisibility(View.VISIBLE);
                            btnPhoneConfirm.setVisibility(View.VISIBLE);
                        } else if (authType == 1) {
                            llAuthCallRes.setVisibility(View.VISIBLE);
                            llAuthCallAwaitDesc.setVisibility(View.VISIBLE);
                            // The wait is marked before the loop starts, because authCallUpdate
                            // stops at once when isCallAuthAwaitingResult is false.
                            isCallAuthAwaitingResult = true;
                            mHandlerAuthCall = new Handler();
                            authCallUpdate.run();
                        }

                        if (authType == 0) {// Start listening for SMS Retriever broadcasts
                            // Starts the SMS Retriever so an incoming code can be read
                            // automatically; the receiver is registered only once that start
                            // succeeds.
                            Task<Void> task = SmsRetriever.getClient(RestoreAccess.this).startSmsRetriever();

                            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // A repeat send replaces the earlier receiver, unregistering
                                    // it first so two receivers never deliver codes at once.
                                    if (smsBroadcastReceiver != null) unregisterReceiver(smsBroadcastReceiver);
                                    smsBroadcastReceiver = new SMSBroadcastReceiver();
                                    SMSBroadcastReceiver.OTPListener smsOTPListener = new SMSBroadcastReceiver.OTPListener() {
                                        @Override
                                        public void onOTPReceived(String otp) {
                                            // A received code is put in the field and submitted at
                                            // once; the listener is then detached so later
                                            // broadcasts do not submit again.
                                            etSMSCode.setText(otp);
                                            smsCode = etSMSCode.getText().toString();
                                            new toPostAuthMobile().execute();
                                            smsBroadcastReceiver.injectOTPListener(null);
                                        }

                                        @Override
                                        public void onOTPTimeOut() {
                                            // On timeout the field is cleared and the listener
                                            // detached; the user can still type a code or resend.
                                            etSMSCode.setText("");
                                            smsBroadcastReceiver.injectOTPListener(null);
                                        }
                                    };

                                    smsBroadcastReceiver.injectOTPListener(smsOTPListener);
                                    registerReceiver(smsBroadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
                                    Log.d("SmsRetriever ", "SUCCESS");
                                }
                            });
                            task.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.d("SmsRetriever ", "ERROR " + e.getMessage());
                                }
                            });

                            // Counts down 60 seconds before resend is allowed. The label shows
                            // whole seconds left plus one, so 59500 ms shows 60 and 500 ms shows
                            // 1, never 0. At the end it shows the retry text and becomes
                            // clickable.
                            new CountDownTimer(60000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    tvReSendSMS.setText(String.valueOf((millisUntilFinished / 1000) + 1));
                                }

                                public void onFinish() {
                                    tvReSendSMS.setText("повторити?");
                                    tvReSendSMS.setClickable(true);
                                }

                            }.start();
                        } else if (authType == 1) {
                            // Adds an observer only when none is active, so repeating the call
                            // request does not stack observers; the observer is tied to this
                            // activity's lifecycle.
                            if (!App.getAuthCallStatusPush().hasActiveObservers()) {
                                App.getAuthCallStatusPush().observe(RestoreAccess.this, authCallStatusPush -> {
                                    Log.d(LOG_TAG, "toCallAuth push. RequestId = " + authCallStatusPush.getRequestId() + ". Status =  " + authCallStatusPush.getStatus());
                                    // A push counts only while still waiting and only for the
                                    // current requestId. The flag is cleared first so a later poll
                                    // or push for the same attempt is ignored. Status 2 goes on to
                                    // the token request; any other status shows the error panel.
                                    if (isCallAuthAwaitingResult && authCallStatusPush.getRequestId() != null && authCallStatusPush.getRequestId().equals(requestId)) {
                                        isCallAuthAwaitingResult = false;
                                        stopHandlerAuthCall();
                                        if (authCallStatusPush.getStatus() == 2) {//получен телефон, проходим авторизацию
                                            new toCallAuthGetToken().execute();
                                        } else {
                                            llAuthCallAwaitDesc.setVisibility(View.GONE);
                                            llAuthCallError.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }

                    } else if (respCode == 400) {
                        // A 400 response carries a plain-text reason. Each known text is compared
                        // exactly and mapped to its own message, and any other text falls back to
                        // the general failure message.
                        if (result.equals("ProfileData. Error   (Response status code does not indicate success: 404 (Not Found).)")) {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.restore_access_card_not_found), false);
                        } else if (result.equals("The card is bound to another client")) {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.restore_access_card_linked_other_phone), false);
                        } else if (result.equals("The phone is already bound to another client")) {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.restore_access_phone_confirmed_other_client), false);
                        } else if (result.equals("The phone isn't associated with your account's data")) {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.restore_access_phone_not_linked_client), false);
                        } else if (result.equals("Client not active")) {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.auth_phone_not_confirmed), false);
                        } else {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.not_phone_confirmed_change), false);
                        }
                    } else {
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.not_phone_confirmed_change), false);
                    }
                } else {
                    // A null body gets the connection message whatever the status code.
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                }
                // The dialog exists here because onPreExecute called showLoading.
                dialog.cancel();

            } catch (Exception e) {
                e.printStackTrace();
                dialog.cancel();
            }
        }
    }

    /**
     * Logs in with the phone as username and the SMS code as password. On 200 it stores the access
     * and refresh tokens and the user's visible card from the response, then loads the profile
     * with the dialog still shown.
     */
    private class toPostAuthMobile extends AsyncTask<URL, Void, String> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showLoading();
        }


        @Override
        protected String doInBackground(URL... param) {
            String result;

            JSONObject json = new JSONObject();
            try {
                json.put("Username", phone);
                json.put("Password", smsCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RestClient.Execute("POST", json.toString(), "Token/PhoneSMSLogin", RestoreAccess.this, null, false);
            respCode = RestClient.getResponseCode();
            result = RestClient.getResponse();

            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "RestoreAccess result code = " + respCode);

            try {
                if (result != null) {
                    if (respCode == 200) {
                        JSONObject obj = new JSONObject(result);
                        App.setAccessToken(obj.getString("AccessToken"));
                        App.setRefreshToken(obj.getString("RefreshToken"));
                        App.setCardNumberVisible(obj.getString("User"));
                        new GetUserData().execute();
                    } else {
                        // Any non-200 answer wipes stored tokens and cards. 400 and 401 are
                        // treated as a wrong code; other codes, such as 500, get the connection
                        // message.
                        App.clearDataTokensAndCards();
                        if (respCode != 401 && respCode != 400) {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                            hideLoading();
                        } else {
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.wrong_phone_confirmed), false);
                            hideLoading();
                        }
                    }
                } else {
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                    hideLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }
    }

    /**
     * Fetches the profile with the new tokens. Any exception is caught and kept in mException, so
     * onPostExecute can tell a thrown error from a bad status.
     */
    private class GetUserData extends AsyncTask<URL, Void, String> {

        Exception mException;

        @Override
        protected String doInBackground(URL... param) {
            String result;

            try {
                RestClient.Execute("POST", null, "Mobile/GetUserProfile", RestoreAccess.this, null, true);
                respCode = RestClient.getResponseCode();
                result = RestClient.getResponse();
            } catch (Exception e) {
                mException = e;
                result = null;
                Log.d(LOG_TAG, "GetUserData->exception=" + mException.getMessage());
            }

            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Continues only when nothing was thrown, the status is 200 and a body came back;
            // every other case falls through to the failure handling below.
            if (mException == null && respCode == 200) {
                if (result != null) {
                    new ParseUserData().execute(result);
                    return;
                }
            }
            // Saved tokens are not cleared on this path; only the menu flag, the toast and, for
            // call sign-in, the error panel change.
            MainActivity.navigationMenuAuthorized = false;//false т.к. вызвали аутентификацию, но данные пользователя НЕ заполнили
            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
            if (authType == 1) {
                llAuthCallAwaitDesc.setVisibility(View.GONE);
                llAuthCallError.setVisibility(View.VISIBLE);
            }
            hideLoading();
        }
    }

    /**
     * Parses the profile JSON off the main thread. Any parse failure is swallowed and yields null,
     * which onPostExecute reports with the connection message.
     */
    private class ParseUserData extends AsyncTask<String, Integer, ArrayList<UserDbItem>> {


        @Override
        protected ArrayList<UserDbItem> doInBackground(String... strings) {
            ArrayList<UserDbItem> result = null;
            try {
                JSONObject jsonObject = new JSONObject(strings[0]);
                DataParserUserProfileAPI parser = new DataParserUserProfileAPI();

                result = parser.parse(jsonObject);
            } catch (final Exception ignored) {
            }
            return result;
        }

        protected void onPostExecute(ArrayList<UserDbItem> result) {
            super.onPostExecute(result);
            // The manager is kept in sqliteDB so onDestroy can close it.
            sqliteDB = new UserDbManager(RestoreAccess.this);
            sqliteDB.open();

            Log.d(LOG_TAG, "onPostExecute->result=" + result);

            if (result != null) {
                try {
                    // The table is emptied before inserting, so only the first parsed profile
                    // remains; the internal and visual card numbers are copied from it into App.
                    sqliteDB.deleteAllUsers();// delete all rows in a table
                    sqliteDB.addUserProfile(result.get(0));
                    App.setCardInternal(result.get(0).getCard11());
                    App.setCardVisual(result.get(0).getCard1());
                    App.setIsStartUpdateProfile(true);//установка флага обновления профиля
                    MainActivity.navigationMenuAuthorized = true;
                    //отправка FCMToken на сервер
                    if (App.getIsFCMTokenSend() != 2) {
                        // The FCM token is sent unless its send status is already 2; the call
                        // receives compositeDisposable, which onDestroy clears.
                        new SendFCMToken().postToken(compositeDisposable, App.getFCMToken(), true, phone);
                    }
                    hideLoading();

                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.phone_confirmed_change_success), false);

                    //вернуться на предыдущий экран
                    RestoreAccess.this.finish();

                } catch (Exception e) {
                    // An empty profile list or a storage error ends here; for call sign-in the
                    // waiting text gives way to the error panel.
                    Toast.makeText(RestoreAccess.this, "Something went wrong :(", Toast.LENGTH_SHORT).show();
                    if (authType == 1) {
                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                hideLoading();
            }
        }
    }

    /**
     * Polls the call-check status without a loading dialog, so the user is not blocked. Failures
     * are only logged, and the next poll tries again.
     */
    private class toCallAuthGetStatus extends AsyncTask<URL, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(URL... param) {
            String result;

            JSONObject json = new JSONObject();
            try {
                json.put("requestId", requestId);
                json.put("phone", phone);
                json.put("fcmToken", App.getFCMToken());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RestClient.Execute("POST", json.toString(), "Mobile/call_auth_request", RestoreAccess.this, null, false);
            respCode = RestClient.getResponseCode();
            result = RestClient.getResponse();

            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "toCallAuthGetStatus result = " + result);

            try {
                if (result != null) {
                    if (respCode == 200) {
                        AuthCallStatus authCallStatus = new Gson().fromJson(result, AuthCallStatus.class);
                        // Acts only while still waiting and only on an error-free answer whose
                        // payload is not 1; payload 1 leaves everything as is, so polling goes on.
                        // Payload 2 leads to the token request, and any other value shows the
                        // error panel.
                        if (isCallAuthAwaitingResult && authCallStatus != null && authCallStatus.getErrorCode() == 0 && authCallStatus.getPayload() != 1) {
                            isCallAuthAwaitingResult = false;
                            stopHandlerAuthCall();
                            if (authCallStatus.getPayload() == 2) {//получен телефон, проходим авторизацию
                                new toCallAuthGetToken().execute();
                            } else {
                                llAuthCallAwaitDesc.setVisibility(View.GONE);
                                llAuthCallError.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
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
     * Exchanges the requestId of a confirmed call for tokens. A 200 with an access token stores
     * the tokens and user card and loads the profile. Everything else clears stored tokens and
     * shows the error panel.
     */
    private class toCallAuthGetToken extends AsyncTask<URL, Void, String> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showLoading();
        }


        @Override
        protected String doInBackground(URL... param) {
            String result;

            JSONObject json = new JSONObject();
            try {
                json.put("requestId", requestId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RestClient.Execute("POST", json.toString(), "Token/CallBackLogin", RestoreAccess.this, null, false);
            respCode = RestClient.getResponseCode();
            result = RestClient.getResponse();

            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "toCallAuthGetToken result code = " + respCode);

            try {
                if (result != null) {
                    if (respCode == 200) {
                        AuthCallToken authCallToken = new Gson().fromJson(result, AuthCallToken.class);
                        // A 200 without an access token falls through to the failure branch below.
                        // Since 200 is neither 400 nor 401, it then shows the connection message.
                        if (authCallToken.getAccessToken() != null) {
                            App.setAccessToken(authCallToken.getAccessToken());
                            App.setRefreshToken(authCallToken.getRefreshToken());
                            App.setCardNumberVisible(authCallToken.getUser());
                            new GetUserData().execute();
                            return;
                        }
                    }

                    App.clearDataTokensAndCards();
                    // 400 and 401 count as a failed confirmation, and other codes get the
                    // connection message; both branches swap the waiting text for the error panel.
                    if (respCode != 401 && respCode != 400) {
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.VISIBLE);
                        hideLoading();
                    } else {
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.wrong_phone_confirmed), false);
                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.VISIBLE);
                        hideLoading();
                    }
                } else {
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                    llAuthCallAwaitDesc.setVisibility(View.GONE);
                    llAuthCallError.setVisibility(View.VISIBLE);
                    hideLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog.cancel();
            }
        }
    }
}
