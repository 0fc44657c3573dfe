/*
 * Unchecked exception for data access failures; the two-argument form keeps the underlying cause
 * in the stack trace.
 */
package com.ralvalor.pki.ocsp.core.exception;

public class DAOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DAOException(String message) {
        super(message);
    }

    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }
}
