/*
 * Lets the user pick how to pay for a fuel-wallet purchase and hands the choice back to the
 * calling activity as JSON in the SEL_PAYMENT result extra. Each resume reloads the stored user
 * row to require a confirmed phone, then fetches the mobile configuration, whose flags decide
 * which of the card, Google Pay and Monobank sections appear. The card section's panel follows a
 * client status delivered through FWViewModel LiveData, and its buttons fetch a URL from the
 * repository and open it in PWalletWebViewActivity. Network calls share one CompositeDisposable
 * and one loading dialog; each completion closes that dialog, then opens a page, reloads, or shows
 * a toast through showError.
 */
package ua.allenex.brsm.screen.cabinet.fuel_wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.PWallet.PWalletWebViewActivity;
import ua.allenex.brsm.adapters.FWMPRVCardsAdapter;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.fuel_wallet.FWClientSelectedPayment;
import ua.allenex.brsm.models.fuel_wallet.FWMPClientCards;
import ua.allenex.brsm.models.fuel_wallet.FWSelectedPayment;
import ua.allenex.brsm.repository.fuel_wallet.RepositoryProviderFW;
import ua.allenex.brsm.repository.other.RepositoryProviderOther;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.Constants;
import ua.allenex.brsm.utils.FWRVCardsClickListener;
import ua.allenex.brsm.utils.GPayUtils;
import ua.allenex.brsm.viewmodel.FWViewModel;

/**
 * Nothing is restored from savedInstanceState; the visible state is rebuilt by onPreLoad on every
 * onResume, and the only output is the result intent set before finish().
 */
public class FWSelectTypePayment extends AppCompatActivity {

  private static final String LOG_TAG = FWSelectTypePayment.class.getSimpleName();
  /**
   * Holds every repository subscription made by this screen; it is cleared in onDestroy so that no
   * result handler touches views after the activity is gone.
   */
  private CompositeDisposable compositeDisposable;

