/*
 * Implements UserRepository with no methods, since that interface declares none.
 */
package ua.allenex.brsm.repository.user;

public class UserDataRepository implements UserRepository {

}
