/*
 * Checks digest names against a fixed table and hands back one shared DigestParams per name, whose
 * algorithm BCSoftCryptoToken.digest passes unchanged to MessageDigest.getInstance. The lookup is
 * exact and case-sensitive: SHA256 is found, while sha256 or SHA-256 throws
 * NoSuchAlgorithmException.
 */
package com.mellavan.cert.crypto.params;

import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

/**  
 * @说明 摘要算法参数
 */
public class DigestParams implements CryptoParams {
  public static final String DIGEST_SHA1 = "SHA1"; // SHA-1
  public static final String DIGEST_SHA224 = "SHA224"; // SHA-224
  public static final String DIGEST_SHA256 = "SHA256"; // SHA-256
  
  public static final String DIGEST_SHA384 = "SHA384"; // SHA-384
  public static final String DIGEST_SHA512 = "SHA512"; // SHA-512
  public static final String DIGEST_MD2 = "MD2";       // MD2-128 
  public static final String DIGEST_MD4 = "MD4";       // MD4-128 
  public static final String DIGEST_MD5 = "MD5";       // MD5-128
  /**
   * Keyed by the exact constant strings; each value is a single instance given to every caller
   * asking for that name.
   */
  private static Hashtable algorithms = new Hashtable();

  static {

    algorithms.put(DIGEST_MD2, new DigestParams(DIGEST_MD2));
    algorithms.put(DIGEST_MD4, new DigestParams(DIGEST_MD4));
    algorithms.put(DIGEST_MD5, new DigestParams(DIGEST_MD5));
    algorithms.put(DIGEST_SHA1, new DigestParams(DIGEST_SHA1));
    algorithms.put(DIGEST_SHA224, new DigestParams(DIGEST_SHA224));
    algorithms.put(DIGEST_SHA256, new DigestParams(DIGEST_SHA256));
    algorithms.put(DIGEST_SHA384, new DigestParams(DIGEST_SHA384));
    algorithms.put(DIGEST_SHA512, new DigestParams(DIGEST_SHA512));
  }

  /**
   * A null or empty name throws NullPointerException rather than NoSuchAlgorithmException.
   */
  public static DigestParams getInstance(String algorithm) throws NoSuchAlgorithmException {
    if (algorithm == null || algorithm.isEmpty()) {
      throw new NullPointerException("The algorithm is null");
    }
    if (!algorithms.containsKey(algorithm)) {
      throw new NoSuchAlgorithmException("No such algorethm [" + algorithm
          + "] in digest params. ");
    }
    return (DigestParams) algorithms.get(algorithm);
  }

  private String algorithm;

  private DigestParams(String algorithm) {
    this.algorithm = algorithm;
  }

  /**
   * Renaming an instance obtained from getInstance renames it for every later caller, because the
   * table hands out the same object.
   */
  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public String getAlgorithm() {
    return algorithm;
  }

}
