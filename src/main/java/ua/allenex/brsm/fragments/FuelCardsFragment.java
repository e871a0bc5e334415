/*
 * Runs the fuel-card screen, showing one panel at a time based on login state, a confirmed phone
 * in the local user database, network state, and the card data from an activity-scoped view model.
 * onResume starts loading through initData only while isNeedReloadFC is set; handlers that open
 * another screen set the flag so the state is read again on return. Barcode, balance, add and
 * delete requests go through the fuel-card repository with RxJava, each shown behind a shared
 * modal loading dialog and tracked in one CompositeDisposable. hideViews resets every panel before
 * a new one is revealed, and onDestroy releases requests, the database and any open dialog.
 */
package ua.allenex.brsm.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.FuelCards.FCQRCodeActivity;
import ua.allenex.brsm.activities.FuelCards.FCTransactionsActivity;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.PhoneConfirmedChange;
import ua.allenex.brsm.adapters.FCBalanceDetailedItemAdapter;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.fuel_cards.FCBalancePayload;
import ua.allenex.brsm.models.fuel_cards.FCCardData;
import ua.allenex.brsm.repository.fuel_cards.RepositoryProviderFC;
import ua.allenex.brsm.screen.LoginActivity;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.KeyboardUtils;
import ua.allenex.brsm.viewmodel.FCViewModel;

/**
 * Fragment state lives in view fields found once, the cached root view, the shared view model and
 * two progress indicators: the inline animation for the initial load and a modal dialog for button
 * requests.
 */
public class FuelCardsFragment extends Fragment {

    final String LOG_TAG="FuelCardsFragment";
    /**
     * Starts true so the first onResume loads data; onResume clears it, and navigation or card
     * changes set it again.
     */
    boolean isNeedReloadFC=true;

    /**
     * Kept across onCreateView calls so views and listeners are built only once per fragment
     * instance.
     */
    View inflatedView;
    /**
     * Frame animation behind ivProgress, driven by startAnimation and stopAnimation during the
     * initial card load.
     */
    private AnimationDrawable  mAnimationDrawable;

    Button btnConfirmPhone, btnNotNetwork, btnAddCard, btnCancelCard, btnBarcode, btnBalance, btnTransactions, btnExit;
    EditText etFuelCard, etFuelCardAlready;
    LinearLayout llMain, llPhoneNotConfirmed, llNotNetwork, llAddCard, llAlreadyCard, llDescFuelCards;
    GridLayout glButtons, glButtons2;
    ImageView ivProgress, ivFCQuality;
    TextView tvFCCardNum, tvCardNotActive, tvDescFC;

    /**
     * Set in getCardData; showMainButtons and showCardAwaitConfirm read its current value, so they
     * must run only after it has emitted.
     */
    private LiveData<FCCardData> fcCardData;
    /**
     * Filled from the local database in initData; only the first row is read.
     */
    private ArrayList<UserDbItem> userData;
    private UserDbManager userDataDb;
    // is phone number confirmed or not
    private boolean isPhoneConfirmed;

    /**
     * The single loading dialog shared by showLoading and hideLoading; the local dialog variables
     * in the click handlers are separate confirmation dialogs.
     */
    private Dialog dialog;

    /**
     * Scoped to the host activity, so the same instance is shared with that activity's other
     * fragments and outlives this fragment's views.
     */
    private FCViewModel fcViewModel;

