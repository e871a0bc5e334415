/*
 * Reacts to incoming SMS broadcasts by turning each PDU in the intent's "pdus" extra into an
 * SmsMessage. It passes the body of every message whose displayed sender is exactly "BRSM PLUS" to
 * the listener set through bindListener.
 */
package ua.allenex.brsm.fragments.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Class for receiving SMS messages from BRSM PLUS.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so a listener bound once reaches whichever receiver instance handles the broadcast;
     * while it is null, matching messages are logged and then dropped.
     */
    private static SmsListener mListener;

    final String LOG_TAG = "myLogs";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        Object[] pdus = (Object[]) data.get("pdus");

        for (int i = 0; i < pdus.length; i++) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
            // Getting an SMS-sender address.
            String sender = smsMessage.getDisplayOriginatingAddress();
            // Case-sensitive exact match; a multi-part message yields one callback per matching
            // PDU, each carrying only that part's body.
            if (sender.equals("BRSM PLUS")) {
                Log.d(LOG_TAG, "sender.equals(BRSM PLUS): ");
                String messageBody = smsMessage.getMessageBody();
                if (mListener!=null){
                    mListener.messageReceived(messageBody);
                }
            }
        }
    }

    /**
     * Interface binding method
     * @param listener receives the bodies of incoming messages.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
