/*
 * Serves the mobile configuration and the push list by calling the Retrofit service from
 * ApiFactory and applying the matching RxSchedulers transformer.
 */
package ua.allenex.brsm.repository.other;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.Pushes;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.utils.RxSchedulers;

public class OtherDataRepository implements OtherRepository {
    private final static String LOG_TAG = "OtherDataRepository";

    @Override
    public Single<MobileConfiguration> getConfiguration() {
        // Unlike the other calls in these repositories, the configuration Single goes straight to
        // the scheduler transformer, with no flatMap step.
        return ApiFactory.getRetrofitService()
                .configuration()
                .compose(RxSchedulers.asyncSingle());
    }

    // pushes list
    @Override
    public Observable<List<Pushes>> getPushes() {
        // The flatMap re-emits each push list exactly as received.
        return ApiFactory.getRetrofitService()
                .pushesList()
                .flatMap(response -> Observable.just(response))
                .compose(RxSchedulers.async());
    }

}
