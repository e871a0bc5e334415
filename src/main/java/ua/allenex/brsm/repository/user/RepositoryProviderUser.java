/*
 * Creates a UserDataRepository on the first call and returns the same cached instance from a
 * static field afterwards.
 */
package ua.allenex.brsm.repository.user;

public class RepositoryProviderUser {
    private static UserRepository sUserRepository;

    public static UserRepository getsUserRepository() {
        if (sUserRepository == null) {
            sUserRepository = new UserDataRepository();
        }
        return sUserRepository;
    }
}
