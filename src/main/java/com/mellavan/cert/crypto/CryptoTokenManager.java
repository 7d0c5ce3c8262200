/*
 * Adds the BouncyCastle JCA provider once when the class loads and maps token type names to
 * CryptoToken instances, with only the software token registered; getCryptoToken resolves a name
 * or throws.
 */
package com.mellavan.cert.crypto;

import java.security.Security;
import java.util.Hashtable;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**  密码设备处理
 * @功能描述 根据指定的密码设备类型获取已注册的密码设备。
 */
public class CryptoTokenManager {
  /**
   * Filled only by the static block, so every caller asking for a name gets the same instance.
   */
  private static Hashtable cryptos = new Hashtable();

  static {
    if (Security.getProvider(CryptoToken.SOFT_PROVIDER) == null) {
      Security.addProvider(new BouncyCastleProvider());
    }
    cryptos.put(CryptoToken.BC_SOFT_CRYPT, new BCSoftCryptoToken());
  }

  public static CryptoToken getCryptoToken(String cryptoType) throws NoSuchCryptoTypeException {
    if (cryptoType == null || cryptoType.isEmpty()) {
        throw new NullPointerException(" The cryptoType is null");
      }
      CryptoToken cryptotoken = (CryptoToken) cryptos.get(cryptoType);
      if (cryptotoken == null) {
        throw new NoSuchCryptoTypeException("The crypto type [" + cryptoType + "] is not found");
      }
      return cryptotoken;
  }
}
