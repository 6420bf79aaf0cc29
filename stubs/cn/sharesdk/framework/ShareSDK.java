// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (MobTech's share SDK, not available here):
// only the members the app calls. A platform of any name can be had; sharing reports to its listener.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
