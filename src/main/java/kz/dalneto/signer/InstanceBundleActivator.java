/*
 * Looks up the crypto provider and log services, then registers a ModuleServiceImpl under the
 * ModuleService interface with the property module=kz.dalneto.Signer, and prints memory use. Any
 * failure is logged and rethrown, so the framework sees the start as failed.
 */
package kz.dalneto.signer;

import java.util.Hashtable;

import kz.gov.pki.osgi.layer.api.ModuleService;
import kz.dalneto.signer.common.BundleLog;
import kz.dalneto.signer.common.BundleProvider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class InstanceBundleActivator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        // Both lookups run before registration, so a failed lookup throws before the service is
        // ever published.
        try {
            //Discover provider and log services
            BundleProvider.KALKANCRYPT.discoverProviderService();
            BundleLog.LOG.discoverLogService();
            //Register Module real service to context
            Hashtable<String, String> props = new Hashtable<String, String>();
            props.put("module", "kz.dalneto.Signer");
            context.registerService(ModuleService.class.getName(), new ModuleServiceImpl(), props);
            Utils.printMemory(true);
        } catch (Exception ex) {
            BundleLog.LOG.error(ex.getMessage(), ex);
            // The cause and its stack trace go only to the log; the thrown exception carries just
            // this fixed message.
            throw new Exception("Can not start bundle WorkspaceSigner!");
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {        
    }
}
