/*
 * Declares the insurance data operations as RxJava streams: an Observable of contract lists, and a
 * Single result for deleting one policy by id.
 */
package ua.allenex.brsm.repository.insurance;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ua.allenex.brsm.models.insurance.InsContracts;
import ua.allenex.brsm.models.insurance.InsDeletePolicy;

public interface InsuranceRepository {

    // get insurance contracts
    Observable<List<InsContracts>> insContracts();

    // delete insurance policy
    Single<InsDeletePolicy> deletePolicy(Integer policyId);

}
