/*
 * Builds the home screen: a grid of navigation buttons plus optional info blocks. Their visibility
 * starts from the "savedConfigData" preferences and is then refreshed from the configuration
 * LiveData of an activity-scoped OtherViewModel. The inflated view is cached in a field, so
 * returning to this fragment reuses the same views and listeners instead of inflating again.
 * Buttons that need a signed-in user read isMyButtonEnabled, which onResume sets from
 * MainActivity.navigationMenuAuthorized, and open LoginActivity when it is false. Screen changes
 * go through replaceFragment. When a stored setting allows it, rotating the device to landscape
 * opens the card screen.
 */
package ua.allenex.brsm.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.Card.CardActivity;
import ua.allenex.brsm.activities.Card.CardUseSensorActivity;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.asyncTasks.FFSAsyncTask;
import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.MonobankaData;
import ua.allenex.brsm.models.NotifStartApp;
import ua.allenex.brsm.screen.LoginActivity;
import ua.allenex.brsm.screen.cabinet.CabinetFragment;
import ua.allenex.brsm.utils.OnEventListener;
import ua.allenex.brsm.utils.OrientationManager;
import ua.allenex.brsm.viewmodel.OtherViewModel;

public class MainFragment extends Fragment implements OrientationManager.OrientationListener {

    private final String LOG_TAG = "myLogs";
    /**
     * Set only in onResume. Every guarded click handler reads it at click time, so a click before
     * the first onResume is treated as signed out.
     */
    private boolean isMyButtonEnabled = false;
    SharedPreferences preferConf;
    /**
     * 1 shows the deduction block and any other value hides it. It is seeded from preferences and
     * overwritten when the configuration carries a value.
     */
    private int deductionZSUView = 0;
    /**
     * 1 puts btnPW into the grid and any other value puts btnFW there; showPWorFWbtn reads it.
     */
    private int showPWorFW = 0;
    private boolean settingShowCard;
    private LiveData<MobileConfiguration> mConfig;
    private OtherViewModel otherViewModel;
    /**
     * Kept across view recreation: onCreateView inflates and wires listeners only while this is
     * null.
     */
    View inflatedView;
    GridLayout glMain;
    RelativeLayout rlDeductionZSU;
    Button btnFW, btnPW, btnCard, btnMapAzk, btnCabinet, btnMonobanka;
    LinearLayout llDeductionZSU, llMonobanka;
    TextView tvZSUControl, tvMonobanka, tvRules;
    /**
     * Reassigned by each click handler just before replaceFragment, so it only ever holds the most
     * recently created screen.
     */
    Fragment fragment;

    /**
     * Created anew in each onResume when the card setting is on.
     */
    OrientationManager orientationManager;

