/*
 * Holds what doCipher needs for one call: the JCA transformation name, the key, a PBEParam or
 * CBCParam where the name requires one, and an optional AlgorithmParameterSpec. A static table
 * maps the upper-cased form of each supported name to a template carrying the name in its original
 * case, so lookups ignore case. The one-argument getInstance returns that shared template, while
 * the two-argument form copies its name into a new instance with the key set.
 */
package com.mellavan.cert.crypto.params;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Hashtable;
import java.util.Objects;

/**  
 * @说明 加解密参数
 */
public class CipherParams implements CryptoParams {

  public static final String CIPHER_AES = "AES"; // AES加密算法

  public static final String CIPHER_DES = "DES"; // DES加密算法

  public static final String CIPHER_DESEDE = "DESEDE"; // DESEDE加密算法

  /**
   * Contains CBC, so doCipher requires a CBCParam IV for it.
   */
  public static final String CIPHER_DESEDE_CBC = "DESede/CBC/PKCS7Padding"; // DESede CBC的填充模式

  public static final String CIPHER_DESEDE_ECB = "DESede/ECB/PKCS7Padding"; // DESede ECB的填充模式

  public static final String CIPHER_RC4 = "RC4"; // RC4加密算法

  public static final String CIPHER_RSA_PKCS = "RSA/ECB/PKCS1Padding"; // RSA ECB的填充模式 

  public static final String CIPHER_SM2_PKCS = "SM2/ECB/PKCS1Padding"; // SM2 ECB的填充模式

  public static final String CIPHER_RSA = "RSA"; // RSA非对称秘钥加密算法

  /**
   * Contains IES, so doCipher initialises it with the AlgorithmParameterSpec set on the instance.
   */
  public static final String CIPHER_ECIES = "ECIES"; // 椭圆加密算法

  public static final String CIPHER_SM1_ECB_PKCS = "SM1/ECB/PKCS1Padding"; // SM1 ECB的填充模式

  private static Hashtable algorithms = new Hashtable();

  private AlgorithmParameterSpec algorithmParameterSpec = null;

  static {

    algorithms.put(CIPHER_ECIES, new CipherParams(CIPHER_ECIES));
    algorithms.put(CIPHER_DES, new CipherParams(CIPHER_DES));
    algorithms.put(CIPHER_DESEDE, new CipherParams(CIPHER_DESEDE));
    // Stored under DESEDE/ECB/PKCS7PADDING to match upper-cased lookups, while the instance keeps
    // DESede/ECB/PKCS7Padding for Cipher.getInstance.
    algorithms.put(CIPHER_DESEDE_ECB.toUpperCase(), new CipherParams(CIPHER_DESEDE_ECB));
    algorithms.put(CIPHER_DESEDE_CBC.toUpperCase(), new CipherParams(CIPHER_DESEDE_CBC));
    algorithms.put(CIPHER_AES, new CipherParams(CIPHER_AES));
    algorithms.put(CIPHER_RC4, new CipherParams(CIPHER_RC4));
    algorithms.put(CIPHER_RSA_PKCS.toUpperCase(), new CipherParams(CIPHER_RSA_PKCS));
    algorithms.put(CIPHER_SM2_PKCS.toUpperCase(), new CipherParams(CIPHER_SM2_PKCS));
    algorithms.put(CIPHER_RSA, new CipherParams(CIPHER_RSA));
    algorithms.put(CIPHER_SM1_ECB_PKCS.toUpperCase(), new CipherParams(CIPHER_SM1_ECB_PKCS));
  }

  /**
   * A null or empty name throws NullPointerException; otherwise, e.g., des finds the DES template,
   * which has no key.
   */
  public static CipherParams getInstance(String algorithm) throws NoSuchAlgorithmException {
    if (algorithm == null || algorithm.isEmpty()) {
      throw new NullPointerException("The algorithm is null");
    }
    algorithm = algorithm.toUpperCase();
    if (!algorithms.containsKey(algorithm)) {
      throw new NoSuchAlgorithmException("No such algorethm [" + algorithm
          + "] in signature params. ");
    }
    return (CipherParams) algorithms.get(algorithm);
  }

  /**
   * A fresh instance is built so the key never lands on the shared template; the param and the
   * AlgorithmParameterSpec still have to be set by the caller.
   */
  public static CipherParams getInstance(String algorithm, Key key) throws NoSuchAlgorithmException {
    if (algorithm == null || algorithm.isEmpty()) {
      throw new NullPointerException("The algorithm is null");
    }
    Objects.requireNonNull(key, "The key is null");
    CipherParams cipherParams = new CipherParams(getInstance(algorithm).getAlgorithm());
    cipherParams.setKey(key);
    return cipherParams;
  }

  private Key key;

  /**
   * Cast by doCipher to PBEParam or CBCParam according to the name.
   */
  private Object param;

  private CipherParams(String algorithm) {
    this.algorithm = algorithm;
  }

  private String algorithm;

  public Key getKey() {
    return key;
  }

  public void setKey(Key key) {
    this.key = key;
  }

  public Object getParam() {
    return param;
  }

  public void setParam(Object param) {
    this.param = param;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public AlgorithmParameterSpec getAlgorithmParameterSpec() {
    return algorithmParameterSpec;
  }

  public void setAlgorithmParameterSpec(AlgorithmParameterSpec algorithmParameterSpec) {
    this.algorithmParameterSpec = algorithmParameterSpec;
  }

}
