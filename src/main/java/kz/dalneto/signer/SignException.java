package kz.dalneto.signer;

import kz.dalneto.signer.dictionary.Errors;

/**
 * A failure that comes back to the caller as code 500 with the Errors text as "message", followed
 * by the detail when one is given.
 */
public class SignException extends RuntimeException {

    public SignException(Errors error) {
        super(error.getMessage());
    }

    public SignException(Errors error, String detail) {
        super(error.getMessage() + ": " + detail);
    }
}
