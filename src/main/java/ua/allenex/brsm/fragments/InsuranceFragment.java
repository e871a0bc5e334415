/*
 * Shows the signed-in user's insurance policies as a list with actions to issue, renew, pay or
 * delete them. onCreateView inflates the layout once and wires the buttons, and onResume calls
 * initData whenever isNeedReloadIns is set. Every button that opens another screen sets that flag,
 * so returning to this screen reloads the list. initData checks login, phone confirmation and
 * network before getContractsData observes the view model's contracts and turns them into view
 * items through getInsItemsList. A confirmed swipe leads to delPolicy, which reloads through
 * initData on success. The flag, listItems and itemTouchHelper are shared across these paths.
 */
package ua.allenex.brsm.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.Insurance.InsuranceWebViewActivity;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.PhoneConfirmedChange;
import ua.allenex.brsm.adapters.InsContractsRVAdapter;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.models.insurance.InsContracts;
import ua.allenex.brsm.models.insurance.InsContractsView;
import ua.allenex.brsm.repository.insurance.RepositoryProviderInsurance;
import ua.allenex.brsm.screen.LoginActivity;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.DateTimeParseUtils;
import ua.allenex.brsm.utils.InsContractDeleteListener;
import ua.allenex.brsm.utils.InsuranceSwipeToDeleteCallback;
import ua.allenex.brsm.utils.KeyboardUtils;
import ua.allenex.brsm.viewmodel.InsuranceViewModel;

public class InsuranceFragment extends Fragment {
  final String LOG_TAG = "InsuranceFragment";
  /**
   * Opened in onCreateView from "savedConfigData". It is read only for the insurance sales switch.
   */
  SharedPreferences preferConf;
  private InsuranceViewModel insViewModel;
  private CompositeDisposable compositeDisposable;
  private Dialog dialog;

  /**
   * Frame animation behind ivProgress, started and stopped only by showProgress and hideProgress.
   */
  private AnimationDrawable mAnimationDrawable;
  private ArrayList<UserDbItem> userData;

  View inflatedView;

  RecyclerView rvContracts;
  Button btnConfirmPhone;
  Button btnNotNetwork;
  Button btnIssuePolicy;
  Button btnIssuePolicyIfEmpty;
  ImageView ivProgress;
  TextView tvAddPolicy, tvAddPolicyIfEmpty;

  LinearLayout llPhoneNotConfirmed, llNotNetwork, llNoContracts, llBtnBottom, llContractsList,
      llMain, llBtnNoContracts;

  InsuranceSwipeToDeleteCallback swipeToDelete;
  ItemTouchHelper itemTouchHelper;

  /**
   * Built by getInsItemsList. The adapter click handler and the swipe listener both index into
   * this same list by row position, so the adapter rows must keep this list's order.
   */
  private List<InsContractsView> listItems;

  private UserDbManager userDataDb;

  private boolean isPhoneConfirmed;
  /**
   * The default is overwritten in onCreateView from preferences before any view uses it.
   */
  boolean isAllowSales = true;
  /**
   * Starts true so the first onResume loads the data. onResume resets it to false before loading.
   */
  boolean isNeedReloadIns = true;

