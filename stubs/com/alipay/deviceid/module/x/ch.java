/*
 * Stand-in for the Alipay device-id SDK's base of a device record, which the SDK loads and asks
 * for its value through a(). The SDK itself cannot be had here.
 */
package com.alipay.deviceid.module.x;

public abstract class ch {

    public abstract Object a();
}
