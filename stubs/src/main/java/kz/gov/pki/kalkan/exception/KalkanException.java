// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.exception;

import java.util.LinkedHashMap;
import java.util.Map;

public class KalkanException extends Exception {

    private final OCSPCode code;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public KalkanException(OCSPCode code) {
        this(null, code);
    }

    public KalkanException(Throwable cause, OCSPCode code) {
        super(cause);
        this.code = code;
    }

    public KalkanException set(String key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String getMessage() {
        return values.isEmpty() ? code.name() : code.name() + " " + values;
    }
}
