/*
 * Maps twenty-two signature algorithm names to shared, keyless parameter objects and wraps a
 * public key with one of those names. Lookup is an exact, case-sensitive match.
 * getInstance(String) returns the shared entry, and getInstance(String, PublicKey) validates the
 * name through it and returns a new object holding the key. Reading a missing public key returns
 * null instead of throwing.
 */
package com.mellavan.cert.crypto.params;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Hashtable;

public class PublicKeyParams implements CryptoParams {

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
     * Unlike its neighbours, this one is spelled in full capitals; lookup is exact, so only this
     * spelling is accepted.
     */
    public static final String SIGN_SHA1_ECDSA = "SHA1WITHECDSA";
    public static final String SIGN_SHA224_ECDSA = "SHA224WithECDSA";
    public static final String SIGN_SHA256_ECDSA = "SHA256WithECDSA";
    public static final String SIGN_SHA384_ECDSA = "SHA384WithECDSA";
    public static final String SIGN_SHA512_ECDSA = "SHA512WithECDSA";

    /**
     * This map is created before the three static blocks below fill it in textual order: 12
     * RSA-block names including SM3WithSM2, then 5 DSA and 5 ECDSA.
     */
    private static Hashtable algorithms = new Hashtable();

    /*
     rsa
    */
    static {
        algorithms.put(SIGN_MD2_RSA, new PublicKeyParams(SIGN_MD2_RSA));
        algorithms.put(SIGN_MD4_RSA, new PublicKeyParams(SIGN_MD4_RSA));
        algorithms.put(SIGN_MD5_RSA, new PublicKeyParams(SIGN_MD5_RSA));
        algorithms.put(SIGN_SHA1_RSA, new PublicKeyParams(SIGN_SHA1_RSA));
        algorithms.put(SIGN_SHA224_RSA, new PublicKeyParams(SIGN_SHA224_RSA));
        algorithms.put(SIGN_SHA256_RSA, new PublicKeyParams(SIGN_SHA256_RSA));
        algorithms.put(SIGN_SHA384_RSA, new PublicKeyParams(SIGN_SHA384_RSA));
        algorithms.put(SIGN_SHA512_RSA, new PublicKeyParams(SIGN_SHA512_RSA));
        algorithms.put(SIGN_SM3_SM2, new PublicKeyParams(SIGN_SM3_SM2));
        algorithms.put(SIGN_RIPEMD160_RSA,new PublicKeyParams(SIGN_RIPEMD160_RSA));
        algorithms.put(SIGN_RIPEMD128_RSA,new PublicKeyParams(SIGN_RIPEMD128_RSA));
        algorithms.put(SIGN_RIPEMD256_RSA,new PublicKeyParams(SIGN_RIPEMD256_RSA));
    }

    /*
     dsa
    */
    static {
        algorithms.put(SIGN_SHA1_DSA, new PublicKeyParams(SIGN_SHA1_DSA));
        algorithms.put(SIGN_SHA224_DSA, new PublicKeyParams(SIGN_SHA224_DSA));
        algorithms.put(SIGN_SHA256_DSA, new PublicKeyParams(SIGN_SHA256_DSA));
        algorithms.put(SIGN_SHA384_DSA, new PublicKeyParams(SIGN_SHA384_DSA));
        algorithms.put(SIGN_SHA512_DSA, new PublicKeyParams(SIGN_SHA512_DSA));
    }

    /*
     ecdsa
    */
    static {
        algorithms.put(SIGN_SHA1_ECDSA, new PublicKeyParams(SIGN_SHA1_ECDSA));
        algorithms.put(SIGN_SHA224_ECDSA, new PublicKeyParams(SIGN_SHA224_ECDSA));
        algorithms.put(SIGN_SHA256_ECDSA, new PublicKeyParams(SIGN_SHA256_ECDSA));
        algorithms.put(SIGN_SHA384_ECDSA, new PublicKeyParams(SIGN_SHA384_ECDSA));
        algorithms.put(SIGN_SHA512_ECDSA, new PublicKeyParams(SIGN_SHA512_ECDSA));
    }

    private String algorithm;
    private PublicKey publicKey = null;

    public static PublicKeyParams getInstance(String algorithm) throws NoSuchAlgorithmException {

        // Empty input counts as missing and throws NullPointerException rather than
        // NoSuchAlgorithmException.
        if (algorithm == null || algorithm.isEmpty()) {
            throw new NullPointerException("The algorithm is null");
        }

        // There is no case folding here: "SHA256WithECDSA" is found, but "SHA256WITHECDSA" is not.
        if (!algorithms.containsKey(algorithm)) {
            throw new NoSuchAlgorithmException("No such algorethm ["
                    + algorithm + "] in signature params. ");
        }

        // Every caller asking for the same name gets this one object, so setPublicKey or
        // setAlgorithm on it is seen by all of them.
        return (PublicKeyParams) algorithms.get(algorithm);
    }

    public static PublicKeyParams getInstance(String algorithm,PublicKey publicKey) throws NoSuchAlgorithmException {

        // The key is checked first, so a null key is reported even when the name is also unknown.
        if(publicKey == null ) {
            throw new NullPointerException(" The verify signature key is "+publicKey);
        }

        // A new instance holds the key, so callers of the same name do not overwrite each other's.
        PublicKeyParams params = new PublicKeyParams(getInstance(algorithm).getAlgorithm());
        params.setPublicKey(publicKey);

        // The name given to the new object is the table entry's, identical to the argument since
        // matching is exact.
        return params;
    }

    private PublicKeyParams(String algorithm) {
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
        // The new name is not validated against the table.
        this.algorithm = algorithm;
    }

    /**
     * @return the publicKey
     */
    public PublicKey getPublicKey() {
        // Objects from getInstance(String) return null here until a key is set, so callers must
        // handle that.
        return publicKey;
    }

    /**
     * @param publicKey the publicKey to set
     */
    public void setPublicKey(PublicKey publicKey) {
        // There is no null check, so setting null makes getPublicKey return null again.
        this.publicKey = publicKey;
    }

}
