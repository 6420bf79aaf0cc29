// Stand-in for qiniu-java-sdk's com.qiniu.api.auth.AuthException (that SDK is built on the standalone
// org.json and cannot run on Android's): an upload token that could not be signed.
package com.qiniu.api.auth;

public class AuthException extends Exception {

    public AuthException(Throwable cause) {
        super(cause);
    }
}
