/*
 * Unchecked exception for manager-level failures; the two-argument form keeps the underlying cause
 * in the stack trace.
 */
package com.ralvalor.pki.ocsp.core.exception;

public class ManagerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ManagerException(String message) {
        super(message);
    }

    public ManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
