/*
 * Implements InsuranceRepository by forwarding each call to the Retrofit service from ApiFactory
 * and applying a shared RxSchedulers transformer, so callers receive streams with threading
 * already set.
 */
package ua.allenex.brsm.repository.insurance;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ua.allenex.brsm.models.insurance.InsContracts;
import ua.allenex.brsm.models.insurance.InsDeletePolicy;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.utils.RxSchedulers;

public class InsuranceDataRepository implements InsuranceRepository {
    private final static String LOG_TAG = "InsuranceDataRepository";

    // get insurance contracts
    @Override
    public Observable<List<InsContracts>> insContracts() {
        // Each subscription issues the contracts request, and the flatMap re-emits every response
        // unchanged before asyncSingle's Observable counterpart, async, is applied.
        return ApiFactory.getRetrofitService()
                .insContracts()
                .flatMap(response -> Observable.just(response))
                .compose(RxSchedulers.async());
    }

    // delete insurance policy
    @Override
    public Single<InsDeletePolicy> deletePolicy(Integer policyId) {
        // Same path as insContracts, but as a Single, so the caller gets exactly one result or an
        // error for the given policy id.
        return ApiFactory.getRetrofitService()
                .deletePolicy(policyId)
                .flatMap(response -> Single.just(response))
                .compose(RxSchedulers.asyncSingle());
    }

}
