/*
 * Shows the loyalty cabinet's first tab: the user's display name, this month's points and the
 * next-level points and litres. onCreateView inflates the view once, reads the user record from
 * UserDbManager, fills the name and shows points cached in SharedPreferences. Each onResume
 * reloads the record and observes the activity-scoped CabinetViewModel's points LiveData, which
 * overwrites both the views and that cache. Taps open UpdateUserProfileFragment through the back
 * stack, or start CardActivity.
 */
package ua.allenex.brsm.screen.cabinet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.Card.CardActivity;
import ua.allenex.brsm.adapters.ExpListAdapter;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.CabinetListItem;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.cabinet.Points;
import ua.allenex.brsm.viewmodel.CabinetViewModel;
import ua.allenex.brsm.viewmodel.CatalogsViewModel;

public class CabinetTab1Fragment extends Fragment {

    TextView tvUserName, tvTotalPoints, tvNextLevelPoints, tvNextLevelLiters, tvPointsTitle, tvHavePoints, tvToNextLevel, tvUpdateUserData;
    SharedPreferences prefer;
    UserDbManager userDataDb;
    ArrayList<UserDbItem> userDataFromDb;
    /**
     * Static, so the value is shared by every instance. setUserName writes userName, and onResume
     * may set userCar.
     */
    public static String userName, userCar;
    String fuelExpanse, fuelTypeSaved;
    private ExpListAdapter adapter;

    private CabinetViewModel cabinetViewModel;
    private CatalogsViewModel catalogsViewModel;
    private LiveData<Points> pointsData;

    View inflatedView;

    final String LOG_TAG = "CabinetTab1Fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, final Bundle savedState) {

