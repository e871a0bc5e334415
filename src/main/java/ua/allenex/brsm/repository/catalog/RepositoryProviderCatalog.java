/*
 * Lazily creates one CatalogDataRepository on first request and returns that cached instance on
 * every later call.
 */
package ua.allenex.brsm.repository.catalog;

public class RepositoryProviderCatalog {

    private static CatalogRepository catalogRepository;

    public static CatalogRepository getCatalogRepository() {
        if (catalogRepository == null) {
            catalogRepository = new CatalogDataRepository();
        }
        return catalogRepository;
    }
}
