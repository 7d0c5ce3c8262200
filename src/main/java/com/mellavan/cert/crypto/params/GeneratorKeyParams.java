/*
 * Checks symmetric key-generation names against a fixed table and returns the table's instance for
 * the name with the requested key size stored on it. BCSoftCryptoToken.generatorKey passes that
 * algorithm and size to KeyGenerator. Unlike GeneratorKeyPairParams, the lookup upper-cases the
 * input first, so aes, Aes and AES all find the AES entry, and each table key is held in upper
 * case while the value keeps the constant's own spelling.
 */
package com.mellavan.cert.crypto.params;

import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

/**
 * @说明 生成密钥参数
 */
public class GeneratorKeyParams implements CryptoParams {

    public static final String MASTER_KEY = "MASTER";

    public static final String DES_KEY = "DES";

    public static final String AES_KEY = "AES";

    public static final String DESEDE_KEY = "DESEDE"; // DESEDE加密算法

    public static final String SKIPJACK_KEY = "SKIPJACK"; // Skipjack加密算法

    /**
     * Stored under BLOWFISH, but the instance keeps this mixed-case spelling, which is what
     * reaches KeyGenerator.getInstance; e.g. blowfish resolves to an instance named Blowfish.
     */
    public static final String BLOWFISH_KEY = "Blowfish"; // Blowfish加密算法

    public static final String RC2_KEY = "RC2"; // RC2加密算法

    public static final String RC4_KEY = "RC4"; // RC4加密算法

    public static final String RC5_KEY = "RC5"; // RC5加密算法

    /**
     * Upper-casing leaves RC5-64 unchanged, so it works as a table key without conversion.
     */
    public static final String RC564_KEY = "RC5-64"; // RC5-64加密算法

    public static final String RC6_KEY = "RC6"; // RC6加密算法

    public static final String GOST28147_KEY = "GOST28147"; // GOST28147加密算法

    private static Hashtable algorithms = new Hashtable();

    static {
        algorithms.put(MASTER_KEY, new GeneratorKeyParams(MASTER_KEY));
        algorithms.put(DES_KEY, new GeneratorKeyParams(DES_KEY));
        algorithms.put(AES_KEY, new GeneratorKeyParams(AES_KEY));
        algorithms.put(DESEDE_KEY, new GeneratorKeyParams(DESEDE_KEY));
        algorithms.put(SKIPJACK_KEY, new GeneratorKeyParams(SKIPJACK_KEY));
        // lookups are upper-cased, so the key must be too
        algorithms.put(BLOWFISH_KEY.toUpperCase(), new GeneratorKeyParams(BLOWFISH_KEY));
        algorithms.put(RC2_KEY, new GeneratorKeyParams(RC2_KEY));
        algorithms.put(RC4_KEY, new GeneratorKeyParams(RC4_KEY));
        algorithms.put(RC5_KEY, new GeneratorKeyParams(RC5_KEY));
        algorithms.put(RC564_KEY, new GeneratorKeyParams(RC564_KEY));
        algorithms.put(RC6_KEY, new GeneratorKeyParams(RC6_KEY));
        algorithms.put(GOST28147_KEY, new GeneratorKeyParams(GOST28147_KEY));
    }

    public static GeneratorKeyParams getInstance(String algorithm, int keySize)
            throws NoSuchAlgorithmException {
        if (algorithm == null || algorithm.isEmpty()) {
            throw new NullPointerException("The algorithm is null");
        }
        // From here both the table lookup and the not-found message use the upper-cased name, e.g.
        // aes becomes AES.
        algorithm = algorithm.toUpperCase();
        if (!algorithms.containsKey(algorithm)) {
            throw new NoSuchAlgorithmException("No such algorethm [" + algorithm
                    + "] in generate key params. ");
        }
        GeneratorKeyParams params = (GeneratorKeyParams) algorithms.get(algorithm);
        params.setKeySize(keySize);
        return params;
    }

    private GeneratorKeyParams(String algorithm) {
        this.algorithm = algorithm;
    }

    private String algorithm;
    /**
     * Zero until getInstance sets it; KeyGenerator.init rejects unsupported sizes with the
     * unchecked InvalidParameterException.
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
