/*
 * Shows a wallet screen that checks login, phone confirmation and network, and only then asks an
 * activity-scoped view model for the balance. onCreateView inflates and binds the layout once and
 * keeps it in a field, so later calls reuse the same views. onResume drives initData whenever a
 * reload is pending. initData hides every panel, then leads to a login redirect, the
 * phone-not-confirmed panel, the no-network panel, or the main panel with a balance request. The
 * isNeedReload flag is shared state: handlers that open another screen set it so the checks rerun
 * on return. The balance observer can freeze the replenish and history buttons when the wallet is
 * blocked.
 */
package ua.allenex.brsm.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.PWallet.PWPaymentActivity;
import ua.allenex.brsm.activities.PWallet.PWalletHistoryActivity;
import ua.allenex.brsm.activities.PhoneConfirmedChange;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.p_wallet.PWBalance;
import ua.allenex.brsm.screen.LoginActivity;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.KeyboardUtils;
import ua.allenex.brsm.viewmodel.PWalletViewModel;

import static android.content.Context.MODE_PRIVATE;

public class PWalletFragment extends Fragment {

    final String LOG_TAG = "PWalletFragment";
    /**
     * Processing status strings exposed as public constants; this class does not compare against
     * them itself.
     */
    public final static String WALLET_PROCESSING_STATUS_SUCCESS = "SUCCESS";
    public final static String WALLET_PROCESSING_STATUS_APPROVED = "APPROVED";
    public final static String WALLET_PROCESSING_STATUS_AWAITING = "AWAITING_APPROVE";
    public final static String WALLET_PROCESSING_STATUS_FAILURE = "FAILURE";

    private PWalletViewModel pwViewModel;
    private LiveData<PWBalance> pwBalance;
    private CompositeDisposable compositeDisposable;
    /**
     * Defaults to true but is overwritten in onCreateView from preferences; it decides whether the
     * replenish click opens payment or shows the description dialog.
     */
    boolean isAllowWalletReplenish = true;
    /**
     * Starts true, so the first onResume always runs initData.
     */
    boolean isNeedReload = true;

    private boolean isPhoneConfirmed;
    ImageView ivProgress;
    private AnimationDrawable mAnimationDrawable;

    LinearLayout llMain, llPhoneNotConfirmed, llNotNetwork, llBalance, llDescPWallet;
    RelativeLayout rlBalance;
    Button btnConfirmPhone, btnNotNetwork, btnReplenish, btnHistory;
    GridLayout glButtons;
    ProgressBar pbPwBalance;
    TextView tvBalanceAmount, tvBalanceEmpty, tvBalanceBlocked, tvPWalletDesc1;

    private Dialog dialog;
    private UserDbManager userDataDb;
    private ArrayList<UserDbItem> userData;

    SharedPreferences preferConf;

    /**
     * Cached across view recreations of this fragment instance; non-null means inflation and
     * binding are already done.
     */
    View inflatedView;