    /**
     * Collects every repository subscription so onDestroy can dispose them all at once.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Building views and wiring listeners only on first inflation keeps setupActions from
        // adding duplicate handlers.
        if (inflatedView == null) {

            inflatedView = inflater.inflate(R.layout.fragment_fuel_cards, container, false);

            // Using the activity as owner gives the instance that getCardData observes and
            // onDestroy later tells to unsubscribe.
            fcViewModel = ViewModelProviders.of(getActivity()).get(FCViewModel.class);

            compositeDisposable = new CompositeDisposable();

            llMain = inflatedView.findViewById(R.id.llMain);
            // Tapping the background closes the soft keyboard left open by the card-number field.
            llMain.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            });

            ivProgress = inflatedView.findViewById(R.id.progress);
            ivProgress.setBackgroundResource(R.drawable.catanimation);
            // The cast needs catanimation to be an animation-list drawable; the same resource
            // drives the loading dialog.
            mAnimationDrawable = (AnimationDrawable) ivProgress.getBackground();

            tvFCCardNum = inflatedView.findViewById(R.id.tvFCCardNum);
            ivFCQuality = inflatedView.findViewById(R.id.ivFCQuality);
            tvCardNotActive = inflatedView.findViewById(R.id.tvCardNotActive);

            llPhoneNotConfirmed = inflatedView.findViewById(R.id.llPhoneNotConfirmed);
            llNotNetwork = inflatedView.findViewById(R.id.llNotNetwork);
            llAddCard = inflatedView.findViewById(R.id.llAddCard);
            llAlreadyCard = inflatedView.findViewById(R.id.llAlreadyCard);
            llDescFuelCards = inflatedView.findViewById(R.id.llDescFuelCards);

            btnConfirmPhone = inflatedView.findViewById(R.id.btnConfirmPhone);
            btnNotNetwork = inflatedView.findViewById(R.id.btnNotNetwork);
            btnAddCard = inflatedView.findViewById(R.id.btnAddCard);
            btnCancelCard = inflatedView.findViewById(R.id.btnCancelCard);
            btnBarcode = inflatedView.findViewById(R.id.btnBarcode);
            btnBalance = inflatedView.findViewById(R.id.btnBalance);
            btnTransactions = inflatedView.findViewById(R.id.btnTransactions);
            btnExit = inflatedView.findViewById(R.id.btnExit);

            etFuelCard = inflatedView.findViewById(R.id.etFuelCard);
            etFuelCardAlready = inflatedView.findViewById(R.id.etFuelCardAlready);

            glButtons = inflatedView.findViewById(R.id.glButtons);
            glButtons2 = inflatedView.findViewById(R.id.glButtons2);

            tvDescFC = inflatedView.findViewById(R.id.tvDescFC);
            // Lets links inside the description text respond to taps.
            tvDescFC.setMovementMethod(LinkMovementMethod.getInstance());

            setupActions();
        } else {
            // If already inflated, remove from parent and return existing
            container.removeView(inflatedView);
        }

        return inflatedView;
    }

    /**
     * Wires every button once. Handlers that leave for another activity set isNeedReloadFC first,
     * so onResume rereads the card state on return.
     */
    private void setupActions() {
        // For go in Phone confirmed change screen
        btnConfirmPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // Set so that returning after confirming the phone rereads the database and shows
                // the card panels.
                isNeedReloadFC=true;
                startActivity(new Intent(getActivity(), PhoneConfirmedChange.class));
            }
        });

        // For start repeat load data
        btnNotNetwork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // A retry reruns the whole check chain, including login and phone confirmation.
                initData();
            }
        });

        // For add card
        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; any other text, even spaces, is passed unchanged to
                // addCard.
                if (etFuelCard.getText().toString().isEmpty()) {
                    AppUtils.showCustomToast(getContext(), "Введіть номер паливної картки", false);
                    etFuelCard.setFocusable(true);
                    etFuelCard.requestFocus();
                } else {
                    addCard(etFuelCard.getText().toString());
                }
            }
        });

        // For cancel card
        btnCancelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation before detaching a card that is still awaiting confirmation; it is
                // independent of the loading dialog field.
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setTitle(getResources().getString(R.string.fc_cancel_add_card_title));
                dialog.setMessage(getResources().getString(R.string.fc_cancel_add_card_desc));
                dialog.setCancelable(true);
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "ПОВЕРНУТИСЯ", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "ВІДМІНИТИ", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Confirming sends the delete request; on success delCard shows the
                        // add-card panel again.
                        delCard();
                    }
                });
                // getButton only returns a button once the dialog is shown, so the red colouring
                // is deferred to the show listener.
                dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
                    }
                });

                dialog.show();

                // The title view is found by the AppCompat alertTitle id after show(); the null
                // check keeps the default font if that layout lacks it.
                Typeface font = ResourcesCompat.getFont(getContext(), R.font.europec_bold);
                TextView tv = dialog.getWindow().findViewById(R.id.alertTitle);
                if (tv != null) {
                    tv.setTypeface(font);
                }
            }
        });

        // For load barcode
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getQRCode();
            }
        });

        // For load balance
        btnBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBalance();
            }
        });

        btnTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set so that coming back from the transactions list refreshes the card state.
                isNeedReloadFC=true;
                Intent intent = new Intent(getContext(), FCTransactionsActivity.class);
                startActivity(intent);
            }
        });

        // Disconnect prompt for a linked card; confirming runs the same delCard request as the
        // cancel prompt.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setTitle(getResources().getString(R.string.fc_exit_title));
                dialog.setMessage(getResources().getString(R.string.fc_exit_desc));
                dialog.setCancelable(true);
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "ВІДМІНИТИ", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "ВІДКЛЮЧИТИ", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        delCard();
                    }
                });
                dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
                    }
                });

                dialog.show();

                Typeface font = ResourcesCompat.getFont(getContext(), R.font.europec_bold);
                TextView tv = dialog.getWindow().findViewById(R.id.alertTitle);
                if (tv != null) {
                    tv.setTypeface(font);
                }
            }
        });
    }

    /**
     * Initialize user data
     */
    private void initData() {
        // Panels are hidden and the inline animation started first; each branch below either stops
        // the animation or hands it to getCardData.
        hideViews();
        startAnimation();

        // Without authorization the login screen opens, and the flag makes the next resume try
        // again.
        if (!MainActivity.navigationMenuAuthorized) {
            stopAnimation();
            isNeedReloadFC=true;
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            userDataDb = new UserDbManager(getContext());
            userDataDb.open();
            // The database is opened only for this one read and closed right after; at least one
            // user row is expected, because get(0) follows.
            userData = userDataDb.getUserData();
            if (userDataDb != null) { userDataDb.close(); }

            // A phone counts as confirmed when the stored value is non-null and non-empty, e.g. ""
            // gives false and the confirm panel.
            isPhoneConfirmed = userData.get(0).getPhoneConfirmed() != null &&
                    !userData.get(0).getPhoneConfirmed().isEmpty();

            if (!isPhoneConfirmed) { // If phone not confirmed - show confirm block
                stopAnimation();
                // Keeping the flag set means any later resume repeats the whole check chain, not
                // only a return through the confirm button.
                isNeedReloadFC=true;
                llPhoneNotConfirmed.setVisibility(View.VISIBLE);
            } else { // If phone confirmed
                if (!AppUtils.isNetworkConnected()) { // If no internet connection - show retry block
                    stopAnimation();
                    // The flag is not set here, so leaving and returning does not retry; only the
                    // retry button reruns initData.
                    llNotNetwork.setVisibility(View.VISIBLE);

                    btnNotNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initData();
                        }
                    });
                }
                else {
                    getCardData();
                }
            }
        }
    }

    /**
     * Starts the animation and attaches at most one observer; each emission clears the panels and
     * picks one by the payload's shape.
     */
    private void getCardData() {
        startAnimation();

        fcCardData = fcViewModel.getFCCardData();

        // Skipping when an observer is already active stops repeated reloads from stacking
        // observers on the same LiveData.
        if (fcCardData != null && !fcCardData.hasActiveObservers()) {
            fcCardData.observe(getViewLifecycleOwner(), data -> {
                stopAnimation();
                hideViews();

                if (data != null) {
                    Log.d(LOG_TAG, data.toString());

                    // A linked card wins over a pending one; its buttons are enabled only when the
                    // holder link is active and the card status is 1, e.g. active with status 2
                    // shows the dimmed buttons.
                    if (data.getPayload() != null && data.getPayload().getCardToHolder() != null && data.getPayload().getCardToHolder().getCard() != null) {
                        showMainButtons(data.getPayload().getCardToHolder().getIsActive() && data.getPayload().getCardToHolder().getCard().getStatus() == 1);
                    } else if (data.getPayload() != null && data.getPayload().getHolderAwaitConfirm() != null && data.getPayload().getHolderAwaitConfirm().getCard() != null) {
                        showCardAwaitConfirm();
                    } else {
                        // A payload with neither a linked nor a pending card means no card yet, so
                        // the add-card form is shown.
                        showAddCard();
                    }
                } else {
                    // Null data is treated as a load failure and shows the retry panel.
                    llNotNetwork.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Requests a barcode for the linked card and opens the QR screen with it, or reports the
     * server's error text.
     */
    private void getQRCode() {
        compositeDisposable.add(
                RepositoryProviderFC.getsFCRepository().fcBarcode()
                .doOnSubscribe(this::showLoading)
                .subscribe(barcode -> {

                    hideLoading();
                    // Stays true only when neither a barcode nor an error description arrives,
                    // which triggers the generic error toast below.
                    Boolean showError = true;

                    if (barcode.getPayload() != null && barcode.getPayload().getBarcode() != null) {
                        showError = false;

                        // Set so returning from the QR screen reloads the card state.
                        isNeedReloadFC=true;

                        Intent intent = new Intent(getContext(), FCQRCodeActivity.class);
                        intent.putExtra("QRCODEDATA", barcode.getPayload().getBarcode());
                        startActivity(intent);
                    } else if (barcode.getErrDescr() != null) {
                        showError = false;

                        // The regex removes each parenthesised part with no nested brackets, e.g.
                        // "Card blocked (code 12)" becomes "Card blocked" after trim.
                        AppUtils.showCustomToast(getContext(), barcode.getErrDescr().replaceAll("\\([^()]*\\)", "").trim(), showError);
                    }

                    if (showError) {
                        AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_default_error), false);
                    }
                }, e -> {
                    hideLoading();
                    AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_default_error), false);
                })
        );
    }

    /**
     * Requests balances and keeps only entries with result 0; if none succeed, the last non-empty
     * failure description is shown instead.
     */
    private void getBalance() {
        compositeDisposable.add(
                RepositoryProviderFC.getsFCRepository().fcBalance()
                .doOnSubscribe(this::showLoading)
                .subscribe(balance -> {

                    hideLoading();
                    Boolean showError = true;

                    // A null or empty payload leaves showError true, which gives the
                    // balance-specific error rather than the generic one.
                    if (balance.getPayload() != null && balance.getPayload().size() > 0) {
                        List<FCBalancePayload> balanceFiltered = new ArrayList<>();
                        String resultDescr = "";

                        // Example: entries with results 0, 5 and 0 show two rows; with results 5
                        // "Limit (7)" and 3 "", none pass and the toast reads "Limit".
                        for (FCBalancePayload item : balance.getPayload()) {
                            if (item.getResult() == 0) {
                                balanceFiltered.add(item);
                            } else if (item.getResultDescription() != null && !item.getResultDescription().isEmpty()) {
                                resultDescr = item.getResultDescription();
                            }
                        }

                        if (balanceFiltered.size() != 0) {
                            showError = false;
                            // The filtered list is never empty here, which showBalance relies on
                            // for the card number.
                            showBalance(balanceFiltered);
                        } else {
                            if (!resultDescr.isEmpty()) {
                                showError = false;
                                AppUtils.showCustomToast(getContext(), resultDescr.replaceAll("\\([^()]*\\)", "").trim(), false);
                            }
                        }
                    }

                    if (showError) {
                        AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_balance_error), false);
                    }

                }, e -> {
                    hideLoading();
                    AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_default_error), false);
                })
        );
    }

    /**
     * Sends the entered serial number; a true payload means the card was linked and now awaits
     * confirmation, so the pending panel shows the entered text.
     */
    private void addCard(String cardSerialNum) {
        compositeDisposable.add(
                RepositoryProviderFC.getsFCRepository().fcAddCard(cardSerialNum)
                .doOnSubscribe(this::showLoading)
                .subscribe(card -> {

                    hideLoading();
                    Boolean showError = true;

                    if (card != null) {
                        // The Boolean payload is checked for null before unboxing, so a missing
                        // payload falls through to the error branches.
                        if (card.getPayload() != null && card.getPayload()) {
                            showError = false;

                            hideViews();
                            isNeedReloadFC=true;

                            llAlreadyCard.setVisibility(View.VISIBLE);
                            etFuelCardAlready.setText(cardSerialNum);
                            AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_add_card_success), showError);
                        } else if (card.getErrDescr() != null && !card.getErrDescr().isEmpty()) {
                            showError = false;

                            AppUtils.showCustomToast(getContext(), card.getErrDescr().replaceAll("\\([^()]*\\)", "").trim(), showError);
                        }
                    }

                    if (showError) {
                        AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_default_error), false);
                    }
                }, e -> {
                    hideLoading();
                    AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_default_error), false);
                })
        );
    }

    /**
     * Detaches the current card, whether linked or pending; success returns the screen to the
     * add-card form with its description.
     */
    private void delCard() {
        compositeDisposable.add(
                RepositoryProviderFC.getsFCRepository().fcDeleteCard()
                .doOnSubscribe(this::showLoading)
                .subscribe(card -> {

                    hideLoading();
                    Boolean showError = true;

                    if (card != null) {
                        if (card.getPayload() != null && card.getPayload()) {
                            showError = false;

                            hideViews();
                            isNeedReloadFC=true;

                            llAddCard.setVisibility(View.VISIBLE);
                            llDescFuelCards.setVisibility(View.VISIBLE);
                            AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_del_card_success), showError);
                        } else if (card.getErrDescr() != null) {
                            showError = false;

                            AppUtils.showCustomToast(getContext(), card.getErrDescr().replaceAll("\\([^()]*\\)", ""), showError);
                        }
                    }

                    if (showError) {
                        AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_default_error), false);
                    }
                }, e -> {
                    hideLoading();
                    AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_default_error), false);
                })
        );
    }

    /**
     * Shows the successful balance entries in a list dialog that only the close button can
     * dismiss, since it is not cancelable.
     */
    private void showBalance(List<FCBalancePayload> balanceData) {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "ЗАКРИТИ", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final View view = getLayoutInflater().inflate(R.layout.fc_balance, null);

        ListView lvBalance = view.findViewById(R.id.lvFCBalance);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvCardNum = view.findViewById(R.id.tvCardNum);

        // The adapter gets its own ArrayList holding the same entries.
        lvBalance.setAdapter(new FCBalanceDetailedItemAdapter(getContext(), R.layout.fc_balance_item, new ArrayList<>(balanceData)));
        tvTitle.setText(getResources().getString(R.string.fc_balance_title));
        // The card number comes from the first entry, so the list must hold at least one item.
        tvCardNum.setText(balanceData.get(0).getCardSerialNumber());

        dialog.setView(view);

        dialog.show();
    }

    /**
     * Resets every state panel so only the one chosen next is visible; ivFCQuality is shown by
     * default and only showMainButtons hides it.
     */
    private void hideViews() {
        llPhoneNotConfirmed.setVisibility(View.GONE);
        llNotNetwork.setVisibility(View.GONE);
        llAddCard.setVisibility(View.GONE);
        llAlreadyCard.setVisibility(View.GONE);
        llDescFuelCards.setVisibility(View.GONE);

        tvFCCardNum.setVisibility(View.GONE);
        tvCardNotActive.setVisibility(View.GONE);
        ivFCQuality.setVisibility(View.VISIBLE);

        glButtons.setVisibility(View.GONE);
        glButtons2.setVisibility(View.GONE);
    }

    /**
     * Shows the card's button grids; an inactive card dims and disables barcode, balance and
     * transactions, while disconnect stays usable.
     */
    private void showMainButtons(boolean isActive) {
        glButtons.setVisibility(View.VISIBLE);
        glButtons2.setVisibility(View.VISIBLE);

        ivFCQuality.setVisibility(View.GONE);

        if (isActive) {
            btnBarcode.setEnabled(true);
            btnBarcode.setAlpha(1f);
            btnBalance.setEnabled(true);
            btnBalance.setAlpha(1f);
            btnTransactions.setEnabled(true);
            btnTransactions.setAlpha(1f);

            tvFCCardNum.setVisibility(View.VISIBLE);
            // Reads the serial from the LiveData's current value, which is set because this runs
            // inside its observer after the card was checked non-null.
            tvFCCardNum.setText(Objects.requireNonNull(fcCardData.getValue()).getPayload().getCardToHolder().getCard().getSerialVisible());
            tvCardNotActive.setVisibility(View.GONE);
        } else {
            btnBarcode.setEnabled(false);
            btnBarcode.setAlpha(0.5f);
            btnBalance.setEnabled(false);
            btnBalance.setAlpha(0.5f);
            btnTransactions.setEnabled(false);
            btnTransactions.setAlpha(0.5f);

            tvCardNotActive.setVisibility(View.VISIBLE);
            tvFCCardNum.setVisibility(View.GONE);
        }

        btnExit.setEnabled(true);
        btnExit.setAlpha(1f);
    }

    /**
     * Shows the pending card's serial in the read-only panel; the payload path was checked
     * non-null by the observer that calls this.
     */
    private void showCardAwaitConfirm() {
        etFuelCardAlready.setText(Objects.requireNonNull(fcCardData.getValue()).getPayload().getHolderAwaitConfirm().getCard().getSerialVisible());

        llAlreadyCard.setVisibility(View.VISIBLE);
    }

    private void showAddCard() {
        llAddCard.setVisibility(View.VISIBLE);
        llDescFuelCards.setVisibility(View.VISIBLE);
    }

    /**
     * Each call cancels any dialog still held in the field before creating a new one.
     * The Back key closes it, but a touch outside does not.
     */
    private void showLoading(Disposable d) {
        // The Disposable parameter lets this serve directly as a doOnSubscribe callback.
        if (dialog != null) { dialog.cancel(); }
        dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View view = getLayoutInflater().inflate(R.layout.progress, null);

        ImageView ivProgressInner = view.findViewById(R.id.progresDialAnim);
        ivProgressInner.setScaleType(ImageView.ScaleType.FIT_XY);
        ivProgressInner.setBackgroundResource(R.drawable.catanimation);

        dialog.setContentView(view);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        // Replaces the dialog theme's window background with the app's drawable.
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));

        dialog.show();

        // The frame animation is started after show(), once the dialog's view is attached.
        AnimationDrawable animProgress = (AnimationDrawable) ivProgressInner.getBackground();
        animProgress.start();
    }

    /**
     * Expects showLoading to have run first, which doOnSubscribe ensures before any result
     * callback reaches here.
     */
    private void hideLoading() {
        dialog.cancel();
    }

    /** Start animation */
    private void startAnimation()
    {
        // Controls the inline progress image used for the initial load, separate from the modal
        // loading dialog.
        Log.d(LOG_TAG, "startAnimation()->");

        ivProgress.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
    }

    /** Stop animation */
    private void stopAnimation()
    {
        Log.d(LOG_TAG, "stopAnimation()->");

        // Hides the image as well as stopping it, so the panels below become visible.
        ivProgress.setVisibility(View.GONE);
        mAnimationDrawable.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(LOG_TAG, "onResume()");

        // The flag is cleared before the reload, so later resumes skip it until some action sets
        // the flag again.
        if(isNeedReloadFC)
        {
            isNeedReloadFC=false;
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the database if a read left it open; initData normally closes it already.
        if (userDataDb != null) { userDataDb.close(); }

        // Tells the shared view model through unsubscribeCabinet, since it can outlive this
        // fragment.
        fcViewModel.unsubscribeCabinet();
        // Clearing disposes pending requests so their callbacks no longer reach this fragment,
        // while the container stays reusable.
        compositeDisposable.clear();
        // Cancels a loading dialog still on screen so its window is not left attached to the
        // activity.
        if (dialog != null && dialog.isShowing()) dialog.cancel();
    }
}
