/*
 * Carries out each CryptoToken operation by asking the standard JCA factories for a Mac,
 * Signature, MessageDigest, Cipher, KeyGenerator or KeyPairGenerator by the algorithm name held in
 * the params object, running the input through it once and returning the result. Every call builds
 * its own engine and the class has no fields, so calls share no state. No provider name is passed,
 * so the JCA uses the first registered provider that offers the name; the BouncyCastle provider
 * added by CryptoTokenManager serves names that earlier providers lack. Checked exceptions from
 * the JCA calls come back as PKICryptoException with the cause attached, and encrypt and decrypt
 * both go through doCipher.
 */
package com.mellavan.cert.crypto;

import com.mellavan.cert.crypto.params.CBCParam;
import com.mellavan.cert.crypto.params.CipherParams;
import com.mellavan.cert.crypto.params.DigestParams;
import com.mellavan.cert.crypto.params.GeneratorKeyPairParams;
import com.mellavan.cert.crypto.params.GeneratorKeyParams;
import com.mellavan.cert.crypto.params.HmacParams;
import com.mellavan.cert.crypto.params.PBEParam;
import com.mellavan.cert.crypto.params.PrivateKeyParams;
import com.mellavan.cert.crypto.params.PublicKeyParams;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

/**  
 * @说明 基于bouncycastle的软件实现
 */
class BCSoftCryptoToken implements CryptoToken {
  public BCSoftCryptoToken() {
  }

  /**
   * The engine is keyed with the key from params, which must suit the algorithm name; the result
   * length is the MAC's size, e.g. 32 bytes for HmacSHA256.
   */
  public byte[] hmac(byte[] data, HmacParams params) throws PKICryptoException {
    try {
      Mac mac = Mac.getInstance(params.getAlgorithm());
      mac.init(params.getKey());
      mac.update(data);
      return mac.doFinal();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      throw new PKICryptoException("The algorithm [" + params.getAlgorithm() + "] is not found.",
          e);
    } catch (InvalidKeyException e) {
      e.printStackTrace();
      throw new PKICryptoException("The key is invalid.", e);
    }
  }

  /**
   * Recomputes the MAC the same way hmac does and compares; a wrong value or a wrong length gives
   * false, while an unknown algorithm or a bad key throws.
   */
  public boolean verifyHmac(byte[] data, byte[] signValue, HmacParams params)
      throws PKICryptoException {
    // initialise mac object
    try {
      Mac mac = Mac.getInstance(params.getAlgorithm());
      mac.init(params.getKey());
      mac.update(data);
      byte[] out = mac.doFinal();
      return isEqualArray(out, signValue);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      throw new PKICryptoException("The algorithm [" + params.getAlgorithm() + "] is not found.",
          e);
    } catch (InvalidKeyException e) {
      e.printStackTrace();
      throw new PKICryptoException("The key is invalid.", e);
    }
  }

  /**
   * Null on either side yields false instead of an exception; doFinal never returns null, so only
   * a null signValue reaches that case.
   */
  private boolean isEqualArray(byte[] array1, byte[] array2) {
    if (array1 == null || array2 == null) {
      return false;
    }
    return MessageDigest.isEqual(array1, array2);
  }

  /**
   * The signature name, e.g. SHA256withRSA, must fit the key type, or initSign throws
   * InvalidKeyException.
   */
  public byte[] sign(byte[] data, PrivateKeyParams params) throws PKICryptoException {
    try {
      Signature signature = Signature.getInstance(params.getAlgorithm());
      signature.initSign(params.getPrivateKey());
      signature.update(data);
      return signature.sign();
    } catch (SignatureException e) {
      throw new PKICryptoException("signature failed.", e);
    } catch (NoSuchAlgorithmException e) {
      throw new PKICryptoException("The algorithm [" + params.getAlgorithm() + "] is not found.",
          e);
    } catch (InvalidKeyException e) {
      throw new PKICryptoException("The key [" + params.getPrivateKey() + "] is invalid.", e);
    }
  }

  /**
   * A well-formed but non-matching signature returns false; one the engine cannot parse raises
   * SignatureException, reported as signature failed.
   */
  public boolean verifySign(byte[] data, byte[] signValue, PublicKeyParams params)
      throws PKICryptoException {
    try {
      Signature signature = Signature.getInstance(params.getAlgorithm());
      signature.initVerify(params.getPublicKey());
      signature.update(data);
      return signature.verify(signValue);
    } catch (SignatureException e) {
      throw new PKICryptoException("signature failed.", e);
    } catch (NoSuchAlgorithmException e) {
      throw new PKICryptoException("The algorithm [" + params.getAlgorithm() + "] is not found.",
          e);
    } catch (InvalidKeyException e) {
      throw new PKICryptoException("The key is invalid.", e);
    }
  }

