/*
 * Collects a trip's start and end points, fuel consumption figures and a fuel type with its price,
 * then opens WayMapsResultFragment with them in a Bundle. Fuel names and prices come from a REST
 * call in GetAllFuels. Entries with coordinates come from a local database read in onCreate. The
 * device's last known location comes from a GoogleApiClient that is connected between onStart and
 * onStop. Point choice starts with ChoosePositionDialogFragment and continues through a places
 * dialog, WayMapsSetMarkerFragment or a nearest-entry search; results arrive in onActivityResult,
 * where fieldStartPos and fieldFinalPos decide which field they fill. The inflated view is kept
 * for the fragment's lifetime, and the point labels and coordinates survive view destruction
 * through saveState and savedState.
 */
package ua.allenex.brsm.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ua.allenex.brsm.R;
import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.dialogfragments.ChoosePositionDialogFragment;
import ua.allenex.brsm.dialogfragments.GooglePlacesDialogFragment;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.models.FuelsItem;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.AppUtils;

/**
 * Implements the GoogleApiClient callbacks so that onConnected can store the last known location,
 * which the nearest-entry search measures from.
 */
public class WayMapsCalculationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String LOG_TAG = "myLogs";

    /**
     * These request codes are passed to setTargetFragment, so each dialog or fragment result
     * reaches onActivityResult under the matching code.
     */
    private static final int REQUEST_CHOOSE_POSITION = 1;
    private static final int REQUEST_GOOGLE_PLACES = 2;
    private static final int REQUEST_SET_MARKER = 3;

   /**
    * Holds the snapshot built by saveState in onDestroyView, or the bundle restored from instance
    * state; onSaveInstanceState may hand it on unchanged.
    */
   private Bundle savedState = null;
    /**
     * onDestroyView nulls savedStartPos and savedFinalPos; onSaveInstanceState treats both being
     * null as "view destroyed, reuse savedState".
     */
    private String savedStartPos = null;
    private String savedFinalPos = null;
    /**
     * True only between onDestroyView and the next onCreateView or onSaveInstanceState, meaning
     * savedState is current.
     */
    private boolean createdStateInDestroyView;
    private static final String SAVED_BUNDLE_TAG = "saved_bundle_way_calc";
    private static final String START_POS = "savedStartPos";
    private static final String FINAL_POS = "savedFinalPos";
    public static final String TAG_START_ADDRESS = "start_address_position";
    public static final String TAG_FINAL_ADDRESS = "final_address_position";
    public static final String TAG_START_LOC_LAT = "start_loc_latitude";
    public static final String TAG_START_LOC_LON = "start_loc_longitude";
    public static final String TAG_FINAL_LOC_LAT = "final_loc_latitude";
    public static final String TAG_FINAL_LOC_LON = "final_loc_longitude";
    public static final String TAG_FUEL_EXPENSE = "fuelExpense";
    public static final String TAG_FUELS_COST = "fuelType";
    private static final String TAG_INSIDE_CITY = "insideCity";
    private static final String TAG_OUTSIDE_CITY = "outsideCity";
    public static final String TAG_Expand_Liters = "expandLiters";
    public static final String EXPEND_DATA = "expendData";
    public static final String TAG_FUEL_TYPE = "fuelTypeSaved";
    /**
     * The 0 defaults stay when current position is chosen for a point; mLatitudeLocation and
     * mLongitudeLocation hold the last fix from onConnected and stay 0 until one arrives.
     */
    double startPosLat = 0, startPosLon = 0, finalPosLat = 0, finalPosLon = 0, mLatitudeLocation, mLongitudeLocation;
    /**
     * Integer consumption sent to the result screen: one field's value, or the integer average
     * when both fields are filled.
     */
    int fuelExpense = 0;
    TextView tvTitleStartPos, tvStartPos, tvTitleFinalPos, tvFinalPos, tvTitleRoad, tvTitleCity, tvVolumeTank, tvIndicator, tvIndicator2, etOutsideCity, etInsideCity ;
    TextView tvIndicator3,tvTitleVolumeTank, tvTitleGasType, tvGasType, tvTitleCountFuels;
    double queriedLocationLat, queriedLocationLon;

    GoogleApiClient mGoogleApiClient;
    UserDbManager userDataDb;
    Button btnCalculate;
    View inflatedView;
    ArrayList<UserDbItem> userProfDataList;
    private ArrayList<FuelsItem> fuelsList;
    ArrayList<FFSDBItem> ffsList;
    List <Long> listDistance;
    /**
     * Price of the chosen fuel, parsed from the price string of a fuel item.
     */
    double fuelCost = 0.0;
    public boolean currentStartPos = true, currentFinalPos = false;
    /**
     * Marks which text field opened the position chooser; each result handler fills that field,
     * then clears the flag so a later result can't overwrite it.
     */
    private boolean fieldStartPos = false, fieldFinalPos = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the snapshot from a previous instance so onSaveInstanceState can pass it on
        // even if the view is never rebuilt.
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
        }
        // The if covers only the builder line; the database read and the GPS check below run on
        // every onCreate.
        if (mGoogleApiClient == null)
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            // The database is opened, read into ffsList and closed at once, so the list is a fixed
            // snapshot for this fragment.
            ExternalFFSDbOpenHelper ffsDB = new ExternalFFSDbOpenHelper(getActivity());
            ffsDB.openDataBase();
            ffsList = ffsDB.getFFSData();
            ffsDB.close();
            listDistance = new ArrayList<>();
            // May show a dialog pointing to location settings when both providers are off.
            checkGPSStatus();


    }

    @Override
    public void onStart() {
        // Connecting here leads to onConnected, which fills the last known location used by the
        // nearest-entry search.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once and reused when the fragment returns from the back stack, so
        // its fields and listeners keep their state.
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_way_calculation, container, false);
            userDataDb = new UserDbManager(getActivity());
            userDataDb.open();
            userProfDataList = userDataDb.getUserData();
            userDataDb.close();

            // Runs asynchronously: fuelsList stays null and tvGasType keeps its layout text until
            // onPostExecute fills them.
            new GetAllFuels().execute();


            tvTitleStartPos            = inflatedView.findViewById(R.id.tvTitleStartPos);
            tvStartPos                = inflatedView.findViewById(R.id.tvStartPos);
            tvTitleFinalPos            = inflatedView.findViewById(R.id.tvTitleFinalPos);
            tvFinalPos                = inflatedView.findViewById(R.id.tvFinalPos);
            etOutsideCity                = inflatedView.findViewById(R.id.etOutsideCity);
            etInsideCity            = inflatedView.findViewById(R.id.etInsideCity);
            tvTitleVolumeTank        = inflatedView.findViewById(R.id.tvTitleVolumeTank);
            tvTitleGasType            = inflatedView.findViewById(R.id.tvTitleGasType);
            tvTitleCountFuels = inflatedView.findViewById(R.id.tvTitleCountFuels);
            tvTitleRoad                = inflatedView.findViewById(R.id.tvTitleRoad);
            tvTitleCity                = inflatedView.findViewById(R.id.tvTitleCity);
            btnCalculate            = inflatedView.findViewById(R.id.btnCalculate);
            tvIndicator                = inflatedView.findViewById(R.id.tvIndicator);
            tvIndicator2            = inflatedView.findViewById(R.id.tvIndicator2);
            tvIndicator3            = inflatedView.findViewById(R.id.tvIndicator3);
            tvVolumeTank            = inflatedView.findViewById(R.id.tvVolumeTank);
            // Takes the tank volume from the first stored profile entry and shows an empty label
            // when there is none.
            if(!userProfDataList.isEmpty()) {
                tvVolumeTank.setText(userProfDataList.get(0).getFuelTank());
            }
            else{
                tvVolumeTank.setText("");
            }
            tvGasType = inflatedView.findViewById(R.id.tvGasType);
            tvGasType.setOnClickListener(onClickGasType);
            tvIndicator3.setOnClickListener(onClickGasType);

            // On a fresh start the start field shows a fixed current-position label and the final
            // field is empty; all coordinates stay 0.
            if (savedInstanceState == null ) {
                savedStartPos ="Поточна позиція";
                savedFinalPos = "";

            } else {
                // Reads the labels and coordinates written by saveState; the 0 defaults apply when
                // the bundle is missing.
                savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
                if (savedState != null) {
                    savedStartPos = savedState.getString(START_POS);
                    savedFinalPos = savedState.getString(FINAL_POS);
                    startPosLat = savedState.getDouble(TAG_START_LOC_LAT);
                    startPosLon = savedState.getDouble(TAG_START_LOC_LON);
                    finalPosLat = savedState.getDouble(TAG_FINAL_LOC_LAT);
                    finalPosLon = savedState.getDouble(TAG_FINAL_LOC_LON);

                }
            }

            tvStartPos.setText(savedStartPos);
            tvFinalPos.setText(savedFinalPos);
            //set onclick listener for points position

            tvStartPos.setOnClickListener(onClickStartPos);
            tvIndicator.setOnClickListener(onClickStartPos);
            tvFinalPos.setOnClickListener(onClickFinalPos);
            tvIndicator2.setOnClickListener(onClickFinalPos);

            btnCalculate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String gettedInsideCity = etInsideCity.getText().toString();
                    String gettedOutsideCity = etOutsideCity.getText().toString();
                    String gettedFuelType = tvGasType.getText().toString();

                    // Both fields empty: asks whether to continue; continuing keeps the previous
                    // fuelExpense and saves nothing to preferences.
                    if ( gettedInsideCity.isEmpty() & gettedOutsideCity.isEmpty() ) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.alert_way_calc_price_message));
                        builder.setCancelable(false);

                        builder.setPositiveButton(getString(R.string.alert_way_calc_price_go),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        startWayResult();
                                    }
                                });

                        builder.setNegativeButton(getString(R.string.alert_way_calc_price_write),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } else if ( !gettedInsideCity.isEmpty() & !gettedOutsideCity.isEmpty() ) {

                        // Integer division truncates: inside 7 and outside 10 give (10 + 7) / 2 =
                        // 8.
                        fuelExpense = ( (Integer.parseInt(gettedOutsideCity) + Integer.parseInt(gettedInsideCity) ) / 2);
                        startWayResult();
                        writeExpandData(gettedInsideCity, gettedOutsideCity, gettedFuelType);

                    }else if ( !gettedInsideCity.isEmpty() ) {

                        // Only the inside figure is set, so it is used as is and the outside value
                        // is saved as empty.
                        fuelExpense = Integer.parseInt(gettedInsideCity);
                        startWayResult();
                        writeExpandData(gettedInsideCity, "", gettedFuelType);


                    }else if ( !gettedOutsideCity.isEmpty() ) {

                        fuelExpense = Integer.parseInt(gettedOutsideCity);
                        startWayResult();
                        writeExpandData("", gettedOutsideCity, gettedFuelType);
                    }

                }
            });
            // Prefills both consumption fields from the values writeExpandData stored; empty when
            // nothing was saved.
            SharedPreferences prefs = getActivity().getSharedPreferences(EXPEND_DATA, Context.MODE_PRIVATE);
            String s_insideCity = prefs.getString(TAG_INSIDE_CITY, "");
            String s_outsideCity = prefs.getString(TAG_OUTSIDE_CITY, "");
            etInsideCity.setText(s_insideCity);
            etOutsideCity.setText(s_outsideCity);


        } else {
            // Reuse path: the kept view is detached from the container so the fragment manager can
            // attach it again, since a view that still has a parent can't be added.
            container.removeView(inflatedView);
            savedStartPos = tvStartPos.getText().toString();
            savedFinalPos = tvFinalPos.getText().toString();
            // The view is live again, so savedState no longer reflects the screen and
            // onSaveInstanceState must take a fresh snapshot.
            createdStateInDestroyView = false;
        }

        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves both field strings and the fuelExpense already computed by the click handler; the fuel
     * type argument is not written.
     */
    private void writeExpandData(String insideCity, String outsideCity, String fuelTypeS){
        SharedPreferences.Editor ed;
        ed = getActivity().getSharedPreferences(EXPEND_DATA, Context.MODE_PRIVATE).edit();
        ed.putString(TAG_INSIDE_CITY, insideCity);
        ed.putString(TAG_OUTSIDE_CITY, outsideCity);
        ed.putString(TAG_Expand_Liters, fuelExpense+"");

        // commit writes synchronously, so the values are stored before the result fragment
        // replaces this one.
        ed.commit();
    }


    //set onClickListener for start and final position
    private View.OnClickListener onClickStartPos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks the start field as the target of the chooser result delivered to
            // onActivityResult.
            fieldStartPos = true;
            fieldFinalPos = false;

            alertDialogChoosePosition();

        }
    };

    private View.OnClickListener onClickFinalPos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fieldStartPos = false;
            fieldFinalPos = true;

            alertDialogChoosePosition();

        }
    };

    private View.OnClickListener onClickGasType = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list opens only when tvGasType has text; onPostExecute sets that text from the
            // first loaded fuel.
            String message = tvGasType.getText().toString();
            if (!message.isEmpty()) {
                alertDialogFuels();
            }
        }
    };

    //alertDialog for choosing start and final position
    private void alertDialogChoosePosition(){
        // Because this fragment is the target, the chosen option comes back in onActivityResult
        // with REQUEST_CHOOSE_POSITION.
        DialogFragment chooseLocation = new ChoosePositionDialogFragment();
        chooseLocation.setTargetFragment(this, REQUEST_CHOOSE_POSITION);
        chooseLocation.show(getFragmentManager(), chooseLocation.getClass().getName());
        chooseLocation.setCancelable(false);

    }

    /**
     * Opens the places dialog with this fragment as target, so the picked place arrives under
     * REQUEST_GOOGLE_PLACES.
     */
    private void alertDialogGooglePlases(){

        DialogFragment googlePlacesDialogFragment = new GooglePlacesDialogFragment();
        googlePlacesDialogFragment.setTargetFragment(this, REQUEST_GOOGLE_PLACES);
        googlePlacesDialogFragment.show(getFragmentManager(), googlePlacesDialogFragment.getClass().getName());
        googlePlacesDialogFragment.setCancelable(false);

    }

    private void alertDialogFuels() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Оберіть пальне");
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.alertMapD_button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        // Names are copied in list order, so the clicked index `which` maps straight to the name
        // array.
        final String[] fuelNames = new String[fuelsList.size()];
        for (int i = 0; i < fuelsList.size(); i ++) {
            fuelNames[i] = fuelsList.get(i).getNameFuel();
        }

        builder.setItems(fuelNames, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String stringFuelName = fuelNames[which];

                // Finds the fuel by name and takes its parsed price; with duplicate names, the
                // last match in the list wins.
                for(int i = 0; i < fuelsList.size(); i++) {
                    if (stringFuelName.equals(fuelsList.get(i).getNameFuel())) {

                        fuelCost = Double.parseDouble(fuelsList.get(i).getPrice());
                        tvGasType.setText(fuelsList.get(i).getNameFuel());
                    }
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and updateUI runs only for accepted results.
        if (resultCode == Activity.RESULT_OK) {
        switch (requestCode) {

            case REQUEST_CHOOSE_POSITION:

                // The chooser returns the string resource id of the option picked; a missing extra
                // gives -1, which matches no option and falls to the places-dialog branch.
                int choose = data.getIntExtra("choose_position", -1);

                //if user choose current location
                if (choose == R.string.alertMapD_current_position) {

                    if (fieldStartPos) {
                        tvStartPos.setText(getResources().getString(choose));
                        fieldStartPos = false;
                        currentStartPos = true;
                        currentFinalPos = false;
                        // Resets the coordinates to 0 while the label shows the current-position
                        // text; the result screen receives these values.
                        startPosLat = 0.00;
                        startPosLon = 0.00;
                    } else if (fieldFinalPos) {
                        tvFinalPos.setText(getResources().getString(choose));
                        fieldFinalPos = false;
                        currentStartPos = false;
                        currentFinalPos = true;
                        finalPosLat = 0.00;
                        finalPosLon = 0.00;
                    }
                //if user choose set marker position
                } else if (choose == R.string.alertMapD_set_marker_position) {
                    // Replaces this fragment with the marker screen; the point flags stay set on
                    // this instance, so the marker result fills the same field later.
                    Fragment fragment = new WayMapsSetMarkerFragment();
                    fragment.setTargetFragment(this, REQUEST_SET_MARKER);
                    replaceFragment(fragment);
                }
                //nearest ffs
                else if (choose == R.string.alertMapD_nearest_ffs) {
                    Log.d("myLogs", "Current LOCATION =  " + mLatitudeLocation + ", " + mLongitudeLocation);
                    // Rebuilds the distance list from the last known location to every ffsList
                    // entry; Collections.min requires ffsList to be non-empty, since it throws on
                    // an empty list.
                    listDistance.clear();
                        for (int i = 0; i < ffsList.size(); i++) {
                            listDistance.add(getDistanceMeters(mLatitudeLocation, mLongitudeLocation, ffsList.get(i).getLatitude(), ffsList.get(i).getLongitude()));
                        }
                        Long  nearDist = Collections.min(listDistance);

                        for (int i = 0; i < ffsList.size(); i++) {
                            // nearDist is a Long and getDistanceMeters returns a long, so ==
                            // unboxes and compares values. With ties, only the first match is
                            // applied, because the field flag is cleared after it.
                            if (nearDist == getDistanceMeters(mLatitudeLocation, mLongitudeLocation, ffsList.get(i).getLatitude(), ffsList.get(i).getLongitude())) {

                                if (fieldStartPos) {
                                    // The field shows the raw "latitude,longitude" text because an
                                    // entry carries no address here.
                                    tvStartPos.setText(ffsList.get(i).getLatitude()+","+ffsList.get(i).getLongitude());
                                    startPosLat = ffsList.get(i).getLatitude();
                                    startPosLon = ffsList.get(i).getLongitude();
                                    fieldStartPos = false;
                                    currentStartPos = false;
                                } else if (fieldFinalPos) {
                                    tvFinalPos.setText(ffsList.get(i).getLatitude()+","+ffsList.get(i).getLongitude());
                                    finalPosLat = ffsList.get(i).getLatitude();
                                    finalPosLon = ffsList.get(i).getLongitude();
                                    fieldFinalPos = false;
                                    currentFinalPos = false;
                                }
                            }
                        }
                    }

                else
                {
                    // Any other option, including the -1 default, opens the places dialog for a
                    // typed search.
                    DialogFragment googlePlacesDialogFragment = new GooglePlacesDialogFragment();
                    googlePlacesDialogFragment.setTargetFragment(this, REQUEST_GOOGLE_PLACES);
                    googlePlacesDialogFragment.show(getFragmentManager(), googlePlacesDialogFragment.getClass().getName());
                }
                break;

            case REQUEST_GOOGLE_PLACES:
                String placeMarker = data.getStringExtra("google_places");
                // When the extras are missing, the defaults 0.1 and 0.2 are used as coordinates.
                queriedLocationLat=data.getDoubleExtra("queriedLocation_latitude", .1);
                queriedLocationLon=data.getDoubleExtra("queriedLocation_longitude", .2);
                if (fieldStartPos) {
                    tvStartPos.setText(placeMarker);
                    startPosLat = queriedLocationLat;
                    startPosLon = queriedLocationLon;
                    fieldStartPos = false;
                    currentStartPos = false;
                } else if (fieldFinalPos) {
                    tvFinalPos.setText(placeMarker);
                    finalPosLat = queriedLocationLat;
                    finalPosLon = queriedLocationLon;
                    fieldFinalPos = false;
                    currentFinalPos = false;
                }
                break;

            case REQUEST_SET_MARKER:
                // Same handling as the places result, but the label and coordinates come from the
                // marker screen's extras.
                String placeSetMarker = data.getStringExtra("marker_places");
                queriedLocationLat=data.getDoubleExtra("markerLocation_latitude", .1);
                queriedLocationLon=data.getDoubleExtra("markerLocation_longitude", .2);
                if (fieldStartPos) {
                    tvStartPos.setText(placeSetMarker);
                    startPosLat = queriedLocationLat;
                    startPosLon = queriedLocationLon;
                    fieldStartPos = false;
                    currentStartPos = false;
                } else if (fieldFinalPos) {
                    tvFinalPos.setText(placeSetMarker);
                    finalPosLat = queriedLocationLat;
                    finalPosLon = queriedLocationLon;
                    fieldFinalPos = false;
                    currentFinalPos = false;
                }
                break;
            default:
                break;
        }
        updateUI();
        }

    }

    private void updateUI() {

    }

    /**
     * Uses the class name as both back-stack name and tag. If such an entry is already on the back
     * stack, popBackStackImmediate returns to it and the new instance, with its arguments, is
     * dropped. It is also not added when a fragment with that tag is already present.
     */
    private void replaceFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.frame_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.addToBackStack(backStateName);
            ft.commit();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The snapshot is taken here while the kept views still hold the current labels; nulling
        // the strings below marks the view as gone for onSaveInstanceState.
        savedState = saveState();
        createdStateInDestroyView = true;
        savedStartPos = null;
        savedFinalPos = null;
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etInsideCity.getWindowToken(), 0);
        Log.d(LOG_TAG, "startPosLat=" + startPosLat + " startPosLon=" + startPosLon + " finalPosLat=" + finalPosLat + " finalPosLon=" + finalPosLon);
    }

    /**
     * Reads the text views directly, so it depends on inflatedView's views having been found in
     * onCreateView.
     */
    private Bundle saveState() {
        Bundle state = new Bundle();
        state.putString(START_POS, tvStartPos.getText().toString());
        state.putString(FINAL_POS, tvFinalPos.getText().toString());
        state.putDouble(TAG_START_LOC_LAT, startPosLat);
        state.putDouble(TAG_START_LOC_LON,startPosLon);
        state.putDouble(TAG_FINAL_LOC_LAT,finalPosLat);
        state.putDouble(TAG_FINAL_LOC_LON, finalPosLon);

        return state;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // View destroyed: the onDestroyView snapshot is saved. View live: savedState is reused
        // only if it was just built in onDestroyView, otherwise a fresh snapshot is taken.
        if (savedStartPos == null && savedFinalPos == null) {
            outState.putBundle(SAVED_BUNDLE_TAG, savedState);
        } else {
            outState.putBundle(SAVED_BUNDLE_TAG, createdStateInDestroyView ? savedState : saveState());
        }
        createdStateInDestroyView = false;
        super.onSaveInstanceState(outState);
    }

    /**
     * Reports only whether the GPS provider is enabled; the network provider is not checked here.
     */
    public boolean isGPSEnabled (Context context){
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A provider whose status check throws is treated as disabled; the dialog appears only when
     * neither GPS nor network is enabled, and its button opens system location settings.
     */
    private void checkGPSStatus(){
        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = false;
        try {
            enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e){

        }
        // getting network status
        boolean enabledNetwork = false;
        try {
            enabledNetwork = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception e) {

        }
        if (!enabledGPS && !enabledNetwork) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(getString(R.string.way_calculate_gps_status));
            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            dialog.create().show();
        }
    }

    private void startWayResult(){
        // Both point labels must have text; otherwise a validation toast is shown and no
        // navigation happens.
        if (!tvStartPos.getText().toString().isEmpty()&& !tvFinalPos.getText().toString().isEmpty()) {

            Bundle bundle = new Bundle();

            bundle.putString(TAG_START_ADDRESS, tvStartPos.getText().toString());
            bundle.putString(TAG_FINAL_ADDRESS, tvFinalPos.getText().toString());
            bundle.putDouble(TAG_START_LOC_LAT, startPosLat);
            bundle.putDouble(TAG_START_LOC_LON, startPosLon);
            bundle.putDouble(TAG_FINAL_LOC_LAT, finalPosLat);
            bundle.putDouble(TAG_FINAL_LOC_LON, finalPosLon);
            // Consumption goes as an int and the fuel price as a double, under the keys
            // WayMapsResultFragment is given.
            bundle.putInt(TAG_FUEL_EXPENSE, fuelExpense );
            bundle.putDouble(TAG_FUELS_COST, fuelCost);

            Fragment fragment = new WayMapsResultFragment();
            fragment.setArguments(bundle);
            replaceFragment(fragment);

        } else{
            AppUtils.showCustomToast(getContext(), getString(R.string.way_calculate_valid_message), false);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Without fine or coarse location permission the last location stays unset and the
        // nearest-entry search measures from 0,0.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getLastLocation may return null when no fix is cached; the previous coordinates are then
        // kept.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            mLatitudeLocation = mLastLocation.getLatitude();
            mLongitudeLocation = mLastLocation.getLongitude();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Spherical law of cosines on a sphere of radius 6378100 m, rounded to whole metres. Example:
     * two points one degree of latitude apart on the same meridian give an angle of 0.0174533 rad,
     * so 6378100 × 0.0174533 ≈ 111319 m.
     */
    public static long getDistanceMeters (double lat1, double lng1, double lat2, double lng2) {
        double lat1rad = Math.toRadians(lat1);
        double lat2rad = Math.toRadians(lat2);
        double long1rad = Math.toRadians(lng1);
        double long2rad = Math.toRadians(lng2);

        double angle = Math.acos(Math.sin(lat1rad) * Math.sin(lat2rad) + Math.cos(lat1rad) * Math.cos(lat2rad) * Math.cos(long1rad - long2rad));
        if (angle < 0) angle = Math.PI + angle;
        double dist = Math.round(6378100d * angle);
        return (long) dist;
    }

    /**
     * Shows an animated progress dialog, fetches the fuel list over REST in the background, then
     * parses it into fuelsList and selects the first fuel as the default.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetAllFuels extends AsyncTask<URL, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflate = getActivity().getLayoutInflater();
            View vi = inflate.inflate(R.layout.progress, null);
            ImageView progressImage = vi.findViewById(R.id.progresDialAnim);
            progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // The progress image's background is an AnimationDrawable, started after the dialog is
            // shown.
            progressImage.setBackgroundResource(R.drawable.catanimation);
            dialog.setContentView(vi);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
            dialog.show();
            final AnimationDrawable frameAnimation = (AnimationDrawable) progressImage.getBackground();
            frameAnimation.start();
        }

        @Override
        protected String doInBackground(URL... params) {

            // Execute performs the GET, and its body is read back through the static
            // RestClient.getResponse.
            RestClient.Execute("GET", null, "get_all_fuels", getActivity(), null, false);
            return RestClient.getResponse();
       }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Stops if the fragment is no longer attached, because getString and the views need an
            // activity.
            if (getActivity() == null) {
                return;
            }

            Log.d(LOG_TAG, "WayCalculationFragment result = " + response);

            if (response != null) {
               // The list is replaced only when a body arrives. Each object needs id, name, price,
               // code and sort; a parse failure or an empty array is caught, leaving the items
               // parsed so far and tvGasType unchanged.
               fuelsList = new ArrayList<>();

                try {
                    JSONArray json = new JSONArray(response);

                    for (int i = 0; i < json.length(); i++) {

                        JSONObject obj = json.getJSONObject(i);
                        FuelsItem jsonObject = new FuelsItem();

                        jsonObject.setId(obj.getInt("id"));
                        jsonObject.setNameFuel(obj.getString("name"));
                        jsonObject.setPrice(obj.getString("price"));
                        jsonObject.setCode(obj.getString("code"));
                        jsonObject.setSort(obj.getInt("sort"));

                        fuelsList.add(jsonObject);
                    }

                    tvGasType.setText(fuelsList.get(0).getNameFuel());


                    // The first fuel's price becomes fuelCost until the user picks another fuel in
                    // alertDialogFuels.
                    fuelCost = Double.parseDouble(fuelsList.get(0).getPrice());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else {
                AppUtils.showCustomToast(getContext(), getString(R.string.network_connection_null_result), false);
            }
            // Closes the progress dialog after both the success and the null-response paths.
            dialog.cancel();
        }

    }



}
