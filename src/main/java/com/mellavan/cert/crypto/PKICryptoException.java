/*
 * Checked exception that BCSoftCryptoToken operations use to report failures, usually wrapping the
 * underlying JCA exception as its cause.
 */
package com.mellavan.cert.crypto;

public class PKICryptoException extends Exception {
  private static final long  serialVersionUID  = -4496462929848649538L;

  public PKICryptoException() {
    super();
  }
  public PKICryptoException(String msg) {
    super(msg);
  }
  public PKICryptoException(String msg, Throwable e) {
    super(msg, e);
  }
  public PKICryptoException(Throwable e) {
    super(e);
  }

}
