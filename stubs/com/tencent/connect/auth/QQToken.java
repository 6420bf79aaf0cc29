// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken: the signed-in QQ session (openid,
// access token) that Tencent.getQQToken() hands to UserInfo.
package com.tencent.connect.auth;

public class QQToken {

    private String openId;
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }
}
