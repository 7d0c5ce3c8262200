/*
 * Checked exception that CryptoTokenManager.getCryptoToken throws when no token is registered
 * under the requested type name; each constructor passes its arguments to Exception.
 */
package com.mellavan.cert.crypto;

public class NoSuchCryptoTypeException extends Exception {

    public NoSuchCryptoTypeException() {
        super();
    }

    public NoSuchCryptoTypeException(String msg) {
        super(msg);
    }

    public NoSuchCryptoTypeException(String msg, Throwable e) {
        super(msg, e);
    }

    public NoSuchCryptoTypeException(Throwable e) {
        super(e);
    }

}
