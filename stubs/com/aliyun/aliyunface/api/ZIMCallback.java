/*
 * Stand-in for the Aliyun ZIM face-verification SDK's result callback, which cannot be had here.
 */
package com.aliyun.aliyunface.api;

public interface ZIMCallback {

    boolean response(ZIMResponse response);
}
