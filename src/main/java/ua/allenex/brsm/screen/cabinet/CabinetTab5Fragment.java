/*
 * A fuel-wallet cabinet tab that checks a series of conditions before it shows a client's fuel
 * balances and payment actions. On each resume, loadDataStep1 reads the local profile row and
 * checks three things in turn: whether the phone is confirmed, whether the network is up, and
 * whether the agreement is signed. Any failing check shows a blocking panel; when all pass, it
 * fetches the server configuration. loadDataStep2 then uses the configured status to build the
 * amounts list, the QR button, the exchange entry and the payment area. Most actions that leave
 * the screen or retry set isNeedLoadFW, so the next resume rebuilds everything. A second LiveData
 * of detailed rests is indexed by fuel id for the per-item detail dialog.
 */
package ua.allenex.brsm.screen.cabinet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.PhoneConfirmedChange;
import ua.allenex.brsm.adapters.FWFuelRestDetailedItemAdapter;
import ua.allenex.brsm.adapters.FWRVFuelAmountsAdapter;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.fuel_wallet.FWFuelAmounts;
import ua.allenex.brsm.models.fuel_wallet.FWFuelRestDetailedItem;
import ua.allenex.brsm.models.fuel_wallet.FWRestDetailed;
import ua.allenex.brsm.repository.cabinet.RepositoryProviderCabinet;
import ua.allenex.brsm.repository.fuel_wallet.RepositoryProviderFW;
import ua.allenex.brsm.repository.other.RepositoryProviderOther;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWExchangeActivity;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWPaymentActivity;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWQRCodeActivity;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.Constants;
import ua.allenex.brsm.utils.FWRVFuelAmountsClickListener;
import ua.allenex.brsm.viewmodel.FWViewModel;

public class CabinetTab5Fragment extends Fragment {

    final String LOG_TAG = "FUEL_WALLET";
    private View inflatedView;
    private UserDbManager userDataDb;
    private ArrayList<UserDbItem> userData;
    private FWViewModel fwViewModel; // fw view model
    private CompositeDisposable compositeDisposable; // RXJava - Disposable
    private LiveData<Integer> clientStatus; // live data - client status
    private LiveData<List<FWFuelAmounts>> fuelAmounts; // live data - fuel amounts
    private LiveData<List<FWRestDetailed>> fuelRestDeatiled; // live data - fuel rest detailed
    private static final String SAVED_BUNDLE_TAG = "saved_bundle"; // saved_bundle tag
    /**
     * Recomputed from the first local profile row on every loadDataStep1 call, so they always
     * reflect the database rather than earlier in-memory state.
     */
    private boolean isPhoneConfirmed, isSignedAgreement; // - боольные переменные для проверок
    /**
     * Filled from getAllowSalesFuels in the configuration response; loadDataStep2 treats 0 as
     * fully blocked and 2 as list and QR allowed with the pay button disabled.
     */
    private int statusFW = 0; // - статус fw для клиента - {1 - все отлично - продажи разрешены; 2 - разрешена только выдача баркода; 0 - запрещено всё !
    FWRVFuelAmountsAdapter adapterFA; // adapter fw fuel amounts
    /**
     * Starts empty, so the first confirmed phone read from the database always differs from it and
     * forces a load.
     */
    private String phoneCurr=""; // номер телефона подтвержденный пользователем
    /**
     * Gate for loadDataStep1. It is cleared when a reload starts and set again before leaving for
     * another activity, on retry buttons, after signing the agreement and on configuration
     * failure. While it is false, onResume leaves the current screen untouched.
     */
    private boolean isNeedLoadFW=true;
    private MobileConfiguration mobileConfig; // інфо про настройки
    /**
     * Filled by the rest-detailed observer: the key is a fuel ext id, the value is that item's
     * index in _fuelRestDeatiled. For example, emissions with ext ids 7 and 12 give {7→0, 12→1}.
     */
    private Dictionary<Integer, Integer> _posFuelExtIdForRestDetailed; // словарь - позиция остатка в массиве, для fuel_ext_id - вида _fuelRestDeatiled.get(_posFuelExtIdForRestDetailed.get(fuelAmount.getId()))
    /**
     * Rebuilt together with the index map on each non-empty emission; a null or empty emission
     * keeps the previous pair.
     */
    private List<FWRestDetailed> _fuelRestDeatiled; // список остатков, позиция в нём берётся из _posFuelExtIdForRestDetailed по fuel_ext_id

