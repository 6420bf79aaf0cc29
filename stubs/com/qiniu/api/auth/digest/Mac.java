// Stand-in for qiniu-java-sdk's com.qiniu.api.auth.digest.Mac (that SDK is built on the standalone
// org.json and cannot run on Android's): the access key and the secret key that sign an upload token.
package com.qiniu.api.auth.digest;

public class Mac {

    public final String accessKey;
    public final String secretKey;

    public Mac(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
