/*
 * Carries the salt and iteration count for password-based encryption. Both are fixed at
 * construction, and the salt array is kept as passed.
 */
package com.mellavan.cert.crypto.params;

/**
 * @说明 PBE算法的盐值和迭代次数
 */
public class PBEParam {

    private byte[] salt;

    private int iterations;

    public PBEParam(byte[] salt, int iterations) {
        this.salt = salt;
        this.iterations = iterations;
    }

    public byte[] getSalt() {
        return salt;
    }

    public int getIterations() {
        return iterations;
    }
}
