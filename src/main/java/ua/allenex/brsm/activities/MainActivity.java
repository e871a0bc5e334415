/*
 * Hosts the app's main screen. It has a navigation drawer whose menu depends on the static
 * authorization flag, and one container where drawer choices swap in fragments, each tagged by its
 * class name. A drawer tap only records the pending fragment or intent and closes the drawer; the
 * drawer-closed callback then does the swap or launch, and a back-stack listener plus onResume
 * keep the checked menu item in step with the visible fragment. Lifecycle callbacks also drive
 * background work: onCreate handles push extras, FCM token posting and the immediate Play update
 * flow; onStart loads the local user row and may warn about the phone or check expired fuel;
 * onResume looks for a wallet payment awaiting approval. Network calls share one
 * CompositeDisposable, and a self-repeating Runnable polls connectivity; onDestroy tears both
 * down.
 */
package ua.allenex.brsm.activities;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.Card.CardActivity;
import ua.allenex.brsm.activities.PWallet.PWalletApproveActivity;
import ua.allenex.brsm.activities.Pushes.PushesActivity;
import ua.allenex.brsm.adapters.FWFuelRestDetailedItemAdapter;
import ua.allenex.brsm.asyncTasks.FFSAsyncTask;
import ua.allenex.brsm.asyncTasks.SendFCMToken;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.fragments.CallFragment;
import ua.allenex.brsm.fragments.FuelCardsFragment;
import ua.allenex.brsm.fragments.InsuranceFragment;
import ua.allenex.brsm.fragments.MainFragment;
import ua.allenex.brsm.fragments.MapAzkFragment;
import ua.allenex.brsm.fragments.PWalletFragment;
import ua.allenex.brsm.fragments.PushesFragment;
import ua.allenex.brsm.fragments.WayMapsCalculationFragment;
import ua.allenex.brsm.fragments.stock.StockProdFragment;
import ua.allenex.brsm.fragments.stock.StockTab1Fragment;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.fuel_wallet.FWFuelRestDetailedItem;
import ua.allenex.brsm.repository.fuel_wallet.RepositoryProviderFW;
import ua.allenex.brsm.repository.p_wallet.RepositoryProviderPW;
import ua.allenex.brsm.screen.LoginActivity;
import ua.allenex.brsm.screen.cabinet.CabinetFragment;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.OnEventListener;
import ua.allenex.brsm.utils.PushesIdsUnReadUtils;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String LOG_TAG = "MainActivity";
    /**
     * Process-wide flag that selects which drawer menu is inflated and gates every authorized-only
     * check in this class; it is written back to, and restored from, the saved instance bundle.
     */
    public static boolean navigationMenuAuthorized = false;
    private static final String SAVED_BUNDLE_TAG = "saved_bundle";
    private static final String NAVIGATION_MENU_AUTH = "navigationMenuAuthorized";
    /**
     * Set true in onCreate and false in onDestroy, so other code can ask whether this screen
     * exists.
     */
    public static boolean isAppRunning = false;
    /**
     * True between onPause and onResume and after onDestroy; the connectivity Runnable reads it so
     * no snackbar is shown on a screen that is not in front.
     */
    public static boolean isAppPause = false;
    /**
     * One-shot request read in onStart: when true, MainFragment is pushed again and the flag is
     * cleared so it fires only once.
     */
    public static boolean startMainFragment = false;
    /**
     * Set when the activity was opened from a notification; while true, the FCM token is not
     * posted and the expired-fuel check is skipped.
     */
    public static boolean isPushStart = false;
    /**
     * Becomes true before the first expired-fuel request and is not reset in this class, so that
     * check runs at most once while the static holds true.
     */
    public static boolean isCheckFuelExpired = false;
    /**
     * Returns the instance stored in App by onCreate, so it is only meaningful after this activity
     * has been created.
     */
    public static MainActivity getInstance() {
        return App.mainActivity;
    }
    /**
     * Snapshot taken in onDestroy and reused by onSaveInstanceState while
     * createdStateInDestroyView is set; on restore it holds the bundle read from SAVED_BUNDLE_TAG.
     */
    private Bundle savedState = null;
    private Handler mHandler = new Handler();
    private Dialog dialog;
    private SharedPreferences prefer;
    private SharedPreferences preferConf;
    private String cardNumberVisible;
    /**
     * Pending fragment chosen from the drawer; it is committed only when the drawer finishes
     * closing, and only if mDrawerItemClicked is set.
     */
    Fragment fragment;
    FragmentTransaction ft;
    Toolbar toolbar;
    Snackbar sbNetwork;
    private CompositeDisposable compositeDisposable;
    private Tracker mTracker;
    /**
     * Pending activity intent from the drawer, started in onDrawerClosed when
     * mDrawerItemClickedActivity is set.
     */
    Intent intent;
    String showCardSetting;
    boolean settingShowCard;
    /**
     * Per-instance guard so the missing-phone dialog shows at most once per activity instance,
     * even though onStart runs on every return to the screen.
     */
    private boolean isShowPhoneWarning = false;
    UserDbManager userDB;
    /**
     * Local user rows reloaded in onStart; only the first row is read, for its confirmed phone,
     * card number and taxi id.
     */
    ArrayList<UserDbItem> userDataList;
    private boolean mDrawerItemClicked = false;
    private boolean mDrawerItemClickedActivity = false;
    private boolean createdStateInDestroyView;
    private boolean doubleBackToExitPressedOnce = false;
    public NavigationView navigationView;
    /**
     * Polls connectivity every 10 seconds on mHandler. It reposts itself at the end of every run,
     * online or not, so the loop continues until onDestroy removes the callback.
     */
    private final Runnable mCheckNetworkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!AppUtils.isNetworkConnected()) {
                // The isShown check keeps one indefinite snackbar at a time instead of stacking a
                // new one on each 10-second tick.
                if (!isAppPause && (sbNetwork == null || !sbNetwork.isShown())) {
                    sbNetwork = Snackbar.make(findViewById(android.R.id.content),
                            R.string.network_connection_null_result3, Snackbar.LENGTH_INDEFINITE)
                            .setAction("Закрити", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(R.color.colorMainTabsTitle));
                    sbNetwork.show();
                }
            } else {
                // Once connectivity returns, the next tick hides a snackbar left showing, so the
                // warning disappears within about 10 seconds.
                if (sbNetwork != null && sbNetwork.isShown()) {
                    sbNetwork.dismiss();
                }
            }
            mHandler.postDelayed(this, 10000);
        }
    };

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started. Here it asks for the notification permission, and the grant
     * result is not acted on.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {});

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(LOG_TAG, "MainActivity onCreate()");
        isAppRunning = true;
        App.mainActivity = this;
        // The portrait_only boolean resource lets some device configurations lock orientation
        // while others may rotate.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mTracker = ((App)getApplication()).getDefaultTracker();
        // Sets the JVM default locale to Ukrainian, which affects any later default-locale
        // formatting in the process.
        Locale locale = new Locale("uk","UK");
        Locale.setDefault(locale);

        // On a fresh start the home fragment is pushed as the first back stack entry. On
        // recreation the fragment manager restores its own fragments, so only the authorization
        // flag is read back from the nested bundle.
        if (savedInstanceState == null) {
            fragment = new MainFragment();
            replaceFragment(fragment);
        }else{
            savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
            if (savedState != null) {
                navigationMenuAuthorized = savedState.getBoolean(NAVIGATION_MENU_AUTH);
            }
        }
        // заміняємо заголовок на наш варіант з логою
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBarText = getSupportActionBar();
        // The title is hidden and the logo layout is shown as a custom view stretched over the
        // whole action bar.
        actionBarText.setDisplayShowCustomEnabled (true);
        actionBarText.setDisplayShowHomeEnabled(false);
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.app_bar_logo, null);
        actionBarText.setCustomView(v, p);


        // Collects every network subscription made here so that onDestroy can cancel them in one
        // call.
        compositeDisposable = new CompositeDisposable();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        prefer = getSharedPreferences("saveCardNumberData", MODE_PRIVATE);
        preferConf = getSharedPreferences("savedConfigData", MODE_PRIVATE);


        // setup drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Navigation is deferred until the drawer is fully closed: onNavigationItemSelected sets a
        // pending fragment or intent and closes the drawer, and this callback runs the swap or
        // launch. Each flag is cleared before use, so a later close with no new selection does
        // nothing.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (mDrawerItemClicked) {
                    mDrawerItemClicked = false;
                    replaceFragment(fragment);
                }
                if (mDrawerItemClickedActivity) {
                    mDrawerItemClickedActivity = false;
                    startActivity(intent);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                // Hides any open keyboard so it does not stay over the drawer, then refreshes the
                // unread badge on the pushes item each time the drawer opens.
                inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                updateNavView(navigationView, R.id.nav_pushes);
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        getSupportActionBar().setTitle(null);
        // With the built-in indicator off, the toggle no longer opens the drawer by itself, so the
        // listener below opens or closes it by hand using the custom menu icon.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        toggle.setToolbarNavigationClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        } else {
                            drawer.openDrawer(GravityCompat.START);
                        }
                    }
                });
        // Keeps the checked drawer item matched to the fragment now in the container after any
        // push or pop, including pops made by back presses and by replaceFragment.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
                if(fragment != null) {
                    updateDrawerCheckedItem(fragment);
                }
            }
        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // A PUSH_NOTIFICATION extra set to true forwards all extras to the pushes screen. A
            // wallet-approval extra only marks the start as push-driven; the approval screen
            // itself is opened later by the onResume check.
            if (bundle.containsKey("PUSH_NOTIFICATION")){
                boolean  isPushNotification = bundle.getBoolean("PUSH_NOTIFICATION", false);
                if (isPushNotification) {
                    isPushStart = true;
                    Intent intent = new Intent(MainActivity.this, PushesActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else {
                boolean  isPushNotification = bundle.getBoolean("WALLET_APPROVE_NOTIFICATION", false);
                if (isPushNotification) {
                    isPushStart = true;
                }
            }
        }


        userDB = new UserDbManager(this);
        userDB.open();
        userDataList = userDB.getUserData();


        //fcm token
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(currentToken -> {
                    // Logging token
                    if (!TextUtils.isEmpty(currentToken)) {
                        Log.d(LOG_TAG, "FCM retrieve token successful : " + currentToken);
                        App.setFCMToken(currentToken);
                        int intFCMTokenIsSend = App.getIsFCMTokenSend();


                        if ((intFCMTokenIsSend == 0 ||
                                (intFCMTokenIsSend == 2 && !MainActivity.navigationMenuAuthorized)) && !isPushStart) {
                            SendFCMToken fcmTokenSender = new SendFCMToken();
                            String userPhone = null;
                            // The confirmed phone goes with the token only for an authorized user
                            // whose first row has one; otherwise null is sent.
                            if (MainActivity.navigationMenuAuthorized &&
                                    userDataList != null && userDataList.get(0).getPhoneConfirmed() != null)
                                userPhone = userDataList.get(0).getPhoneConfirmed();
                            fcmTokenSender.postToken(
                                    compositeDisposable,
                                    App.getFCMToken(),
                                    MainActivity.navigationMenuAuthorized,
                                    userPhone
                            );
                            // check notification permision
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                                }
                            }
                        }
                    } else {
                        // Token is empty.
                        Log.w(LOG_TAG, "FCM token should not be null...");
                    }
                });

        // Subscribes the device to the broadcast topic on every onCreate, whatever the
        // authorization state.
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/all");

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    Log.d(LOG_TAG, "updateAvailability = " + appUpdateInfo.updateAvailability() );
                    Log.d(LOG_TAG, "clientVersionStalenessDays = " + appUpdateInfo.clientVersionStalenessDays() );
                    // The immediate update flow starts only when an update is available and has
                    // been known for at least 14 days. Staleness 13 does nothing, 14 starts the
                    // flow, and null (unknown) is treated as too recent.
                    if (appUpdateInfo.updateAvailability()
                            == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.clientVersionStalenessDays() != null &&
                            appUpdateInfo.clientVersionStalenessDays() >= 14) {
                        // оновлення доступне щонайменше 14 днів - запускаємо примусове оновлення
                        try {
                            // Request code 1000 identifies this flow's result. Failures such as a
                            // failed intent sender are caught and only logged, so startup
                            // continues without the update.
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    IMMEDIATE,
                                    this,
                                    1000
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(LOG_TAG, "UPDATE ERROR " + e.getMessage() );
                        }
                    }
                });

        // перша перевірка на наявність інтернету
        mCheckNetworkRunnable.run();
    }

    /**
     * Only the pushes item is handled: its action view holds a counter that shows the unread count
     * when it is not zero and hides the whole badge at zero. Any other id is looked up and then
     * left alone.
     */
    public void updateNavView(NavigationView nv, int id) {
        MenuItem nav_Item = nv.getMenu().findItem(id);
        if (id == R.id.nav_pushes) {
            RelativeLayout notificationCount = (RelativeLayout) MenuItemCompat.getActionView(nav_Item);

            TextView txtNotificationCount = notificationCount.findViewById(R.id.textMenuItemCount);
            PushesIdsUnReadUtils pushesIdsUnReadUtils = new PushesIdsUnReadUtils(this);
            Integer unreadCount = pushesIdsUnReadUtils.getUnReadCount();
            if (unreadCount != 0){
                txtNotificationCount.setText(unreadCount.toString());
                notificationCount.setVisibility(View.VISIBLE);
            } else {
                txtNotificationCount.setText("");
                notificationCount.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "MainActivity onStart()");
        // Lets other code request a return to the home screen on the next start. replaceFragment
        // pops back to an existing MainFragment entry rather than adding a duplicate.
        if (startMainFragment) {
            fragment = new MainFragment();
            replaceFragment(fragment);
            startMainFragment = false;
        }
        if (userDB == null) {
            userDB = new UserDbManager(this);
            userDB.open();
        }
        // User data is reloaded on every start, so changes made on other screens, such as login or
        // a phone change, are seen when returning here.
        userDataList = userDB.getUserData();

        cardNumberVisible = App.getCardNumberVisible();
        // первый раз показываем значение из базы
        if (cardNumberVisible.isEmpty()) {
            if (userDataList.size() > 0) {
                cardNumberVisible = userDataList.get(0).getCard1();
            }
            else{
                cardNumberVisible ="";
            }
        }
        if (MainActivity.navigationMenuAuthorized) {
            // The warning needs all of these: the first row has no confirmed phone, App reports a
            // profile update has started, and the dialog has not yet been shown in this instance.
            if (userDataList != null
                    && (userDataList.get(0).getPhoneConfirmed() == null
                        || userDataList.get(0).getPhoneConfirmed().isEmpty())
                    && App.getIsStartUpdateProfile()
                    && !isShowPhoneWarning) {
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getResources().getString(R.string.warning_change_phone_title));
                alertDialog.setMessage(getResources().getString(R.string.warning_change_phone_desc));
                alertDialog.setCancelable(true);
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "ВІДМІНИТИ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "ПЕРЕЙТИ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainActivity.this, PhoneConfirmedChange.class);
                                startActivity(intent);
                            }
                        });
                alertDialog.show();
                isShowPhoneWarning=true;
                // The title font is set after show() because the dialog's alertTitle view is only
                // built when the dialog is shown. The null check covers layouts without that id.
                Typeface font = ResourcesCompat.getFont(this, R.font.europec_bold);
                TextView title = alertDialog.getWindow().findViewById(R.id.alertTitle);
                if (title!=null) {
                    title.setTypeface(font);
                }
            }
        }

        // перевіряємо прострочені заправки
        if (MainActivity.navigationMenuAuthorized && !isPushStart && !isCheckFuelExpired) {
            if (userDataList != null
                    && userDataList.get(0).getTaxiId() != null
                    && !userDataList.get(0).getTaxiId().isEmpty()) {
                isCheckFuelExpired = true;
                checkFWFuelExpired();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "MainActivity onResume()");
        // Despite the variable name, getName() returns the fully qualified class name, so the
        // screen name includes the package.
        String classNameWithoutPackage = getClass().getName();
        mTracker.setScreenName("Image~" + classNameWithoutPackage);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());

        // Clears the pause flag first, so the connectivity poll can show its snackbar again.
        isAppPause = false;
        // The drawer menu is rebuilt on each resume, so a login or logout done on another screen
        // switches between the two menus here.
        updateDrawerNavigationMenuItems(MainActivity.navigationMenuAuthorized);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if(fragment != null) {
            updateDrawerCheckedItem(fragment);
        }

        SharedPreferences preferSettings = getSharedPreferences("settingsOptions", MODE_PRIVATE);
        // The setting is stored as a string that defaults to "true". An empty value means false,
        // and any other text goes through parseBoolean, so "TRUE" gives true and "yes" gives
        // false.
        showCardSetting = preferSettings.getString("switchCardOff", "true");
        if (!showCardSetting.isEmpty()) {
            settingShowCard = Boolean.parseBoolean(showCardSetting);
        } else {
            settingShowCard = false;
        }

        // The approval lookup runs on every resume, but only for an authorized user whose first
        // row has a non-empty confirmed phone.
        if (MainActivity.navigationMenuAuthorized) {
            if (userDataList != null
                    && userDataList.get(0).getPhoneConfirmed() != null
                    && !Objects.equals(userDataList.get(0).getPhoneConfirmed(), "")) {
                checkPWalletIsAwaitApprove();
            }
        }

    }

    /**
     * Asks the wallet repository for invoices awaiting approval. Any successful reply, even an
     * empty one, first cancels the approval notifications, then only the first item's id goes on
     * to the detail lookup. Errors are logged and dropped.
     */
    private void checkPWalletIsAwaitApprove(){
        compositeDisposable.add(RepositoryProviderPW.getsPWRepository().pwInvoiceToApprove()
                .subscribe(pwOperInApprovedItems -> {

                    App.cancelNotificationsWalletApprove();

                    if (pwOperInApprovedItems != null && pwOperInApprovedItems.size() > 0) {
                        String approvedPayId = pwOperInApprovedItems.get(0).getId();
                        if (approvedPayId != null) {
                            tryOpenPWalletApprove(approvedPayId);
                        }
                    }
                }, throwable -> {
                    Log.d(LOG_TAG, "Error pwInvoiceToApprove = " + throwable.getMessage());
                }));
    }

    /**
     * Fetches the operation's detail and opens the approval screen only when the error code is
     * absent or 0 and the processing status is exactly AWAITING_APPROVE. The detail object is
     * passed as JSON in the order_info extra.
     */
    private void tryOpenPWalletApprove(String payId){
        compositeDisposable.add(RepositoryProviderPW.getsPWRepository().pwOperationDetail(payId)
                .subscribe(pwOperationDetail -> {
                    if (pwOperationDetail != null &&
                            (pwOperationDetail.getErrCode() == null || pwOperationDetail.getErrCode() == 0 ) &&
                            pwOperationDetail.getProcessingStatus().equals("AWAITING_APPROVE")) {
                        Intent intent = new Intent(MainActivity.this, PWalletApproveActivity.class);
                        intent.putExtra("order_info", new Gson().toJson(pwOperationDetail));
                        startActivity(intent);
                    }
                }, throwable -> {
                    Log.d(LOG_TAG, "Error pwOperationDetail = " + throwable.getMessage());
                }));
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and does nothing else on that press.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            int stackHeight = getSupportFragmentManager().getBackStackEntryCount();
            // The first fragment pushed in onCreate also sits on the back stack, so a height of 1
            // means only the home entry is left. Instead of popping to an empty container, back
            // must be pressed twice to exit.
            if (stackHeight == 1) {
                if (doubleBackToExitPressedOnce) {
                    finish();
                    return;
                }
                // Starts a 2-second window. A press at 0 s shows the toast and a press at 1.5 s
                // finishes the activity; a second press at 2.5 s finds the flag cleared and shows
                // the toast again.
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Натисніть ще раз щоб вийти з додатку", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                // With more than one entry, the default handling pops the top fragment, and the
                // back-stack listener then updates the checked item.
                super.onBackPressed();
            }
        }
    }

    /**
     * Відкриває карту АЗК, за потреби спершу оновлює FFS.
     */
    private void openMAPAzkFragment(){
        // When the FFS data is not yet marked updated, the drawer stays open while the task runs.
        // Only onComplete sets the flag, queues the map fragment and closes the drawer, which
        // makes onDrawerClosed commit it. The success and failure callbacks do nothing, so the map
        // opens only when onComplete is called.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (!App.getIsFFSUpdated()) {
            FFSAsyncTask ffsTask = new FFSAsyncTask(MainActivity.this, new OnEventListener<String>() {
                @Override
                public void onSuccess(String object) {
                }

                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onComplete(String is_updated) {
                    App.setIsFFSUpdated(true);
                    fragment = new MapAzkFragment();
                    mDrawerItemClicked = true;
                    drawer.closeDrawer(GravityCompat.START);
                }
            });
            ffsTask.execute();
        } else {
            // Once the data is marked updated, later taps queue the map straight away with no
            // task.
            fragment = new MapAzkFragment();
            mDrawerItemClicked = true;
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each branch matches the menu inflated for the current authorization state; ids not
        // listed for that state fall through and just close the drawer.
        if (MainActivity.navigationMenuAuthorized) {
            if (id == R.id.nav_to_main) {
                fragment = new MainFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_map_azk) {
                // Returning false stops the item from being shown as selected now, since the map
                // may open only after the FFS task; the back-stack listener checks it once the
                // fragment is in place.
                openMAPAzkFragment();
                return false;
            } else if (id == R.id.nav_way_calculation) {
                fragment = new WayMapsCalculationFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_cabinet) {
                fragment = new CabinetFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_fw) {
                // Opens the same fragment class as the cabinet item, with a CUSTOM_TAB argument of
                // FW. Because replaceFragment tags by class name, this new instance and its
                // argument are dropped when a CabinetFragment is already on the back stack.
                fragment = new CabinetFragment();
                Bundle bundle = new Bundle();
                bundle.putString("CUSTOM_TAB", "FW");
                fragment.setArguments(bundle);
                mDrawerItemClicked = true;
            } else if (id == R.id.my_card_number) {
                intent = new Intent(this, CardActivity.class);
                mDrawerItemClickedActivity = true;
            } else if (id == R.id.nav_fuel_card) {
                fragment = new FuelCardsFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_insurance) {
                fragment = new InsuranceFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_pwallet) {
                fragment = new PWalletFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_stock) {
                fragment = new StockTab1Fragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_products) {
                fragment = new StockProdFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_pushes) {
                fragment = new PushesFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_call) {
                fragment = new CallFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_settings) {
                intent = new Intent(this, SettingsActivity.class);
                mDrawerItemClickedActivity = true;
            } else if (id == R.id.nav_rules) {
                // The rules page opens in an external viewer right away, with no pending flag,
                // because nothing needs to wait for the drawer to close.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fuel-company.example/rules"));
                startActivity(intent);
            }
        }
        else {
            if (id == R.id.nav_to_main) {
                fragment = new MainFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_sign_in) {
                intent = new Intent(this, LoginActivity.class);
                mDrawerItemClickedActivity = true;
            } else if (id == R.id.nav_map_azk) {
                openMAPAzkFragment();
                return false;
            } else if (id == R.id.nav_way_calculation) {
                fragment = new WayMapsCalculationFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_stock) {
                fragment = new StockTab1Fragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_products) {
                fragment = new StockProdFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_pushes) {
                fragment = new PushesFragment();
                mDrawerItemClicked = true;
            } else if (id == R.id.nav_call) {
                fragment = new CallFragment();
                mDrawerItemClicked = true;
            }
            else if (id == R.id.nav_rules) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fuel-company.example/rules"));
                startActivity(intent);
            }
        }

        // Closing the drawer is what triggers the deferred swap or launch in onDrawerClosed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Keeps at most one back stack entry per fragment class, using the class name as both tag and
     * entry name. If an entry with that name exists, the stack is popped down to it and shown; for
     * example, stack Main, Map, Call plus a Map tap pops Call and shows the existing Map,
     * discarding the new instance. The tag lookup also keeps a matching fragment that is already
     * on top from being added twice.
     */
    private void replaceFragment(Fragment mFragment) {
        String backStateName = mFragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // fragment not in back stack, create it.
        if (!(fragmentManager.popBackStackImmediate(backStateName, 0))
                && (fragmentManager.findFragmentByTag(backStateName) == null)) {
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_container, mFragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    /**
     * Задание пунктов NavigationDrawer
     */
    private void updateDrawerNavigationMenuItems(boolean authorize) {

        // The menu is cleared and inflated again from the resource matching the authorization
        // state, so items never carry over between the two menus.
        if (authorize) {
            navigationView.getMenu().clear(); //clear old inflated items.
            navigationView.inflateMenu(R.menu.activity_main_drawer_authorized); //inflate new items.
            Menu m = navigationView.getMenu();
            // A showWallet value of 1 shows the PWallet item and hides FW; any other value,
            // including the default 0, does the opposite. The null checks allow for a menu
            // resource without one of these items.
            int showWallet = preferConf.getInt("showWallet", 0);
            MenuItem pwItem = m.findItem(R.id.nav_pwallet);
            MenuItem fwItem = m.findItem(R.id.nav_fw);
            if (showWallet == 1) {
                if (pwItem != null) pwItem.setVisible(true);
                if (fwItem != null) fwItem.setVisible(false);
            } else {
                if (pwItem != null) pwItem.setVisible(false);
                if (fwItem != null) fwItem.setVisible(true);
            }
            for (int i=0;i<m.size();i++) {
                MenuItem mi = m.getItem(i);

                //для подменю
                SubMenu subMenu = mi.getSubMenu();
                if(subMenu!=null && subMenu.size() >0 ){
                    for (int j=0; j < subMenu.size(); j++) {
                        MenuItem subMenuItem = subMenu .getItem(j);
                        applyFontToMenuItem(subMenuItem);
                    }
                }
                applyFontToMenuItem(mi);
            }
        } else {
            navigationView.getMenu().clear(); //clear old inflated items.
            navigationView.inflateMenu(R.menu.activity_main_drawer); //inflate new items.
            Menu m = navigationView.getMenu();
            for (int i=0;i<m.size();i++) {
                MenuItem mi = m.getItem(i);

                //для подменю
                SubMenu subMenu = mi.getSubMenu();
                if(subMenu!=null && subMenu.size() >0 ){
                    for (int j=0; j < subMenu.size(); j++) {
                        MenuItem subMenuItem = subMenu .getItem(j);
                        applyFontToMenuItem(subMenuItem);
                    }
                }

                //применить шрифт для элемента высшего уровня

                applyFontToMenuItem(mi);
            }
        }

        // CARD NUMBER
        MenuItem item = navigationView.getMenu().findItem(R.id.my_card_number);
        // The card item may be missing, for example from the unauthorized menu, hence the null
        // check. Its title uses the value loaded in onStart, which runs before onResume.
        if (item != null) {
            item.setTitle("КАРТКА ПЛ " + cardNumberVisible);
        }

    }

    /**
     * Maps the container's fragment class to its drawer item. Classes not listed here, such as the
     * insurance and PWallet fragments, leave the previous check in place, and a CabinetFragment
     * opened through the FW item checks the cabinet item.
     */
    private void updateDrawerCheckedItem(Fragment fragmentSelected)
    {
        String classShortName = fragmentSelected.getClass().getName();
        if(classShortName.equals(MainFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_to_main);
        }
        else if(classShortName.equals(MapAzkFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_map_azk);
        }
        else if(classShortName.equals(WayMapsCalculationFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_way_calculation);
        }
        else if(classShortName.equals(StockTab1Fragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_stock);
        }
        else if(classShortName.equals(StockProdFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_products);
        }
        else if(classShortName.equals(CallFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_call);
        }
        else if(classShortName.equals(CabinetFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_cabinet);
        }
        else if(classShortName.equals(PushesFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_pushes);
         }
        else if(classShortName.equals(FuelCardsFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_fuel_card);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by the connectivity poll so it shows no snackbar while the screen is in the
        // background; the poll itself keeps running.
        isAppPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
        isAppPause = true;
        Log.d(LOG_TAG, "MainActivity onDestroy()");
        // Captures the authorization flag at destroy time and sets a marker so the next
        // onSaveInstanceState reuses this bundle instead of building a new one.
        savedState = saveState();
        createdStateInDestroyView = true;
        // Cancels pending repository subscriptions so late replies do not open dialogs or
        // activities from a destroyed screen. Removing the Runnable ends the 10-second
        // connectivity loop.
        compositeDisposable.clear();
        mHandler.removeCallbacks(mCheckNetworkRunnable);
    }

    /**
     * Only the authorization flag is persisted; fragments are restored by the fragment manager.
     */
    private Bundle saveState() {
        Bundle state = new Bundle();
        // Save state here
        state.putBoolean(NAVIGATION_MENU_AUTH, navigationMenuAuthorized);
        return state;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The marker is cleared after use, so later saves build a fresh bundle.
        outState.putBundle(SAVED_BUNDLE_TAG, createdStateInDestroyView ? savedState : saveState());
        createdStateInDestroyView = false;
        super.onSaveInstanceState(outState);
    }

    private void applyFontToMenuItem(MenuItem mi) {
    }

    /**
     * Requests expired fuel entries and shows the detail dialog only for a non-empty list; errors
     * are just logged.
     */
    public void checkFWFuelExpired() {
        compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwFuelsExpired()
                .subscribe(fwFuelRestDetailedItems -> {
                    if (fwFuelRestDetailedItems != null && fwFuelRestDetailedItems.size() > 0) {
                        showRestDetailed(fwFuelRestDetailedItems);
                    }
                }, throwable -> {
                    Log.d(LOG_TAG, "Error checkFWFuelExpired = " + throwable.getMessage());
                }));
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, only by its Close button. The
     * items are copied into a new ArrayList for the adapter, and the description view is made
     * visible before the fixed title, text and date strings are set.
     */
    private void showRestDetailed(List<FWFuelRestDetailedItem> fueldsRestDetailed){
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "ЗАКРИТИ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        LayoutInflater inflater = getLayoutInflater();
        View oView = inflater.inflate(R.layout.fuel_rest_detailed, null);
        ListView lvOrderDetail = oView.findViewById(R.id.lvFuelRest);
        TextView tvDescription = oView.findViewById(R.id.tvDescription);
        TextView tvTitle = oView.findViewById(R.id.tvTitle);
        TextView tvDate = oView.findViewById(R.id.tvDate);
        FWFuelRestDetailedItemAdapter adapter = new FWFuelRestDetailedItemAdapter(this,
                R.layout.fuel_rest_detailed_item, new ArrayList<>(fueldsRestDetailed));
        lvOrderDetail.setAdapter(adapter);
        tvTitle.setText(getResources().getString(R.string.fw_fuel_exp_title));
        tvDescription.setVisibility(View.VISIBLE);
        tvDescription.setText(getResources().getString(R.string.fw_fuel_exp_desc));
        tvDate.setText(getResources().getString(R.string.fw_fuel_exp_tvdate));
        alertDialog.setView(oView);
        alertDialog.show();
    }

}
