/*
 * Checked exception thrown for unreadable PKCS#7 input, wrong content types and certificate chains
 * that cannot be built.
 */
package com.mellavan.cert.pkcs;

public class PKCSException extends Exception {
	public PKCSException() {
		super();
	}
	
	public PKCSException(String message) {
		super(message);
	}
	
	public PKCSException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public PKCSException(Throwable cause) {
		super(cause);
	}
}
