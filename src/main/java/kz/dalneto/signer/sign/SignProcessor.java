/*
 * Runs one multi-file signing job at a time and reports its progress. signCMS claims a
 * process-wide busy flag and estimates the duration from the first file's size. It signs the first
 * file with OCSP, file names and detached content, and each further file with a timestamp and
 * encapsulated content. getProcessPercent derives the progress from elapsed time against that
 * estimate. Each call to it also refreshes lastCheckTime, which checkNeedStopProcess uses as a
 * heartbeat: a stoppable job aborts once no progress poll has arrived for TIME_TO_STOP_MS.
 */
package kz.dalneto.signer.sign;

import java.util.ArrayList;

import kz.gov.pki.kalkan.jce.provider.KalkanProvider;
import kz.dalneto.signer.SignException;
import kz.dalneto.signer.Utils;
import kz.dalneto.signer.dictionary.Errors;

public class SignProcessor {

    final static int TIME_TO_STOP_MS = 10000;
    public static final boolean IS_DEBUG = false;

    private static long calculatedTimeToSignMs;
    private static long startSignTime;
    /**
     * Refreshed on every progress poll; signing threads read it to decide whether to stop.
     */
    private static volatile long lastCheckTime;
    private static volatile boolean inProcess;
    private static Object lock = new Object();

    private static void debugLog(String message) {
        if (IS_DEBUG) {
            System.out.println(message);
        }
    }

    /**
     * Example: with an estimate of 1200 ms and 600 ms elapsed, 99 × 600 / 1200 is 49.5, which
     * rounds to 50. The value stays between 0 and 99 while running and becomes 100 once idle. A
     * zero estimate before setup gives an infinite ratio, which the clamp limits to 99.
     */
    public static synchronized int getProcessPercent() {
        if (!inProcess) return 100;

        lastCheckTime = System.currentTimeMillis();


        long spentTime = System.currentTimeMillis() - startSignTime;
        debugLog("calculatedTimeToSignMs:" + calculatedTimeToSignMs);

        long percent = Math.round(99.d * spentTime / calculatedTimeToSignMs);
        if (percent < 0) percent = 0;
        if (percent > 99) percent = 99;

        return (int) percent;
    }

    private static void resetValues() {
        calculatedTimeToSignMs = 0;
        startSignTime = 0;
        lastCheckTime = 0;
    }

    public static ArrayList<byte[]> signCMS(KalkanProvider provider, String keyFileName, String password, String signFileNames, String caCertB64, String alias, ArrayList<String> filesB64) throws SignException {
        // The check and the set happen together under the lock, so a second concurrent call is
        // rejected rather than run in parallel.
        synchronized (lock) {
            if (inProcess) {
                throw new SignException(Errors.ALREADY_PROCESSING);
            }
            inProcess = true;
            resetValues();
        }
        try {
            // An empty file list fails here and is reported as PROCESS_ERROR through the generic
            // catch.
            byte[] firstFile = Utils.b64decode(filesB64.get(0));

            // Only the first file's size feeds the estimate, so progress for later files is not
            // accounted for.
            calculatedTimeToSignMs = getSignTimeMs(firstFile.length);
            startSignTime = System.currentTimeMillis();
            // Starting the heartbeat at the start time gives the caller the full stop window
            // before its first poll.
            lastCheckTime = startSignTime;
            // First file: stoppable, OCSP on, no timestamp, detached content, and it carries the
            // file names and CA certificate.
            byte[] cms = SignCms.signCMS(provider, keyFileName, password, firstFile, signFileNames, caCertB64,
                    true, alias, false, true, false);

            ArrayList<byte[]> res = new ArrayList<>();
            res.add(cms);

            if (filesB64.size() > 1) {
                for (int i = 1; i < filesB64.size(); i++) {
                    byte[] file = Utils.b64decode(filesB64.get(i));
                    // Further files: no file names, no CA certificate, a timestamp, no OCSP, and
                    // encapsulated content.
                    byte[] signedFile = SignCms.signCMS(provider, keyFileName, password, file, null, null,
                            true, alias, true, false, true);
                    res.add(signedFile);
                }
            }
            return res;
        } catch (SignException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SignException(Errors.PROCESS_ERROR, e.getMessage());
        } finally {
            // The busy flag is cleared on every exit path, including stops and errors, so a new
            // job can start.
            inProcess = false;
        }
    }


    /**
     * Non-stoppable calls never throw here. Stoppable ones throw PROCESS_STOPPED if more than
     * 10000 ms have passed since the last progress poll.
     */
    static void checkNeedStopProcess(boolean isStoppable) throws SignException {
        if (isStoppable) {
            if (System.currentTimeMillis() - lastCheckTime > TIME_TO_STOP_MS) {
                throw new SignException(Errors.PROCESS_STOPPED);
            }
        }
    }

    /**
     * Integer division: 1,048,576 bytes gives 1048576 / 10485 = 100, times 2 is 200, plus 1000 is
     * 1200 ms. Anything under 10485 bytes gives 1000 ms.
     */
    public static long getSignTimeMs(int bodySizeBytes) {
        // rough estimate of the signing time from the data size
        return 1000 + bodySizeBytes / 10485 * 2;
    }

}
