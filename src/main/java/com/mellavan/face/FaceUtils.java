/*
 * Static wrapper around the Aliyun ZIM face-verification SDK. Both entry points first call init,
 * which installs the SDK once, and then either return the device meta info or start a verification
 * for a given id. The result arrives in a ZIMCallback and is passed on to FaceCallback: code 1000
 * calls success with the SDK's msg, and any other code calls fail with the text chosen by
 * parseResponse.
 */
package com.mellavan.face;

import android.content.Context;

import com.aliyun.aliyunface.api.ZIMCallback;
import com.aliyun.aliyunface.api.ZIMFacade;
import com.aliyun.aliyunface.api.ZIMFacadeBuilder;
import com.aliyun.aliyunface.api.ZIMResponse;

public class FaceUtils {

    /**
     * Guards the one-time ZIMFacade.install in init. The flag is checked again inside the class
     * lock, so two threads arriving together do not both install.
     */
    private static boolean inited = false;

    private static void init(Context context) {
        if (!inited) {
            synchronized (FaceUtils.class) {
                if (!inited) {
                    ZIMFacade.install(context);
                    inited = true;
                }
            }
        }
    }

    public static String getMeta(Context context) {
        init(context);
        return ZIMFacade.getMetaInfos(context);
    }

    public static void verify(Context context,String zimId,final FaceCallback callback) {
        init(context);
        ZIMFacadeBuilder.create(context).verify(zimId, true, new ZIMCallback() {
            @Override
            public boolean response(ZIMResponse zimResponse) {

                System.out.println("zimResponse--=" + zimResponse.reason+"--="+zimResponse.deviceToken+"--="+zimResponse.videoFilePath+"---="+zimResponse.code);
                // 1000 means verification succeeded
                if(zimResponse!=null&&1000==zimResponse.code){
                    callback.success(zimResponse.msg);
                }else{
                    callback.fail(parseResponse(zimResponse));
                }
                return true;
            }
        });
    }

    /**
     * Returns fixed Chinese messages for codes 2006, 2003, 2002, 1003 and 1001; any other code
     * falls back to the SDK's own msg.
     */
    private static String parseResponse(ZIMResponse zimResponse) {
        if (zimResponse.code == 2006) {
            return "刷脸失败，认证未通过。";
        } else if (zimResponse.code == 2003) {
            return "客户端设备时间错误。";
        } else if (zimResponse.code == 2002) {
            return "网络错误。";
        } else if (zimResponse.code == 1003) {
            return "验证中断。";
        } else if (zimResponse.code == 1001) {
            return "系统错误。";
        }
        return zimResponse.msg;
    }

    public interface FaceCallback {
        void success(String msg);
        void fail(String msg);
    }
}