        // The inflated view is kept in a field and reused. On a later call it is detached from
        // parent and returned at once, so the listeners, view models and database manager from the
        // first pass stay in place.
        if(inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_cabinet_tab1, parent, false);
        } else {
            parent.removeView(inflatedView);
            return inflatedView;
        }

        // Both view models are scoped to the activity, so other fragments of that activity get the
        // same instances and the same points data.
        if (getActivity() != null) {
            cabinetViewModel = ViewModelProviders.of(getActivity()).get(CabinetViewModel.class);
            catalogsViewModel = ViewModelProviders.of(getActivity()).get(CatalogsViewModel.class);
        }

        // Open DataBase and get userData
        userDataDb = new UserDbManager(getActivity());
        // Open, read and close happen back to back, so userDataFromDb is filled before setUserName
        // reads its first element.
        userDataDb.open();
        userDataFromDb = userDataDb.getUserData();
        if (userDataDb != null)
            userDataDb.close();

        tvUserName = inflatedView.findViewById(R.id.tvUserName);
        // Called only after tvUserName is found, since setUserName writes its result into that
        // view.
        setUserName();
        tvTotalPoints = inflatedView.findViewById(R.id.tvTotalPoints);
        tvNextLevelPoints = inflatedView.findViewById(R.id.tvNextLevelPoints);
        tvNextLevelLiters = inflatedView.findViewById(R.id.tvNextLevelLiters);
        tvUpdateUserData = inflatedView.findViewById(R.id.tvUpdateUserData);
        tvUpdateUserData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new UpdateUserProfileFragment();
                replaceFragment(fragment);
            }
        });

        // Creating object for get&save data in SharedPreferences
        prefer = getActivity().getSharedPreferences("savedCabinetData", Context.MODE_PRIVATE);

        // Getting userData from DB
        ArrayList<ArrayList<CabinetListItem>> childData;
        ArrayList<CabinetListItem> childDataTemp;

        childData = new ArrayList<ArrayList<CabinetListItem>>();

        childDataTemp = new ArrayList<CabinetListItem>();
        // Only the first icon and the first text, the tank size such as "60 л", go into the single
        // child item. If the user list is empty, get(0) throws, the exception is logged and an
        // empty child list is still added.
        try {
            int imgs[] = { R.drawable.ic_cabinet_t1_benzine,
                    R.drawable.ic_cabinet_t1_benzine_and_gas,
                    R.drawable.ic_cabinet_t1_benzine_spending };
            String dat[] = { userDataFromDb.get(0).getFuelTank() + " л",
                    fuelTypeSaved,
                    fuelExpanse + " л на 100 км"};
            CabinetListItem cabinItem = new CabinetListItem();
            cabinItem.setImgOneColumn(imgs[0]);
            cabinItem.setDataOneColumn(dat[0]);
            childDataTemp.add(cabinItem);

        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception e = " + e.toString());
        }
        childData.add(childDataTemp);

        final Button btnMyCard = inflatedView.findViewById(R.id.btnMyCard);
        btnMyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CardActivity.class);
                startActivity(i);
            }
        });

        // Displaying saved values
        tvTotalPoints.setText(prefer.getString("savedTotalPoints", ""));
        tvNextLevelPoints.setText(prefer.getString("savedNextLevelPoints", ""));
        tvNextLevelLiters.setText(prefer.getString("savedNextLevelLiters", ""));

        return inflatedView;

    } // END onCreateView

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the record on every resume, so changes saved from the profile update screen show
        // in the name. It reuses the manager created in onCreateView.
        userDataDb.open();
        userDataFromDb = userDataDb.getUserData();
        if (userDataDb != null)
            userDataDb.close();
        setUserName();

        // Only an empty car model, not a null one, swaps userCar to the placeholder; otherwise
        // userCar keeps its old value.
        if (!userDataFromDb.isEmpty()
                && userDataFromDb.get(0) != null && userDataFromDb.get(0).getCarModel() != null
                && userDataFromDb.get(0).getCarModel().isEmpty()) {
            userCar = "Модель авто";
        }

        pointsData = this.cabinetViewModel.getPointsData();
        // The observer follows the view lifecycle. A null result or null month points is ignored,
        // so the cached text stays. Each valid update writes the three preference keys used above.
        pointsData.observe(getViewLifecycleOwner(), points -> {
            if (points == null || points.getCurrMonthPoints() == null) return;
            Log.d(LOG_TAG, "economyData.observe()->points=" + String.valueOf(points));
            tvTotalPoints.setText(String.valueOf(points.getCurrMonthPoints()));
            tvNextLevelPoints.setText(String.valueOf(points.getDisplayNextLevelPoints()));
            tvNextLevelLiters.setText(String.valueOf(points.getDisplayNextLevelLiters()));
            prefer.edit().putString("savedTotalPoints", String.valueOf(points.getCurrMonthPoints())).apply();
            prefer.edit().putString("savedNextLevelPoints", String.valueOf(points.getDisplayNextLevelPoints())).apply();
            prefer.edit().putString("savedNextLevelLiters", String.valueOf(points.getDisplayNextLevelLiters())).apply();
        });
    }

    /**
     * Joins last, first and middle names with spaces, so all-empty parts give "  " of length 2.
     * The length must exceed 3: a last name of "Ivanov" alone gives "Ivanov  " (8) and is used.
     * Otherwise it falls back to the confirmed phone, then the visible card number. Any exception,
     * such as an empty list, shows a toast and leaves the previous userName displayed.
     */
    private void setUserName() {
        try {
            String userFullName = "";
            String userLastName = (userDataFromDb.get(0).getLastName().length() > 0) ? userDataFromDb.get(0).getLastName() : "";
            String userFirstName = (userDataFromDb.get(0).getFirstName().length() > 0) ? userDataFromDb.get(0).getFirstName() : "";
            String userMiddleName = (userDataFromDb.get(0).getMiddleName().length() > 0) ? userDataFromDb.get(0).getMiddleName() : "";
            userFullName = userLastName + " " + userFirstName + " " + userMiddleName;
            if (userFullName.length() > 3) {
                userName = userFullName;
            } else if (userDataFromDb.get(0).getPhoneConfirmed().length() > 0) {
                userName = userDataFromDb.get(0).getPhoneConfirmed();
            } else {
                userName = App.getCardNumberVisible();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "DataBase Error", Toast.LENGTH_SHORT).show();
        }

        tvUserName.setText(userName);
    }

    // Sets the list height to fit all groups and the children of expanded groups,
    // treating the given group as if its expanded state were toggled
    private void setListViewHeight(ExpandableListView listView, int group) {
        int totalHeight = 0;
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();
            // A group's children are counted when it is expanded and not the given group, or
            // collapsed and the given group. Example: two 50px groups, the given group collapsed
            // with two 40px children, divider 1: 50+50+80+1 = 181.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        // A measured height under 10, as with no groups, is replaced by a fixed 200.
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void replaceFragment(Fragment fragment) {
        // The fragment's class name serves as both back-stack name and tag. Popping with flag 0
        // returns to an existing entry while keeping it on screen. A new transaction is made only
        // when nothing was popped and no fragment holds that tag, so repeated taps don't stack
        // copies.
        String backStateName =  fragment.getClass().getName();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate (backStateName, 0);

        if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null){ //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.frame_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.addToBackStack(backStateName);
            ft.commit();
    }
}

    /**
     * These overrides only call the superclass. inflatedView is not cleared here, which is what
     * lets onCreateView hand back the same view later.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

}
