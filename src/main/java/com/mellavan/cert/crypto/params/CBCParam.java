/*
 * Carries the initialization vector for a CBC cipher, keeping the array as passed.
 */
package com.mellavan.cert.crypto.params;

/**
 * @说明 CBC模式的初始向量
 */
public class CBCParam {

    private byte[] iv;

    public CBCParam(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getIv() {
        return iv;
    }
}
