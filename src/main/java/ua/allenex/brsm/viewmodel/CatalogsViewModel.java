/*
 * Supplies catalog lists of car types, car models, regions and cities as LiveData fed by the
 * catalog repository. Types, models and regions are fetched once, on the first getter call. Cities
 * are fetched per region and fetched again when the region changes, and that cancels the previous
 * city request. All requests share one CompositeDisposable, which is cleared together with the
 * ViewModel.
 */
package ua.allenex.brsm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Objects;

import ua.allenex.brsm.App;
import ua.allenex.brsm.models.catalog.CarModel;
import ua.allenex.brsm.models.catalog.CarType;
import ua.allenex.brsm.models.catalog.City;
import ua.allenex.brsm.models.catalog.Region;
import ua.allenex.brsm.repository.catalog.RepositoryProviderCatalog;
import ua.allenex.brsm.utils.AppUtils;

public class CatalogsViewModel extends AndroidViewModel {
    private static final String TAG = CatalogsViewModel.class.getSimpleName();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private MutableLiveData<List<CarType>> carTypeData;
    private MutableLiveData<List<CarModel>> carModelData;
    private MutableLiveData<List<Region>> regionData;
    private MutableLiveData<List<City>> cityData;
    /**
     * Last region id whose cities were requested, compared on each getCitiesData call.
     */
    private MutableLiveData<String> selRegionId;
    /**
     * Handle of the running city request, so a region change can cancel it.
     */
    private Disposable cityDisposable;

    public CatalogsViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<CarType>> getCarTypesData() {
        // Creating the holder before the fetch gives the callback a target and stops later calls
        // from fetching again.
        if (carTypeData == null) {
            carTypeData = new MutableLiveData<>();
            loadCarTypesData();
        }
        return carTypeData;
    }

    private void loadCarTypesData() {
        compositeDisposable.add(RepositoryProviderCatalog.getCatalogRepository().getCarTypes()
                .subscribe(res -> carTypeData.postValue(res), error -> {
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    error.printStackTrace();
                }));
    }

    public LiveData<List<CarModel>> getCarModelsData() {
        if (carModelData == null) {
            carModelData = new MutableLiveData<>();
            loadCarModelsData();
        }
        return carModelData;
    }

    private void loadCarModelsData() {
        compositeDisposable.add(RepositoryProviderCatalog.getCatalogRepository().getCarModels()
                .subscribe(res -> carModelData.postValue(res), error -> {
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    error.printStackTrace();
                }));
    }

    /**
     * Posts a list supplied by the caller in place of the fetched regions. The holder must already
     * exist, so getRegionsData has to have been called first.
     */
    public void setRegionData(List<Region> res) {
        regionData.postValue(res);
    }

    public LiveData<List<Region>> getRegionsData() {
        if (regionData == null) {
            regionData = new MutableLiveData<>();
            loadRegionsData();
        }
        return regionData;
    }

    private void loadRegionsData() {
        compositeDisposable.add(RepositoryProviderCatalog.getCatalogRepository().getRegions()
                .subscribe(res -> regionData.postValue(res), error -> {
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    error.printStackTrace();
                }));
    }

    /**
     * Same as setRegionData for cities; getCitiesData must have created the holder first.
     */
    public void setCityData(List<City> res) {
        cityData.postValue(res);
    }

    public LiveData<List<City>> getCitiesData(String region_id) {
        // Fetches when nothing has been requested yet or the region differs from the last one. For
        // example, calls with "5" and then "7" fetch twice, while a repeated "7" returns the
        // holder as it is. Objects.equals lets a null region id be compared without error.
        if (cityData == null || selRegionId == null || !Objects.equals(region_id, selRegionId.getValue())) {
            if (cityData == null) cityData = new MutableLiveData<>();
            if (selRegionId == null) selRegionId = new MutableLiveData<>();
            // The region is posted, so getValue shows it only after the main thread has handled
            // the post.
            selRegionId.postValue(region_id);
            loadCitiesData(region_id);
        }
        return cityData;
    }

    private void loadCitiesData(String region_id) {
        // remove() disposes the previous region's request, so its late result cannot replace the
        // new cities.
        if (cityDisposable != null) compositeDisposable.remove(cityDisposable);
        cityDisposable = RepositoryProviderCatalog.getCatalogRepository().getCities(region_id)
                .subscribe(res -> cityData.postValue(res), error -> {
                    AppUtils.showToast(App.getAppContext(), error.getMessage(), false);
                    error.printStackTrace();
                });
        compositeDisposable.add(cityDisposable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear() disposes pending requests; the ViewModel is not used again after onCleared.
        compositeDisposable.clear();
        if (compositeDisposable.isDisposed()) compositeDisposable.dispose();
    }
}