    public PWalletFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if(inflatedView == null) {

            inflatedView = inflater.inflate(R.layout.fragment_pwallet, container, false);

            // Scoped to the activity, so the same view model instance is shared with anything else
            // that asks the activity for it.
            pwViewModel = ViewModelProviders.of(getActivity()).get(PWalletViewModel.class);
            compositeDisposable = new CompositeDisposable();

            preferConf = getActivity().getSharedPreferences("savedConfigData", MODE_PRIVATE);
            // A missing key yields 0, so replenishing is enabled only when the stored value is
            // exactly 1.
            isAllowWalletReplenish = (preferConf.getInt("allowWalletReplenish", 0) == 1) ? true:false;

            llMain = inflatedView.findViewById(R.id.llMain);
            llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            });


            ivProgress = inflatedView.findViewById(R.id.progress);
            ivProgress.setBackgroundResource(R.drawable.catanimation); // Здесь происходит замена фона
            // The cast works only because catanimation was set as the background just above;
            // another drawable type there would throw ClassCastException.
            mAnimationDrawable = (AnimationDrawable) ivProgress.getBackground(); // Здесь происходит инициализация анимации

            llPhoneNotConfirmed = inflatedView.findViewById(R.id.llPhoneNotConfirmed);
            llNotNetwork = inflatedView.findViewById(R.id.llNotNetwork);

            llBalance = inflatedView.findViewById(R.id.llBalance);
            pbPwBalance = inflatedView.findViewById(R.id.pbPwBalance);
            rlBalance = inflatedView.findViewById(R.id.rlBalance);
            llDescPWallet = inflatedView.findViewById(R.id.llDescPWallet);

            btnConfirmPhone = inflatedView.findViewById(R.id.btnConfirmPhone);
            btnNotNetwork = inflatedView.findViewById(R.id.btnNotNetwork);

            tvBalanceAmount = inflatedView.findViewById(R.id.tvBalanceAmount);
            tvPWalletDesc1 = inflatedView.findViewById(R.id.tvPWalletDesc1);
            tvBalanceEmpty = inflatedView.findViewById(R.id.tvBalanceEmpty);
            tvBalanceBlocked = inflatedView.findViewById(R.id.tvBalanceBlocked);

            glButtons = inflatedView.findViewById(R.id.glButtons);
            btnReplenish = inflatedView.findViewById(R.id.btnReplenish);
            btnHistory = inflatedView.findViewById(R.id.btnHistory);

            setupActions();
        }else{
            // On reuse, the cached view is detached from the container first so the fragment
            // machinery does not add a view that already has a parent.
            container.removeView(inflatedView);
        }

        return inflatedView;
    }


    /**
     * Installs the initial button handlers before any balance is known; replenish follows
     * isAllowWalletReplenish and both buttons start unfrozen.
     */
    private void setupActions(){

        btnConfirmPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before leaving so onResume checks phone confirmation again when the user
                // comes back.
                isNeedReload = true;
                startActivity(new Intent(getActivity(), PhoneConfirmedChange.class));
            }
        });
        btnNotNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });

        setupReplenishButton(isAllowWalletReplenish, false);
        setupHistoryButton(false);
    }

    
    /**
     * Each call shows the spinner and then ends on exactly one branch, and every branch hides the
     * spinner first.
     */
    private void initData(){

        hideAllViews(); //необходимо очистить экран перед загрузкой данных

        //вкл прогресс проверки данніх пользователя
        showProgress();

        if(!MainActivity.navigationMenuAuthorized){
            //вимк прогресс проверки данніх пользователя
            hideProgress();

            isNeedReload = true; //проверку PhoneConfirmed не делаем, т.к. нужна перезагрузка для входа в профиль
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }


        // The database is opened and closed around a single read; get(0) below expects at least
        // one user row, and an empty list throws.
        userDataDb = new UserDbManager(getContext());
        userDataDb.open();
        userData = userDataDb.getUserData(); //загрузить данные о пользователе
        if(userDataDb != null) userDataDb.close(); //закрыть БД

        //проверяем статус подтверждения телефона!
        if(userData.get(0).getPhoneConfirmed()==null || userData.get(0).getPhoneConfirmed().isEmpty()) {
            // A null or empty phone-confirmed value counts as unconfirmed; any non-empty string
            // counts as confirmed.
            isPhoneConfirmed = false;
        }else {
            isPhoneConfirmed = true;
        }

        if(isPhoneConfirmed == false) { //телефон не подтвержден

            //вимк прогресс проверки данніх пользователя
            hideProgress();

            isNeedReload = true;
            // Only the phone panel is visible here; the flag makes the return from
            // PhoneConfirmedChange rerun this check.
            llPhoneNotConfirmed.setVisibility(View.VISIBLE);
            return;

        }else{ //телефон подтвержден

            if(!AppUtils.isNetworkConnected()) {
                //вимк прогресс проверки данніх пользователя
                hideProgress();

                llNotNetwork.setVisibility(View.VISIBLE);
                // Re-registers the same retry action that setupActions installed, so tapping retry
                // runs the whole check sequence again.
                btnNotNetwork.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
                return;
            }

            hideProgress();  //вимк прогресс проверки данніх пользователя
            showMainViews();
            getPWalletBalance();

        }
    }


    /**
     * Shows the balance spinner and attaches an observer only if the LiveData has no active one,
     * so repeated initData calls do not stack observers on the cached view. The spinner hides only
     * when a non-null value is delivered.
     */
    private void getPWalletBalance(){

        showBalanceProgress();

        pwBalance =  pwViewModel.getBalance();

        if(pwBalance != null && !pwBalance.hasActiveObservers()){

            pwBalance.observe(getViewLifecycleOwner(), new Observer<PWBalance>() {
                @Override
                public void onChanged(@Nullable PWBalance walletBalance) {
                    if (walletBalance != null) {
                        hideBalanceProgress();
                        Log.d(LOG_TAG, walletBalance.toString());

                        // A blocked wallet shows the blocked label, freezes both buttons and
                        // returns before either the amount or the empty label is shown.
                        if(walletBalance.getBlocked() != null && walletBalance.getBlocked() == true) {
                            showWalletBlocked(true);
                            return;
                        }else{
                            showWalletBlocked(false);
                        }

                        // && binds tighter than ||, so this reads as (error code above 0) OR
                        // amount missing; either case shows the empty label instead of a sum.
                        if(walletBalance.getErrCode() != null && walletBalance.getErrCode().intValue() > 0 || walletBalance.getAmount() == null){

                            tvBalanceEmpty.setVisibility(View.VISIBLE);

                        }else{

                            rlBalance.setVisibility(View.VISIBLE);
                            
                            // The amount is stored in hundredths: 12345 becomes 123.45 and shows
                            // as "123.45 ₴", while 1000 becomes 10.0 and shows as "10 ₴" because
                            // the pattern drops trailing zeros.
                            tvBalanceAmount.setText(convertFloatToString(walletBalance.getAmount().intValue() * 1.0f / 100.0f) + " ₴");
                            tvBalanceAmount.setVisibility(View.VISIBLE);
                        }

                    }
                }
            });

        }
    }

    /**
     * true freezes both buttons; false restores replenish according to isAllowWalletReplenish and
     * re-enables history.
     */
    private void showWalletBlocked(Boolean blocked){
        if(blocked){

            tvBalanceBlocked.setVisibility(View.VISIBLE);

            setupReplenishButton(false, true);
            setupHistoryButton(true);

        }else {

            setupReplenishButton(isAllowWalletReplenish, false);
            setupHistoryButton(false);

            tvBalanceBlocked.setVisibility(View.GONE);
        }
    }

    /**
     * Freezing takes priority over isActiveButton: the button is dimmed, disabled and has no
     * listener. When it is not frozen, the button is full opacity and enabled even if replenishing
     * is not allowed; the click then shows the description dialog instead of opening payment.
     */
    private void setupReplenishButton(Boolean isActiveButton, Boolean isFreezeWallet){

        if (isFreezeWallet){

            btnReplenish.setAlpha(0.5f);
            btnReplenish.setEnabled(false);
            //make diabled the button click
            btnReplenish.setOnClickListener(null);

        }else{

            btnReplenish.setAlpha(1f);
            btnReplenish.setEnabled(true);
            //make enabled the button click
            if(isActiveButton){
                btnReplenish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        isNeedReload = true;

                        Intent intent = new Intent(getContext(), PWPaymentActivity.class);
                        startActivity(intent);
                    }
                });
            }else{
                btnReplenish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showWalletReplenishDesc();
                    }
                });
            }

        }
    }

    /**
     * Frozen means dimmed, disabled and without a listener; otherwise history opens in a separate
     * screen and a reload is scheduled for the return.
     */
    private void setupHistoryButton(Boolean isFreezeWallet){

        if (isFreezeWallet){

            btnHistory.setAlpha(0.5f);
            btnHistory.setEnabled(false);
            btnHistory.setOnClickListener(null);

        }else{

            btnHistory.setAlpha(1f);
            btnHistory.setEnabled(true);
            //make enabled the button click
            btnHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isNeedReload = true;

                    Intent intent = new Intent(getContext(), PWalletHistoryActivity.class);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * The dimmed, unclickable replenish state set here lasts only until a non-blocked balance
     * arrives. At that point showWalletBlocked(false) resets alpha to 1, and setOnClickListener
     * makes the view clickable again.
     */
    private void showMainViews(){
        if(isAllowWalletReplenish) {
            btnReplenish.setAlpha(1f);
            btnReplenish.setClickable(true);
        } else {
            btnReplenish.setAlpha(0.5f);
            btnReplenish.setClickable(false);
        }

        llBalance.setVisibility(View.VISIBLE);
        tvPWalletDesc1.setVisibility(View.VISIBLE);
        glButtons.setVisibility(View.VISIBLE);
        llDescPWallet.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every state panel, including the balance spinner and labels, so each initData branch
     * starts from a blank screen.
     */
    private void hideAllViews(){
        llPhoneNotConfirmed.setVisibility(View.GONE);
        llNotNetwork.setVisibility(View.GONE);
        llBalance.setVisibility(View.GONE);
        rlBalance.setVisibility(View.GONE);
        pbPwBalance.setVisibility(View.GONE);
        tvBalanceEmpty.setVisibility(View.GONE);
        tvBalanceBlocked.setVisibility(View.GONE);
        tvPWalletDesc1.setVisibility(View.GONE);
        glButtons.setVisibility(View.GONE);
        llDescPWallet.setVisibility(View.GONE);
    }

    private void showBalanceProgress(){
        pbPwBalance.setVisibility(View.VISIBLE);
    }

    private void hideBalanceProgress(){
        pbPwBalance.setVisibility(View.GONE);
    }


    /**
     * Builds a cancellable modal dialog with the same frame animation and stores it in the dialog
     * field, which hideLoading relies on being set.
     */
    private void showLoading(Disposable disposable) {
        dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.progress, null);
        ImageView imgProgress = view.findViewById(R.id.progresDialAnim);
        imgProgress.setScaleType(ImageView.ScaleType.FIT_XY);
        imgProgress.setBackgroundResource(R.drawable.catanimation); // Здесь происходит замена фона
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The window background is replaced with the app drawable so the dialog theme's default
        // frame does not show around the animation.
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        AnimationDrawable mADrawable = (AnimationDrawable) imgProgress.getBackground(); // Здесь происходит инициализация анимации
        mADrawable.start();
    }

    private void showProgress(){
        Log.d(LOG_TAG, "startAnimation()->");
        // The full-screen animation is shown while initData runs its checks; hideProgress stops it
        // again.
        ivProgress.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
    }

    private void hideProgress(){
        Log.d(LOG_TAG, "stopAnimation()->");
        ivProgress.setVisibility(View.GONE);
        mAnimationDrawable.stop();
    }

    private void hideLoading() {
        dialog.cancel();
    }


    private void showWalletReplenishDesc(){

        // A missing or empty description means the replenish click does nothing visible.
        String message = preferConf.getString("walletReplenishDesc", "");

        if(!message.equals("")){

            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle(getResources().getString(R.string.pw_wallet_replenish_desc_title));
            alertDialog.setMessage(message);
            alertDialog.setCancelable(true);
            // The empty handler is enough, because AlertDialog dismisses itself after any button
            // click.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ЗАКРИТИ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // The title font is applied after show() because the title view is looked up only
            // after the dialog is shown, and the lookup may return null.
            alertDialog.show();

            Typeface fontForTitle = ResourcesCompat.getFont(getContext(), R.font.europec_bold);

            TextView alertTitle = alertDialog.getWindow().findViewById(R.id.alertTitle);
            if (alertTitle != null) {
                alertTitle.setTypeface(fontForTitle);
            }

        }
    }


    /**
     * "#.##" rounds to at most two decimals (DecimalFormat's default is HALF_EVEN) and drops
     * trailing zeros, so 10.5f gives "10.5". Locales that use a comma separator would give "10,5",
     * which the replace turns back into a dot.
     */
    private String convertFloatToString(Float value) {

        DecimalFormat formatter = new DecimalFormat("#.##"); //2 цифры после запятой
        String strFloat = "";

        strFloat = formatter.format(value);
        return strFloat.replace(",", "."); //меняем запятую на точку
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume()");

        // The flag is cleared before initData runs. Handlers that open another screen set it
        // again, so the check reruns when the user comes back.
        if(isNeedReload) {
            isNeedReload = false;
            initData();
        }
    }

    @Override
    public void onDestroy() {
        // Closes the user database if it was opened, unsubscribes the view model and clears the
        // disposables created in onCreateView.
        super.onDestroy();

        if(userDataDb != null) userDataDb.close();
        pwViewModel.unsubscribeCabinet();
        compositeDisposable.clear();
    }

}
