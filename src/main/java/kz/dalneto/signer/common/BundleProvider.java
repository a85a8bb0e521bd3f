/*
 * Singleton that fetches the crypto Provider registered as an OSGi service and keeps it for later
 * use through getProvider.
 */
package kz.dalneto.signer.common;

import java.security.Provider;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * The host's crypto provider, which the host registers as a java.security.Provider service.
 */
public enum BundleProvider {
    KALKANCRYPT;

    private Provider provider;

    /**
     * Throws IllegalStateException when no Provider service is registered.
     */
    public void discoverProviderService() {
        BundleContext context = FrameworkUtil.getBundle(BundleProvider.class).getBundleContext();
        ServiceReference<Provider> reference = context.getServiceReference(Provider.class);
        if (reference == null) {
            throw new IllegalStateException("KALKAN provider service (" + Provider.class.getName() + ") not found");
        }
        provider = context.getService(reference);
    }

    /**
     * Gives null until discoverProviderService has succeeded.
     */
    public Provider getProvider() {
        return provider;
    }
}
