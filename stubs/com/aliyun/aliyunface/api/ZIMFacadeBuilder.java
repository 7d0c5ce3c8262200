/*
 * Stand-in for the Aliyun ZIM face-verification SDK's factory, which cannot be had here.
 */
package com.aliyun.aliyunface.api;

import android.content.Context;

public class ZIMFacadeBuilder {

    public static ZIMFacade create(Context context) {
        return new ZIMFacade();
    }
}
