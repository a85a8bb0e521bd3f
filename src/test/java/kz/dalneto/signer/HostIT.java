/*
 * Starts the packaged bundle jar in a real OSGi framework through the Host helper and checks its
 * start-up rules. With a Provider service registered first, the bundle registers a ModuleService
 * that answers JSON requests; without that service, the bundle fails to start. Each test uses its
 * own framework in a fresh temporary folder and stops it in finally.
 */
package kz.dalneto.signer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import kz.gov.pki.osgi.layer.api.ModuleService;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;
import standin.Host;

/** The bundle started as the host starts it, in a real OSGi framework. */
public class HostIT {

    /**
     * The jar path comes from the bundle.jar system property; new File throws NullPointerException
     * when it is unset.
     */
    static final File JAR = new File(System.getProperty("bundle.jar"));

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void registersModuleServiceThatRefusesUnknownMethods() throws Exception {
        Framework framework = Host.startFramework(folder.newFolder());
        try {
            // The provider must be registered before the bundle starts.
            Host.registerProvider(framework.getBundleContext());
            ModuleService service = Host.startBundle(framework.getBundleContext(), JAR);
            // An unknown method is answered with a JSON error reply, not an exception.
            JSONObject reply = new JSONObject(service.process("{\"method\":\"nope\"}", null));
            assertEquals(500, reply.getInt("code"));
            assertEquals("Wrong method. Try 'createCMSSignature'", reply.getString("message"));
        } finally {
            framework.stop();
        }
    }

    @Test
    public void doesNotStartWithoutProviderService() throws Exception {
        Framework framework = Host.startFramework(folder.newFolder());
        try {
            // Expected to throw; if the bundle starts, fail() raises an AssertionError, which the
            // BundleException catch does not swallow.
            Host.startBundle(framework.getBundleContext(), JAR);
            fail();
        } catch (BundleException e) {
            // The framework's BundleException wraps the bundle's own failure, so the cause carries
            // the message.
            assertEquals("Can not start bundle WorkspaceSigner!", e.getCause().getMessage());
        } finally {
            framework.stop();
        }
    }
}
