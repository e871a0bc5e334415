/*
 * Declares repository calls for the mobile configuration, returned once as a Single, and for the
 * push list, returned as an Observable.
 */
package ua.allenex.brsm.repository.other;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ua.allenex.brsm.models.MobileConfiguration;
import ua.allenex.brsm.models.Pushes;

public interface OtherRepository {

    // getting mobile configuration
    Single<MobileConfiguration> getConfiguration();

    // pushes list
    Observable<List<Pushes>> getPushes();

}
