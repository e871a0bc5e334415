/*
 * Builds a map search dialog where the user narrows a station list by region, by address, by
 * services and by fuel types, switching between these four sections with radio buttons over one
 * shared ListView. Every choice is written at once to the "selectedItemsInFilter"
 * SharedPreferences under the TAG_* keys, so the sections read each other's saved values when they
 * are rebuilt. onCreateDialog opens the external database, wires the radio buttons and shows the
 * region section first. The region and address lists query that database, and onDestroyView closes
 * it. Pressing OK only tells the target fragment, through onActivityResult, that a selection
 * exists. The selections themselves stay in the preferences.
 */
package ua.allenex.brsm.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.CustomFilterAdapter;
import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.fragments.MapAzkFragment;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.models.FilterItem;

/**
 * Dialog fragment that is also its own button listener. Each show method replaces the ListView
 * adapter and item-click listener, so whichever section ran last decides what a list tap does.
 */
public class MapSearchDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    final String LOG_TAG = "myLogs";

    /**
     * Name of the preferences file shared by all sections. The two write methods open the same
     * file by its literal name.
     */
    public static final String FILTER_PREFERENCES = "selectedItemsInFilter";
    /**
     * Intent extra that onClick sets to 1 when OK is pressed.
     */
    public static final String EXIST_SELECTED_ITEM = "existSelectedItem";

    /**
     * Database rows for the saved region, filled by showAddressList. Index i matches
     * addressListResult index i.
     */
    ArrayList<FFSDBItem> listDB;
    /**
     * Distinct region names shown in the region list. It is built once in onCreateDialog and only
     * ever appended to.
     */
    ArrayList<String> regionListResult;

    View view;
    private EditText etInputSearch;
    private ImageView ivClear;
    RadioGroup rgFilterSection;
    RadioButton rbSearchRegion, rbSearchAddress, rbServices, rbFuels;
    private ListView filterListView;
    /**
     * Database helper opened in onCreateDialog before any list is built and closed in
     * onDestroyView.
     */
    ExternalFFSDbOpenHelper ffsDb;

    /**
     * Raw region column values as returned by the database, which may repeat.
     */
    String[] regionList;
    ArrayAdapter<String> addressAdapter, regionAdapter;
    /**
     * Display strings for the address list, one per listDB row in the same order.
     */
    ArrayList<String> addressListResult;
    ArrayList<FilterItem> servicesArrList, fuelsArrList, regionArrList, addressArrList;

    /**
     * Checkable adapters over servicesArrList and fuelsArrList. The click handlers read items back
     * from them by position.
     */
    CustomFilterAdapter servicesAdapter, fuelsAdapter;

    /**
     * Service labels, paired by index with servicesIcons: both hold 12 entries, and
     * showServicesFilter indexes the icons with the label index, so the two arrays must stay the
     * same length and order.
     */
    int[] servicesDescriptions = {R.string.service_wc, R.string.service_carwash, R.string.service_visa,
            R.string.service_speed_tir, R.string.service_tir, R.string.service_shop, R.string.service_coffee,
            R.string.service_shower,  R.string.service_washer, R.string.service_iron, R.string.service_wifi,
            R.string.service_np_parcel_machine};

    int[] servicesIcons = {R.drawable.ic_map_serv_wc, R.drawable.ic_map_serv_carwash,R.drawable.ic_map_serv_visa_mastercard,
            R.drawable.ic_map_serv_speed_tir, R.drawable.ic_map_serv_tir, R.drawable.ic_map_serv_goodmarket, R.drawable.ic_map_serv_coffee,
            R.drawable.ic_map_serv_shower, R.drawable.ic_map_serv_washer, R.drawable.ic_map_serv_iron, R.drawable.ic_map_serv_wifi,
            R.drawable.ic_map_serv_np};

    /**
     * Fuel labels, paired by index with fuelsIcons (7 entries each), kept in step the same way as
     * the service arrays.
     */
    int[] fuels = { R.string.fuel_92, R.string.fuel_95, R.string.fuel_95_euro, R.string.fuel_95_premium,
            R.string.fuel_DT, R.string.fuel_DT_euro, R.string.fuel_gas};

    int [] fuelsIcons = {R.drawable.ic_stock_prod_gas92, R.drawable.ic_stock_prod_gas95, R.drawable.ic_stock_prod_gas95euro,
            R.drawable.ic_stock_prod_gas95premium, R.drawable.ic_stock_prod_gas_diesel, R.drawable.ic_stock_prod_gas_diesel_euro_plus,
            R.drawable.ic_stock_prod_gas_plus};


    /**
     * Preference keys for every filter value. TAG_REGION also serves as the column name passed to
     * the database queries.
     */
    public static final String TAG_SHOP = "shop";
    public static final String TAG_GAS = "gas";
    public static final String TAG_FUEL95_EURO = "fuel95euro";
    public static final String TAG_FUEL95_PREMIUM = "fuel95premium";
    public static final String TAG_FUEL95 = "fuel95";
    public static final String TAG_FUEL92 = "fuel92";
    public static final String TAG_COFFEE = "coffee";
    public static final String TAG_IRON = "iron";
    public static final String TAG_WASHER = "washer";
    public static final String TAG_SHOWER = "shower";
    public static final String TAG_WC = "wc";
    public static final String TAG_CARWASH = "carwash";
    public static final String TAG_WIFI = "wifi";
    public static final String TAG_TIR = "tir";
    public static final String TAG_SPEED_TIR = "speed_tir";
    public static final String TAG_REGION = "region";
    public static final String TAG_ADDRESS = "address";
    public static final String TAG_ALL_ADDRESS = "all_address";
    public static final String TAG_VISA = "visa";
    public static final String TAG_DT = "fuelDT";
    public static final String TAG_DT_EURO = "fuelDT_euro";
    public static final String TAG_NP_PARCEL_MACHINE = "np_parcel_machine";


    /**
     * Builds the dialog view, hooks the section radio buttons, opens the database and shows the
     * region list before returning the AlertDialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.alertMapD_button_ok, this)
                .setNegativeButton(R.string.alertMapD_button_cancel, this);
        // Get the layout inflater
        LayoutInflater inflater =  getActivity().getLayoutInflater();

        // Inflated without a parent because setView later places it inside the dialog's own
        // container.
        view = inflater.inflate(R.layout.dialog_fragment_map_search, null);

        etInputSearch = view.findViewById(R.id.inputSearch);
        ivClear=view.findViewById(R.id.ivClear);

        filterListView = view.findViewById(R.id.searchList);

        rbSearchRegion = view.findViewById(R.id.rbSearchRegion);
        rbSearchAddress = view.findViewById(R.id.rbSearchAddress);
        rbServices = view.findViewById(R.id.rbServices);
        rbFuels = view.findViewById(R.id.rbFuels);
        rgFilterSection = view.findViewById(R.id.rgFilterSection);
        // Keeps the search field and clear icon in step with the section. The text sections enable
        // them and install a clear action; the checkbox sections disable them.
        rgFilterSection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rbSearchRegion:
                        etInputSearch.setEnabled(true);
                        ivClear.setEnabled(true);
                        ivClear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing in the region section empties the field and the saved
                                // region only. Saved addresses are left as they are.
                                etInputSearch.setText("");
                                SharedPreferences.Editor editor=
                                        getActivity().getSharedPreferences(FILTER_PREFERENCES,Context.MODE_PRIVATE).edit();
                                editor.putString(TAG_REGION,"");
                                editor.commit();
                            }
                        });
                        break;
                    case R.id.rbSearchAddress:
                        etInputSearch.setEnabled(true);
                        ivClear.setEnabled(true);
                        ivClear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing in the address section empties both the short address
                                // and the full display address keys.
                                etInputSearch.setText("");
                                SharedPreferences.Editor editor=
                                        getActivity().getSharedPreferences(FILTER_PREFERENCES,Context.MODE_PRIVATE).edit();
                                editor.putString(TAG_ADDRESS,"");
                                editor.putString(TAG_ALL_ADDRESS,"");
                                editor.commit();
                            }
                        });
                        break;

                    case R.id.rbServices:
                        // Services and fuels are picked by checkbox, so typed text has nothing to
                        // filter there.
                        etInputSearch.setEnabled(false);
                        ivClear.setEnabled(false);
                        break;
                    case R.id.rbFuels:
                        etInputSearch.setEnabled(false);
                        ivClear.setEnabled(false);
                        break;
                }
            }
        });




        // The database must be open before showRegionList runs, because that method queries it at
        // once.
        ffsDb=new ExternalFFSDbOpenHelper(getActivity());
        ffsDb.openDataBase();

        // The lists are created here, before the first showRegionList call appends to
        // regionListResult.
        servicesArrList = new ArrayList<>();
        fuelsArrList  = new ArrayList<>();
        regionArrList  = new ArrayList<>();
        addressArrList  = new ArrayList<>();
        regionListResult = new ArrayList<>();


        // The region section is built first. Checking its button lets the checked-change listener
        // enable the input and clear icon when the check state changes.
        showRegionList();
        rbSearchRegion.setChecked(true);
        // Click listeners rebuild the list content each time a section is tapped, while the
        // checked-change listener above only handles input state.
        rbSearchRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegionList();
            }
        });
        rbSearchAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddressList();
            }
        });
        rbServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showServicesFilter();

            }
        });
        rbFuels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFuelsFilter();
            }
        });

        // The custom view replaces the dialog body. The OK and Cancel buttons come from the
        // builder.
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fills the search field with the saved region, loads the region column, removes duplicate
     * names and shows them in a text-filterable list. A tap saves the region and resets the saved
     * address.
     */
    private void showRegionList(){
        Typeface mainFont = ResourcesCompat.getFont(getActivity(), R.font.europec_bold);
        SharedPreferences sharedPrefsRegion = getActivity().getSharedPreferences(FILTER_PREFERENCES,
                Context.MODE_PRIVATE);
        // An empty string is returned when no region has been saved yet, so the field starts
        // blank.
        String savedRegion = sharedPrefsRegion.getString(TAG_REGION, "");
        etInputSearch.setText(savedRegion);

        regionList = ffsDb.getAllStringValuesFromColumn(TAG_REGION);
        List<String> regionListChecked = Arrays.asList(regionList);

        //for removing repeat items
        for (int i = 0; i < regionListChecked.size(); i++){
            String flag ="N";
            for (int j = 0; j < regionListResult.size(); j++){
                if (regionListChecked.get(i).equals(regionListResult.get(j))) flag = "Y";
            }
            if (flag == "N") regionListResult.add(regionListChecked.get(i));
        }

        // Adapter that sets the bold font on each row. It inflates a row only when none is
        // recycled, then hands that row to super.getView, which writes the item text into
        // tvListItem.
        regionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.tvListItem, regionListResult){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.list_item, null);
                }
                TextView textView = view.findViewById(R.id.tvListItem);
                textView.setTypeface(mainFont);

                return super.getView(position, view, parent);
            }

        };


        filterListView.setAdapter(regionAdapter);

        // Each keystroke passes the current text to the adapter filter, which narrows the visible
        // region names.
        etInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // When user changed the Text
                regionAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // getItemAtPosition reads from the filtered list on screen, so the tapped name is correct
        // even while a filter is active.
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etInputSearch.setText(parent.getItemAtPosition(position).toString());
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so the list stays visible after a choice.
                inputManager.hideSoftInputFromWindow(filterListView.getWindowToken(), 0);

                SharedPreferences.Editor editor=
                        getActivity().getSharedPreferences(FILTER_PREFERENCES,Context.MODE_PRIVATE).edit();
                // position refers to the filtered list shown by the adapter
                editor.putString(TAG_REGION,parent.getItemAtPosition(position).toString());
                // The saved address keys are emptied so an address picked under the previous
                // region is not kept with the new one.
                editor.putString(TAG_ADDRESS,"");
                editor.putString(TAG_ALL_ADDRESS,"");

                // commit writes synchronously, so the other sections see the new region as soon as
                // they read the preferences.
                editor.commit();

            }
        });




    }


    /**
     * Loads the rows for the saved region and shows each as "city, street house". For example,
     * city C, address S and house 5 give "C, S 5". A tap stores both the street and the full
     * string.
     */
    private void showAddressList(){

        SharedPreferences sharedPrefsRegion = getActivity().getSharedPreferences(FILTER_PREFERENCES, Context.MODE_PRIVATE);
        String savedRegion = sharedPrefsRegion.getString(TAG_REGION, "");
        String savedAddress = sharedPrefsRegion.getString(TAG_ALL_ADDRESS, "");
        etInputSearch.setText(savedAddress);

        // The query uses the saved region as the value and TAG_REGION as the column.
        listDB=ffsDb.getRegionAddress(savedRegion, TAG_REGION);

        addressListResult= new ArrayList<>();
        addressListResult.clear();


        // Building the strings in listDB order keeps both lists aligned by index, which the click
        // handler depends on.
        for (int i = 0; i < listDB.size(); i++){
            addressListResult.add(listDB.get(i).getCity() + ", " + listDB.get(i).getAddress() + " " + listDB.get(i).getHouseNumber());

        }


        addressAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.tvListItem, addressListResult);

        filterListView.setAdapter(addressAdapter);

        // Filters the address strings as the user types, in the same way as the region list.
        etInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // When user changed the Text
                addressAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The tapped string is searched for in the full list to get the listDB row. If two rows
        // produce the same string, indexOf returns the first one.
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // map the position in the filtered list back to the full list
                int index = addressListResult.indexOf(parent.getItemAtPosition(position).toString());
                etInputSearch.setText(parent.getItemAtPosition(position).toString());
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(filterListView.getWindowToken(), 0);

                SharedPreferences.Editor editor=
                        getActivity().getSharedPreferences(FILTER_PREFERENCES,Context.MODE_PRIVATE).edit();
                // TAG_ADDRESS holds only the street part of the row. TAG_ALL_ADDRESS holds the
                // full display string, which the other sections show in the search field.
                editor.putString(TAG_ADDRESS,listDB.get(index).getAddress());
                editor.putString(TAG_ALL_ADDRESS,addressListResult.get(index));
                editor.commit();

            }
        });
    }




    /**
     * Rebuilds the service checklist from the parallel arrays, marks the items saved in
     * preferences and installs a toggle handler that rewrites the saved services on every tap.
     */
    private void showServicesFilter() {
        // The static filter flag is reset each time the section opens. A later checkbox tap sets
        // it again.
        MapAzkFragment.startFilter = false;

        // Cleared first, so reopening the section does not add the 12 items a second time.
        servicesArrList.clear();

//        services
        for (int i = 0; i < servicesDescriptions.length; i++) {
            FilterItem filterItem = new FilterItem();
            filterItem.setImage(servicesIcons[i]);
            filterItem.setDescription(servicesDescriptions[i]);
            servicesArrList.add(filterItem);
        }

//        receive saved values for region and address
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(FILTER_PREFERENCES, Context.MODE_PRIVATE);
        String savedRegion = sharedPrefs.getString(TAG_REGION, "");
        String savedAddress = sharedPrefs.getString(TAG_ALL_ADDRESS, "");
        // Shows the saved location read-only. Region R with address "C, S 5" gives "R, C, S 5";
        // with no region, only the address is shown.
        etInputSearch.setText(savedRegion.length() > 0 ? savedRegion + ", " + savedAddress : savedAddress);

//        receive saved values for services from preferences
        String savedValues_WC = sharedPrefs.getString(TAG_WC, "");
        String savedValues_CARWASH = sharedPrefs.getString(TAG_CARWASH, "");
        String savedValues_VISA = sharedPrefs.getString(TAG_VISA, "");
        String savedValues_SPEEDTIR = sharedPrefs.getString(TAG_SPEED_TIR, "");
        String savedValues_TIR = sharedPrefs.getString(TAG_TIR, "");
        String savedValues_SHOP = sharedPrefs.getString(TAG_SHOP, "");
        String savedValues_COFFEE = sharedPrefs.getString(TAG_COFFEE, "");
        String savedValues_SHOWER = sharedPrefs.getString(TAG_SHOWER, "");
        String savedValues_WASHER = sharedPrefs.getString(TAG_WASHER, "");
        String savedValues_IRON = sharedPrefs.getString(TAG_IRON, "");
        String savedValues_WIFI = sharedPrefs.getString(TAG_WIFI, "");
        String savedValues_NP_PARCEL_MACHINE = sharedPrefs.getString(TAG_NP_PARCEL_MACHINE, "");

        // set checked saved services

        for (int i = 0; i < servicesArrList.size(); i++) {
            FilterItem item = servicesArrList.get(i);
            switch (item.getDescription()) {
                case R.string.service_wc:
                    if (!savedValues_WC.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_carwash:
                    if (!savedValues_CARWASH.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_visa:
                    if (!savedValues_VISA.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_speed_tir:
                    if (!savedValues_SPEEDTIR.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_tir:
                    if (!savedValues_TIR.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_shop:
                    if (!savedValues_SHOP.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_coffee:
                    if (!savedValues_COFFEE.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_shower:
                    if (!savedValues_SHOWER.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_washer:
                    if (!savedValues_WASHER.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_iron:
                    if (!savedValues_IRON.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_wifi:
                    if (!savedValues_WIFI.isEmpty()) item.setSelected(true);
                    break;
                case R.string.service_np_parcel_machine:
                    if (!savedValues_NP_PARCEL_MACHINE.isEmpty()) item.setSelected(true);
                    break;
            }
        }

        // A new adapter is built on each visit, so checkbox state comes from the FilterItem flags
        // set above.
        servicesAdapter = new CustomFilterAdapter(getActivity(), R.layout.list_filter_item, servicesArrList);
        filterListView.setAdapter(servicesAdapter);

        // A tap anywhere on the row flips that row's checkbox, copies the new state into the item,
        // and then saves all services.
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FilterItem filterItem = servicesAdapter.getItem(position);
                CheckBox checkBox = view.findViewById(R.id.rbFilter);
                // toggle the checkbox
                checkBox.setChecked(!checkBox.isChecked());
                // sync item selection and filter flag with the checkbox
                if (checkBox.isChecked()) {
                    filterItem.setSelected(true);
                    // The flag follows only the latest toggle: checking any item sets it true, and
                    // unchecking any item sets it false.
                    MapAzkFragment.startFilter = true;
                    Log.d(LOG_TAG, "set true in listview" + filterItem.getDescription() + "=" + filterItem.isSelected());
                } else if (!checkBox.isChecked()) {
                    filterItem.setSelected(false);
                    MapAzkFragment.startFilter = false;
                    Log.d(LOG_TAG, "set false in listview" + filterItem.getDescription() + "=" + filterItem.isSelected());
                }
                // The selections are saved on every tap, so they are already stored before OK or
                // Cancel is pressed.
                writeServicesInPreference();
            }
        });
    }


    /**
     * Fuel counterpart of showServicesFilter. It uses the seven fuel labels and icons, their own
     * preference keys, and writeFuelsInPreference.
     */
    private void showFuelsFilter() {
        MapAzkFragment.startFilter = false;

        // Cleared so repeated visits rebuild exactly seven items.
        fuelsArrList.clear();

//        fuels
        for (int i = 0; i < fuels.length; i++) {
            FilterItem filterItem = new FilterItem();
            filterItem.setImage(fuelsIcons[i]);
            filterItem.setDescription(fuels[i]);
            fuelsArrList.add(filterItem);
        }

//        receive saved values for region and address
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(FILTER_PREFERENCES, Context.MODE_PRIVATE);
        String savedRegion = sharedPrefs.getString(TAG_REGION, "");
        String savedAddress = sharedPrefs.getString(TAG_ALL_ADDRESS, "");
        etInputSearch.setText(savedRegion.length() > 0 ? savedRegion + ", " + savedAddress : savedAddress);

//        receive saved values for fuels from preferences
        String savedValues_fuel92 = sharedPrefs.getString(TAG_FUEL92, "");
        String savedValues_fuel95 = sharedPrefs.getString(TAG_FUEL95, "");
        String savedValues_fuel95euro = sharedPrefs.getString(TAG_FUEL95_EURO, "");
        String savedValues_fuel95premium= sharedPrefs.getString(TAG_FUEL95_PREMIUM, "");
        String savedValues_fuelDT= sharedPrefs.getString(TAG_DT, "");
        String savedValues_fuelDTeuro= sharedPrefs.getString(TAG_DT_EURO, "");
        String savedValues_fuelgas = sharedPrefs.getString(TAG_GAS, "");

        // set checked saved fuels
        for (int i = 0; i < fuelsArrList.size(); i++) {
            FilterItem item = fuelsArrList.get(i);
            switch (item.getDescription()){
                case R.string.fuel_92:
                    if (!savedValues_fuel92.isEmpty()) item.setSelected(true);
                    break;
                case R.string.fuel_95:
                    if (!savedValues_fuel95.isEmpty()) item.setSelected(true);
                    break;
                case R.string.fuel_95_euro:
                    if (!savedValues_fuel95euro.isEmpty()) item.setSelected(true);
                    break;
                case R.string.fuel_95_premium:
                    if (!savedValues_fuel95premium.isEmpty()) item.setSelected(true);
                    break;
                case R.string.fuel_DT:
                    if (!savedValues_fuelDT.isEmpty()) item.setSelected(true);
                    break;
                case R.string.fuel_DT_euro:
                    if (!savedValues_fuelDTeuro.isEmpty()) item.setSelected(true);
                    break;
                case R.string.fuel_gas:
                    if (!savedValues_fuelgas.isEmpty()) item.setSelected(true);
                    break;

            }
        }

        fuelsAdapter = new CustomFilterAdapter(getActivity(), R.layout.list_filter_item, fuelsArrList);
        filterListView.setAdapter(fuelsAdapter);

        // The toggle works in the same way as the services list, but it saves through
        // writeFuelsInPreference.
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FilterItem filterItem = fuelsAdapter.getItem(position);
                CheckBox checkBox = view.findViewById(R.id.rbFilter);
                // toggle the checkbox
                checkBox.setChecked(!checkBox.isChecked());
                // sync item selection and filter flag with the checkbox
                if (checkBox.isChecked()) {
                    filterItem.setSelected(true);
                    MapAzkFragment.startFilter = true;
                    Log.d(LOG_TAG, "set true in listview" + filterItem.getDescription() + "=" + filterItem.isSelected());
                } else if (!checkBox.isChecked()) {
                    filterItem.setSelected(false);
                    MapAzkFragment.startFilter = false;
                    Log.d(LOG_TAG, "set false in listview" + filterItem.getDescription() + "=" + filterItem.isSelected());
                }
                writeFuelsInPreference();
            }
        });
    }


    /**
     * Only OK is handled here. Cancel just closes the dialog, and the choices already committed to
     * preferences stay saved.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            // The result carries only this marker. The chosen filters are read from the shared
            // preferences, not from the intent.
            intent.putExtra(EXIST_SELECTED_ITEM, 1);
            // The dialog must be shown with a target fragment set, because getTargetFragment is
            // used without a null check.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dismiss();
        }
    }

    /**
     * Closes the database opened in onCreateDialog when the dialog view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check covers a view destroyed before onCreateDialog reached the open call.
        if (ffsDb!=null) ffsDb.close();
        Log.d(LOG_TAG, "onDestroyView MapSearchDialogFragment");
    }

    /**
     * Rewrites all 12 service keys in one commit. Each key is first set to an empty string, and
     * then "x" is written for every selected item. For example, selecting only wc and coffee
     * leaves those two at "x" and the other ten empty.
     */
    private void writeServicesInPreference(){
        SharedPreferences.Editor editor =
                getActivity().getSharedPreferences("selectedItemsInFilter", Context.MODE_PRIVATE).edit();
//        wipe old saved items
        editor.putString(TAG_WC, "");
        editor.putString(TAG_CARWASH, "");
        editor.putString(TAG_VISA, "");
        editor.putString(TAG_SPEED_TIR, "");
        editor.putString(TAG_TIR, "");
        editor.putString(TAG_SHOP, "");
        editor.putString(TAG_COFFEE, "");
        editor.putString(TAG_SHOWER, "");
        editor.putString(TAG_WASHER, "");
        editor.putString(TAG_IRON, "");
        editor.putString(TAG_WIFI, "");
        editor.putString(TAG_NP_PARCEL_MACHINE, "");
        // save new selected items
        for (int i = 0; i < servicesArrList.size(); i++) {
            FilterItem item = servicesArrList.get(i);
            if (item.isSelected())
                switch (item.getDescription()) {
                    case R.string.service_wc:
                        editor.putString(TAG_WC, "x");
                        break;
                    case R.string.service_carwash:
                        editor.putString(TAG_CARWASH, "x");
                        break;
                    case R.string.service_visa:
                        editor.putString(TAG_VISA, "x");
                        break;
                    case R.string.service_speed_tir:
                        editor.putString(TAG_SPEED_TIR, "x");
                        break;
                    case R.string.service_tir:
                        editor.putString(TAG_TIR, "x");
                        break;
                    case R.string.service_shop:
                        editor.putString(TAG_SHOP, "x");
                        break;
                    case R.string.service_coffee:
                        editor.putString(TAG_COFFEE, "x");
                        break;
                    case R.string.service_shower:
                        editor.putString(TAG_SHOWER, "x");
                        break;
                    case R.string.service_washer:
                        editor.putString(TAG_WASHER, "x");
                        break;
                    case R.string.service_iron:
                        editor.putString(TAG_IRON, "x");
                        break;
                    case R.string.service_wifi:
                        editor.putString(TAG_WIFI, "x");
                        break;
                    case R.string.service_np_parcel_machine:
                        editor.putString(TAG_NP_PARCEL_MACHINE, "x");
                        break;
                }
        }
        editor.commit();;
    }

    /**
     * Rewrites the seven fuel keys in one commit in the same way. Every key is emptied, then "x"
     * is written for each selected fuel, so the stored set always matches fuelsArrList.
     */
    private void writeFuelsInPreference(){
        SharedPreferences.Editor editor =
                getActivity().getSharedPreferences("selectedItemsInFilter", Context.MODE_PRIVATE).edit();
//        wipe old saved items
        editor.putString(TAG_FUEL92, "");
        editor.putString(TAG_FUEL95, "");
        editor.putString(TAG_FUEL95_EURO, "");
        editor.putString(TAG_FUEL95_PREMIUM, "");
        editor.putString(TAG_DT, "");
        editor.putString(TAG_DT_EURO, "");
        editor.putString(TAG_GAS, "");

        // save new selected items
        for (int i = 0; i < fuelsArrList.size(); i++) {
            FilterItem item = fuelsArrList.get(i);
            if (item.isSelected())
                switch (item.getDescription()) {
                    case R.string.fuel_92:
                        editor.putString(TAG_FUEL92, "x");
                        break;
                    case R.string.fuel_95:
                        editor.putString(TAG_FUEL95, "x");
                        break;
                    case R.string.fuel_95_euro:
                        editor.putString(TAG_FUEL95_EURO, "x");
                        break;
                    case R.string.fuel_95_premium:
                        editor.putString(TAG_FUEL95_PREMIUM, "x");
                        break;
                    case R.string.fuel_DT:
                        editor.putString(TAG_DT, "x");
                        break;
                    case R.string.fuel_DT_euro:
                        editor.putString(TAG_DT_EURO, "x");
                        break;
                    case R.string.fuel_gas:
                        editor.putString(TAG_GAS, "x");
                        break;
                }
        }
        editor.commit();
    }
}
