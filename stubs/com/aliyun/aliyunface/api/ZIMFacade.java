/*
 * Stand-in for the Aliyun ZIM face-verification SDK, which needs a camera and Aliyun's cloud and
 * cannot be had here. getMetaInfos gives this device's facts with its device record; verify never
 * passes a face by itself: it answers a failed check (2006) unless a test's own call set the answer.
 */
package com.aliyun.aliyunface.api;

import android.content.Context;
import android.os.Build;

import com.alipay.deviceid.module.x.cn;

import org.json.JSONException;
import org.json.JSONObject;

public class ZIMFacade {

    private static ZIMResponse answer;

    ZIMFacade() {
    }

    public static void install(Context context) {
    }

    /**
     * For tests only: the answer of the next verify.
     */
    public static void setAnswer(ZIMResponse response) {
        answer = response;
    }

    public static String getMetaInfos(Context context) {
        cn record = new cn();
        record.start(context);
        JSONObject meta = new JSONObject();
        try {
            meta.put("deviceType", "android");
            meta.put("deviceModel", Build.MODEL);
            meta.put("osVersion", Build.VERSION.RELEASE);
            meta.put("appName", context.getPackageName());
            meta.put("deviceRecord", record.a());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return meta.toString();
    }

    /**
     * Calls back at once, unlike the SDK, which first opens its face capture screen.
     */
    public boolean verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
        ZIMResponse response = answer;
        answer = null;
        if (response == null) {
            response = new ZIMResponse();
            response.code = 2006;
            response.msg = "face not verified";
        }
        return callback.response(response);
    }
}
