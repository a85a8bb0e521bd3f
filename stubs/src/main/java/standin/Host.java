// Stand-in for the desktop signing host (no registry serves it): starts Apache Felix, exports the
// host packages, registers the KALKAN provider and a console log, starts the bundle jar and hands
// it JSON requests, one a line from standard input, printing each reply.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import kz.gov.pki.kalkan.jce.provider.KalkanProvider;
import kz.gov.pki.osgi.layer.api.ModuleService;
import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.service.log.LogService;

public class Host {

    static final String HOST_PACKAGES = "kz.gov.pki.osgi.layer.api,kz.gov.pki.kalkan.asn1,kz.gov.pki.kalkan.asn1.cms,"
            + "kz.gov.pki.kalkan.asn1.ocsp,kz.gov.pki.kalkan.asn1.pkcs,kz.gov.pki.kalkan.asn1.x509,kz.gov.pki.kalkan.exception,"
            + "kz.gov.pki.kalkan.jce.provider,kz.gov.pki.kalkan.jce.provider.cms,kz.gov.pki.kalkan.ocsp,kz.gov.pki.kalkan.tsp,"
            + "kz.gov.pki.kalkan.util.encoders,org.osgi.service.log;version=1.3.0";

    /** Starts the framework with the host packages exported and a console log service. */
    public static Framework startFramework(File storage) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, HOST_PACKAGES);
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        framework.getBundleContext().registerService(LogService.class, new ConsoleLog(), null);
        return framework;
    }

    public static void registerProvider(BundleContext context) {
        Provider provider = new KalkanProvider();
        Security.addProvider(provider);
        context.registerService(Provider.class, provider, null);
    }

    /** Installs and starts the bundle, then returns its ModuleService. */
    public static ModuleService startBundle(BundleContext context, File jar) throws Exception {
        context.installBundle(jar.toURI().toString()).start();
        ServiceReference<?> reference = context.getServiceReferences(ModuleService.class.getName(), "(module=kz.dalneto.Signer)")[0];
        return (ModuleService) context.getService(reference);
    }

    public static void main(String[] args) throws Exception {
        Framework framework = startFramework(new File(System.getProperty("java.io.tmpdir"), "signer-host"));
        registerProvider(framework.getBundleContext());
        ModuleService service = startBundle(framework.getBundleContext(), new File(args[0]));
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        out.println("ModuleService module=kz.dalneto.Signer started; type a JSON request a line");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                try {
                    out.println(service.process(line, null));
                } catch (RuntimeException e) {
                    out.println(e);
                }
            }
        }
        framework.stop();
        framework.waitForStop(0);
        // the hidden password dialogs keep the AWT threads alive
        System.exit(0);
    }

    static class ConsoleLog implements LogService {

        @Override
        public void log(int level, String message) {
            log(null, level, message, null);
        }

        @Override
        public void log(int level, String message, Throwable exception) {
            log(null, level, message, exception);
        }

        @Override
        public void log(ServiceReference sr, int level, String message) {
            log(sr, level, message, null);
        }

        @Override
        public void log(ServiceReference sr, int level, String message, Throwable exception) {
            System.out.println("[log " + level + "] " + message);
            if (exception != null) {
                exception.printStackTrace(System.out);
            }
        }
    }
}