    // #### Progress Objects - START
    private AnimationDrawable mAnimationDrawable; // анимаци прогресса
    /**
     * Shared by showLoading and hideLoading; every showLoading call creates a new Dialog and
     * overwrites this reference.
     */
    private Dialog dialog; // диалог прогресса
    // #### Progress Objects - END

    // #### Views - START
    LinearLayout llMain, // контейнер основного контента вкладки
            llMainContent, // контейнер основного контента вкладки
            llNotSignedAgreement, // основной контейнер сообщения - "ознакомьтесь с договором"
            llNotNetwork, // основной контейнер сообщения - "нет интернета"
            llFAList, // основной контейнер - список сумм оплаты данного клиента - лимиты
            llNotAllowAllStatus, // основной контейнер сообщения - "операции запрещены"
            llNotAllowPaymentStatus, // основной контейнер сообщения - "операции оплаты запрещены"
            llPhoneNotConfirmed, // основной контейнер сообщения - "номер телефона не подтвержден"
            llTypesPayment, // контейнер для кнопок типов оплат
            llFuelExchange, // контейнер для кнопки обмена топлива
            llMono; // контейнер для гиперссылки монобанка
    GridLayout glButtons; // grid layout с 2 кнопками - qr код и оплата
    ProgressBar pbFuelAmount; // ProgressBar для суммы на балансе данного клиента
    RecyclerView rvFuelsAmounts; // recycleview для списка сумм оплат данного клиента - лимиты
    ImageView ivProgress, // контейнер для анимации прогресса
            ivIcon; // контейнер для иконки в блоке оплат
    Button btnConfirmPhone, // кнопка подтверждения телефона
            btnNotNetwork, // кнопка продолжения работы при отсутствии интернета
            btnAgreement, // кнопка согласия с договором
            btnNotAllowAllStatus, // кнопка продолжения работы при запрещении всех операций
            btnBarcode, // кнопка получения - qr кода
            btnPay; // кнопка перехода к платежам

    TextView tvFuelAmountsEmpty, // textview - загаловок - "нет доступных лимитов"
            tvFuelAmountTitle, tvFuelAmountDesc, // textview - загаловок списка для списка лимитов, описание списка
            tvAgreement;  // textview - гипссылка - текст согласия

