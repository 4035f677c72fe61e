/*
 * Static shortcuts that build an HttpRequest and execute it at once. Each call starts one
 * asynchronous POST and returns without waiting.
 */
package app.http;

import java.io.File;
import java.util.Map;

public class HttpUtil {


    public static void setCommonHeader(String commonHeader, String commonHeaderValue) {
        // Sets the header process-wide, so it applies to every request built afterwards.
        HttpRequest.setCommonHeader(commonHeader, commonHeaderValue);
    }

    public static void postWithHeaders(String url, Map<String, String> params, Map<String, String> headers, ResponseCallback responseCallback) {
        new HttpRequest("POST", url, params, headers, responseCallback).execute();
    }

    public static void post(String url, Map<String, String> params, ResponseCallback responseCallback) {
        postWithHeaders(url, params, null, responseCallback);
    }

    public static void postMultipartWithHeaders(String url, File file, String fileKey, String mediaType, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        // With params null the file is posted as a raw body; otherwise it is sent as one multipart
        // part beside the params.
        new HttpRequest("POST", url, params, file, fileKey, mediaType, headers, callback).execute();
    }

    public static void postMultipart(String url, File file, String fileKey, String mediaType, Map<String, String> params, ResponseCallback callback) {
        postMultipartWithHeaders(url, file, fileKey, mediaType, params, null, callback);
    }
}
