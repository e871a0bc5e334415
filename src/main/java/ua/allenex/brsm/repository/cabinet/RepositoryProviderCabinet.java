/*
 * Lazily creates one shared CabinetDataRepository on first request and returns it afterwards.
 */
package ua.allenex.brsm.repository.cabinet;

public class RepositoryProviderCabinet {

    private static CabinetRepository cabinetRepository;

    public static CabinetRepository getCabinetRepository() {
        if (cabinetRepository == null)
            cabinetRepository = new CabinetDataRepository();

        return cabinetRepository;
    }
}