  private LiveData<List<InsContracts>> insContracts;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated and wired only once and then cached in the field, so later calls reuse
    // it and keep its listeners and adapter.
    if (inflatedView == null) {
      inflatedView = inflater.inflate(R.layout.fragment_insurance, container, false);
      // Scoped to the activity rather than the fragment, so the same view model instance outlives
      // this fragment's view.
      insViewModel = ViewModelProviders.of(getActivity()).get(InsuranceViewModel.class);
      compositeDisposable = new CompositeDisposable();
      preferConf = getActivity().getSharedPreferences("savedConfigData", Context.MODE_PRIVATE);
      // Only a stored value of exactly 1 enables sales; a missing key reads as 0 and hides the
      // sales buttons.
      isAllowSales = preferConf.getInt("allowInsuranceSales", 0) == 1;

      llMain = inflatedView.findViewById(R.id.llMain);
      // Tapping the background closes the soft keyboard.
      llMain.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View view) {
              KeyboardUtils.hideKeyboard(getActivity());
            }
          });

      ivProgress = inflatedView.findViewById(R.id.progress);
      ivProgress.setBackgroundResource(R.drawable.catanimation);
      // The cast only works if the catanimation background is a frame animation; any other
      // drawable type throws ClassCastException here.
      mAnimationDrawable = (AnimationDrawable) ivProgress.getBackground();

      tvAddPolicy = inflatedView.findViewById(R.id.tvAddPolicy);

      llPhoneNotConfirmed = inflatedView.findViewById(R.id.llPhoneNotConfirmed);
      llNotNetwork = inflatedView.findViewById(R.id.llNotNetwork);
      llNoContracts = inflatedView.findViewById(R.id.llNoContracts);
      llBtnBottom = inflatedView.findViewById(R.id.llBtnBottom);
      llContractsList = inflatedView.findViewById(R.id.llContractsList);
      llBtnNoContracts = inflatedView.findViewById(R.id.llBtnNoContracts);

      rvContracts = inflatedView.findViewById(R.id.rvContracts);
      rvContracts.setLayoutManager(new LinearLayoutManager(getContext()));

      btnConfirmPhone = inflatedView.findViewById(R.id.btnConfirmPhone);
      btnNotNetwork = inflatedView.findViewById(R.id.btnNotNetwork);
      btnIssuePolicy = inflatedView.findViewById(R.id.btnIssuePolicy);
      btnIssuePolicyIfEmpty = inflatedView.findViewById(R.id.btnIssuePolicyIfEmpty);

      tvAddPolicyIfEmpty = inflatedView.findViewById(R.id.tvAddPolicyIfEmpty);

      setupActions();
    } else {
      // The cached view is taken out of the container before being returned, because a View can be
      // attached to only one parent at a time.
      container.removeView(inflatedView);
    }
    return inflatedView;
  }

  private void setupActions() {
    // The empty-state sales buttons are toggled only here. The bottom bar shown with a non-empty
    // list is toggled on each list build instead.
    if (isAllowSales) {
      llBtnNoContracts.setVisibility(View.VISIBLE);
    } else {
      llBtnNoContracts.setVisibility(View.GONE);
    }

    btnConfirmPhone.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Setting the flag makes onResume re-run the checks after the phone confirmation
            // screen closes.
            isNeedReloadIns = true;
            startActivity(new Intent(getActivity(), PhoneConfirmedChange.class));
          }
        });

    btnNotNetwork.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            // Retry after a network failure runs the whole check sequence again, including login
            // and phone checks.
            initData();
          }
        });

    btnIssuePolicy.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // The web view receives its target through the "URL" extra. This button and
            // btnIssuePolicyIfEmpty open the same page and differ only in which panel holds them.
            isNeedReloadIns = true;
            Intent intent = new Intent(getContext(), InsuranceWebViewActivity.class);
            intent.putExtra("URL", "https://insurance.example/issue");
            startActivity(intent);
          }
        });

    tvAddPolicy.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            isNeedReloadIns = true;
            Intent intent = new Intent(getContext(), InsuranceWebViewActivity.class);
            intent.putExtra("URL", "https://insurance.example/find-add");
            startActivity(intent);
          }
        });

    btnIssuePolicyIfEmpty.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            isNeedReloadIns = true;
            Intent intent = new Intent(getContext(), InsuranceWebViewActivity.class);
            intent.putExtra("URL", "https://insurance.example/issue");
            startActivity(intent);
          }
        });

    tvAddPolicyIfEmpty.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            isNeedReloadIns = true;
            Intent intent = new Intent(getContext(), InsuranceWebViewActivity.class);
            intent.putExtra("URL", "https://insurance.example/find-add");
            startActivity(intent);
          }
        });
  }

  /**
   * Checks run in a fixed order: login, then phone confirmation, then network, then the contract
   * fetch. Each early exit stops the progress animation and leaves exactly one panel visible,
   * because hideViews has cleared the panels first.
   */
  private void initData() {
    hideViews();
    showProgress();
    // When not authorized, the flag is set before the login screen opens, so that coming back
    // triggers the checks again.
    if (!MainActivity.navigationMenuAuthorized) {
      hideProgress();
      isNeedReloadIns = true;
      startActivity(new Intent(getActivity(), LoginActivity.class));
      return;
    }
    // The local user database is opened and closed around a single read, and the result stays in
    // userData.
    userDataDb = new UserDbManager(getContext());
    userDataDb.open();
    userData = userDataDb.getUserData();
    if (userDataDb != null) {
      userDataDb.close();
    }
    // проверка активный ли телефон
    isPhoneConfirmed =
        userData.get(0).getPhoneConfirmed() != null && !userData.get(0).getPhoneConfirmed().isEmpty()
            ? true : false;
    // The phone counts as confirmed when the first stored user row has a non-null, non-empty
    // value. This needs at least one row in the user table.
    if (!isPhoneConfirmed) {
      hideProgress();
      isNeedReloadIns = true;
      llPhoneNotConfirmed.setVisibility(View.VISIBLE);
      return;
    }

    // проверка есть ли интернет
    if (!AppUtils.isNetworkConnected()) {
      // Unlike the other early exits, this one leaves the reload flag alone. The retry button on
      // the panel is the way back in.
      hideProgress();
      llNotNetwork.setVisibility(View.VISIBLE);
      btnNotNetwork.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View view) {
              initData();
            }
          });
      return;
    }

    getContractsData();
  }

  private void getContractsData() {
    showProgress();
    // The LiveData comes from the activity-scoped view model, so it can already carry an observer
    // from an earlier call.
    insContracts = insViewModel.getContracts();

    // Only the first call registers an observer, so repeated calls never stack a second observer
    // on the same LiveData.
    if (insContracts == null || insContracts.hasActiveObservers()) {
      return;
    }

    // Every emission clears the progress and all panels and then shows one state. A null list
    // shows the no-network panel, an empty result shows the no-contracts panel, and any other list
    // shows the contract list.
    insContracts.observe(
        getViewLifecycleOwner(),
        items -> {
          hideProgress();
          hideViews();
          if (items != null) {
            Log.d(LOG_TAG, items.toString());
            if (items.size() > 0) {
              try {
                // One unparsable date in any contract discards the whole list, which then shows
                // the no-contracts panel.
                listItems = getInsItemsList(items);
              } catch (ParseException e) {
                e.printStackTrace();
                listItems = new ArrayList<>();
              }
              if (listItems.size() > 0) {
                if (isAllowSales) {
                  llBtnBottom.setVisibility(View.VISIBLE);
                } else {
                  llBtnBottom.setVisibility(View.GONE);
                }

                // The click callback maps the item's action code to a page. Code 1 renews a
                // manually added policy using its type, end date and plate. Code 2 renews an
                // issued contract by id. Code 3 opens payment for the contract. Code 0 does
                // nothing.
                InsContractsRVAdapter adapter =
                    new InsContractsRVAdapter(
                        getContext(),
                        listItems,
                        isAllowSales,
                        position -> {
                          InsContractsView insItem = listItems.get(position);
                          // Codes outside 0 to 3 fall through to this base page.
                          String strUrl = "https://insurance.example/";

                          // продление вручную добавленного полиса
                          if (insItem.getActionButton() == 1) {
                            strUrl =
                                "https://insurance.example/issue?extend=true&type="
                                    + insItem.getType()
                                    + "&dateEnd="
                                    + insItem.getDateTo()
                                    + "&stateNumber="
                                    + insItem.getCarNumber();
                          } else if (insItem.getActionButton() == 2) {
                            // продление оформленного полиса
                            strUrl =
                                "https://insurance.example/issue?extend=true&type="
                                    + insItem.getType()
                                    + "&contractId="
                                    + insItem.getContractId();
                          } else if (insItem.getActionButton() == 3) {
                            // оплата контракта
                            strUrl =
                                "https://insurance.example/contract/"
                                    + insItem.getContractId()
                                    + "?fromApp=true";
                          } else if (insItem.getActionButton() == 0) {
                            return;
                          }

                          // Any click that opens the web view marks the list for reload on return.
                          isNeedReloadIns = true;
                          Intent intent = new Intent(getContext(), InsuranceWebViewActivity.class);
                          intent.putExtra("URL", strUrl);
                          startActivity(intent);
                        });
                rvContracts.setAdapter(adapter);

                // The swipe callback receives the same list instance as the adapter, so a position
                // refers to the same item in both.
                swipeToDelete =
                    new InsuranceSwipeToDeleteCallback(
                        getContext(),
                        listItems,
                        new InsContractDeleteListener() {
                          @Override
                          public void onContractDelete(final int position) {
                            AlertDialog alertDialog =
                                new AlertDialog.Builder(getContext()).create();
                            // The dialog is recreated on every swipe, so each confirmation is
                            // bound to the position that was just swiped.
                            alertDialog.setTitle(getResources().getString(R.string.ins_del_policy_title));
                            alertDialog.setMessage(getResources().getString(R.string.ins_del_policy_desc));
                            alertDialog.setCancelable(true);
                            alertDialog.setButton(
                                DialogInterface.BUTTON_NEGATIVE,
                                "ВІДМІНИТИ",
                                new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int which) {
                                    // Rebinding all rows brings the swiped row back into view,
                                    // because ItemTouchHelper leaves a swiped item off-screen
                                    // until the adapter is notified.
                                    dialog.cancel();
                                    adapter.notifyDataSetChanged();
                                  }
                                });
                            alertDialog.setButton(
                                DialogInterface.BUTTON_POSITIVE,
                                "ВИДАЛИТИ",
                                new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int which) {
                                    // Deletion does not remove the row locally. delPolicy reloads
                                    // the whole list through initData once the server confirms.
                                    InsContractsView item = listItems.get(position);
                                    delPolicy(item);
                                  }
                                });
                            alertDialog.setOnShowListener(
                                new DialogInterface.OnShowListener() {
                                  @Override
                                  public void onShow(DialogInterface dialog) {
                                    // The dialog buttons exist only once it is shown, so the
                                    // delete button is coloured red from the show listener.
                                    Button cancelButton =
                                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    cancelButton.setTextColor(Color.RED);
                                  }
                                });

                            alertDialog.show();
                            // The title view can be looked up only after show(). The null check
                            // covers dialog layouts that have no view with that id.
                            Typeface typeFace = ResourcesCompat.getFont(getContext(), R.font.europec_bold);
                            TextView textView = alertDialog.getWindow().findViewById(R.id.alertTitle);
                            if (textView != null) textView.setTypeface(typeFace);
                          }
                        });

                // One helper per list build. Any previous helper is detached, so this creates a
                // new one bound to the new swipe callback and list.
                if (itemTouchHelper != null) {
                  itemTouchHelper.attachToRecyclerView(null);
                }
                itemTouchHelper = new ItemTouchHelper(swipeToDelete);
                itemTouchHelper.attachToRecyclerView(rvContracts);

                // Returning here skips the trailing statement that would show the no-contracts
                // panel.
                llNoContracts.setVisibility(View.GONE);
                llContractsList.setVisibility(View.VISIBLE);
                return;
              } else {
                llNoContracts.setVisibility(View.VISIBLE);
              }
            }
            llNoContracts.setVisibility(View.VISIBLE);
          } else {
            llNotNetwork.setVisibility(View.VISIBLE);
          }
        });
  }

  /**
   * The loading dialog opens on subscription and is closed in both the success and error
   * callbacks. An errCode of 0 counts as success and triggers a full reload.
   */
  private void delPolicy(InsContractsView item) {
    compositeDisposable.add(
        RepositoryProviderInsurance.getInsuranceRepository()
            .deletePolicy(item.getContractId())
            .doOnSubscribe(this::showLoading)
            .subscribe(
                data -> {
                  hideLoading();
                  if (data != null) {
                    if (data.getErrCode() == 0) {
                      hideViews();
                      initData();
                    } else {
                      if (data.getErrDescr() != null) {
                        // The regex removes each parenthesised segment that contains no nested
                        // parentheses, so "Failed (code 12) here" is shown as "Failed  here".
                        AppUtils.showCustomToast(
                            getContext(),
                            data.getErrDescr().replaceAll("\\([^()]*\\)", ""),
                            false);
                      } else {
                        AppUtils.showCustomToast(
                            getContext(), getResources().getString(R.string.fc_default_error), false);
                      }
                    }
                  } else {
                    AppUtils.showCustomToast(
                        getContext(), getResources().getString(R.string.fc_default_error), false);
                  }
                },
                throwable -> {
                  hideLoading();
                  AppUtils.showCustomToast(getContext(), getResources().getString(R.string.fc_default_error), false);
                }));
  }

  /**
   * Turns server contracts into view items with a status and an action code. Status 0 is active, 1
   * ends within 14 days, 2 has ended, 3 awaits payment and 4 has failed or missed its payment
   * window. Renewal is blocked through lastenabledContracts, which collects a "type;carNumber" key
   * from each active policy. The check runs in input order, so a policy only loses its renewal
   * button when an active policy with the same key appears earlier in the list.
   */
  private List<InsContractsView> getInsItemsList(List<InsContracts> items) throws ParseException {
    List<InsContractsView> result = new ArrayList<>();
    InsContractsView insItem;
    List<String> lastenabledContracts = new ArrayList<>();

    for (InsContracts data : items) {
      insItem = new InsContractsView();
      if (data.getExtendedInfo() != null) {
        insItem = getCarInfo(insItem, data.getExtendedInfo());
      }
      // Defaulting null to false here keeps the unboxing at the manual-entry check from throwing.
      if (data.getManuallyEntered() == null) {
        data.setManuallyEntered(false);
      }
      insItem.setPayExpired(false);
      insItem.setContractId(data.getId());
      insItem.setIsManual(data.getManuallyEntered());
      insItem.setDateFrom(data.getDateFrom());
      insItem.setDateTo(data.getDateTo());
      insItem.setType(data.getType());
      // A ParseException from here ends the whole conversion and propagates to the caller.
      Date insDateTo = DateTimeParseUtils.parseDateTime(data.getDateTo());

      // Two windows around now are used: afterDate is 14 days ahead and beforeDate is one month
      // back.
      Calendar afterDays = Calendar.getInstance();
      Calendar lastDays = Calendar.getInstance();
      Date todayDate = new Date();
      afterDays.setTime(todayDate);
      lastDays.setTime(todayDate);
      afterDays.add(Calendar.DATE, 14);
      lastDays.add(Calendar.MONTH, -1);
      Date afterDate = new Date(afterDays.getTimeInMillis());
      Date beforeDate = new Date(lastDays.getTimeInMillis());
      // исключаем контракты, у которых дата окончания раньше чем
      // текущая дата минус месяц
      if (beforeDate.after(insDateTo)) {
        continue;
      }
      final boolean expire = afterDate.after(insDateTo);
      final boolean expired = new Date().after(insDateTo);
      Date maxEditDate;
      // A past maxEditDate marks the item as pay-expired. This only changes the status of issued
      // contracts that have not succeeded, turning them to status 4.
      if (data.getMaxEditDate() != null) {
        maxEditDate = DateTimeParseUtils.parseDateTime(data.getMaxEditDate());
        insItem.setMaxEditDate(data.getMaxEditDate());
        if (maxEditDate != null) {
          if (new Date().after(maxEditDate)) {
            insItem.setPayExpired(true);
          }
        }
      }
      // For manually entered policies, status comes from the date windows alone. Renewal (code 1)
      // is offered only for non-active ones whose car has no earlier active policy.
      if (data.getManuallyEntered().booleanValue()) {
        int status = expired ? 2 : (expire ? 1 : 0);
        insItem.setStatus(status);
        insItem.setActionButton(0);
        if (insItem.getStatus() == 0) {
          // действующий полис -> в список огр. на продление
          lastenabledContracts.add(insItem.getType() + ";" + insItem.getCarNumber());
        } else if (lastenabledContracts.contains(insItem.getType() + ";" + insItem.getCarNumber())) {
          // по этой машине уже есть другой полис -> блокируем
          // продление
        } else {
          insItem.setActionButton(1);
        }
      } else {
        insItem.setActionButton(0);
        // Issued contracts use the date windows only after the status "EwaStatusSuccess", with
        // renewal code 2. Otherwise an error status or a passed edit deadline gives status 4 with
        // no action, and anything else is pending with the pay action.
        if (data.getContractProcessingStatus() != null
            && data.getContractProcessingStatus().equals("EwaStatusSuccess")) {
          int status = expired ? 2 : (expire ? 1 : 0);
          insItem.setStatus(status);
          if (insItem.getStatus() == 0) {
            // действующий полис -> в список огр. на продление
            lastenabledContracts.add(insItem.getType() + ";" + insItem.getCarNumber());
          } else if (lastenabledContracts.contains(insItem.getType() + ";" + insItem.getCarNumber())) {
            // по этой машине уже есть другой полис -> блокируем
            // продление
          } else {
            insItem.setActionButton(2);
          }
        } else {
          if ((data.getContractProcessingStatus() != null
                  && data.getContractProcessingStatus().equals("EwaStatusError"))
              || insItem.getPayExpired()) {
            insItem.setStatus(4);
          } else {
            insItem.setStatus(3);
            insItem.setActionButton(3);
          }
        }
      }
      result.add(insItem);
    }
    return result;
  }

  /**
   * Splits the extended info on ";" into title, plate and year, in that order, and fills only the
   * fields that are present. For example, "Car;AB123;2015" sets all three. Because split drops
   * trailing empty fields, "Car;" sets only the title, and a string made only of separators sets
   * nothing.
   */
  private InsContractsView getCarInfo(InsContractsView result, String extendedInfo) {
    List<String> pr = Arrays.asList(extendedInfo.split(";"));
    if (pr.size() > 0) {
      result.setCarTitle(pr.get(0));
      if (pr.size() > 1) {
        result.setCarNumber(pr.get(1));
      }
      if (pr.size() > 2) {
        result.setCarYear(pr.get(2));
      }
    }
    return result;
  }

  /**
   * Hides the five state panels. The empty-state sales buttons are not touched here because they
   * sit inside the no-contracts panel's area and are set once in setupActions.
   */
  private void hideViews() {
    llPhoneNotConfirmed.setVisibility(View.GONE);
    llNotNetwork.setVisibility(View.GONE);
    llNoContracts.setVisibility(View.GONE);
    llBtnBottom.setVisibility(View.GONE);
    llContractsList.setVisibility(View.GONE);
  }

  /**
   * The Disposable parameter is there only to match the consumer that doOnSubscribe expects. Each
   * call builds a fresh dialog and overwrites the field, and hideLoading cancels whichever dialog
   * is current.
   */
  private void showLoading(Disposable d) {
    dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View view = getLayoutInflater().inflate(R.layout.progress, null);
    ImageView img = view.findViewById(R.id.progresDialAnim);
    img.setScaleType(ImageView.ScaleType.FIT_XY);
    img.setBackgroundResource(R.drawable.catanimation);
    dialog.setContentView(view);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);
    dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
    dialog.show();
    AnimationDrawable animationDrawable = (AnimationDrawable) img.getBackground();
    // The frame animation is started after show(), once the dialog's view is attached.
    animationDrawable.start();
  }

  /**
   * Inline progress for list loading, separate from the modal dialog used while deleting.
   */
  private void showProgress() {
    Log.d(LOG_TAG, "startAnimation()->");
    ivProgress.setVisibility(View.VISIBLE);
    mAnimationDrawable.start();
  }

  private void hideProgress() {
    Log.d(LOG_TAG, "stopAnimation()->");
    ivProgress.setVisibility(View.GONE);
    mAnimationDrawable.stop();
  }

  /**
   * Needs showLoading to have run first, otherwise the dialog field is still null.
   */
  private void hideLoading() {
    dialog.cancel();
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(LOG_TAG, "onResume()");
    // The old touch helper is detached and dropped before reloading, so swipes are not handled
    // against a stale list while the new one loads. getContractsData attaches a fresh helper once
    // the list is built.
    if (isNeedReloadIns) {
      if (itemTouchHelper != null) {
        itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = null;
      }
      isNeedReloadIns = false;
      initData();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (userDataDb != null) {
      userDataDb.close();
    }
    insViewModel.unsubscribeCabinet();
    compositeDisposable.clear();
  }
}
