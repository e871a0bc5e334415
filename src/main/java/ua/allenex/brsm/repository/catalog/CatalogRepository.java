/*
 * Declares the catalog list queries as Observables; CatalogDataRepository implements them and
 * RepositoryProviderCatalog hands out that implementation.
 */
package ua.allenex.brsm.repository.catalog;

import io.reactivex.Observable;

import java.util.List;

import ua.allenex.brsm.models.MapFuelPrices;
import ua.allenex.brsm.models.catalog.CarModel;
import ua.allenex.brsm.models.catalog.CarType;
import ua.allenex.brsm.models.catalog.City;
import ua.allenex.brsm.models.catalog.Region;

public interface CatalogRepository {

    Observable<List<City>> getCities(String searchString);

    Observable<List<Region>> getRegions();

    Observable<List<CarType>> getCarTypes();

    Observable<List<CarModel>> getCarModels();

    Observable<List<MapFuelPrices>> getFuelPrices(Integer regionId);
}
