/*
 * Maps eight HMAC names to parameter objects that pair a name with a key. Lookup uppercases the
 * name, so any letter case finds its entry. getInstance(String) returns the shared table entry,
 * while getInstance(String, Key) checks the name the same way and returns a fresh object carrying
 * the key.
 */
package com.mellavan.cert.crypto.params;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.crypto.SecretKey;

public class HmacParams implements CryptoParams {
    public static final String HMAC_MD2 = "HMACMD2";
    public static final String HMAC_MD4 = "HMACMD4";
    public static final String HMAC_MD5 = "HMACMD5";
    public static final String HMAC_SHA1 = "HMACSHA1";
    public static final String HMAC_SHA224 = "HMACSHA224";
    public static final String HMAC_SHA256 = "HMACSHA256";
    public static final String HMAC_SHA384 = "HMACSHA384";
    public static final String HMAC_SHA512 = "HMACSHA512";

    /**
     * Filled once in the static block below. Every getInstance(name) call for the same name gets
     * the same HmacParams object.
     */
    private static Hashtable algorithms = new Hashtable();

    static {
        // Keys are the uppercase constants, which is what the uppercasing in getInstance relies
        // on.
        algorithms.put(HMAC_MD2, new HmacParams(HMAC_MD2));
        algorithms.put(HMAC_MD4, new HmacParams(HMAC_MD4));
        algorithms.put(HMAC_MD5, new HmacParams(HMAC_MD5));
        algorithms.put(HMAC_SHA1, new HmacParams(HMAC_SHA1));
        algorithms.put(HMAC_SHA224, new HmacParams(HMAC_SHA224));
        algorithms.put(HMAC_SHA256, new HmacParams(HMAC_SHA256));
        algorithms.put(HMAC_SHA384, new HmacParams(HMAC_SHA384));
        algorithms.put(HMAC_SHA512, new HmacParams(HMAC_SHA512));
    }


    private String algorithm;
    private Key key = null;

    public static HmacParams getInstance(String algorithm) throws NoSuchAlgorithmException {

        // An empty name throws the same NullPointerException as null.
        if (algorithm == null || algorithm.isEmpty()) {
            throw new NullPointerException("The algorithm is null");
        }

        // E.g. "HmacSHA256" becomes "HMACSHA256" and matches; an unknown name appears uppercased
        // in the error message.
        algorithm = algorithm.toUpperCase();

        if (!algorithms.containsKey(algorithm)) {
            throw new NoSuchAlgorithmException("No such algorethm ["
                    + algorithm + "] in mac params. ");
        }

        // The returned object is shared: calling setKey or setAlgorithm on it changes what every
        // later caller of this name receives.
        return (HmacParams)algorithms.get(algorithm);
    }


    public static HmacParams getInstance(String algorithm,Key key) throws NoSuchAlgorithmException {

        // The key is checked before the name, so a null key is reported even if the name is also
        // unknown.
        if(key == null) {
            throw new NullPointerException(" The secret key is "+key);
        }

        // A new instance holds the key, so callers of the same name do not overwrite each other's.
        HmacParams params = new HmacParams(getInstance(algorithm).getAlgorithm());
        params.setKey(key);

        // The returned object's name came from the table, so it is uppercased: "hmacmd5" gives
        // getAlgorithm() "HMACMD5".
        return params;
    }

    private HmacParams(String algorithm) {
        this.algorithm = algorithm;
    }

    private HmacParams(String algorithm,SecretKey key) {
        this(algorithm);
        this.key = key;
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
        this.algorithm = algorithm;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }


}
