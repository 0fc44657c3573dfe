/*
 * Unchecked exception with only the implicit no-argument constructor, so it carries no message or
 * cause.
 */
package com.ralvalor.pki.ocsp.core.util.json;

public class JSONException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
