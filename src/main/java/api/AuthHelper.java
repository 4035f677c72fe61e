/*
 * Supplies values for the authorization header: the session id that MyApplication holds, and a
 * server check message decrypted through CryptoUtils.
 */
package api;

import app.crypto.CryptoUtils;

import com.renmetor.myapplication2.appliction.MyApplication;

/** Values for the "authorization" request header. */
public class AuthHelper {

    /** The logged-in user's session. */
    public static String getToken() {
        return MyApplication.sessionId;
    }

    /** The one-time header value that the server sends encrypted as apiCheckMessage. */
    public static String decrypt(String apiCheckMessage) {
        return CryptoUtils.decrypt(apiCheckMessage);
    }
}
