/*
 * Algorithm-name accessor pair shared by the parameter classes in this package.
 */
package com.mellavan.cert.crypto.params;

public interface CryptoParams {
  abstract void setAlgorithm(String algorithm);

  abstract String getAlgorithm();
}