    public MainFragment() { }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        if (inflatedView == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            inflatedView = inflater.inflate(R.layout.fragment_main, container, false);

            // Scoping to the activity means fragments of the same activity get the same
            // OtherViewModel instance and config LiveData.
            otherViewModel = ViewModelProviders.of(getActivity()).get(OtherViewModel.class);

            preferConf = getActivity().getSharedPreferences("savedConfigData", Context.MODE_PRIVATE);
            // The stored value applies until a configuration arrives, so the block shows at once
            // using the last saved setting.
            deductionZSUView = preferConf.getInt("showDeductionZSU", 0);

            glMain = inflatedView.findViewById(R.id.glMain);

            //pravila
            tvRules = inflatedView.findViewById(R.id.tvRules);
            // Opens the rules page in whichever app handles ACTION_VIEW for that address.
            tvRules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fuel-station.example/loyalty-rules"));
                    startActivity(browserIntent);
                }
            });

            //block deductionZSU
            llDeductionZSU = inflatedView.findViewById(R.id.llDeductionZSU);
            tvZSUControl = inflatedView.findViewById(R.id.tvZSUControl);
            llMonobanka = inflatedView.findViewById(R.id.llMonobanka);
            tvMonobanka = inflatedView.findViewById(R.id.tvMonobanka);
            btnMonobanka = inflatedView.findViewById(R.id.btnMonobanka);


            rlDeductionZSU = inflatedView.findViewById(R.id.rlDeductionZSU);
            // Signed-in users get CabinetFragment with the "Discount" tab argument; everyone else
            // is sent to LoginActivity.
            rlDeductionZSU.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isMyButtonEnabled) {
                        fragment = new CabinetFragment();
                        replaceFragment(fragment, "Discount");
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            if (deductionZSUView == 1) llDeductionZSU.setVisibility(View.VISIBLE);
            else llDeductionZSU.setVisibility(View.GONE);

            // Must run after preferConf and the three Monobanka views above are assigned, because
            // showHideMonobanka uses all of them.
            showHideMonobanka();

            //Button map azk
            btnMapAzk = inflatedView.findViewById(R.id.btnMapAzk);
            btnMapAzk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The map may first wait for a background data load; see openMAPAzkFragment.
                    openMAPAzkFragment();
                }
            });

            //Button Card
            btnCard = inflatedView.findViewById(R.id.btnCard);
            btnCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card screen is an activity, so it is started with an Intent rather than
                    // through replaceFragment.
                    if(isMyButtonEnabled) {
                        Intent intent = new Intent(getActivity(), CardActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });

            //Button FW
            btnFW = inflatedView.findViewById(R.id.btnFW);
            btnFW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isMyButtonEnabled) {
                        fragment = new CabinetFragment();
                        // Opens the same class as the cabinet button, but passes "FW" as the
                        // CUSTOM_TAB argument.
                        replaceFragment(fragment, "FW");
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });

            //Button PW
            btnPW = inflatedView.findViewById(R.id.btnPW);
            btnPW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isMyButtonEnabled) {
                        fragment = new PWalletFragment();
                        // A null tab means no arguments bundle is attached.
                        replaceFragment(fragment, null);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });

            //Button CABINET
            btnCabinet = inflatedView.findViewById(R.id.btnCabinet);
            btnCabinet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isMyButtonEnabled) {
                        fragment = new CabinetFragment();
                        replaceFragment(fragment, null);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });

            showPWorFW = preferConf.getInt("showWallet", 0);
            // Called once before any configuration arrives, so the grid holds one of the two
            // wallet buttons from the start.
            showPWorFWbtn();


            mConfig = otherViewModel.getConfig();
            // If getConfig returns null, there are no live updates and only the preference values
            // apply.
            if (mConfig != null)
                mConfig.observe(this, configuration -> {
                    if (configuration != null) {
                        // A null field leaves the current visibility untouched, so only an
                        // explicit value changes it. For example, 0 hides the block and stores 0
                        // in deductionZSUView.
                        if (configuration.getCabinetDeductionZSU() != null) {
                            if (configuration.getCabinetDeductionZSU() == 1) {
                                deductionZSUView = 1;
                                llDeductionZSU.setVisibility(View.VISIBLE);
                            } else {
                                deductionZSUView = 0;
                                llDeductionZSU.setVisibility(View.GONE);
                            }
                        }
                        // Runs on every emission and rereads "monobankaData" from preferences, not
                        // from the configuration object.
                        showHideMonobanka();

                        if (configuration.getShowWallet() != null) {
                            if (configuration.getShowWallet() == 1) {
                                showPWorFW = 1;
                            } else {
                                showPWorFW = 0;
                            }
                            // Only reached when the configuration carries a wallet value; it
                            // rebuilds the grid slot from showPWorFW.
                            showPWorFWbtn();
                        }

                        if (configuration.getNotifStartApp() != null) {
                            // The id of the last notice shown. Its default of 0 means any active
                            // notice with an id of 1 or more qualifies on first run.
                            Integer notifStartAppActual = preferConf.getInt("notifStartApp", 0);
                            try {
                                NotifStartApp notifStartApp =
                                        new Gson().fromJson(configuration.getNotifStartApp(), NotifStartApp.class);
                                // Example: stored id 3 and an active incoming id 4 shows the
                                // dialog and stores 4. A later emission with id 4 fails 4 > 4, so
                                // each notice appears once.
                                if (notifStartApp != null && notifStartApp.getActive() &&
                                        notifStartApp.getId() > notifStartAppActual) {
                                    // Saved before the dialog is built, so a notice is not retried
                                    // even if building the dialog throws.
                                    preferConf.edit().putInt("notifStartApp", notifStartApp.getId()).apply();
                                    AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                                    if (notifStartApp.getTitle() != null) alertDialog.setTitle(notifStartApp.getTitle());
                                    if (notifStartApp.getMessage() != null) alertDialog.setMessage(notifStartApp.getMessage());
                                    alertDialog.setCancelable(true);
                                    // The listener is empty because pressing an AlertDialog button
                                    // already dismisses the dialog.
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                            "ЗАКРИТИ", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    alertDialog.show();
                                    // The font is set after show() because the dialog's title view
                                    // is only created once the dialog is shown. A null lookup is
                                    // skipped.
                                    Typeface font = ResourcesCompat.getFont(getContext(), R.font.europec_bold);
                                    TextView textViewTitle = alertDialog.getWindow().findViewById(R.id.alertTitle);
                                    if (textViewTitle != null)
                                        textViewTitle.setTypeface(font);
                                }
                            } catch (Exception e) {
                                // Any parse or dialog failure is only logged; the visibility
                                // updates above have already been applied.
                                Log.e(LOG_TAG, "Error parse notif start app");
                            }

                        }
                    }
                });


        } else {
            // On reuse, the cached view is detached from the container first so it can be returned
            // and attached again.
            container.removeView(inflatedView);
        }
        return inflatedView;
    }

    /**
     * Removes both buttons, then re-adds only the selected one, so repeated calls never put a
     * wallet button in the grid twice. The re-added button goes to the end of the grid's child
     * order; removing a button that is not in the grid does nothing.
     */
    private void showPWorFWbtn() {
        glMain.removeView(btnPW);
        glMain.removeView(btnFW);
        if (showPWorFW == 1) {
            btnFW.setVisibility(View.GONE);
            btnPW.setVisibility(View.VISIBLE);
            glMain.addView(btnPW);
        } else {
            btnFW.setVisibility(View.VISIBLE);
            btnPW.setVisibility(View.GONE);
            glMain.addView(btnFW);
        }
    }
    private void showHideMonobanka() {
        // With no stored value nothing changes, and the block keeps the visibility set in the
        // layout.
        String monobankaDataStr = preferConf.getString("monobankaData", null);
        if (monobankaDataStr != null) {
            try {
                MonobankaData monobankaData = new Gson().fromJson(monobankaDataStr, MonobankaData.class);
                if (monobankaData != null) {
                    if (monobankaData.getIsShow() == 1) {
                        llMonobanka.setVisibility(View.VISIBLE);
                        tvMonobanka.setText(monobankaData.getText());
                        btnMonobanka.setText(monobankaData.getTitle());
                        // The listener is replaced on every call, so the button opens the URL from
                        // the most recently parsed data.
                        btnMonobanka.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(monobankaData.getUrl()));
                                startActivity(browserIntent);
                            }
                        });
                    } else {
                        llMonobanka.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void openMAPAzkFragment() {
        // The App flag is process-wide. On the first open, FFSAsyncTask runs and the map opens
        // only from onComplete; after that it opens directly.
        if(!App.getIsFFSUpdated()) {
            FFSAsyncTask ffsAsyncTask = new FFSAsyncTask(getContext(), new OnEventListener<String>() {
                @Override
                public void onSuccess(String json) {

                }

                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onComplete(String json) {
                    // Setting the flag here makes every later open skip the task.
                    App.setIsFFSUpdated(true);
                    fragment = new MapAzkFragment();
                    replaceFragment(fragment, null);
                }
            });
            ffsAsyncTask.execute();
        } else {
            fragment = new MapAzkFragment();
            replaceFragment(fragment, null);
        }
    }
    private void replaceFragment(Fragment fragment, String customTab) {
        // The class name is both the tag and the back-stack name, so a screen class is looked up
        // by the same string in both places.
        String backStateName = fragment.getClass().getName();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // With flags 0, entries above the named one are popped and the named one stays on top.
        // Example: with back stack [Cabinet, Map], tapping Cabinet pops Map and shows the existing
        // Cabinet; the new instance is discarded and its customTab is never applied.
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);

        // Nothing is added when an entry was popped or a fragment with that tag is already
        // attached.
        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null) { //fragment not in back stack, create it.
            if (customTab != null) {
                Bundle bundle = new Bundle();
                bundle.putString("CUSTOM_TAB", customTab);
                fragment.setArguments(bundle);
            }

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.frame_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            // The entry uses the class name, so a later replaceFragment for the same class can pop
            // back to it.
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "MainFragment onResume()");
        // Checked on every resume, so returning from LoginActivity updates the buttons. The 0.5
        // alpha only dims them; they stay clickable, and the handlers route to login.
        if(MainActivity.navigationMenuAuthorized) {
            btnCard.setAlpha(1f);
            btnCabinet.setAlpha(1f);
            btnFW.setAlpha(1f);
            btnPW.setAlpha(1f);
            isMyButtonEnabled = true;
            tvZSUControl.setText("Керувати");
            tvZSUControl.setTextColor(getResources().getColor(R.color.white_gray));
        } else {
            btnCabinet.setAlpha(0.5f);
            btnCard.setAlpha(0.5f);
            btnFW.setAlpha(0.5f);
            btnPW.setAlpha(0.5f);
            isMyButtonEnabled = false;
            tvZSUControl.setText("Приєднатися");
            tvZSUControl.setTextColor(getResources().getColor(R.color.colorAccent));
        }

        //show hide card
        SharedPreferences sharedPreferencesLogin = getActivity().getSharedPreferences("settingsOptions", Context.MODE_PRIVATE);
        // The default "true" keeps card display on unless it is stored otherwise. An empty string
        // turns it off, and parseBoolean yields true only for "true" in any letter case.
        String switchCardOff = sharedPreferencesLogin.getString("switchCardOff", "true");
        if (!switchCardOff.isEmpty()) {
            settingShowCard = Boolean.parseBoolean(switchCardOff);
        } else {
            settingShowCard = false;
        }

        if(settingShowCard) {
            // A new manager is created on each resume and this fragment is its listener.
            orientationManager = new OrientationManager(getActivity(), 3, this);

            // Only signed-in users get rotation events.
            if(MainActivity.navigationMenuAuthorized) {
                orientationManager.enable();
            } else {
                orientationManager.disable();
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The guard matches onResume, which creates orientationManager only when settingShowCard
        // is true.
        if (settingShowCard)
            orientationManager.disable();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(inflatedView != null) {
            ViewGroup parentViewGroup = (ViewGroup) inflatedView.getParent();
            if (parentViewGroup != null) {
                // Clears every child of the cached view's parent, so the next onCreateView can
                // return inflatedView without it still being attached.
                parentViewGroup.removeAllViews();
            }
        }
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // Both portrait readings lock the activity to normal portrait. Each landscape reading
        // locks its matching landscape orientation and then opens the card screen.
        switch (screenOrientation) {
            case PORTRAIT:
            case REVERSED_PORTRAIT:
                MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case LANDSCAPE:
                MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                showCard();
                break;
            case REVERSED_LANDSCAPE:
                MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                showCard();
                break;
        }
    }

    private void showCard() {
        // Rechecks the setting, which onResume may have reread since the manager was created.
        if (settingShowCard) {
            Intent intent = new Intent(getActivity(), CardUseSensorActivity.class);
            startActivity(intent);
        }
    }
}
