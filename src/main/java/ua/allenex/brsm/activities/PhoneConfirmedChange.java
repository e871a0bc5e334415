/*
 * Changes the signed-in user's confirmed phone number in two steps, by SMS code or by a call-based
 * check, chosen by the stored authType. A start button sends the new number through
 * toPhoneConfirmedChange. On a 200 answer the number field is locked and the screen either waits
 * for an SMS code, typed or read by an SMS Retriever receiver, or waits for a call result through
 * a 30-second polling Runnable, a push LiveData observer and a poll on resume. A confirmed code or
 * call then reaches toPostAuthMobile or toCallAuthGetToken, which store new tokens, post the FCM
 * token, write the phone to the local user table and close the screen. The tasks share phone,
 * smsCode, requestId, respCode and the loading dialog as activity fields, so the first request
 * must set phone, and for calls requestId, before any later step runs.
 */
package ua.allenex.brsm.activities;

import android.app.Dialog;
import android.app.PendingIntent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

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
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.auth.AuthCallStatus;
import ua.allenex.brsm.models.auth.AuthCallStatusPush;
import ua.allenex.brsm.models.auth.AuthCallToken;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.SMSBroadcastReceiver;

public class PhoneConfirmedChange extends AppCompatActivity {

    EditText etPhone, etSMSCode;
    Button btnPhoneConfirm, btnSendSMS, btnCallAuth, btnCallAuthRepeat;
    TextView tvPhoneConfirmedChange, tvDescription, tvReSendSMS;
    LinearLayout ll_back, llSMSCode, llAuthCallRes, llAuthCallAwaitDesc, llAuthCallError;
    private Dialog dialog;
    /**
     * Each task's doInBackground writes respCode from RestClient, and the same task's
     * onPostExecute reads it. authType 0 selects the SMS flow and 1 the call flow.
     */
    private Integer respCode, authType = 0;
    /**
     * phone is set only by the send and call buttons after the 13-character check, so later
     * confirm steps reuse the number that was sent. requestId is regenerated for every call
     * request and is what poll results and pushes are matched against.
     */
    private String phone, smsCode, requestId;
    private SharedPreferences prefConf;
    private Handler mHandlerAuthCall;
    /**
     * isCallAuthAwaitingResult stays true from a successful call request until polling or a push
     * delivers a final status. isCallAuthHandlerRun makes the first run of authCallUpdate only
     * reschedule itself.
     */
    private boolean isCallAuthAwaitingResult, isCallAuthHandlerRun;
    /**
     * Holds the subscriptions passed to SendFCMToken and is cleared in onDestroy.
     */
    private CompositeDisposable compositeDisposable;