    ImageView ivGPay, ivMP;  // imageView иконок платежей - GPay и MP
    CheckBox cbAgreement;  // чекбокс для ознакомления с договором
    // #### Views - END
    private boolean boolSignedAgreement=true;
    private static final String GPAY_URL = "https://pay.google.com/intl/uk_ua/about/";
    private static final String MP_URL = "https://masterpass.com/";
    private static final String MONO_URL = "https://monobank.ua/r/Xj6Ui";
    private Bundle savedState=null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
        if (savedInstanceState != null) {
            // Restores only the nested bundle stored under SAVED_BUNDLE_TAG; it stays null on a
            // first start.
            savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
        }
    }

    /**
     * Inflates the layout once and caches it, so the view references and listeners survive view
     * recreation. On later calls the cached view is removed from the container before being
     * returned again.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");

        // загрузка верстки
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_cabinet_tab5, container, false);

            // The view model is obtained from the activity scope, so fragments of the same
            // activity share one FWViewModel; the disposable container is created only when an
            // activity is attached.
            if (getActivity() != null) {
                compositeDisposable = new CompositeDisposable();
                fwViewModel = ViewModelProviders.of(getActivity()).get(FWViewModel.class);
            }
            
            // grab views
            llMain=inflatedView.findViewById(R.id.llMain);
            llMainContent=inflatedView.findViewById(R.id.llMainContent);
            llNotSignedAgreement=inflatedView.findViewById(R.id.llNotSignedAgreement);
            llNotNetwork=inflatedView.findViewById(R.id.llNotNetwork);
            llNotAllowAllStatus=inflatedView.findViewById(R.id.llNotAllowAllStatus);
            llNotAllowPaymentStatus=inflatedView.findViewById(R.id.llNotAllowPaymentStatus);
            llTypesPayment=inflatedView.findViewById(R.id.llTypesPayment);
            llFuelExchange=inflatedView.findViewById(R.id.llFuelExchange);
            llMono=inflatedView.findViewById(R.id.llMono);
            ivGPay=inflatedView.findViewById(R.id.ivGPay);
            ivMP=inflatedView.findViewById(R.id.ivMP);
            cbAgreement=inflatedView.findViewById(R.id.cbAgreement);
            tvAgreement=inflatedView.findViewById(R.id.tvAgreement);
            btnAgreement=inflatedView.findViewById(R.id.btnAgreement);
            llFAList=inflatedView.findViewById(R.id.llFAList);
            llPhoneNotConfirmed=inflatedView.findViewById(R.id.llPhoneNotConfirmed);
            pbFuelAmount=inflatedView.findViewById(R.id.pbFuelAmount);
            rvFuelsAmounts=inflatedView.findViewById(R.id.rvFuelsAmounts);
            tvFuelAmountsEmpty=inflatedView.findViewById(R.id.tvFuelAmountsEmpty);
            tvFuelAmountTitle=inflatedView.findViewById(R.id.tvFuelAmountTitle);
            tvFuelAmountDesc=inflatedView.findViewById(R.id.tvFuelAmountDesc);
            glButtons=inflatedView.findViewById(R.id.glButtons);
            ivProgress=inflatedView.findViewById(R.id.ivProgress);
            ivIcon=inflatedView.findViewById(R.id.ivIcon);
            // The animation is set as the background first, then read back as an AnimationDrawable
            // so showProgress and hideProgress can start and stop it.
            ivProgress.setBackgroundResource(R.drawable.catanimation);
            mAnimationDrawable = (AnimationDrawable) ivProgress.getBackground();
            btnConfirmPhone=inflatedView.findViewById(R.id.btnConfirmPhone);
            btnNotNetwork=inflatedView.findViewById(R.id.btnNotNetwork);
            btnNotAllowAllStatus=inflatedView.findViewById(R.id.btnNotAllowAllStatus);
            btnBarcode=inflatedView.findViewById(R.id.btnBarcode);
            btnPay=inflatedView.findViewById(R.id.btnPay);

            // Amount items are laid out by a Flexbox manager in a horizontal row direction.
            FlexboxLayoutManager layoutManagerFA = new FlexboxLayoutManager(getActivity());
            layoutManagerFA.setFlexDirection(FlexDirection.ROW);
            rvFuelsAmounts.setLayoutManager(layoutManagerFA);

        } else {
            // очистка вью
            container.removeView(inflatedView);
        }
        return inflatedView;
    }

    // #### methods for edit views - START
    private void changeBtnAgreement(Boolean enable) { // Блокировака/разблокировка кнопки "согласие" для юзера
        if (enable) {
            btnAgreement.setAlpha(1f);
            btnAgreement.setClickable(true);
            btnAgreement.setFocusable(true);
        } else {
            btnAgreement.setAlpha(0.7f);
            btnAgreement.setClickable(false);
            btnAgreement.setFocusable(false);
        }
    }
    /**
     * Content is made INVISIBLE rather than GONE, so the layout keeps its space while the
     * animation runs.
     */
    private void showProgress() {
        Log.d(LOG_TAG, "startAnimation()->");
        llMainContent.setVisibility(View.INVISIBLE);
        ivProgress.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
    }
    /**
     * Reverses showProgress; callers run it before revealing whichever panel or content they
     * chose.
     */
    private void hideProgress() {
        Log.d(LOG_TAG, "stopAnimation()->");
        ivProgress.setVisibility(View.GONE);
        mAnimationDrawable.stop();
        llMainContent.setVisibility(View.VISIBLE);
    }
    /**
     * Builds a fresh untitled dialog with the same frame animation. Back can close it, but a touch
     * outside cannot. The subscription passed in is not stored.
     */
    private void showLoading(Disposable d) { // отобразить загрузку
        dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View view = factory.inflate(R.layout.progress, null);
        ImageView roundImage = view.findViewById(R.id.progresDialAnim);
        roundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        roundImage.setBackgroundResource(R.drawable.catanimation);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
        dialog.show();
        AnimationDrawable pAnim = (AnimationDrawable) roundImage.getBackground();
        pAnim.start();
    }
    /**
     * Cancels the dialog from the latest showLoading call, so it must only follow a showLoading.
     */
    private void hideLoading() {
        dialog.cancel();
    }
    private void showPBFA() {
        pbFuelAmount.setVisibility(View.VISIBLE);
    }
    private void hidePBFA() {
        pbFuelAmount.setVisibility(View.GONE);
    }
    // #### methods for edit views - END

    // #### method - for start load data (1 step) - START
    private void loadDataStep1() {
        // считать данные из локальной базы о профиле
        userDataDb = new UserDbManager(getActivity());
        // The database is opened, read and closed before any view or network work starts.
        userDataDb.open();

        if (userDataDb != null) {
            userData = userDataDb.getUserData();
        }
        if (userDataDb != null) {
            userDataDb.close();
        }
        // With no local profile row the method returns at once; panels and progress keep whatever
        // state they already had.
        if (userData.isEmpty()) return;
        // The phone counts as confirmed when its stored value is non-null and non-empty.
        isPhoneConfirmed = userData.get(0).getPhoneConfirmed() != null &&
                !userData.get(0).getPhoneConfirmed().isEmpty();
        // Only the exact stored string "true" counts as signed; for example, "TRUE" or "1" leaves
        // the agreement gate showing.
        isSignedAgreement = userData.get(0).getSignedAgreement() != null &&
                !userData.get(0).getSignedAgreement().isEmpty()
                && userData.get(0).getSignedAgreement().equals("true");

        // A confirmed phone that differs from the remembered one forces a reload and is
        // remembered, so switching numbers refreshes the wallet even when no flag was set.
        if(isPhoneConfirmed && !userData.get(0).getPhoneConfirmed().equals(phoneCurr))
        {
            isNeedLoadFW = true;
            phoneCurr = userData.get(0).getPhoneConfirmed();
        }
        // The gates are checked in a fixed order: phone, then network, then agreement, then the
        // configuration request. The first failing gate shows its panel and stops the chain.
        if (isNeedLoadFW==true) {

            hideViews();
            showProgress();
            // Cleared right away so that repeated onResume calls do not start another load until
            // some action sets it again.
            isNeedLoadFW=false;

            if (!isPhoneConfirmed) {
                hideProgress();
                llPhoneNotConfirmed.setVisibility(View.VISIBLE);
                btnConfirmPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before opening the phone confirmation screen, so returning re-runs
                        // every check.
                        isNeedLoadFW = true;
                        startActivity(new Intent(getActivity(), PhoneConfirmedChange.class));
                    }
                });
            } else if (!AppUtils.isNetworkConnected()) {
                hideProgress();
                llNotNetwork.setVisibility(View.VISIBLE);
                btnNotNetwork.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isNeedLoadFW = true;
                        // The retry runs the load directly instead of waiting for the next resume.
                        loadDataStep1();
                    }
                });
            } else if (!isSignedAgreement) {
                hideProgress();
                llNotSignedAgreement.setVisibility(View.VISIBLE);
                tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
                btnAgreement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the checkbox value to the server. On success the value is written
                        // to the local row and the load runs again, so it reads the updated
                        // agreement value. On failure only an error toast is shown.
                        compositeDisposable.add(
                                RepositoryProviderCabinet.getCabinetRepository().setSignedAgreement(boolSignedAgreement)
                                        .doOnSubscribe(new Consumer<Disposable>() {
                                            @Override public void accept(Disposable disposable) {
                                                showLoading(disposable);
                                            }
                                        })
                                        .subscribe(s -> {
                                            Log.d(LOG_TAG, "setSignedAgreement = " + boolSignedAgreement);
                                            hideLoading();
                                            isNeedLoadFW = true;
                                            userDataDb = new UserDbManager(getActivity());
                                            userDataDb.open();
                                            userData = userDataDb.getUserData();

                                            // Without a local row there is nothing to update; the
                                            // reload that follows still runs.
                                            if (!userData.isEmpty()) {
                                                userDataDb.changeSignedAgreement(userData.get(0).getProfileId(), boolSignedAgreement);
                                            }
                                            if (userDataDb != null) {
                                                userDataDb.close();
                                            }
                                            loadDataStep1();
                                        }, e -> {
                                            hideLoading();
                                            showError(e, null, getResources().getString(R.string.fw_error_signed_agreement)); // показать сообщение об ошибке
                                        })
                        );


                    }
                });
                // Each toggle updates both the button state and the value that will be sent.
                cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {
                            changeBtnAgreement(true);
                            boolSignedAgreement = true;
                        } else {
                            changeBtnAgreement(false);
                            boolSignedAgreement = false;
                        }
                    }
                });
                // The button starts disabled when the panel is shown and becomes usable only after
                // the checkbox changes to checked.
                changeBtnAgreement( false);
            } else {
                // A successful response stores the configuration and status and continues to step
                // 2. A failure hides progress and sets the reload flag so the next resume retries,
                // then shows a toast.
                compositeDisposable.add(
                        RepositoryProviderOther.getsOtherRepository().getConfiguration()
                                .subscribe(opCheckStatus -> { // пришли данные
                                    Log.d(LOG_TAG, "getConfiguration = " + opCheckStatus);
                                    // запомнить статус
                                    mobileConfig=opCheckStatus;
                                    statusFW = opCheckStatus.getAllowSalesFuels();

                                    loadDataStep2(); // второй шаг загрузки
                                }, er -> {
                                    hideProgress();
                                    isNeedLoadFW = true;
                                    showError(er, null, null); // показать сообщение об ошибке
                                })
                );
            }
        }
    }
    // #### method - for start load data (1 step) - END

    // #### method - for start load data (2 step) - START
    private void loadDataStep2()
    {
        // Status 0 blocks everything; its button restarts the whole chain so a changed server
        // status can be picked up.
        if (statusFW==0)
        {
            hideProgress();
            llNotAllowAllStatus.setVisibility(View.VISIBLE);
            btnNotAllowAllStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isNeedLoadFW = true;
                    loadDataStep1();
                }
            });
        }
        else
        {
            // The description gets an optional expiry prefix. For example, with 30 expiry days
            // "#expDays" becomes "30" and that text goes before the base note; a null or zero
            // value leaves only the base note.
            String fwPaymentNote = getResources().getString(R.string.fw_payment_note);
            String fwPaymentNoteExp = "";
            if (mobileConfig.getFuelSalesExpiresDays()!=null && mobileConfig.getFuelSalesExpiresDays()>0) {
                fwPaymentNoteExp = getResources().getString(R.string.fw_payment_note_exp);
                fwPaymentNoteExp = fwPaymentNoteExp.replace("#expDays", mobileConfig.getFuelSalesExpiresDays().toString());
            }
            tvFuelAmountDesc.setText(fwPaymentNoteExp + fwPaymentNote);
            llFAList.setVisibility(View.VISIBLE);
            glButtons.setVisibility(View.VISIBLE);
            showPBFA();

            // Observers from the previous pass are removed first, so repeated reloads do not stack
            // several observers on the same LiveData.
            if (fuelAmounts != null) {
                fuelAmounts.removeObservers(getViewLifecycleOwner());
            }
            // The view model may return null here; that case falls to the empty-list branch
            // further down.
            fuelAmounts = fwViewModel.getFWFuelAmounts();
            if (fuelAmounts != null) {
                fuelAmounts.observe(getViewLifecycleOwner(), fa -> {
                    Log.d(LOG_TAG, "client amounts =" + fa);
                    hidePBFA();

                    // A non-empty list shows the items, the exchange entry, the QR button and the
                    // rest-detail observer. An empty list hides the list and exchange and disables
                    // the QR button.
                    if(fa.size()>0) {
                        rvFuelsAmounts.setVisibility(View.VISIBLE);
                        tvFuelAmountTitle.setText(getResources().getString(R.string.fw_list_amounts_title));
                        tvFuelAmountDesc.setVisibility(View.VISIBLE);
                        tvFuelAmountsEmpty.setVisibility(View.GONE);

                        // The exchange entry is visible only when the configuration flag equals 1;
                        // its click listener is attached either way.
                        if(mobileConfig.getFuelSalesExchangeAllow()==1) {
                            llFuelExchange.setVisibility(View.VISIBLE);
                        }
                        else {
                            llFuelExchange.setVisibility(View.GONE);
                        }
                        llFuelExchange.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isNeedLoadFW = true;
                                Intent intent = new Intent(getContext(), FWExchangeActivity.class);
                                startActivity(intent);
                            }
                        });
                        adapterFA = new FWRVFuelAmountsAdapter(getContext(), fa, new FWRVFuelAmountsClickListener() {
                            @Override
                            public void onItemClicked(int position) {
                                // The detail dialog opens only when rest data has arrived and the
                                // configuration flag equals 1. The clicked amount's id is looked
                                // up in the ext-id index, and a missing key opens nothing.
                                if(_fuelRestDeatiled!=null && _fuelRestDeatiled.size()>0 && mobileConfig.getShowDetailedRestFuelSales()!=null && mobileConfig.getShowDetailedRestFuelSales()==1) {
                                    // получить объект список остатков для конкретной позиции
                                    FWFuelAmounts obj = fa.get(position);
                                    if(_posFuelExtIdForRestDetailed!=null && _posFuelExtIdForRestDetailed.size()>0) {
                                        Integer posFuelExtIdForRestDetailed = _posFuelExtIdForRestDetailed.get(obj.getId());
                                        if(posFuelExtIdForRestDetailed!=null) {
                                            FWRestDetailed detailedObj = _fuelRestDeatiled.get(posFuelExtIdForRestDetailed);
                                            if (detailedObj != null) {
                                                Log.d(LOG_TAG, "fuel rest detailed selected = " + detailedObj.toString());

                                                List<FWFuelRestDetailedItem> _fwFuelRestDetailedItemList= new ArrayList<>();
                                                // Each map entry becomes one dialog row: the key as
                                                // the expiry date text, the value as the amount,
                                                // with the same lat name on every row. For example,
                                                // a map of two entries gives two rows, in the map's
                                                // iteration order.
                                                for (Map.Entry<String, Double> entry : detailedObj.getAmounts().entrySet()) {
                                                    FWFuelRestDetailedItem _obj = new FWFuelRestDetailedItem();
                                                    _obj.setLatName(detailedObj.getLatName());
                                                    _obj.setDateExpire(entry.getKey());
                                                    _obj.setAmount(entry.getValue());
                                                    _fwFuelRestDetailedItemList.add(_obj);
                                                }
                                                showRestDetailed(_fwFuelRestDetailedItemList);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        rvFuelsAmounts.setAdapter(adapterFA);

                        btnBarcode.setAlpha(1f);
                        btnBarcode.setClickable(true);
                        btnBarcode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The network is checked before the request, so offline taps only
                                // show a toast and never start a request.
                                if (!AppUtils.isNetworkConnected()) {
                                    showError(null, null, getResources().getString(R.string.network_connection_null_result)); // показать сообщение об ошибке
                                    return;
                                }

                                compositeDisposable.add(
                                        RepositoryProviderFW.getsFWRepository().fwBarcode()
                                                .doOnSubscribe(new Consumer<Disposable>() {
                                                    @Override public void accept(Disposable disposable) {
                                                        showLoading(disposable);
                                                    }
                                                })
                                                .subscribe(s -> {
                                                    hideLoading();
                                                    // The call succeeds only when no error is set and a
                                                    // barcode is present; anything else shows the same
                                                    // QR error as a failed request.
                                                    if (s.getError() == null && s.getBarcode() != null) {
                                                        // Set before opening the QR screen, so returning
                                                        // refreshes the balances.
                                                        isNeedLoadFW = true;
                                                        // передача на активность с qr кодом
                                                        Intent intent = new Intent(getContext(), FWQRCodeActivity.class);
                                                        intent.putExtra("QRCODEDATA", s.getBarcode());
                                                        startActivity(intent);
                                                        // конец передачи на активность с qr кодом
                                                    } else {
                                                        showError(null, null, getResources().getString(R.string.fw_error_get_qr)); // показать сообщение об ошибке
                                                    }
                                                }, e -> {
                                                    hideLoading();
                                                    showError(e, null, getResources().getString(R.string.fw_error_get_qr)); // показать сообщение об ошибке
                                                })
                                );
                            }
                        });

                        // The rest-detail observer is re-registered each time the amounts emit a
                        // non-empty list, again removing the old one first.
                        if (fuelRestDeatiled != null) {
                            fuelRestDeatiled.removeObservers(getViewLifecycleOwner());
                        }
                        fuelRestDeatiled = fwViewModel.getFWFuelRestDetailed();
                        if (fuelRestDeatiled != null) {
                            fuelRestDeatiled.observe(getViewLifecycleOwner(), cs -> {
                                                    Log.d(LOG_TAG, "client rest detailed =" + cs);
                                                    if(cs!=null && cs.size()>0){
                                                        _posFuelExtIdForRestDetailed = new Hashtable<Integer, Integer>();
                                                        _fuelRestDeatiled = new ArrayList<FWRestDetailed>();
                                                        int counter=0;
                                                        for(FWRestDetailed cObj : cs) {
                                                            _fuelRestDeatiled.add(cObj);
                                                            // If two entries share an ext id, the later one
                                                            // overwrites the index. For example, ids 5, 5 map to
                                                            // 1.
                                                            _posFuelExtIdForRestDetailed.put(cObj.getFuel().getExtId(), counter);
                                                            counter++;
                                                        }
                                                    }
                            });
                        }
                    } else {
                        rvFuelsAmounts.setVisibility(View.GONE);
                        tvFuelAmountsEmpty.setVisibility(View.VISIBLE);
                        tvFuelAmountTitle.setText(getResources().getString(R.string.fw_list_amounts_title_empty));
                        tvFuelAmountDesc.setVisibility(View.GONE);
                        btnBarcode.setOnClickListener(null);
                        btnBarcode.setAlpha(0.5f);
                        btnBarcode.setClickable(false);
                        llFuelExchange.setVisibility(View.GONE);
                    }
                });
            } else {
                // Reached only when the view model gave no LiveData; the list stays hidden and the
                // empty title is shown.
                tvFuelAmountsEmpty.setVisibility(View.VISIBLE);
                tvFuelAmountTitle.setText(getResources().getString(R.string.fw_list_amounts_title_empty));
                tvFuelAmountDesc.setVisibility(View.GONE);
            }

            // Payment is enabled when the status is not 2 and at least one of the three provider
            // flags is non-zero. Each provider entry is shown only when its flag equals exactly 1,
            // so a flag of 2 enables payment without showing that entry.
            if(statusFW!=2 && (mobileConfig.getAllowGPay().intValue()!=0 || mobileConfig.getAllowMP().intValue()!=0 || mobileConfig.getAllowMonobank().intValue()!=0)) {
                if(mobileConfig.getAllowGPay().intValue()==1) {
                    ivGPay.setVisibility(View.VISIBLE);
                }
                if(mobileConfig.getAllowMP().intValue()==1) {
                    ivMP.setVisibility(View.VISIBLE);
                }
                if(mobileConfig.getAllowMonobank().intValue()==1) {
                    llMono.setVisibility(View.VISIBLE);
                }
                hideProgress();
                swithBtnPay(true);
            }
            else {
                hideProgress();
                swithBtnPay(false);
                llNotAllowPaymentStatus.setVisibility(View.VISIBLE);
            }
        }
    }
    // #### method - for start load data (2 step) - END

    private void swithBtnPay(boolean isEnable)
    {
        if (isEnable) {
            btnPay.setAlpha(1f);
            btnPay.setClickable(true);
            llTypesPayment.setVisibility(View.VISIBLE);
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before opening the payment screen, so balances reload on return.
                    isNeedLoadFW = true;
                    Intent intent = new Intent(getContext(), FWPaymentActivity.class);
                    startActivity(intent);
                }
            });
            ivGPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each icon opens its fixed address with ACTION_VIEW, leaving the choice of
                    // app to the system.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GPAY_URL));
                    startActivity(browserIntent);
                }
            });
            ivMP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MP_URL));
                    startActivity(browserIntent);
                }
            });
            llMono.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MONO_URL));
                    startActivity(browserIntent);
                }
            });
        } else {
            btnPay.setOnClickListener(null);
            btnPay.setAlpha(0.5f);
            btnPay.setClickable(false);
            llTypesPayment.setVisibility(View.GONE);
        }
    }

    /**
     * An explicit specError wins. Otherwise the throwable's message, or else localError, is looked
     * up in the error map, and unknown keys fall back to its "error_default" entry. For example,
     * showError(e, null, "X") shows "X" and ignores e.
     */
    private void showError(Throwable throwable, String localError, String specError) {
        Map<String,String> _mapErrors = Constants.getFWErrorsMess();
        String message=null;
        if(specError==null) {
            if (throwable != null) {
                Log.e(LOG_TAG, "showError()->throwable=" + throwable.toString());
                if (_mapErrors.containsKey(throwable.getMessage())) {
                    message = _mapErrors.get(throwable.getMessage());
                } else {
                    message = _mapErrors.get("error_default");
                }
            } else if (localError != null) {
                if (_mapErrors.containsKey(localError)) {
                    message = _mapErrors.get(localError);
                } else {
                    message = _mapErrors.get("error_default");
                }
            }
        }
        else
        {
            message = specError;
        }
        // Covers all three inputs being null, or a map entry that is missing or empty, by using
        // the string resource.
        if(message==null || message.isEmpty()) {
            message=getResources().getString(R.string.fw_error_default_operation); // случай, если не прислали ошибку
        }
        AppUtils.showCustomToast(getContext(), message, false);
    }

    /**
     * Puts every state panel back to GONE before a reload, so only the branch that load picks
     * becomes visible; llMainContent is restored later by hideProgress.
     */
    private void hideViews() {
        pbFuelAmount.setVisibility(View.GONE);
        llMainContent.setVisibility(View.GONE);
        llNotAllowAllStatus.setVisibility(View.GONE);
        llNotAllowPaymentStatus.setVisibility(View.GONE);
        tvFuelAmountsEmpty.setVisibility(View.GONE);
        llNotNetwork.setVisibility(View.GONE);
        llNotSignedAgreement.setVisibility(View.GONE);
        llFAList.setVisibility(View.GONE);
        llPhoneNotConfirmed.setVisibility(View.GONE);
        rvFuelsAmounts.setVisibility(View.GONE);
        glButtons.setVisibility(View.GONE);
        llTypesPayment.setVisibility(View.GONE);
        ivGPay.setVisibility(View.GONE);
        ivMP.setVisibility(View.GONE);
        llMono.setVisibility(View.GONE);
        llFuelExchange.setVisibility(View.GONE);
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap and closes only through
     * its negative button. The list adapter receives a copy of the rows, and the description gets
     * the optional expiry prefix with a trailing space.
     */
    private void showRestDetailed(List<FWFuelRestDetailedItem> fwFuelRestDetailedItemList) {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "ЗАКРИТИ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        String message = getResources().getString(R.string.fw_rest_fuel_desc);
        String message2 = "";
        if (mobileConfig.getFuelSalesExpiresDays()!=null && mobileConfig.getFuelSalesExpiresDays()>0) {
            message2 = getResources().getString(R.string.fw_rest_fuel_desc_exp);
            message2 = message2.replace("#expDays", mobileConfig.getFuelSalesExpiresDays().toString()) + " ";
        }
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.fuel_rest_detailed, null);
        ListView lv = convertView.findViewById(R.id.lvFuelRest);
        TextView descr = convertView.findViewById(R.id.tvDescription);
        TextView title = convertView.findViewById(R.id.tvTitle);
        FWFuelRestDetailedItemAdapter adapterRestFuel = new FWFuelRestDetailedItemAdapter(getContext(), R.layout.fuel_rest_detailed_item, new ArrayList<FWFuelRestDetailedItem>(fwFuelRestDetailedItemList));
        lv.setAdapter(adapterRestFuel);
        String titleText = getResources().getString(R.string.fw_rest_fuel_title);
        title.setText(titleText);
        descr.setVisibility(View.VISIBLE);
        descr.setText(message2 + message);
        dialog.setView(convertView);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "onResume");
        // Called on every resume; the actual rebuild happens only when isNeedLoadFW is set or the
        // confirmed phone has changed.
        loadDataStep1();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.i(LOG_TAG, "onViewStateRestored");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(LOG_TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "onDestroy");
        // Closes the profile database if a reference remains, then disposes pending requests so
        // their callbacks stop reaching this fragment's views.
        if (userDataDb != null) {
            userDataDb.close();
        }
        compositeDisposable.clear();
        // A loading dialog still on screen is cancelled as the fragment goes away.
        if (dialog != null && dialog.isShowing()) dialog.cancel();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(LOG_TAG, "onSaveInstanceState");
    }

}
