/*
 * Returns one PWDataRepository, created lazily on the first call and cached in a static field for
 * every later call.
 */
package ua.allenex.brsm.repository.p_wallet;

public class RepositoryProviderPW {
    private static PWRepository sPWRepository;

    public static PWRepository getsPWRepository() {
        if (sPWRepository == null) {
            sPWRepository = new PWDataRepository();
        }
        return sPWRepository;
    }
}
