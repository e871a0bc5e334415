/*
 * Lazily creates one InsuranceDataRepository on the first request and returns that same instance
 * to every later caller through a static field.
 */
package ua.allenex.brsm.repository.insurance;

public class RepositoryProviderInsurance {
    private static InsuranceRepository sInsuranceRepository;

    public static InsuranceRepository getInsuranceRepository() {
        if (sInsuranceRepository == null) {
            sInsuranceRepository = new InsuranceDataRepository();
        }
        return sInsuranceRepository;
    }
}
