/*
 * Declares the user repository type with no operations; RepositoryProviderUser hands out its
 * single implementation.
 */
package ua.allenex.brsm.repository.user;

public interface UserRepository {

}
