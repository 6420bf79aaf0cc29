// Stand-in for qiniu-java-sdk's com.qiniu.api.rs.PutPolicy (that SDK is built on the standalone
// org.json and cannot run on Android's): makes the upload token for real. The policy is JSON (scope,
// deadline an hour from now, returnBody), URL-safe Base64; it is signed with HMAC-SHA1 by the secret
// key; the token is accessKey:sign:policy.
package com.qiniu.api.rs;

import android.util.Base64;

import com.qiniu.api.auth.AuthException;
import com.qiniu.api.auth.digest.Mac;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

public class PutPolicy {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public String scope;
    public String returnBody;

    public PutPolicy(String scope) {
        this.scope = scope;
    }

    public String token(Mac mac) throws AuthException, JSONException {
        JSONObject policy = new JSONObject().put("scope", scope).put("deadline", System.currentTimeMillis() / 1000 + 3600);
        if (returnBody != null) {
            policy.put("returnBody", returnBody);
        }
        String encoded = base64(policy.toString().getBytes(UTF8));
        try {
            javax.crypto.Mac hmac = javax.crypto.Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(mac.secretKey.getBytes(UTF8), "HmacSHA1"));
            return mac.accessKey + ":" + base64(hmac.doFinal(encoded.getBytes(UTF8))) + ":" + encoded;
        } catch (GeneralSecurityException e) {
            throw new AuthException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
