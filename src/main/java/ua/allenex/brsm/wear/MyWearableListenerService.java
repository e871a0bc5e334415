/*
 * Handles messages from a paired Wear OS node over the Wearable MessageClient. On the
 * "OPEN_APP_PHONE" path it opens a phone screen and echoes the same path back to the sender. On
 * the "/mobile" path with the body "SYNC_DATA_PHONE" it replies on "/watch" with a JSON object
 * holding the access and refresh tokens and the card values read from App. The client is created
 * on first use and then reused; data and capability events are only logged.
 */
package ua.allenex.brsm.wear;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.MessageOptions;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ua.allenex.brsm.App;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.SplashScreenActivity;
import ua.allenex.brsm.screen.LoginActivity;

public class MyWearableListenerService extends WearableListenerService {

    private static final String LOG_TAG = MyWearableListenerService.class.getSimpleName();
    /**
     * Created lazily when the first reply is sent and reused for later messages.
     */
    private MessageClient messageClient;

    @Override
    public void onMessageReceived(MessageEvent s) {
        Log.d(LOG_TAG, "onMessageReceived()->s=" + s);
        if (s.getPath().equals("OPEN_APP_PHONE")) {
            Intent intent;
            // If MainActivity reports the app as running, LoginActivity is opened; otherwise the
            // app starts from SplashScreenActivity.
            if (MainActivity.isAppRunning) {
                intent = new Intent(this, LoginActivity.class);
            } else {
                intent = new Intent(this, SplashScreenActivity.class);
            }
            // A Service is not an Activity context, so startActivity needs FLAG_ACTIVITY_NEW_TASK
            // or Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if (messageClient == null) {
                messageClient = Wearable.getMessageClient(getApplicationContext());
            }
            // The reply goes to the node that sent the request, on the same path and with no
            // payload.
            messageClient.sendMessage(s.getSourceNodeId(), "OPEN_APP_PHONE", null, new MessageOptions(1));
        }
        if (s.getPath().equals("/mobile")) {
            // Decodes the message body with the platform default charset and compares it to the
            // expected request code.
            String reqCode = new String(s.getData());
            if (reqCode.equals("SYNC_DATA_PHONE")) {
                // синхронизация данных
                if (messageClient == null) {
                    messageClient = Wearable.getMessageClient(getApplicationContext());
                }
                // самостоятельно готовим пакет данных
                Map<String, String> data = new HashMap<>();
                data.put("ACCESS_TOKEN", App.getAccessToken());
                data.put("REFRESH_TOKEN", App.getRefreshToken());
                data.put("CARD_VISUAL", App.getCardVisual());
                data.put("CARD_INTERNAL", App.getCardInternal());
                JSONObject json = new JSONObject(data);
                // отправка сообщения
                byte[] payload = json.toString().getBytes();
                messageClient.sendMessage(s.getSourceNodeId(), "/watch", payload, new MessageOptions(1));
            }
        }
        // Called after the custom handling for every message, whatever its path.
        super.onMessageReceived(s);
    }

    @Override
    public void onDataChanged(DataEventBuffer s) {
        Log.d(LOG_TAG, "onDataChanged()->s=" + s);
        super.onDataChanged(s);
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo s) {
        Log.d(LOG_TAG, "onCapabilityChanged()->s=" + s);
        super.onCapabilityChanged(s);
    }
}
