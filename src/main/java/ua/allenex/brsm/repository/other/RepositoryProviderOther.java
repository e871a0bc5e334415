/*
 * Keeps one lazily created OtherDataRepository in a static field and returns it on every call.
 */
package ua.allenex.brsm.repository.other;

public class RepositoryProviderOther {
    private static OtherRepository sOtherRepository;

    public static OtherRepository getsOtherRepository() {
        if (sOtherRepository == null) {
            sOtherRepository = new OtherDataRepository();
        }
        return sOtherRepository;
    }
}
