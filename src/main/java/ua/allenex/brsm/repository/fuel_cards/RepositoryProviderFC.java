/*
 * Lazily creates one FCDataRepository on the first getsFCRepository call and returns the same
 * instance afterward.
 */
package ua.allenex.brsm.repository.fuel_cards;

public class RepositoryProviderFC {

    private static FCRepository sFCRepository;

    public static FCRepository getsFCRepository() {
        if (sFCRepository == null) {
            sFCRepository = new FCDataRepository();
        }
        return sFCRepository;
    }
    
}
