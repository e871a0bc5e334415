/*
 * Fetches catalog lists (cities, regions, car types, car models and fuel prices) as RxJava
 * Observables through the Retrofit service from ApiFactory. Every method builds the same chain:
 * get the service, call the matching endpoint, re-emit each list unchanged with
 * flatMap(Observable::just), then apply the RxSchedulers.async() transformer. The class holds no
 * state, so its calls are independent and can be made in any order.
 */
package ua.allenex.brsm.repository.catalog;

import io.reactivex.Observable;

import java.util.List;

import ua.allenex.brsm.models.MapFuelPrices;
import ua.allenex.brsm.models.catalog.CarModel;
import ua.allenex.brsm.models.catalog.CarType;
import ua.allenex.brsm.models.catalog.City;
import ua.allenex.brsm.models.catalog.Region;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.utils.CreateJsonParamUtils;
import ua.allenex.brsm.utils.RxSchedulers;

public class CatalogDataRepository implements CatalogRepository {

    @Override
    public Observable<List<City>> getCities(String searchString)  {
        // The search text goes through CreateJsonParamUtils.createCitiesParam, and that result is
        // what the cities endpoint receives.
        return ApiFactory.getRetrofitService()
            .cities(CreateJsonParamUtils.createCitiesParam(searchString))
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    @Override
    public Observable<List<Region>> getRegions() {
        return ApiFactory.getRetrofitService()
            .regions()
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    @Override
    public Observable<List<CarType>> getCarTypes() {
        return ApiFactory.getRetrofitService()
            .carTypes()
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    @Override
    public Observable<List<CarModel>> getCarModels() {
        return ApiFactory.getRetrofitService()
            .carModels()
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }

    @Override
    public Observable<List<MapFuelPrices>> getFuelPrices(Integer regionId) {
        // regionId is handed to fuelPricesAZK unchanged; this method and getCities are the only
        // catalog calls that take an argument.
        return ApiFactory.getRetrofitService()
            .fuelPricesAZK(regionId)
            .flatMap(Observable::just)
            .compose(RxSchedulers.async());
    }
}
