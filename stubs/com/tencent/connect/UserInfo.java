// Stand-in for the QQ SDK's com.tencent.connect.UserInfo: the signed-in QQ user's profile. There is
// no QQ service here: getUserInfo() answers on the main thread with a nickname made from the openid
// and empty avatar URLs (figureurl, figureurl_qq_1, figureurl_qq_2).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openid = token.getOpenId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject info = new JSONObject();
                try {
                    info.put("ret", 0);
                    info.put("nickname", "QQ用户" + openid.substring(Math.max(0, openid.length() - 4)));
                    info.put("figureurl", "");
                    info.put("figureurl_qq_1", "");
                    info.put("figureurl_qq_2", "");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                listener.onComplete(info);
            }
        });
    }
}
