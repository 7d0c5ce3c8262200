/*
 * Maps twenty-two signature algorithm names to shared, keyless parameter objects and wraps a
 * private key with one of those names. Unlike the HMAC lookup, names here must match a constant
 * exactly, letter case included. getInstance(String) returns the shared table entry, whereas
 * getInstance(String, PrivateKey) validates the name through it and returns a new object holding
 * the key. Reading the key from an object that has none throws rather than returning null.
 */
package com.mellavan.cert.crypto.params;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Hashtable;

public class PrivateKeyParams implements CryptoParams {

    public static final String SIGN_MD2_RSA = "MD2WithRSAEncryption";
    public static final String SIGN_MD4_RSA = "MD4WithRSAEncryption";
    public static final String SIGN_MD5_RSA = "MD5WithRSAEncryption";
    public static final String SIGN_SHA1_RSA = "SHA1WithRSAEncryption";
    public static final String SIGN_SHA224_RSA = "SHA224WithRSAEncryption";
    public static final String SIGN_SHA256_RSA = "SHA256WithRSAEncryption";
    public static final String SIGN_SHA384_RSA = "SHA384WithRSAEncryption";
    public static final String SIGN_SHA512_RSA = "SHA512WithRSAEncryption";
    public static final String SIGN_SM3_SM2 = "SM3WithSM2";

    public static final String SIGN_RIPEMD160_RSA = "RIPEMD160WithRSAEncryption";
    public static final String SIGN_RIPEMD128_RSA = "RIPEMD128WithRSAEncryption";
    public static final String SIGN_RIPEMD256_RSA = "RIPEMD256WithRSAEncryption";

    public static final String SIGN_SHA1_DSA = "SHA1WithDSA";
    public static final String SIGN_SHA224_DSA = "SHA224WithDSA";
    public static final String SIGN_SHA256_DSA = "SHA256WithDSA";
    public static final String SIGN_SHA384_DSA = "SHA384WithDSA";
    public static final String SIGN_SHA512_DSA = "SHA512WithDSA";

    /**
     * This is the only constant spelled in full capitals, and lookup does not change case, so
     * callers must pass "SHA1WITHECDSA" exactly.
     */
    public static final String SIGN_SHA1_ECDSA = "SHA1WITHECDSA";
    public static final String SIGN_SHA224_ECDSA = "SHA224WithECDSA";
    public static final String SIGN_SHA256_ECDSA = "SHA256WithECDSA";
    public static final String SIGN_SHA384_ECDSA = "SHA384WithECDSA";
    public static final String SIGN_SHA512_ECDSA = "SHA512WithECDSA";

    /**
     * The three static blocks below fill this map in textual order, after this initializer creates
     * it. The RSA block also registers SM3WithSM2, giving 12 + 5 + 5 = 22 entries.
     */
    private static Hashtable algorithms = new Hashtable();

    /*
     rsa
    */
    static {
        algorithms.put(SIGN_MD2_RSA, new PrivateKeyParams(SIGN_MD2_RSA));
        algorithms.put(SIGN_MD4_RSA, new PrivateKeyParams(SIGN_MD4_RSA));
        algorithms.put(SIGN_MD5_RSA, new PrivateKeyParams(SIGN_MD5_RSA));
        algorithms.put(SIGN_SHA1_RSA, new PrivateKeyParams(SIGN_SHA1_RSA));
        algorithms.put(SIGN_SHA224_RSA, new PrivateKeyParams(SIGN_SHA224_RSA));
        algorithms.put(SIGN_SHA256_RSA, new PrivateKeyParams(SIGN_SHA256_RSA));
        algorithms.put(SIGN_SHA384_RSA, new PrivateKeyParams(SIGN_SHA384_RSA));
        algorithms.put(SIGN_SHA512_RSA, new PrivateKeyParams(SIGN_SHA512_RSA));
        algorithms.put(SIGN_SM3_SM2, new PrivateKeyParams(SIGN_SM3_SM2));
        algorithms.put(SIGN_RIPEMD160_RSA,new PrivateKeyParams(SIGN_RIPEMD160_RSA));
        algorithms.put(SIGN_RIPEMD128_RSA,new PrivateKeyParams(SIGN_RIPEMD128_RSA));
        algorithms.put(SIGN_RIPEMD256_RSA,new PrivateKeyParams(SIGN_RIPEMD256_RSA));
    }

