/*
 * Checked exception through which X509Cert reports parse, encoding, file and
 * signature-verification failures, usually wrapping the cause.
 */
package com.mellavan.cert.x509;

public class X509CertException extends Exception {

    public X509CertException() {
    }

    public X509CertException(String message) {
        super(message);
    }

    public X509CertException(String message, Throwable cause) {
        super(message, cause);
    }

    public X509CertException(Throwable cause) {
        super(cause);
    }
}
