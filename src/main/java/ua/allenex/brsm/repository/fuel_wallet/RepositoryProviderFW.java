/*
 * Lazily creates one FWDataRepository on the first getsFWRepository call and returns the same
 * instance afterward.
 */
package ua.allenex.brsm.repository.fuel_wallet;

public class RepositoryProviderFW {

    private static FWRepository sFWRepository;

    public static FWRepository getsFWRepository() {
        if (sFWRepository == null) {
            sFWRepository = new FWDataRepository();
        }
        return sFWRepository;
    }
    
}
