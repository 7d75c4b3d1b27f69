// Stand-in for the WeChat SDK's app registry, which can't be had here: it keeps the app id, nothing more.
package thirdparty.pay.open.sdk.wechat;

import android.content.Context;

public class WxAppRegistry {
    static String appId;

    public static void register(Context context, String id) {
        appId = id;
    }
}
