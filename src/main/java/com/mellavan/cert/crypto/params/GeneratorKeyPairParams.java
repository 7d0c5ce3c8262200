/*
 * Checks key-pair algorithm names against a fixed table and returns the table's instance for that
 * name with the requested key size written onto it, for BCSoftCryptoToken.generatorKeyPair to pass
 * to KeyPairGenerator. The match is case-sensitive with no upper-casing, so ElGamal must be given
 * in exactly that mixed case, and rsa in lower case fails.
 */
package com.mellavan.cert.crypto.params;

import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

public class GeneratorKeyPairParams implements CryptoParams {

  public static final String ECIES_KEY = "ECIES";
  public static final String RSA_KEY = "RSA";
  public static final String ElGamal_KEY = "ElGamal";
  public static final String DSA_KEY = "DSA";
  public static final String GOST3410_KEY = "GOST3410";
  public static final String ECDSA_KEY = "ECDSA"; 
  public static final String ECDH_KEY = "ECDH";
  public static final String ECDHC_KEY = "ECDHC";
  public static final String DH_KEY = "DH";
  public static final String SM2_KEY = "SM2";
  
  /**
   * Values are single instances, so the same object comes back for every request of a name.
   */
  private static Hashtable algorithms = new Hashtable();

  static {
    algorithms.put(DSA_KEY, new GeneratorKeyPairParams(DSA_KEY));
    algorithms.put(RSA_KEY, new GeneratorKeyPairParams(RSA_KEY));
    algorithms.put(ECDSA_KEY, new GeneratorKeyPairParams(ECDSA_KEY));
    algorithms.put(ECIES_KEY, new GeneratorKeyPairParams(ECIES_KEY));
    algorithms.put(ECDH_KEY, new GeneratorKeyPairParams(ECDH_KEY));
    algorithms.put(ECDHC_KEY, new GeneratorKeyPairParams(ECDHC_KEY));
    algorithms.put(DH_KEY, new GeneratorKeyPairParams(DH_KEY));
    algorithms.put(GOST3410_KEY, new GeneratorKeyPairParams(GOST3410_KEY));
    algorithms.put(ElGamal_KEY, new GeneratorKeyPairParams(ElGamal_KEY));
    algorithms.put(SM2_KEY, new GeneratorKeyPairParams(SM2_KEY));
  }

  /**
   * A null or empty name throws NullPointerException; an unknown one throws
   * NoSuchAlgorithmException.
   */
  public static GeneratorKeyPairParams getInstance(String algorithm, int keySize)
      throws NoSuchAlgorithmException {
    if (algorithm == null || algorithm.isEmpty()) {
      throw new NullPointerException("The algorithm is null");
    }
    if (!algorithms.containsKey(algorithm)) {
      throw new NoSuchAlgorithmException("No such algorethm [" + algorithm
          + "] in generate key params. ");
    }
    GeneratorKeyPairParams params = (GeneratorKeyPairParams) algorithms.get(algorithm);
    params.setKeySize(keySize);
    return params;
  }
  private GeneratorKeyPairParams(String algorithm) {
    this.algorithm = algorithm;
  }

  private String algorithm;
  /**
   * Not checked here; KeyPairGenerator.initialize rejects sizes the algorithm does not support
   * with the unchecked InvalidParameterException.
   */
  private int keySize;

  public String getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public int getKeySize() {
    return keySize;
  }

  public void setKeySize(int keySize) {
    this.keySize = keySize;
  }
}
