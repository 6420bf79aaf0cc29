// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: WeChat's answer (errCode 0 = agreed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
}
