/*
 * Callback interface that reports one boolean outcome together with a message string.
 */
package com.nornefen.mellavan.esign;

public interface MyFaceResult {
    void setResult(boolean flag,String msg);

}
