/*
 * Declares the operations a crypto token provides: HMAC, signing, hashing, encryption and key
 * generation. Each takes a params object carrying the algorithm name and key, and each reports
 * failures as PKICryptoException. Callers get an implementation from CryptoTokenManager by type
 * name, and BCSoftCryptoToken is the one registered under BC_SOFT_CRYPT.
 */
package com.mellavan.cert.crypto;

import com.mellavan.cert.crypto.params.CipherParams;
import com.mellavan.cert.crypto.params.DigestParams;
import com.mellavan.cert.crypto.params.GeneratorKeyPairParams;
import com.mellavan.cert.crypto.params.GeneratorKeyParams;
import com.mellavan.cert.crypto.params.HmacParams;
import com.mellavan.cert.crypto.params.PrivateKeyParams;
import com.mellavan.cert.crypto.params.PublicKeyParams;

import java.security.KeyPair;

import javax.crypto.SecretKey;

/**  
 * @说明 密码设备抽象
 */
public interface CryptoToken {

  /**
   * Registry key under which CryptoTokenManager stores its BCSoftCryptoToken; pass it to
   * getCryptoToken.
   */
  public static final String BC_SOFT_CRYPT = "SoftToken";

  public static final String HARD_PROVIDER = "GFA-PKCS11";

  public static final String P11_HARD_CRYPT = "HardToken";

  /**
   * Provider name CryptoTokenManager looks up to decide whether the BouncyCastle provider still
   * needs adding.
   */
  public static final String SOFT_PROVIDER = "BC";

  /** HMAC算法 */
  public abstract byte[] hmac(byte[] data, HmacParams key) throws PKICryptoException;

  /** 校验HMAC算法 */
  public abstract boolean verifyHmac(byte[] data, byte[] signValue, HmacParams key)
      throws PKICryptoException;

  /** 签名 */
  public abstract byte[] sign(byte[] data, PrivateKeyParams key) throws PKICryptoException;

  /** 验签 */
  public abstract boolean verifySign(byte[] data, byte[] signValue, PublicKeyParams key)
      throws PKICryptoException;

  /** 摘要算法 */
  public abstract byte[] digest(byte[] data, DigestParams key) throws PKICryptoException;

  /** 加密 */
  public abstract byte[] encrypt(byte[] dataIn, CipherParams key) throws PKICryptoException;

  /** 解密 */
  public abstract byte[] decrypt(byte[] data, CipherParams key) throws PKICryptoException;

  /** 生成对称密钥 */
  public abstract SecretKey generatorKey(GeneratorKeyParams generatorKeyParams)
      throws PKICryptoException;

  /** 生成非对称密钥对 */
  public abstract KeyPair generatorKeyPair(GeneratorKeyPairParams generatorKeyPairParams)
      throws PKICryptoException;
}
