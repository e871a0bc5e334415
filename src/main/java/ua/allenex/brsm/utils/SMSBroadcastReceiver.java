/*
 * Reads SMS Retriever results that arrive as broadcasts. It checks the action, the extras and the
 * status, in that order, returning quietly if any is missing, then acts on the status code. The
 * listener is injected after construction and may be replaced or set to null at any time.
 */
package ua.allenex.brsm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast. On success it hands the first 4-digit code of the message
 * to the listener; on the retriever's timeout it tells the listener so. With no listener set,
 * the broadcast is dropped.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public interface OTPListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();
    }

    /**
     * Four digits with no digit on either side: in "code 12345, use 6789" the 12345 is skipped and
     * 6789 matches.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    private OTPListener otpListener;

    public void injectOTPListener(OTPListener listener) {
        otpListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        Status status = extras.getParcelable(SmsRetriever.EXTRA_STATUS);
        if (status == null) return;

        // Read into a local once, so the null check and the call use the same listener even if it
        // is swapped meanwhile.
        OTPListener listener = otpListener;
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                if (message == null) return;
                Matcher m = CODE.matcher(message);
                // A message with no standalone four-digit group reports nothing, not even a
                // timeout.
                if (m.find() && listener != null) {
                    listener.onOTPReceived(m.group());
                }
                break;
            // Any status other than success or timeout matches no case and is ignored.
            case CommonStatusCodes.TIMEOUT:
                if (listener != null) {
                    listener.onOTPTimeOut();
                }
                break;
        }
    }
}
