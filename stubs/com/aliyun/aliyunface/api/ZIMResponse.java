/*
 * Stand-in for the Aliyun ZIM face-verification SDK's result, which cannot be had here.
 */
package com.aliyun.aliyunface.api;

public class ZIMResponse {

    public int code;

    public String msg;

    public String reason;

    public String deviceToken;

    public String videoFilePath;
}
