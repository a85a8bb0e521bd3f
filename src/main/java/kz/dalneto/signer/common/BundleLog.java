/*
 * Singleton logger: until discoverLogService finds the framework's LogService, info and error
 * write to the console; after that, both forward to that service.
 */
package kz.dalneto.signer.common;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

/**
 * Writes to the host's LogService, and to the console until that service is found.
 */
public enum BundleLog {
    LOG;

    private LogService logService;

    /**
     * Needs this class to be loaded by a started bundle, since the bundle context comes from
     * FrameworkUtil; when no LogService is registered, logging stays on the console and no error
     * is raised.
     */
    public void discoverLogService() {
        BundleContext context = FrameworkUtil.getBundle(BundleLog.class).getBundleContext();
        ServiceReference<LogService> reference = context.getServiceReference(LogService.class);
        if (reference != null) {
            logService = context.getService(reference);
        }
    }

    public void info(String message) {
        if (logService != null) {
            logService.log(LogService.LOG_INFO, message);
        } else {
            System.out.println(message);
        }
    }

    /**
     * Without the service, the message and the stack trace both go to standard error.
     */
    public void error(String message, Throwable error) {
        if (logService != null) {
            logService.log(LogService.LOG_ERROR, message, error);
        } else {
            System.err.println(message);
            error.printStackTrace();
        }
    }
}
