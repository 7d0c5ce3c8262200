/*
 * Stand-in for the Alipay risk-data SDK's client, which cannot be had here. Only its debug switch
 * is read; this build is a release build, so it is off.
 */
package com.alipay.rds.v2.face;

public class RDSClient {

    public static boolean isDebug() {
        return false;
    }
}