    /*
     dsa
    */
    static {
        algorithms.put(SIGN_SHA1_DSA, new PrivateKeyParams(SIGN_SHA1_DSA));
        algorithms.put(SIGN_SHA224_DSA, new PrivateKeyParams(SIGN_SHA224_DSA));
        algorithms.put(SIGN_SHA256_DSA, new PrivateKeyParams(SIGN_SHA256_DSA));
        algorithms.put(SIGN_SHA384_DSA, new PrivateKeyParams(SIGN_SHA384_DSA));
        algorithms.put(SIGN_SHA512_DSA, new PrivateKeyParams(SIGN_SHA512_DSA));
    }

    /*
     ecdsa
    */
    static {
        algorithms.put(SIGN_SHA1_ECDSA, new PrivateKeyParams(SIGN_SHA1_ECDSA));
        algorithms.put(SIGN_SHA224_ECDSA, new PrivateKeyParams(SIGN_SHA224_ECDSA));
        algorithms.put(SIGN_SHA256_ECDSA, new PrivateKeyParams(SIGN_SHA256_ECDSA));
        algorithms.put(SIGN_SHA384_ECDSA, new PrivateKeyParams(SIGN_SHA384_ECDSA));
        algorithms.put(SIGN_SHA512_ECDSA, new PrivateKeyParams(SIGN_SHA512_ECDSA));
    }

    private String algorithm;
    private PrivateKey privateKey = null;

    public static PrivateKeyParams getInstance(String algorithm) throws NoSuchAlgorithmException {

        // An empty string fails here with NullPointerException, not NoSuchAlgorithmException.
        if (algorithm == null || algorithm.isEmpty()) {
            throw new NullPointerException("The algorithm is null");
        }

        // The match is case-sensitive: "SHA256WithRSAEncryption" is found, but
        // "sha256withrsaencryption" throws NoSuchAlgorithmException.
        if (!algorithms.containsKey(algorithm)) {
            throw new NoSuchAlgorithmException("No such algorethm ["
                    + algorithm + "] in signature params. ");
        }

        // The shared entry has no key, so getPrivateKey on it throws unless setPrivateKey was
        // called on that shared object, and such a call then affects every later caller of the
        // name.
        return (PrivateKeyParams) algorithms.get(algorithm);
    }


    public static PrivateKeyParams getInstance(String algorithm,PrivateKey privateKey) throws NoSuchAlgorithmException {

        // A null key is rejected before the name is checked.
        if(privateKey == null ) {
            throw new NullPointerException(" The signature key is "+privateKey);
        }

        // A new instance holds the key, so callers of the same name do not overwrite each other's.
        PrivateKeyParams params = new PrivateKeyParams(getInstance(algorithm).getAlgorithm());
        params.setPrivateKey(privateKey);

        // The new object takes its name from the table entry, which equals the argument because
        // lookup is exact.
        return params;
    }

    private PrivateKeyParams(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @return the algorithm
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * @param algorithm the algorithm to set
     */
    public void setAlgorithm(String algorithm) {
        // This changes only this object's name and nothing checks it against the table, so a
        // changed name need not be one getInstance would accept.
        this.algorithm = algorithm;
    }

    /**
     * @return the privateKey
     */
    public PrivateKey getPrivateKey() {
        // This enforces that a key must have been set: any object obtained without one, or after
        // setPrivateKey(null), fails here.
        if( privateKey == null) {
            throw new NullPointerException(" The signature private key is " + privateKey);
        }
        return privateKey;
    }

    /**
     * @param privateKey the privateKey to set
     */
    public void setPrivateKey(PrivateKey privateKey) {
        // Null is accepted here, so the failure is deferred to getPrivateKey.
        this.privateKey = privateKey;
    }

}
