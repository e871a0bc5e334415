/*
 * Settings screen that reads the stored user rows once in onCreate. Those rows decide which
 * controls are enabled and supply the profile id and the saved deduction percent. It wires dialogs
 * for the privacy text, phone change, log-out and profile deletion, plus a card switch and a
 * percent seek bar. Seek bar sends are debounced through a static Handler: starting a touch
 * cancels a pending send, releasing schedules one a second later, and a successful reply stores
 * the percent in preferences and the database. Log-out and successful deletion both go through
 * onLogOutClearUserData, and the card switch state is written back on every pause.
 */
package ua.allenex.brsm.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.asyncTasks.SendFCMToken;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.repository.cabinet.RepositoryProviderCabinet;
import ua.allenex.brsm.utils.AppUtils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Preferences file for the switch flags below. Values are stored as the strings "true" or
     * "false", not as booleans, because onPause writes them with string concatenation.
     */
    public static final String SETTINGS_PREFERENCES = "settingsOptions";
    public static final String TAG_USER_FLASH = "switchFlash";
    public static final String TAG_AUTO_FOCUS = "switchAutoFocus";
    public static final String TAG_CARD_OFF = "switchCardOff";

    /**
     * Debounce delay in milliseconds between releasing the seek bar and sending the percent to the
     * server.
     */
    private static final int TIME_TO_WAIT_UPDATE_DEDUCTION_ZSU = 1000;
    /**
     * Static, so it is not tied to one activity instance. onDestroy nulls it and
     * startUpdateDeductionZSUAPI recreates it when it finds null.
     */
    public static Handler handlerUpdateDeductionZSU = new Handler();
    /**
     * Holds the most recently scheduled send, so the touch and destroy paths can remove it from
     * the handler.
     */
    public Runnable runnableUpdateDeductionZSU;

    final String LOG_TAG = SettingsActivity.class.getSimpleName();
    SharedPreferences pref, prefCab, preferConf;
    LinearLayout ll_back, llDeductionZSUSeekBar;
    TextView tvSettingsTitle, tvExit, tvDelete, tvCardOff, tvRules, tvVer, tvDeductionZSUPercent;
    CompoundButton switchCardOff;
    AppCompatSeekBar sbDeductionZSU;
    Button btnPhoneChange, switchLogOut;
    UserDbManager userDB;
    ArrayList<UserDbItem> userDataList;
    private CompositeDisposable compositeDisposable;
    private Dialog dialogLoading;
    /**
     * Percent last picked by the user, or loaded from the stored row. This is the value sent when
     * the thumb is released.
     */
    int deductionZSUPercent;
    /**
     * Only the value 1 shows the seek bar section; 0, the default when the key is missing, or any
     * other value hides it.
     */
    private int deductionZSUView = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The layout flag can force portrait, for example on devices where the resource sets
        // portrait_only to true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Created before any listener can add subscriptions. It is cleared in onDestroy, which
        // also cancels requests still running.
        compositeDisposable = new CompositeDisposable();
        pref = getSharedPreferences(SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
        prefCab = getSharedPreferences("savedCabinetData", Context.MODE_PRIVATE);
        preferConf = getSharedPreferences("savedConfigData", Context.MODE_PRIVATE);
        deductionZSUView = preferConf.getInt("showDeductionZSU", 0);
        Typeface font_bold = ResourcesCompat.getFont(this, R.font.europec_bold);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The database is opened only for this read and then closed; later writes reopen it
        // themselves. userDataList is a snapshot and is never reloaded while the screen is open.
        userDB = new UserDbManager(this);
        userDB.open();
        userDataList = userDB.getUserData();
        if (userDB != null) {
            userDB.close();
        }
        tvSettingsTitle = findViewById(R.id.tvSettingsTitle);
        tvCardOff = findViewById(R.id.tvCardOff);
        tvExit = findViewById(R.id.tvExit);
        switchCardOff = findViewById(R.id.switchCardOff);
        switchLogOut = findViewById(R.id.switchLogOut);
        btnPhoneChange = findViewById(R.id.btnPhoneChange);
        tvRules = findViewById(R.id.tvRules);
        tvDelete = findViewById(R.id.tvDelete);
        // Lets links inside the rules text respond to taps.
        tvRules.setMovementMethod(LinkMovementMethod.getInstance());
        llDeductionZSUSeekBar = findViewById(R.id.llDeductionZSUSeekBar);
        tvDeductionZSUPercent = findViewById(R.id.tvDeductionZSUPercent);
        sbDeductionZSU = findViewById(R.id.sbDeductionZSU);

        Button button = findViewById(R.id.tvConfPolitics);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so the dialog closes only through its OK button.
                AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                alertDialog.setTitle("Політика конфіденційності");
                alertDialog.setMessage(getString(R.string.confidential_politics));
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "ОК",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.show();
                // The title and message views exist only after show(), so the styling comes after
                // it. The null checks cover dialog layouts that lack these ids.
                TextView textView = alertDialog.getWindow().findViewById(R.id.alertTitle);
                TextView msgView = alertDialog.getWindow().findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTypeface(font_bold);
                }
                if (msgView != null) {
                    // Adds 5 dp of extra line spacing, converted to pixels for this screen, with
                    // multiplier 1. setTextSize without a unit takes the 14 as sp.
                    msgView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            5, getResources().getDisplayMetrics()), 1);
                    msgView.setTextSize(14);
                }
            }
        });

        pref.getString(TAG_AUTO_FOCUS, "");
        pref.getString(TAG_USER_FLASH, "");
        // A missing key defaults to "true", so the switch starts checked. An empty string unchecks
        // it, and Boolean.parseBoolean treats any text other than "true" (in any case) as false.
        String showCardSetting = pref.getString(TAG_CARD_OFF, "true");
        if (!showCardSetting.isEmpty()) {
            if (Boolean.parseBoolean(showCardSetting)) {
                switchCardOff.setChecked(true);
            } else {
                switchCardOff.setChecked(false);
            }
        } else switchCardOff.setChecked(false);

        // With no stored user, log-out and the card switch are disabled, since there is nothing to
        // sign out of.
        if (!userDataList.isEmpty()) {
            switchLogOut.setEnabled(true);
            switchLogOut.setClickable(true);
            switchCardOff.setEnabled(true);
        } else {
            switchLogOut.setEnabled(false);
            switchLogOut.setClickable(false);
            switchCardOff.setEnabled(false);
        }

        btnPhoneChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                alertDialog.setTitle(getResources().getString(R.string.change_phone_title));
                alertDialog.setMessage(getResources().getString(R.string.change_phone_desc));
                alertDialog.setCancelable(true);

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "ВІДМІНИТИ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ПЕРЕЙТИ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the phone change screen while this activity stays on the
                                // back stack; the dialog dismisses itself on a button press.
                                startActivity(new Intent(SettingsActivity.this, PhoneConfirmedChange.class));
                            }
                        });
                alertDialog.show();
                Typeface font_bold = ResourcesCompat.getFont(SettingsActivity.this, R.font.europec_bold);
                TextView textView = alertDialog.getWindow().findViewById(R.id.alertTitle);
                if (textView != null) {
                    textView.setTypeface(font_bold);
                }
            }
        });

        switchLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                alertDialog.setTitle(getResources().getString(R.string.settings_exit_title));
                alertDialog.setMessage(getResources().getString(R.string.settings_exit_desc));
                alertDialog.setCancelable(true);

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "ВІДМІНИТИ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ВИЙТИ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming clears local user data and closes this screen;
                                // nothing is sent to delete the profile on this path.
                                onLogOutClearUserData();
                            }
                        });
                alertDialog.show();
                Typeface font_bold = ResourcesCompat.getFont(SettingsActivity.this, R.font.europec_bold);
                TextView textView = alertDialog.getWindow().findViewById(R.id.alertTitle);
                if (textView != null) {
                    textView.setTypeface(font_bold);
                }

            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                alertDialog.setTitle(getResources().getString(R.string.settings_delete_title));
                alertDialog.setMessage(getResources().getString(R.string.settings_delete_desc));
                alertDialog.setCancelable(true);

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "ВІДМІНИТИ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ВИДАЛИТИ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // doOnSubscribe shows the loading dialog before the request
                                // starts. On success the dialog is hidden and local data is
                                // cleared as on log-out. On error only the dialog is hidden and a
                                // toast is shown, so local data stays. Adding the subscription to
                                // compositeDisposable lets onDestroy cancel it.
                                compositeDisposable.add(RepositoryProviderCabinet.getCabinetRepository().deleteProfile()
                                        .doOnSubscribe(disposable -> showLoading(disposable))
                                        .subscribe(
                                                o -> {
                                                    Log.d(LOG_TAG, "deleteProfile is success");
                                                    hideLoading();
                                                    onLogOutClearUserData();
                                                },
                                                throwable -> {
                                                    hideLoading();
                                                    AppUtils.showCustomToast(SettingsActivity.this
                                                            , getResources().getString(R.string.settings_delete_error)
                                                            , false);
                                                }
                                        )
                                );
                            }
                        });
                // The button views exist only once the dialog is shown, so the red colour is
                // applied in onShow rather than before show().
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
                    }
                });

                alertDialog.show();
                Typeface font_bold = ResourcesCompat.getFont(SettingsActivity.this, R.font.europec_bold);
                TextView textView = alertDialog.getWindow().findViewById(R.id.alertTitle);
                if (textView != null) {
                    textView.setTypeface(font_bold);
                }

            }
        });

        // The whole percent section, listener included, is set up only when the config flag is 1.
        if (deductionZSUView == 1) {
            llDeductionZSUSeekBar.setVisibility(View.VISIBLE);
            sbDeductionZSU.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only user-driven changes update the field and label. Programmatic
                    // setProgress below passes false, which is why the field and label are set
                    // explicitly afterwards.
                    if (b) {
                        deductionZSUPercent = i;
                        tvDeductionZSUPercent.setText(i + "%");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Starting a drag cancels the send scheduled by the previous release, so a
                    // quick re-adjust does not send the older value.
                    stopUpdateDeductionZSUAPI();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Sends whatever the last user-driven change stored; a tap that does not move
                    // the thumb resends the current value.
                    startUpdateDeductionZSUAPI(deductionZSUPercent);
                }
            });
            //Виводимо останнє збережене значення, якщо є.
            int lastDeductionZSUPercent = 0;
            // The saved percent comes from the first user row only. A null or empty value, or an
            // empty list, leaves 0; for example a stored "15" puts the thumb at 15 and shows
            // "15%".
            if (!userDataList.isEmpty()) {
                Log.d(LOG_TAG, userDataList.get(0).toString());
                if (userDataList.get(0).getDeductionZSU() != null && !userDataList.get(0).getDeductionZSU().isEmpty()) {
                    lastDeductionZSUPercent = Integer.parseInt(userDataList.get(0).getDeductionZSU());
                }
            }
            sbDeductionZSU.setProgress(lastDeductionZSUPercent);
            deductionZSUPercent = lastDeductionZSUPercent;
            tvDeductionZSUPercent.setText(lastDeductionZSUPercent + "%");
        } else {
            llDeductionZSUSeekBar.setVisibility(View.GONE);
        }

        // Shows "ver. " followed by this app's own versionName from the package manager.
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String currentVersion = pi.versionName;
            tvVer = findViewById(R.id.tvVer);
            tvVer.setText("ver. " + currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label keeps whatever text the layout gives it.
            e.printStackTrace();
        }

    }

    /**
     * Відкладаємо запит на бекенд сервер а при послідовних зміна значення відменяємо відправлення за API
     * та відсилаємо останній встановлений результат з SeekBar.
     **/
    private void startUpdateDeductionZSUAPI(int percent) {
        // Each call builds a new Runnable that captures this call's percent. The send scheduled by
        // an earlier release is removed by stopUpdateDeductionZSUAPI at the next touch, before
        // this field is replaced.
        runnableUpdateDeductionZSU = new Runnable() {
            @Override
            public void run() {
                compositeDisposable.add(
                        RepositoryProviderCabinet.getCabinetRepository().setDeductionZSU(percent)
                                .subscribe(
                                        o -> {
                                            // On success the percent goes to the cabinet
                                            // preferences and to the first user's database row,
                                            // which is opened and closed around the write. On
                                            // error the failure is only logged, and the local
                                            // values keep their previous percent.
                                            prefCab.edit().putInt("savedDeductionZSU", percent).apply();
                                            userDB.open();
                                            userDB.changeDeductionZSUPercent(userDataList.get(0).getProfileId(), percent);
                                            if (userDB != null) {
                                                userDB.close();
                                            }
                                        },
                                        e -> Log.d(LOG_TAG, "Error update deduction ZSU. " + e.getLocalizedMessage())
                                )
                );
            }
        };
        // onDestroy sets the static handler to null, so a later instance must create a new one
        // here before posting.
        if (handlerUpdateDeductionZSU == null) {
            handlerUpdateDeductionZSU = new Handler();
        }
        handlerUpdateDeductionZSU.removeCallbacks(runnableUpdateDeductionZSU);
        // Example: releasing at 30 sends 30 after 1000 ms, unless a new touch starts within that
        // second and cancels it.
        handlerUpdateDeductionZSU.postDelayed(runnableUpdateDeductionZSU, TIME_TO_WAIT_UPDATE_DEDUCTION_ZSU);

    }

    /**
     * Does nothing before the first release, while no runnable has been built yet.
     */
    private void stopUpdateDeductionZSUAPI() {
        if (runnableUpdateDeductionZSU != null && handlerUpdateDeductionZSU != null) {
            handlerUpdateDeductionZSU.removeCallbacks(runnableUpdateDeductionZSU);
        }
    }

    /**
     * Shared by log-out and by successful profile deletion. User rows are deleted only when the
     * list is non-empty. The database is left open here and closed in onDestroy. The
     * savedConfigData preferences are not touched.
     */
    private void onLogOutClearUserData() {
        if (!userDataList.isEmpty()) {
            userDB.open();
            userDB.deleteAllUsers();
        }
        // finish() still triggers onPause, which writes the card switch value back into this
        // preferences file after it has been cleared.
        pref.edit().clear().apply();
        prefCab.edit().clear().apply();
        // Posts the FCM token with the flag false and no listener. The call is added to
        // compositeDisposable, so it is cancelled if it is still running when onDestroy clears the
        // container.
        new SendFCMToken().postToken(compositeDisposable, App.getFCMToken(), false, null);
        MainActivity.navigationMenuAuthorized = false;
        // Disables the controls so they cannot be used again while the activity finishes.
        switchLogOut.setEnabled(false);
        switchLogOut.setClickable(false);
        switchCardOff.setEnabled(false);
        switchCardOff.setClickable(false);
        MainActivity.startMainFragment = true;
        finish();
    }

    /**
     * Builds a new dialog on every call with a frame animation as the image background. The
     * animation is started only after show(), once the view is attached. Back can cancel the
     * dialog, but that does not stop the request.
     */
    private void showLoading(Disposable disposable) {
        dialogLoading = new Dialog(this, android.R.style.Theme_Dialog);
        dialogLoading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater ll = getLayoutInflater();
        View inflatedLayout = ll.inflate(R.layout.progress, null);
        final ImageView imageView = inflatedLayout.findViewById(R.id.progresDialAnim);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.catanimation);

        dialogLoading.setContentView(inflatedLayout);
        dialogLoading.setCancelable(true);
        dialogLoading.setCanceledOnTouchOutside(false);
        dialogLoading.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialogLoading.show();

        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();
    }

    private void hideLoading() {
        dialogLoading.cancel();
    }

    /**
     * Runs on every pause, including the one before finishing, and stores the switch as the text
     * "true" or "false".
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "SettingsActivity onPause()");

        SharedPreferences sharedPreferences = getSharedPreferences(
                SettingsActivity.SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SettingsActivity.TAG_CARD_OFF, "" + switchCardOff.isChecked());
        editor.apply();
    }

    /**
     * Closes the database, which may still be open after onLogOutClearUserData. Clearing
     * disposables drops pending callbacks so they do not touch a destroyed screen. Removing the
     * pending send and nulling the static handler stops a delayed send from firing after the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userDB != null) userDB.close();
        if (compositeDisposable != null) compositeDisposable.clear();
        if (dialogLoading != null && dialogLoading.isShowing()) dialogLoading.cancel();
        if (runnableUpdateDeductionZSU != null && handlerUpdateDeductionZSU != null) {
            handlerUpdateDeductionZSU.removeCallbacks(runnableUpdateDeductionZSU);
            runnableUpdateDeductionZSU = null;
            handlerUpdateDeductionZSU = null;
        }
    }
}
