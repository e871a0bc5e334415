/*
 * Fetches the current user's pushes and the mobile configuration from the shared "other"
 * repository and publishes each result through LiveData. The configuration path also stores every
 * non-null field in the private CONFIG_PREFERENCES file, under the CONF_PREF_* keys, before it
 * posts the object. Each getter call starts a new subscription in one CompositeDisposable.
 * unsubscribeCabinet and onCleared cancel those subscriptions, and unsubscribeCabinet also drops
 * both LiveData holders so the next getter call starts fresh. Errors are only printed; the
 * LiveData keeps whatever value it already had.
 */
package ua.allenex.brsm.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.Pushes;
import ua.allenex.brsm.repository.other.RepositoryProviderOther;

public class OtherViewModel extends AndroidViewModel {

    private static final String LOG_TAG = OtherViewModel.class.getSimpleName();
    /**
     * Holds every repository subscription the getters start, so one clear() cancels all in-flight
     * requests.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Created lazily by getPushes and set back to null by unsubscribeCabinet; a call after
     * unsubscribing returns a new LiveData with no stale list.
     */
    private MutableLiveData<List<Pushes>> pushesData;
    private MutableLiveData<MobileConfiguration> mobConfig;
    /**
     * Opened once in the constructor; setSettings writes into it and other code can read the same
     * file by CONFIG_PREFERENCES and the keys below.
     */
    private SharedPreferences preferConf;
    public static final String CONFIG_PREFERENCES = "savedConfigData";
    public static final String CONF_PREF_SHOW_DISC_LIMITS = "showDiscLimits";
    public static final String CONF_PREF_AUTH_TYPE = "authType";
    public static final String CONF_PREF_SHOW_DEDUCTION_ZSU = "showDeductionZSU";
    public static final String CONF_PREF_MONOBANKA_DATA = "monobankaData";
    public static final String CONF_PREF_INSURANCE_SALES = "allowInsuranceSales";
    public static final String CONF_PREF_NOTIF_START_APP = "notifStartApp";
    public static final String CONF_PREF_PWALLET_REPLENISH = "allowWalletReplenish";
    public static final String CONF_PREF_PWALLET_REPLENISH_DESC = "walletReplenishDesc";
    public static final String CONF_PREF_PWALLET_SHOW = "showWallet";

    public OtherViewModel(@NonNull Application application) {
        super(application);
        preferConf = application.getSharedPreferences(CONFIG_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Отримання пушів поточного користувача
     */
    public LiveData<List<Pushes>> getPushes() {
        // The holder is reused, but a request is still fired on every call, so calling twice adds
        // two subscriptions that both post into the same LiveData.
        if (pushesData == null) {
            pushesData = new MutableLiveData<>();
        }

        // postValue can be called from any thread, so it works whichever thread the repository
        // stream emits on; on error only the stack trace is printed.
        compositeDisposable.add(RepositoryProviderOther.getsOtherRepository().getPushes()
                .subscribe(
                        pushes -> pushesData.postValue(pushes),
                        Throwable::printStackTrace
                ));
        return pushesData;
    }

    /**
     * Отримання моб. налаштувань
     */
    public LiveData<MobileConfiguration> getConfig() {
        if (mobConfig == null) {
            mobConfig = new MutableLiveData<>();
        }
        compositeDisposable.add(RepositoryProviderOther.getsOtherRepository().getConfiguration()
                .subscribe(
                        r -> {
                            Log.d(LOG_TAG, "getConfiguration = " + r);
                            // Preferences are written first; apply() updates the in-memory values
                            // at once, so an observer of mobConfig can already read the new
                            // settings.
                            setSettings(r);
                            mobConfig.postValue(r);
                        },
                        Throwable::printStackTrace
                ));

        return mobConfig;
    }

    /**
     * Запис отриманих даних в налаштування додатку
     * @param settings - дані від сервера
     */
    private void setSettings(MobileConfiguration settings) {
        // A null configuration writes nothing. Each field is stored only when the server sent it,
        // so a missing field keeps its previously saved value instead of erasing it.
        if (settings != null) {
            if (settings.getCabinetShowDiscLimits() != null)
                preferConf.edit().putInt(CONF_PREF_SHOW_DISC_LIMITS, settings.getCabinetShowDiscLimits()).apply();
            if (settings.getAuthType() != null)
                preferConf.edit().putInt(CONF_PREF_AUTH_TYPE, settings.getAuthType()).apply();
            if (settings.getCabinetDeductionZSU() != null)
                preferConf.edit().putInt(CONF_PREF_SHOW_DEDUCTION_ZSU, settings.getCabinetDeductionZSU()).apply();
            if (settings.getMonobankaZSU() != null)
                preferConf.edit().putString(CONF_PREF_MONOBANKA_DATA, settings.getMonobankaZSU()).apply();
            if (settings.getAllowInsuranceSales() != null)
                preferConf.edit().putInt(CONF_PREF_INSURANCE_SALES, settings.getAllowInsuranceSales()).apply();
            if (settings.getAllowWalletReplenish() != null)
                preferConf.edit().putInt(CONF_PREF_PWALLET_REPLENISH, settings.getAllowWalletReplenish()).apply();
            if (settings.getWalletReplenishDesc() != null)
                preferConf.edit().putString(CONF_PREF_PWALLET_REPLENISH_DESC, settings.getWalletReplenishDesc()).apply();
            if (settings.getShowWallet() != null)
                preferConf.edit().putInt(CONF_PREF_PWALLET_SHOW, settings.getShowWallet()).apply();
        }
    }

    /**
     * Скасування запитів щодо даних кабінету
     */
    public void unsubscribeCabinet() {
        // Observers still attached to the old LiveData objects get no further values; callers must
        // call the getters again to get new ones.
        pushesData = null;
        mobConfig = null;
        compDispClear();
    }

    /**
     * Очистка списку задач
      */
    private void compDispClear() {
        // clear() cancels current subscriptions but leaves the composite usable, so the getters
        // can add new requests afterwards.
        compositeDisposable.clear();
        if (compositeDisposable.isDisposed())
            compositeDisposable.dispose();
    }

    /**
     * Викликається при знищенні ViewModel
     */
    @Override
    protected void onCleared() {
        Log.i(LOG_TAG, "onCleared");
        super.onCleared();
        // Cancels any request still running so nothing is posted after the ViewModel is destroyed.
        compDispClear();
    }
}