  public byte[] digest(byte[] inputData, DigestParams params) throws PKICryptoException {
    try {
      MessageDigest md = MessageDigest.getInstance(params.getAlgorithm());
      md.update(inputData);
      return md.digest();
    } catch (NoSuchAlgorithmException e) {
      throw new PKICryptoException("The algorithm [" + params.getAlgorithm() + "] is not found.",
          e);
    }
  }

  public byte[] encrypt(byte[] inputData, CipherParams params) throws PKICryptoException {
    return doCipher(params, true, inputData);
  }

  public byte[] decrypt(byte[] inputData, CipherParams params) throws PKICryptoException {
    return doCipher(params, false, inputData);
  }

  /**
   * Picks the init path from substrings of the transformation name, checked in the order PBE, CBC,
   * IES, else key only: DESede/CBC/PKCS7Padding needs a CBCParam IV, ECIES takes the
   * AlgorithmParameterSpec set on params, and a name holding both PBE and CBC goes the PBE way.
   */
  private byte[] doCipher(CipherParams params, boolean isEncrypt, byte[] inputData)
      throws PKICryptoException {
    // Read before the try for the not-found message, which therefore names the key's algorithm; a
    // null key fails here with NullPointerException.
    String algorithmName = params.getKey().getAlgorithm();
    try {
      Cipher cipher = Cipher.getInstance(params.getAlgorithm());
      int op = isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
      String algorithm = params.getAlgorithm();
      if (algorithm.indexOf("PBE") != -1) {
        // A param of another type throws ClassCastException, which the catches below do not wrap;
        // the PKICryptoException below also passes straight out to the caller.
        PBEParam param = (PBEParam) params.getParam();
        if (param == null) {
          throw new PKICryptoException("PBE参数为空");
        }
        PBEParameterSpec pbeSpec = new PBEParameterSpec(param.getSalt(), param.getIterations());

        cipher.init(op, params.getKey(), pbeSpec);
      } else if (algorithm.indexOf("CBC") != -1) {
        CBCParam param = (CBCParam) params.getParam();
        if (param == null) {
          throw new PKICryptoException("CBC参数为空");
        }
        IvParameterSpec ivSpec = new IvParameterSpec(param.getIv());
        cipher.init(op, params.getKey(), ivSpec);
      } else if (algorithm.indexOf("IES") != -1) {
        cipher.init(op, params.getKey(), params.getAlgorithmParameterSpec());
      } else {
        cipher.init(op, params.getKey());
      }

      // With padding the output length can differ from the input, e.g. 16 bytes of DESede/PKCS7
      // plaintext encrypt to 24.
      return cipher.doFinal(inputData);

    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      throw new PKICryptoException("The algorithm [" + algorithmName + "] is not found.", e);
    } catch (NoSuchPaddingException e) {
      throw new PKICryptoException(e);
    } catch (InvalidKeyException e) {
      throw new PKICryptoException(e);
    } catch (IllegalBlockSizeException e) {
      throw new PKICryptoException(e);
    } catch (BadPaddingException e) {
      throw new PKICryptoException(e);
    } catch (InvalidAlgorithmParameterException e) {
      throw new PKICryptoException(e);
    }
  }

  /**
   * init(int) uses the default random source; an unsupported size throws the unchecked
   * InvalidParameterException, which is not wrapped.
   */
  public SecretKey generatorKey(GeneratorKeyParams params) throws PKICryptoException {
    try {
      KeyGenerator keyGenerator = KeyGenerator.getInstance(params.getAlgorithm());
      keyGenerator.init(params.getKeySize());
      return keyGenerator.generateKey();
    } catch (NoSuchAlgorithmException e) {
      throw new PKICryptoException("The algorithm [" + params.getAlgorithm() + "] is not found.",
          e);
    }
  }

  /**
   * initialize(int) likewise rejects unsupported sizes with the unchecked
   * InvalidParameterException.
   */
  public KeyPair generatorKeyPair(GeneratorKeyPairParams params) throws PKICryptoException {
    try {
      KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(params.getAlgorithm());
      keyPairGenerator.initialize(params.getKeySize());
      return keyPairGenerator.generateKeyPair();
    } catch (NoSuchAlgorithmException e) {
      throw new PKICryptoException("The algorithm [" + params.getAlgorithm() + "] is not found.",
          e);
    }
  }
}
