/*
 * Receives Firebase Cloud Messaging data messages and either stores an auth-call result in App or
 * posts a system notification. onMessageReceived checks the "Type" key first and then "PushType",
 * and passes a type tag to notifationsProccess. That method copies every data entry into a Bundle
 * and picks the target activity from the tag, the presence of a "Link" key and
 * MainActivity.isAppRunning. It wraps that activity in a one-shot PendingIntent and shows a
 * notification on the admin channel, with a downloaded picture or long text if the data has one.
 * The notificationManager field is assigned before setupChannels reads it, so that order inside
 * notifationsProccess matters. New tokens are handed to App.setFCMToken.
 */
package ua.allenex.brsm.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.Pushes.PushesActivity;
import ua.allenex.brsm.activities.Pushes.PushesLOpenLinkActivity;
import ua.allenex.brsm.activities.SplashScreenActivity;
import ua.allenex.brsm.models.auth.AuthCallStatusPush;
import ua.allenex.brsm.utils.PushesIdsUnReadUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Data key whose value TYPE_AUTH_RES marks an auth-call result; it is checked before
     * PUSH_TYPE, so it wins when both keys are present.
     */
    private static final String TYPE = "Type";
    public static final String TYPE_AUTH_RES = "auth_result";
    /**
     * Data key holding the JSON text of an AuthCallStatusPush in auth-result messages.
     */
    private static final String PAYLOAD = "Payload";

    /**
     * Used both to create the channel and to build each notification; on Android O and later a
     * notification is only shown on a channel that exists, so the two must match.
     */
    private static final String ADMIN_CHANNEL_ID = "admin_channel";

    private static final String PUSH_TYPE = "PushType";
    public static final String TYPE_NOTIFICATION_PAYLOAD = "notification";
    public static final String TYPE_WALLET_APPROVE_PAYLOAD = "WALLET_APPROVE";
    public static final String TYPE_DEFAULT = "default";

    /**
     * Reassigned on every notification; each branch of notifationsProccess sets it before the
     * PendingIntent is built.
     */
    private Intent notificationIntent;


    /**
     * Called by Firebase when a token is issued or replaced; the token is only kept in App here,
     * and sending it to the server happens elsewhere.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        Log.d(LOG_TAG, "onNewToken()->token=" + s);

        App.setFCMToken(s);
    }

    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);

        Log.d(LOG_TAG, "onMessageSent()->s=" + s);
    }

    /**
     * Assigned at the start of each notifationsProccess call; setupChannels skips channel creation
     * while it is still null.
     */
    private NotificationManager notificationManager;

    /**
     * Example routing: {"Type":"auth_result"} goes to authResultProccess,
     * {"PushType":"WALLET_APPROVE"} goes to the wallet path, and a message with neither key takes
     * the default path with an empty type tag.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d(LOG_TAG, data.toString());

        if (data.containsKey(TYPE) && data.get(TYPE).equals(TYPE_AUTH_RES)) {
            authResultProccess(data);
        } else {

            if (data.containsKey(PUSH_TYPE)
                    && data.get(PUSH_TYPE).equals(TYPE_NOTIFICATION_PAYLOAD)) {
                notifationsProccess(data, TYPE_NOTIFICATION_PAYLOAD);
            } else if (data.containsKey(PUSH_TYPE)
                    && data.get(PUSH_TYPE).equals(TYPE_WALLET_APPROVE_PAYLOAD)) {
                notifationsProccess(data, TYPE_WALLET_APPROVE_PAYLOAD);
            } else {
                notifationsProccess(data, "");
            }
        }
    }

    /**
     * Without a Payload key nothing happens; a null parse result is not stored, so an earlier
     * status in App stays in place.
     */
    private void authResultProccess(Map<String, String> data) {
        if (data.containsKey(PAYLOAD)) {
            AuthCallStatusPush authCallStatusPush = new Gson().fromJson(
                    data.get(PAYLOAD),
                    AuthCallStatusPush.class
            );

            if (authCallStatusPush != null) {
                App.setAuthCallStatusPush(authCallStatusPush);
            }
        }
    }

    private void notifationsProccess(Map<String, String> data, String type) {
        // Values run from 0 to 59999; the same number serves as the PendingIntent request code and
        // the notification id, and distinct request codes keep each notification's intent and
        // extras apart.
        int notifyId = new Random().nextInt(60000);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26; creating a channel whose id already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();
        }

        // All push data is passed on to the opened activity as extras
        Bundle bundle = new Bundle();
        Set<Map.Entry<String, String>> entrySet = data.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        if (type.equals(TYPE_NOTIFICATION_PAYLOAD)) {
            // The Bundle is non-empty whenever the message carried any data; only then is the
            // message flagged and its "Id" recorded as unread.
            if (bundle.size() > 0) {
                bundle.putBoolean("PUSH_NOTIFICATION", true);

                PushesIdsUnReadUtils pushesIdsUnReadUtils = new PushesIdsUnReadUtils(this);
                pushesIdsUnReadUtils.addIdFromNotif(data.get("Id"));
            }

            // A "Link" key opens the link screen whatever the app state; otherwise a running app
            // goes straight to PushesActivity and a stopped one starts at the splash screen.
            if (data.containsKey("Link")) {
                notificationIntent = new Intent(this, PushesLOpenLinkActivity.class);
            } else {
                if (MainActivity.isAppRunning) {
                    notificationIntent = new Intent(this, PushesActivity.class);
                } else {
                    notificationIntent = new Intent(this, SplashScreenActivity.class);
                }
            }
            notificationIntent.putExtras(bundle);
        } else if (type.equals(TYPE_WALLET_APPROVE_PAYLOAD)) {
            if (bundle.size() > 0) {
                bundle.putBoolean("WALLET_APPROVE_NOTIFICATION", true);
            }
            notificationIntent = new Intent(this, SplashScreenActivity.class);
            notificationIntent.putExtras(bundle);
        } else {
            if (MainActivity.isAppRunning) {
                notificationIntent = new Intent(this, MainActivity.class);
            } else {
                notificationIntent = new Intent(this, SplashScreenActivity.class);
            }
        }

        // FLAG_IMMUTABLE is mandatory when targeting Android 12 and later; FLAG_ONE_SHOT lets the
        // intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                notifyId,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        // "Title" becomes the title and "Header" the collapsed text; a missing key gives a null
        // value, which leaves that line empty.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(
                        this,
                        ADMIN_CHANNEL_ID
                )
                        .setSmallIcon(R.drawable.ic_notification_white)
                        .setContentTitle(data.get("Title"))
                        .setColor(Color.GRAY)
                        .setContentText(data.get("Header"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // An image takes precedence over "Content": if both are set and the download returns null,
        // the notification shows no expanded style and "Content" is not used.
        if (data.containsKey("Image") && data.get("Image") != null
                && !Objects.equals(data.get("Image"), "")) {

            Bitmap bitmap = getBitmapFromUrl(data.get("Image"));
            if (bitmap != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
            }

        } else if ((data.containsKey("Content") && data.get("Content") != null
                && !Objects.equals(data.get("Content"), ""))) {

            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("Content")));
        }

        // 120000 ms is two minutes, after which the system removes the wallet-approval
        // notification.
        if (type.equals(TYPE_WALLET_APPROVE_PAYLOAD))
            builder.setTimeoutAfter(120000);

        // The type string is the tag, so a notification only replaces an earlier one with the same
        // tag and the same id.
        notificationManager.notify(type, notifyId, builder.build());
    }

    /**
     * Downloads and decodes the image synchronously on the calling thread; any exception, or data
     * BitmapFactory cannot decode, yields null.
     */
    public Bitmap getBitmapFromUrl(String imageURL) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before the finally block disconnects the
            // connection.
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {
        CharSequence adminChannelName = getString(R.string.notifications_admin_channel_name);
        String adminChannelDescription = getString(R.string.notifications_admin_channel_description);

        NotificationChannel adminChannel = new NotificationChannel(
                ADMIN_CHANNEL_ID,
                adminChannelName,
                NotificationManager.IMPORTANCE_DEFAULT
        );
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        // Only reached after notifationsProccess has assigned the field.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