    private static final String LOG_TAG = PhoneConfirmedChange.class.getSimpleName();
    /**
     * Request code that lets onActivityResult pick out the phone hint picker's result from any
     * other result.
     */
    private static final int RC_HINT = 2000;
    /**
     * Kept as a field so a resend can unregister the previous receiver and onDestroy can
     * unregister the last one.
     */
    SMSBroadcastReceiver smsBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_confirmed_change);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Changing the number needs a signed-in session, so with an empty access token the user is
        // told and the activity is finished.
        if (App.getAccessToken().isEmpty()) {
            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.not_change_phone_confirmed), false);
            finish();
        }

        compositeDisposable = new CompositeDisposable();
        prefConf = getSharedPreferences("savedConfigData", MODE_PRIVATE);
        // Defaults to 0 when the key is missing, so the SMS flow is the default.
        authType = prefConf.getInt("authType", 0);

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvPhoneConfirmedChange = findViewById(R.id.tvForgotTitle);
        tvDescription = findViewById(R.id.tvDescription);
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

        // A long press opens the Google credentials hint picker for a phone number. The picked
        // number comes back through onActivityResult under RC_HINT.
        etPhone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HintRequest hintRequest = new HintRequest.Builder()
                        .setPhoneNumberIdentifierSupported(true)
                        .build();
                PendingIntent intent = Credentials.getClient(PhoneConfirmedChange.this).getHintPickerIntent(hintRequest);
                try {
                    PhoneConfirmedChange.this.startIntentSenderForResult(intent.getIntentSender(),
                            RC_HINT, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the long press unconsumed, so the field's own long-click
                // handling still runs.
                return false;
            }
        });

        etSMSCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key codes 7 to 16 are KEYCODE_0 to KEYCODE_9, so only digit keys can
                // auto-submit. Once the field holds four characters, the code is posted without
                // pressing the confirm button.
                if ((keyCode >= 7) && (keyCode <= 16)) {
                    if (etSMSCode.getText().length() == 4) {
                        smsCode = etSMSCode.getText().toString();
                        if (AppUtils.isNetworkConnected()) {
                            new toPostAuthMobile().execute();
                        } else {
                            AppUtils.showCustomToast(PhoneConfirmedChange.this, getResources().getString(R.string.network_connection_null_result), false);
                        }
                    }
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });

        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number must be exactly 13 characters. Any other length keeps focus on the
                // field and sends nothing.
                phone = etPhone.getText().toString();
                if (phone.length() != 13) {
                    etPhone.requestFocus();
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_phone), false);
                } else {
                    if (AppUtils.isNetworkConnected()) {
                        new toPhoneConfirmedChange().execute();
                    } else {
                        AppUtils.showCustomToast(PhoneConfirmedChange.this, getResources().getString(R.string.network_connection_null_result), false);
                    }
                }
            }
        });

        // Resend reuses the phone kept from the first send. The label is made unclickable on a
        // successful send until the 60-second countdown ends.
        tvReSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected()) {
                    new toPhoneConfirmedChange().execute();
                } else {
                    AppUtils.showCustomToast(PhoneConfirmedChange.this, getResources().getString(R.string.network_connection_null_result), false);
                }
            }
        });

        btnPhoneConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCode = etSMSCode.getText().toString();
                // phone is null until a send or call has been tried, so confirming before that
                // points the user back to the number field. Codes shorter than four characters are
                // refused locally.
                if (phone != null && phone.length() == 13) {
                    if (smsCode.length() < 4) {
                        etSMSCode.requestFocus();
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_sms_code), false);
                    } else {
                        if (AppUtils.isNetworkConnected()) {
                            new toPostAuthMobile().execute();
                        } else {
                            AppUtils.showCustomToast(PhoneConfirmedChange.this, getResources().getString(R.string.network_connection_null_result), false);
                        }
                    }
                } else {
                    etPhone.requestFocus();
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_phone), false);
                }
            }
        });

        // Uses the same validation as the SMS button. toPhoneConfirmedChange reads authType, so
        // with authType 1 the same task builds a call request with a fresh requestId.
        btnCallAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = etPhone.getText().toString();
                if (phone.length() != 13) {
                    etPhone.requestFocus();
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.toast_call_phone), false);
                } else {
                    if (AppUtils.isNetworkConnected()) {
                        new toPhoneConfirmedChange().execute(); //отправка номера и requestId
                    } else {
                        AppUtils.showCustomToast(PhoneConfirmedChange.this, getResources().getString(R.string.network_connection_null_result), false);
                    }
                }
            }
        });

        // Each repeat creates a new requestId in onPreExecute, so late pushes or poll results for
        // the old id no longer match and are ignored.
        btnCallAuthRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected()) {
                    new toPhoneConfirmedChange().execute();
                } else {
                    AppUtils.showCustomToast(PhoneConfirmedChange.this, getResources().getString(R.string.network_connection_null_result), false);
                }
            }
        });

        // Only one start button is shown. An authType other than 0 or 1 leaves both buttons as the
        // layout declares them.
        if (authType == 0) {
            btnSendSMS.setVisibility(View.VISIBLE);
            btnCallAuth.setVisibility(View.GONE);
        } else if (authType == 1) {
            btnSendSMS.setVisibility(View.GONE);
            btnCallAuth.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new loading Dialog with a frame animation on each call and stores it in dialog,
     * which the task handlers later cancel.
     */
    private void showLoading() {
        dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.progress, null);
        ImageView imgV = customView.findViewById(R.id.progresDialAnim);
        imgV.setScaleType(ImageView.ScaleType.FIT_XY);
        imgV.setBackgroundResource(R.drawable.catanimation);
        dialog.setContentView(customView);
        // Back can dismiss the dialog, but a tap outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        AnimationDrawable frameAnimation = (AnimationDrawable) imgV.getBackground();
        frameAnimation.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the Credential's id is the picked phone number and fills the field. A
        // cancelled picker only returns focus to the field.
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
     * Logs in with the new phone as username and the SMS code as password. A 200 answer means the
     * server accepted the code for the new number.
     */
    private class toPostAuthMobile extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(URL... urls) {
            JSONObject data = new JSONObject();
            try {
                data.put("Username", phone);
                data.put("Password", smsCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String method = "POST";
            String action = "Token/PhoneSMSLogin";
            // The call returns before the next line runs, and the status code and body are read
            // back through RestClient's static getters.
            RestClient.Execute(method, data.toString(), action, PhoneConfirmedChange.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "PhoneConfirmedChange response code = " + respCode);
            try {
                if (result != null) {
                    // On 200 the body must hold AccessToken, RefreshToken and User. A missing key
                    // throws JSONException, and the catch below then only closes the dialog.
                    if (respCode == 200) {
                        JSONObject data = new JSONObject(result);
                        App.setAccessToken(data.getString("AccessToken"));
                        App.setRefreshToken(data.getString("RefreshToken"));
                        dialog.cancel();
                        // The FCM token is posted again together with the new phone, after the new
                        // access token has been stored.
                        new SendFCMToken().postToken(compositeDisposable, App.getFCMToken(), true, phone);
                        App.setCardNumberVisible(data.getString("User"));

                        // Only the first stored user row gets the new phone. With an empty table
                        // the local update is skipped, but the change is still reported as done.
                        UserDbManager userDbManager = new UserDbManager(PhoneConfirmedChange.this);
                        userDbManager.open();
                        ArrayList<UserDbItem> dbItem = userDbManager.getUserData();
                        if (!dbItem.isEmpty()) {
                            userDbManager.changePhoneConfirmed(dbItem.get(0).getProfileId(), phone);
                        }
                        userDbManager.close();
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.phone_confirmed_change_success), false);
                        finish();
                    } else if (respCode == 401 || respCode == 400) {
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.wrong_phone_confirmed), false);
                    } else {
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                    }
                } else {
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                }
                // The dialog is cancelled on every path, including after the success branch has
                // already cancelled it.
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
                dialog.cancel();
            }
        }
    }

    /**
     * Sends the new number to Mobile/change_phone_number. In the call flow the body also carries
     * requestId, authMethod 1 and the FCM token.
     */
    private class toPhoneConfirmedChange extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            if (authType == 1) {
                // A random UUID with its dashes removed, 32 hex characters, names this call
                // request. It is created before doInBackground, so every later step reads the same
                // value.
                requestId = UUID.randomUUID().toString().replace("-", "");
            }
        }

        @Override
        protected String doInBackground(URL... urls) {
            String action;
            JSONObject data = new JSONObject();
            try {
                data.put("str", phone);
                if (authType == 1) {
                    data.put("requestId", requestId);
                    data.put("authMethod", 1);
                    data.put("fcmToken", App.getFCMToken());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String method = "POST";
            action = "Mobile/change_phone_number";
            RestClient.Execute(method, data.toString(), action, PhoneConfirmedChange.this, null, true);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "toPhoneConfirmedChange = " + result);
            try {
                if (result != null) {
                    // On 200 the number field is locked against typing and long-press hints, so
                    // the phone confirmed later is the one that was just sent.
                    if (respCode == 200) {
                        tvReSendSMS.setClickable(false);
                        btnSendSMS.setVisibility(View.GONE);
                        btnCallAuth.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.GONE);
                        etPhone.setKeyListener(null);
                        etPhone.setLongClickable(false);
                        etPhone.setClickable(false);

                        if (authType == 0) {
                            llSMSCode.setVisibility(View.VISIBLE);
                            btnPhoneConfirm.setVisibility(View.VISIBLE);
                        } else if (authType == 1) {
                            llAuthCallRes.setVisibility(View.VISIBLE);
                            llAuthCallAwaitDesc.setVisibility(View.VISIBLE);
                            // This first run of authCallUpdate only marks the handler as running
                            // and schedules the next run 30 seconds later. Polling starts on that
                            // next run.
                            isCallAuthAwaitingResult = true;
                            mHandlerAuthCall = new Handler();
                            authCallUpdate.run();
                        }

                        if (authType == 0) {
                            Task<Void> task = SmsRetriever.getClient(PhoneConfirmedChange.this).startSmsRetriever();
                            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // A resend starts a new retriever, so the previous receiver is
                                    // unregistered first and only one stays registered.
                                    if (smsBroadcastReceiver != null) unregisterReceiver(smsBroadcastReceiver);
                                    smsBroadcastReceiver = new SMSBroadcastReceiver();
                                    smsBroadcastReceiver.injectOTPListener(new SMSBroadcastReceiver.OTPListener() {
                                        @Override
                                        public void onOTPReceived(String optStr) {
                                            etSMSCode.setText(optStr);
                                            smsCode = etSMSCode.getText().toString();
                                            // The code delivered by the SMS Retriever is posted at
                                            // once. The listener is then removed, so a second
                                            // broadcast cannot start another login.
                                            new toPostAuthMobile().execute();
                                            smsBroadcastReceiver.injectOTPListener(null);
                                        }

                                        @Override
                                        public void onOTPTimeOut() {
                                            etSMSCode.setText("");
                                            smsBroadcastReceiver.injectOTPListener(null);
                                        }
                                    });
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

                            // Counts down 60 seconds in 1-second ticks. The label shows
                            // millisUntilFinished / 1000 + 1, so 59,400 ms shows 60 and 400 ms
                            // shows 1 rather than 0. At the end the resend label becomes clickable
                            // again.
                            new CountDownTimer(60000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    tvReSendSMS.setText(String.valueOf(millisUntilFinished / 1000 + 1));
                                }

                                public void onFinish() {
                                    tvReSendSMS.setText("повторити?");
                                    tvReSendSMS.setClickable(true);
                                }
                            }.start();
                        } else if (authType == 1 && !App.getAuthCallStatusPush().hasActiveObservers()) {
                            App.getAuthCallStatusPush().observe(PhoneConfirmedChange.this, new Observer<AuthCallStatusPush>() {
                                @Override
                                public void onChanged(@Nullable AuthCallStatusPush status) {
                                    Log.d(LOG_TAG, "toCallAuth push. RequestId = " + status.getRequestId() + ". Status =  " + status.getStatus());
                                    // A push counts only while a result is awaited and only for
                                    // the current requestId. Polling stops first. Status 2 then
                                    // fetches tokens, and any other status swaps the waiting text
                                    // for the error panel.
                                    if (isCallAuthAwaitingResult && status.getRequestId() != null && status.getRequestId().equals(requestId)) {
                                        isCallAuthAwaitingResult = false;
                                        stopHandlerAuthCall();
                                        if (status.getStatus() == 2) {
                                            new toCallAuthGetToken().execute();
                                        } else {
                                            llAuthCallAwaitDesc.setVisibility(View.GONE);
                                            llAuthCallError.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                        }
                    } else if (respCode == 400) {
                        // The server's exact text for a number that is already taken gets its own
                        // message. Any other 400 gets the general failure toast.
                        if (result.equals("Number is already registrated")) {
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
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
                dialog.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending authCallUpdate, so no poll runs after the activity is destroyed.
        stopHandlerAuthCall();
        // Dropping the OTP listener keeps a late SMS from starting a login after the activity is
        // gone; the receiver is unregistered.
        if (smsBroadcastReceiver != null) {
            smsBroadcastReceiver.injectOTPListener(null);
            unregisterReceiver(smsBroadcastReceiver);
        }

        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }

        // Drops the push observer that toPhoneConfirmedChange registered with this activity as
        // owner.
        App.getAuthCallStatusPush().removeObservers(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a call result is pending, coming back to the screen polls once right away instead
        // of waiting for the next 30-second tick.
        if (authType == 1 && isCallAuthAwaitingResult) {
            new toCallAuthGetStatus().execute();
        }
    }

    /**
     * Repeats every 30 seconds while a call result is pending. The first run after a request only
     * sets isCallAuthHandlerRun and reschedules, so polls come 30, 60, 90 seconds after the
     * request. The first run that finds the wait over removes any pending callbacks.
     */
    private final Runnable authCallUpdate = new Runnable() {
        public void run() {
            if (authType == 1 && isCallAuthAwaitingResult) {
                if (isCallAuthHandlerRun) {
                    new toCallAuthGetStatus().execute();
                }
                isCallAuthHandlerRun = true;
                mHandlerAuthCall.postDelayed(this, 30 * 1000); // 30sec
            } else {
                stopHandlerAuthCall();
            }
        }
    };

    /**
     * Polls Mobile/call_auth_request with requestId, phone and FCM token. It shows no loading
     * dialog, so the repeated background polls leave the screen usable.
     */
    private class toCallAuthGetStatus extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... urls) {

            JSONObject data = new JSONObject();
            try {
                data.put("requestId", requestId);
                data.put("phone", phone);
                data.put("fcmToken", App.getFCMToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RestClient.Execute("POST", data.toString(), "Mobile/call_auth_request", PhoneConfirmedChange.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "toCallAuthGetStatus result = " + result);
            try {
                if (result != null) {
                    if (respCode == 200) {
                        AuthCallStatus authCallStatus = new Gson().fromJson(result, AuthCallStatus.class);
                        // Acts only while a result is still awaited, with errorCode 0 and a
                        // payload other than 1. Payload 1 leaves waiting and polling running, 2
                        // fetches tokens, and any other value shows the error panel. For example,
                        // errorCode 0 with payload 3 ends the wait with the error panel.
                        if (isCallAuthAwaitingResult && authCallStatus != null && authCallStatus.getErrorCode() == 0 && authCallStatus.getPayload() != 1) {
                            isCallAuthAwaitingResult = false;
                            stopHandlerAuthCall();
                            if (authCallStatus.getPayload() == 2) {
                                new toCallAuthGetToken().execute();
                            } else {
                                llAuthCallAwaitDesc.setVisibility(View.GONE);
                                llAuthCallError.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Non-200 answers and null results are only logged. The next timer tick or
                        // resume polls again.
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
     * Exchanges the settled requestId at Token/CallBackLogin for new tokens, then stores them and
     * closes the screen the same way toPostAuthMobile does.
     */
    private class toCallAuthGetToken extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(URL... urls) {
            JSONObject data = new JSONObject();
            try {
                data.put("requestId", requestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RestClient.Execute("POST", data.toString(), "Token/CallBackLogin", PhoneConfirmedChange.this, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "toCallAuthGetToken response code = " + respCode);
            try {
                if (result != null) {
                    if (respCode == 200) {
                        AuthCallToken authCallToken = new Gson().fromJson(result, AuthCallToken.class);
                        // When a 200 answer has no access token, only the dialog is closed and the
                        // screen stays as it was.
                        if (authCallToken.getAccessToken() != null){
                            App.setAccessToken(authCallToken.getAccessToken());
                            App.setRefreshToken(authCallToken.getRefreshToken());
                            dialog.cancel();
                            new SendFCMToken().postToken(compositeDisposable, App.getFCMToken(), true, phone);
                            App.setCardNumberVisible(authCallToken.getUser());

                            UserDbManager userDbManager = new UserDbManager(PhoneConfirmedChange.this);
                            userDbManager.open();
                            ArrayList<UserDbItem> dbItem = userDbManager.getUserData();
                            if (!dbItem.isEmpty()) {
                                userDbManager.changePhoneConfirmed(dbItem.get(0).getProfileId(), phone);
                            }
                            userDbManager.close();
                            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.phone_confirmed_change_success), false);
                            finish();
                        }
                    } else if (respCode == 401 || respCode == 400) {
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.wrong_phone_confirmed), false);
                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.VISIBLE);
                    } else {
                        AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                        llAuthCallAwaitDesc.setVisibility(View.GONE);
                        llAuthCallError.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.network_connection_null_result2), false);
                    llAuthCallAwaitDesc.setVisibility(View.GONE);
                    llAuthCallError.setVisibility(View.VISIBLE);
                }
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
                dialog.cancel();
            }
        }
    }

    /**
     * Clears the run flag, so a restarted loop again waits a full interval before its first poll,
     * and removes any pending authCallUpdate. The null check covers the SMS flow, where no Handler
     * is ever created.
     */
    private void stopHandlerAuthCall() {
        isCallAuthHandlerRun = false;
        if (mHandlerAuthCall != null) {
            mHandlerAuthCall.removeCallbacks(authCallUpdate);
        }
    }
}
