/*
 * Sets up process-wide services in onCreate, before any activity runs: Hawk storage first, then
 * the user database manager and the shared image loader. After that, static accessors let any
 * class read and write the session. All string accessors go through stored and store, which turn
 * null into an empty string in both directions, so callers test isEmpty and never compare with
 * null. The FCM send state is an int with default 0, and the cabinet pager reference and the
 * auth-call LiveData are shared across screens through the same static accessors.
 */
package ua.allenex.brsm;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.hawk.Hawk;

import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.auth.AuthCallStatusPush;
import ua.allenex.brsm.notifications.MyFirebaseMessagingService;
import ua.allenex.brsm.utils.Constants;

/**
 * Tokens, card numbers and the FCM token state are kept with Hawk and survive a restart. The
 * other flags live for the process only. Getters of the stored strings never return null.
 */
public class App extends Application {

    /**
     * Set in onCreate, so it is null only if read before the application object is created.
     */
    private static Context appContext;
    public static MainActivity mainActivity;
    public static ImageLoader imageLoader;

    private static boolean isFFSUpdated = false;
    private static boolean isStartUpdateProfile = false;
    private static ViewPager cabinetViewPager;
    /**
     * Created once and never replaced, so observers attached at any time watch the same object;
     * outside code gets it only as read-only LiveData.
     */
    private static final MutableLiveData<AuthCallStatusPush> authCallStatusPush = new MutableLiveData<>();

    /**
     * Built lazily on first request and reused afterwards.
     */
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Must come first: every token, card and FCM accessor below reads or writes Hawk.
        Hawk.init(this).build();
        UserDbManager.initInstance(this);
        imageLoader = ImageLoader.getInstance();
        // The loader is a singleton, so this guard configures it only on the first start and
        // leaves an existing configuration in place.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Synchronized so two threads asking at once cannot each create a tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return tracker;
    }

    private static String stored(String key) {
        // The "" default covers a key that was never written, and the null check covers a stored
        // null.
        String value = Hawk.get(key, "");
        return value == null ? "" : value;
    }

    private static void store(String key, String value) {
        // A null argument is written as "", so clearing a value and reading it back gives "".
        Hawk.put(key, value == null ? "" : value);
    }

    public static String getAccessToken() {
        return stored(Constants.ACCESS_TOKEN);
    }

    public static void setAccessToken(String token) {
        store(Constants.ACCESS_TOKEN, token);
    }

    public static String getRefreshToken() {
        return stored(Constants.REFRESH_TOKEN);
    }

    public static void setRefreshToken(String token) {
        store(Constants.REFRESH_TOKEN, token);
    }

    /** The visible card number of the last login ("User" of a token reply). */
    public static String getCardNumberVisible() {
        return stored(Constants.CARD_NUMBER);
    }

    public static void setCardNumberVisible(String card) {
        store(Constants.CARD_NUMBER, card);
    }

    public static String getCardVisual() {
        return stored(Constants.CARD_VISUAL);
    }

    public static void setCardVisual(String card) {
        store(Constants.CARD_VISUAL, card);
    }

    public static String getCardInternal() {
        return stored(Constants.CARD_INTERNAL);
    }

    public static void setCardInternal(String card) {
        store(Constants.CARD_INTERNAL, card);
    }

    /** Keeps the visible card number so the login screen can offer it again. */
    public static void clearDataTokensAndCards() {
        // The FCM token and its send state are also left as they are.
        setAccessToken("");
        setRefreshToken("");
        setCardVisual("");
        setCardInternal("");
    }

    public static boolean getIsStartUpdateProfile() {
        return isStartUpdateProfile;
    }

    public static void setIsStartUpdateProfile(boolean isStart) {
        isStartUpdateProfile = isStart;
    }

    public static String getFCMToken() {
        return stored(Constants.FCM_TOKEN);
    }

    public static void setFCMToken(String token) {
        store(Constants.FCM_TOKEN, token);
    }

    /** 0 not sent, 1 sent without authorization, 2 sent with authorization. */
    public static int getIsFCMTokenSend() {
        // Returns 0 when the state was never stored.
        return Hawk.get(Constants.FCM_TOKEN_IS_SEND_V2, 0);
    }

    public static void setIsFCMTokenSend(int state) {
        Hawk.put(Constants.FCM_TOKEN_IS_SEND_V2, state);
    }

    public static boolean getIsFFSUpdated() {
        return isFFSUpdated;
    }

    public static void setIsFFSUpdated(boolean updated) {
        isFFSUpdated = updated;
    }

    public static LiveData<AuthCallStatusPush> getAuthCallStatusPush() {
        return authCallStatusPush;
    }

    /** Called from the messaging worker thread. */
    public static void setAuthCallStatusPush(AuthCallStatusPush push) {
        // postValue hands the value to the main thread. If several pushes arrive before it runs,
        // observers see only the last one.
        authCallStatusPush.postValue(push);
    }

    public static void cancelNotificationsWalletApprove() {
        NotificationManager manager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications needs API 23 (M), so on older systems nothing is cancelled.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            // Only notifications posted with this tag match; calling equals on the constant also
            // handles notifications with no tag.
            if (MyFirebaseMessagingService.TYPE_WALLET_APPROVE_PAYLOAD.equals(n.getTag())) {
                // Both tag and id are needed, because a notification posted with a tag is
                // identified by the pair.
                manager.cancel(n.getTag(), n.getId());
            }
        }
    }

    public static ViewPager getCabinetViewPager() {
        return cabinetViewPager;
    }

    public static void setCabinetViewPager(ViewPager viewPager) {
        cabinetViewPager = viewPager;
    }
}