  LinearLayout llMain, llMainMP, llMainGPay, llGPay, llMainMono, llMono, llMPListCards, llMPBlocked, llMPInvite, llMPNotRegister;
  LinearLayout ll_back;
  TextView tvMonoDesc, tvTurnOffWalletMP;
  RecyclerView rvListCardsMP;
  ProgressBar pbWallet;
  ImageView ivProgress;
  Button btnAddCardMP, btnRegMP, btnInviteMPWallet;
  UserDbManager userDataDb;
  ArrayList<UserDbItem> userData;
  private boolean isPhoneConfirmed;
  private PaymentsClient paymentsClient;
  private MobileConfiguration config;
  private FWViewModel fwViewModel;
  /**
   * Loading dialog most recently created by showLoading; hideLoading and onDestroy cancel
   * whichever instance this field points to at that moment.
   */
  private Dialog dialog;
  /**
   * Built fresh on each pick and serialized with Gson into the result; only the MASTERPASS case
   * also carries the chosen card.
   */
  private FWClientSelectedPayment selectedPayment;
  FWMPRVCardsAdapter adapterMPCards;
  private LiveData<List<FWMPClientCards>> clientCards;
  AnimationDrawable mAnimationDrawable;
  /**
   * Layout text of tvMonoDesc captured once in onCreate, so each onConfigLoad rebuilds the label
   * from it instead of appending the minimum sum again on every resume.
   */
  private CharSequence monoDescBase;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fw_select_type_payment);

    // The orientation lock is driven by a resource boolean, so it can differ per resource
    // qualifier such as screen size.
    if (getResources().getBoolean(R.bool.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    this.compositeDisposable = new CompositeDisposable();

    fwViewModel = new ViewModelProvider(this).get(FWViewModel.class);

    paymentsClient = GPayUtils.createPaymentsClient(this);

    // Registered before the views are looked up; LiveData only delivers to observers whose
    // lifecycle is started, so onChanged runs after onCreate has assigned every view field.
    final Observer<Integer> clientStatusObserver = new Observer<Integer>() {
      @Override
      public void onChanged(@Nullable Integer integer) {
        clientStatusMPUIUpdate(integer);
      }
    };
    fwViewModel.getFWMPClientStatus().observe(this, clientStatusObserver);

    ll_back = findViewById(R.id.ll_back);
    ll_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    llMain = findViewById(R.id.llMain);
    llMainMP = findViewById(R.id.llMainMP);
    llMainGPay = findViewById(R.id.llMainGPay);
    llGPay = findViewById(R.id.llGPay);
    llMainMono = findViewById(R.id.llMainMono);
    llMono = findViewById(R.id.llMono);
    tvMonoDesc = findViewById(R.id.tvMonoDesc);
    monoDescBase = tvMonoDesc.getText();
    llMPListCards = findViewById(R.id.llMPListCards);
    llMPNotRegister = findViewById(R.id.llMPNotRegister);
    llMPInvite = findViewById(R.id.llMPInvite);
    llMPBlocked = findViewById(R.id.llMPBlocked);

    pbWallet = findViewById(R.id.pbWallet);

    rvListCardsMP = findViewById(R.id.rvMPListCards);
    tvTurnOffWalletMP = findViewById(R.id.tvTurnOffMPWallet);

    btnAddCardMP = findViewById(R.id.btnAddCard);
    btnRegMP = findViewById(R.id.btnRegMP);
    btnInviteMPWallet = findViewById(R.id.btnInviteWallet);

    ivProgress = findViewById(R.id.ivProgress);
    // The cat animation backs the full-screen loading state used by showProgress and hideProgress
    // while the configuration loads.
    ivProgress.setBackgroundResource(R.drawable.catanimation);
    mAnimationDrawable = (AnimationDrawable) ivProgress.getBackground();

  }

  /**
   * Maps a client status to a card-section panel: 2 shows the card list and loads cards, 3 the
   * invite panel, 4 the blocked panel, and any other value, including null, the not-registered
   * panel. Only the chosen panel is made visible here; the others rely on hideViews having run in
   * onPreLoad.
   */
  private void clientStatusMPUIUpdate(Integer status) {
    Log.d(LOG_TAG, "client status =" + status);
    if (status != null) {
      switch (status) {
        case 2:
          // In this branch the progress bar stays up until getExistsClientCards receives the card
          // list.
          switchMPViews(llMPListCards);
          getExistsClientCards();
          // setOnClickListener replaces any earlier listener, so repeated status updates still
          // leave one handler per button.
          btnAddCardMP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (AppUtils.isNetworkConnected()) {
                // Opens the add-card page in PWalletWebViewActivity. The loading dialog appears on
                // subscribe and is closed on both success and error, so every branch has to call
                // hideLoading().
                compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMPAddCardByUrl("ua")
                        .doOnSubscribe(disposable -> showLoading(disposable))
                        .subscribe(result -> {

                                  hideLoading();
                                  if (result.getError() == null && result.getUrl() != null) {
                                    Intent intent = new Intent(FWSelectTypePayment.this, PWalletWebViewActivity.class);
                                    intent.putExtra("URL", result.getUrl());
                                    FWSelectTypePayment.this.startActivity(intent);
                                  } else {
                                    showError(null, result.getError(), null);
                                  }

                                },
                                throwable -> {
                                  hideLoading();
                                  showError(throwable, null, null);
                                }));
              } else {
                showError(null, null, getResources().getString(R.string.network_connection_null_result));
              }
            }
          });
          tvTurnOffWalletMP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onTurnOffWallet();
            }
          });
          break;
        case 3:
          hidePBMP();
          switchMPViews(llMPInvite);
          // Same flow as adding a card, but the repository call fetches an invite URL; a result
          // with an error or without a URL goes to showError with the server error key.
          btnInviteMPWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (AppUtils.isNetworkConnected()) {
                compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMPInviteByUrl("ua")
                        .doOnSubscribe(disposable -> showLoading(disposable))
                        .subscribe(result -> {

                                  hideLoading();
                                  if (result.getError() == null && result.getUrl() != null) {
                                    Intent intent = new Intent(FWSelectTypePayment.this, PWalletWebViewActivity.class);
                                    intent.putExtra("URL", result.getUrl());
                                    FWSelectTypePayment.this.startActivity(intent);
                                  } else {
                                    showError(null, result.getError(), null);
                                  }

                                },
                                throwable -> {
                                  hideLoading();
                                  showError(throwable, null, null);
                                }));
              } else {
                showError(null, null, getResources().getString(R.string.network_connection_null_result));
              }
            }
          });
          break;
        case 4:
          hidePBMP();
          switchMPViews(llMPBlocked);
          break;
        default:
          hidePBMP();
          switchMPViews(llMPNotRegister);
      }
    } else {
      hidePBMP();
      switchMPViews(llMPNotRegister);
    }
  }

  /**
   * INVISIBLE keeps llMain's layout space, so the screen does not jump when hideProgress shows it
   * again.
   */
  private void showProgress() {
    Log.d(LOG_TAG, "startAnimation()->");
    llMain.setVisibility(View.INVISIBLE);
    ivProgress.setVisibility(View.VISIBLE);
    mAnimationDrawable.start();

  }

  private void hideProgress() {
    Log.d(LOG_TAG, "stopAnimation()->");
    ivProgress.setVisibility(View.GONE);
    mAnimationDrawable.stop();
    llMain.setVisibility(View.VISIBLE);
  }

  private void showPBMP() {
    pbWallet.setVisibility(View.VISIBLE);
  }

  private void hidePBMP() {
    pbWallet.setVisibility(View.GONE);
  }

  /**
   * Collapses the whole card section and its panels; onPreLoad calls it before each reload so that
   * switchMPViews, which only shows a panel, does not leave a panel from the previous status
   * visible.
   */
  private void hideViews() {
    llMainMP.setVisibility(View.GONE);
    llMPListCards.setVisibility(View.GONE);
    llMPNotRegister.setVisibility(View.GONE);
    llMPInvite.setVisibility(View.GONE);
    llMPBlocked.setVisibility(View.GONE);
    rvListCardsMP.setVisibility(View.GONE);
  }

  /**
   * Starting point of every reload, from onResume and after a card delete or wallet unlink
   * succeeds. It reads the locally stored user, leaves the screen with a toast when the phone is
   * not confirmed, and otherwise fetches the configuration and continues in onConfigLoad.
   */
  private void onPreLoad() {
    Log.d(LOG_TAG, "onPreLoad");
    //*****getting data from user database****
    userDataDb = new UserDbManager(this);
    userDataDb.open();
    userData = userDataDb.getUserData();
    // The database is closed right after reading; onDestroy closes it again if the manager exists.
    if (userDataDb != null) userDataDb.close();
    // Expects at least one stored user row; a null or empty PhoneConfirmed value counts as not
    // confirmed.
    isPhoneConfirmed = userData.get(0).getPhoneConfirmed() != null && !userData.get(0).getPhoneConfirmed().isEmpty();

    if (!isPhoneConfirmed) {
      showError(null, null, getResources().getString(R.string.fw_mp_phone_not_confirmed));
      // finish() does not stop this method, so the return keeps the view changes and network call
      // below from running on a finishing activity.
      this.finish();
      return;
     }

    hideViews();
    showProgress();

    // The error path hides the full-screen progress itself, because onConfigLoad is not reached
    // when the configuration request fails.
    compositeDisposable.add(RepositoryProviderOther.getsOtherRepository().getConfiguration()
            .subscribe(cfg -> {

              Log.d(LOG_TAG, "getConfiguration = " + cfg);
              config = cfg;
              onConfigLoad();

            }, throwable -> {
              hideProgress();
              showError(throwable, null, null);
            }));

  }

  /**
   * Applies the configuration flags in order: the sales gate first, then the card, Google Pay and
   * Monobank sections, each decided independently of the others.
   */
  private void onConfigLoad() {

    // An AllowSalesFuels value of 0 or of 2 ends the screen with the same message; any other value
    // lets the sections below be set up.
    if (config.getAllowSalesFuels() == 0) {
      hideProgress();
      showError(null, null, getResources().getString(R.string.fw_not_allow_all_status));
      finish();
      return;
    }

    if (config.getAllowSalesFuels() == 2) {
      hideProgress();
      showError(null, null, getResources().getString(R.string.fw_not_allow_all_status));
      finish();
      return;
    }

    hideProgress();

    // The card section is shown with its progress bar running; the status that fills it arrives
    // through the observer registered in onCreate.
    if (config.getAllowMP() == 1) {

      showPBMP();
      fwViewModel.getFWMPClientStatus();
      llMainMP.setVisibility(View.VISIBLE);

      // Registration follows the same URL-then-WebView flow as the add-card and invite buttons.
      btnRegMP.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          if (AppUtils.isNetworkConnected()) {
            compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMPRegisterByUrl("ua")
                    .doOnSubscribe(disposable -> showLoading(disposable))
                    .subscribe(result -> {

                              hideLoading();
                              if (result.getError() == null && result.getUrl() != null) {
                                Intent intent = new Intent(FWSelectTypePayment.this, PWalletWebViewActivity.class);
                                intent.putExtra("URL", result.getUrl());
                                FWSelectTypePayment.this.startActivity(intent);
                              } else {
                                showError(null, result.getError(), null);
                              }

                            },
                            throwable -> {
                              hideLoading();
                              showError(throwable, null, null);
                            }));
          } else {
            showError(null, null, getResources().getString(R.string.network_connection_null_result));
          }
        }
      });

    }

    if (config.getAllowGPay() == 1) {
      // java.util.Optional, used by checkAvailableGPay, exists only from API 24 (N); below that
      // the Google Pay section keeps the visibility it already has.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        checkAvailableGPay();
      }
    } else {
      llMainGPay.setVisibility(View.GONE);
    }

    if (config.getAllowMonobank() == 1) {

      llMainMono.setVisibility(View.VISIBLE);

      // Trailing zeros after a decimal point are trimmed, then a dangling point: 150.50 becomes
      // 150.5 and 150.00 becomes 150. The contains(".") guard keeps a whole number such as 100
      // from losing its zeros.
      String desc = config.getMonobankMinSum().toString();
      if (desc.contains(".")) {
        desc = desc.replaceAll("0*$", "").replaceAll("\\.$", "");
      }

      // Appends the trimmed minimum sum and the hryvnia abbreviation to the captured base text.
      tvMonoDesc.setText(monoDescBase + " " + desc + " грн.");

      llMono.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Picking Monobank returns RESULT_OK with the JSON choice in SEL_PAYMENT and closes the
          // screen; no card details are attached.
          selectedPayment = new FWClientSelectedPayment();
          selectedPayment.paymentSelected = FWSelectedPayment.MONOBANK;

          Intent returnIntent = new Intent();
          returnIntent.putExtra("SEL_PAYMENT", new Gson().toJson(selectedPayment));
          setResult(Activity.RESULT_OK, returnIntent);
          finish();
        }
      });
    } else {
      llMainMono.setVisibility(View.GONE);
    }

  }

  /**
   * Asks Google Pay whether this device can pay with the request built by GPayUtils; an empty
   * Optional skips the check and leaves the section as it is.
   */
  private void checkAvailableGPay() {
    Optional<JSONObject> isReadyToPayJson =  GPayUtils.getIsReadyToPayRequest();
    if (!isReadyToPayJson.isPresent()) {
      return;
    }

    IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());

    // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
    // OnCompleteListener to be triggered when the result of the call is known.
    Task<Boolean> task = paymentsClient.isReadyToPay(request);
    task.addOnCompleteListener(this,
            new OnCompleteListener<Boolean>() {
              public void onComplete(Task<Boolean> task) {
                // A failed task and a false result both count as unavailable; the section is made
                // visible and wired only on a true result.
                if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {

                  Log.d(LOG_TAG, "GPay is available");

                  llMainGPay.setVisibility(View.VISIBLE);

                  llGPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                      selectedPayment = new FWClientSelectedPayment();
                      selectedPayment.paymentSelected = FWSelectedPayment.GOOGLEPAY;

                      Intent returnIntent = new Intent();
                      returnIntent.putExtra("SEL_PAYMENT", new Gson().toJson(selectedPayment));
                      setResult(Activity.RESULT_OK, returnIntent);
                      finish();

                    }
                  });

                } else {
                  // When the task succeeded but returned false, getException() is null and only
                  // the message is logged.
                  Log.w("isReadyToPay failed", task.getException());
                }
              }
            });

  }

  /**
   * Only shows the target; hiding the other panels is left to hideViews.
   */
  private void switchMPViews(LinearLayout lltarget) {
    lltarget.setVisibility(View.VISIBLE);
  }

  /**
   * Asks for confirmation before unlinking the user from the card wallet; on success the whole
   * screen reloads through onPreLoad, so the panel for the new status is shown.
   */
  private void onTurnOffWallet() {
    AlertDialog.Builder confirmRun = new AlertDialog.Builder(this);

    final AlertDialog dialog = confirmRun.create();
    dialog.setTitle(getResources().getString(R.string.fw_mp_turn_off_wallet_title));
    dialog.setMessage(getResources().getString(R.string.fw_mp_turn_off_wallet_text));

    dialog.setCancelable(true);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "ВІДМІНИТИ", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ВІДКЛЮЧИТИ", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        if (AppUtils.isNetworkConnected()) {
          compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMPUnlinkUser()
                  .doOnSubscribe(disposable -> showLoading(disposable))
                  .subscribe(result -> {

                            hideLoading();
                            // Success here needs only a missing error, unlike card deletion, which
                            // also requires a status.
                            if (result.getError() == null) {
                              onPreLoad();
                            } else {
                              showError(null, result.getError(), null);
                            }

                          },
                          throwable -> {
                            hideLoading();
                            showError(throwable, null, null);
                          }));
        } else {
          showError(null, null, getResources().getString(R.string.network_connection_null_result));
        }

      }
    });
    dialog.show();

    // The title font is set after show() because the dialog builds its title view on show; the
    // null check covers a dialog layout without an alertTitle view.
    Typeface typeface = ResourcesCompat.getFont(this, R.font.europec_bold);
    TextView textView = dialog.getWindow().findViewById(R.id.alertTitle);
    if (textView != null) {
      textView.setTypeface(typeface);
    }

  }

  /**
   * Confirms, then deletes the card with the given alias and reloads the screen; a null alias
   * shows the delete-card error without any network call.
   */
  private void onDeleteCard(String cardAlias) {
    AlertDialog.Builder confirmRun = new AlertDialog.Builder(this);

    final AlertDialog dialog = confirmRun.create();
    dialog.setTitle(getResources().getString(R.string.fw_mp_delete_card_title));
    dialog.setMessage(getResources().getString(R.string.fw_mp_delete_card_text));

    dialog.setCancelable(true);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "ВІДМІНИТИ", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ВИДАЛИТИ", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        if (cardAlias == null) {
          showError(null, null, getResources().getString(R.string.fw_error_del_card));
        } else {
          if (AppUtils.isNetworkConnected()) {
            compositeDisposable.add(RepositoryProviderFW.getsFWRepository().fwMPDeleteCard(cardAlias)
                    .doOnSubscribe(disposable -> showLoading(disposable))
                    .subscribe(result -> {

                              hideLoading();
                              // Deletion counts as done only with no error and a present status;
                              // otherwise showError gets the server error key, which may be null
                              // and then falls back to the default text.
                              if (result.getError() == null && result.getStatus() != null) {
                                onPreLoad();
                              } else {
                                showError(null, result.getError(), null);
                              }

                            },
                            throwable -> {
                              hideLoading();
                              showError(throwable, null, null);
                            }));
          } else {
            showError(null, null, getResources().getString(R.string.network_connection_null_result));
          }
        }
      }
    });
    dialog.show();

    Typeface typeface = ResourcesCompat.getFont(this, R.font.europec_bold);
    TextView textView = dialog.getWindow().findViewById(R.id.alertTitle);
    if (textView != null) {
      textView.setTypeface(typeface);
    }

  }

  /**
   * Called from doOnSubscribe, so the dialog is up before the request runs and the dialog field
   * already points to it when a result handler calls hideLoading.
   */
  private void showLoading(Disposable disposable) {
    dialog = new Dialog(this, android.R.style.Theme_Dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.progress, null);
    ImageView ivImage = view.findViewById(R.id.progresDialAnim);
    ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
    ivImage.setBackgroundResource(R.drawable.catanimation);
    dialog.setContentView(view);
    // The back button can cancel it, but touches outside it cannot.
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);
    dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
    dialog.show();

    // Started after show(); this local drawable is separate from the field of the same name used
    // by the full-screen progress.
    final AnimationDrawable mAnimationDrawable = (AnimationDrawable) ivImage.getBackground();
    mAnimationDrawable.start();

  }

  /**
   * Cancels the dialog created by the latest showLoading; each request path reaches it only after
   * doOnSubscribe has called showLoading.
   */
  private void hideLoading() {
    dialog.cancel();
  }

  /**
   * Chooses toast text by priority: an explicit msg wins, then a throwable's message looked up in
   * the error map, then a server error key. An unknown key gives the error_default entry, for
   * example an error key missing from the map. If nothing resolves, as when all three arguments
   * are null, or the text is empty, the fw_error_default_operation string is shown.
   */
  private void showError(Throwable e, String error, String msg) {

    Map<String, String> errorsMessages = Constants.getFWErrorsMess();
    String errorMessage = null;

    if (msg != null) {
      errorMessage = msg;
    } else {
      if (e != null) {
        Log.e(LOG_TAG, "showError()->throwable=" + e.toString());
        if (errorsMessages.containsKey(e.getMessage())) {
          errorMessage = errorsMessages.get(e.getMessage());
        } else {
          errorMessage = errorsMessages.get("error_default");
        }
      } else {
        if (error != null) {
          if (errorsMessages.containsKey(error)) {
            errorMessage = errorsMessages.get(error);
          } else {
            errorMessage = errorsMessages.get("error_default");
          }
        }
      }

    }

    AppUtils.showCustomToast(this, (errorMessage == null || errorMessage.isEmpty()) ? getResources().getString(R.string.fw_error_default_operation) : errorMessage, false);

  }

  /**
   * Observes the card list: every delivery hides the progress bar, but the list view and a new
   * adapter appear only for a non-empty list, so an empty list leaves rvListCardsMP hidden by
   * hideViews.
   */
  private void getExistsClientCards() {

    clientCards = fwViewModel.getFWMPClientsCards();

    if (clientCards != null) {
      clientCards.observe(this, cards -> {
        Log.d(LOG_TAG, "client cards =" + cards);
        hidePBMP();
        if (cards.size() > 0) {
          rvListCardsMP.setVisibility(View.VISIBLE);
          adapterMPCards = new FWMPRVCardsAdapter(FWSelectTypePayment.this, cards, new FWRVCardsClickListener() {
            @Override
            public void onDeleteItemClicked(int position) {
              // Positions index the cards list of this delivery, the same list handed to the
              // adapter.
              String cardAlias = cards.get(position).getCardAlias();
              onDeleteCard(cardAlias);
            }

            @Override
            public void onLongDeleteItemClicked(int position) {

            }

            @Override
            public void onClickRow(int position) {

              // Tapping a row returns MASTERPASS together with the whole card object serialized
              // inside the JSON.
              selectedPayment = new FWClientSelectedPayment();
              selectedPayment.paymentSelected = FWSelectedPayment.MASTERPASS;
              selectedPayment.cardInfoMP = cards.get(position);

              Intent returnIntent = new Intent();
              returnIntent.putExtra("SEL_PAYMENT", new Gson().toJson(selectedPayment));
              setResult(Activity.RESULT_OK, returnIntent);
              finish();

            }

          });
          rvListCardsMP.setAdapter(adapterMPCards);
        }
      });
    }
  }


  /**
   * Reloading here is what refreshes the screen after the user returns from PWalletWebViewActivity.
   */
  @Override
  protected void onResume() {
    super.onResume();
    Log.i(LOG_TAG, "onResume");
    onPreLoad();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i(LOG_TAG, "onDestroy");
    if (userDataDb != null) userDataDb.close();

    if (fwViewModel != null) fwViewModel.getFWMPClientStatus().removeObservers(this);

    // clear() disposes pending requests so their handlers cannot call hideLoading or touch views
    // after destruction.
    compositeDisposable.clear();
    // A loading dialog still showing is cancelled so its window is not left attached to a
    // destroyed activity.
    if (dialog != null && dialog.isShowing()) dialog.cancel();

  }

}
