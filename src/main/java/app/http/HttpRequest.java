/*
 * Builds one OkHttp request from the constructor's values and sends it asynchronously through
 * execute. The constructor stores every argument and at once calls buildRequest. That method picks
 * a body from the file fields or the HTTP method, sets the URL, adds the process-wide common
 * header and then the per-request headers, and fixes the result in request. Fields changed
 * afterwards have no effect unless buildRequest runs again. Any file, file list or file map makes
 * the request a POST whatever the method, and outcomes go to a ResponseCallback, which moves them
 * to the main thread.
 */
package app.http;

import android.net.Uri;
import android.text.TextUtils;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest {

    public ResponseCallback callback;

    /**
     * Static and shared by every request in the process, and read only when a request is built, so
     * changing it leaves requests already constructed as they are. An empty name means no common
     * header is added.
     */
    public static String commonHeaderName = "";
    public static String commonHeaderValue = "";

    public Request.Builder requestBuilder;
    public OkHttpClient client;
    public Request request;
    public String method;
    public String url;
    public String json;
    public File file;
    public List<File> files;
    public String mediaType;
    public Map<String, String> headers;
    public String fileKey;
    public Map<String, File> fileMap;
    public Map<String, String> params;


    public static void setCommonHeader(String headerName, String headerValue) {
        HttpRequest.commonHeaderName = headerName;
        HttpRequest.commonHeaderValue = headerValue;
    }

    public HttpRequest(String method, String url, String json, File file, List<File> files, String fileKey, Map<String, File> fileMap, String mediaType, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        this.method = method;
        this.url = url;
        this.json = json;
        this.file = file;
        this.files = files;
        this.fileKey = fileKey;
        this.fileMap = fileMap;
        this.mediaType = mediaType;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
        buildRequest();
    }

    public HttpRequest(String method, String url, Map<String, String> params, File file, String fileKey, String mediaType, Map<String, String> headers, ResponseCallback callback) {
        this(method, url, null, file, null, fileKey, null, mediaType, params, headers, callback);
    }

    public HttpRequest(String method, String url, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        this(method, url, null, null, null, null, null, null, params, headers, callback);
    }

    public final void buildRequest() {
        // Each request gets its own client.
        client = new OkHttpClient();
        requestBuilder = new Request.Builder();
        if (file == null && files == null && fileMap == null) {
            // Switching on a null method throws NullPointerException. A method not listed here,
            // such as PATCH, gets no body and keeps the builder's default GET. GET sends params
            // only in the query string.
            switch (method) {
                case "GET":
                    appendQueryString();
                    break;
                case "POST":
                    requestBuilder.post(buildRequestBody());
                    break;
                case "PUT":
                    requestBuilder.put(buildRequestBody());
                    break;
                case "DELETE":
                    requestBuilder.delete(buildRequestBody());
                    break;
            }
        } else {
            // Every file source takes this branch, and its body is always sent with POST, even if
            // method says otherwise.
            addFileParts();
        }
        // Must run after appendQueryString, which may have rewritten url.
        requestBuilder.url(url);
        if (!commonHeaderName.equals("")) {
            requestBuilder.addHeader(commonHeaderName, commonHeaderValue);
        }
        if (headers != null) {
            // Added after the common header with addHeader, so a header of the same name appears
            // twice rather than replacing it.
            addHeaders();
        }
        request = requestBuilder.build();
    }

    public final void addFileParts() {
        // Only one source is used, checked in this order: file, then files, then fileMap. A single
        // file with no params is sent as the raw body; with params it becomes multipart.
        if (file != null) {
            if (params == null) {
                addSingleFile();
            } else {
                addFileAndParams();
            }
        } else if (files != null) {
            addFileList();
        } else if (fileMap != null) {
            addFileMap();
        }
    }

    public final void appendQueryString() {
        if (params != null) {
            // The trailing '&', or the lone '?' when params is empty, is cut by the substring
            // below. For example, {q="a b"} turns "u" into "u?q=a%20b&" and then into "u?q=a%20b".
            // Values are percent-encoded, but keys are added as they are.
            url += "?";
            for (String key : params.keySet()) {
                url += (key + "=" + Uri.encode(params.get(key)) + "&");
            }
            url = url.substring(0, url.length() - 1);
        }
    }

    public final void addHeaders() {
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
    }

    // Wraps a request body and reports upload progress on the main thread
    public static class ProgressRequestBody extends RequestBody {
        /**
         * Supplies the real bytes, type and length; this class only watches the bytes as they
         * pass.
         */
        public final RequestBody delegate;
        public ResponseCallback callback;
        public BufferedSink sink;

        public ProgressRequestBody(RequestBody delegate, ResponseCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink originSink) throws IOException {
            if (sink == null) {
                // The counting sink is made on the first write and kept for later ones.
                sink = Okio.buffer(wrapSink(originSink));
            }

            delegate.writeTo(sink);
            // Flushing pushes the buffered bytes through the counting sink, so the last chunk is
            // counted and reported.
            sink.flush();
        }

        public final Sink wrapSink(BufferedSink originSink) {
            return new ForwardingSink(originSink) {

                // These counters live in the anonymous sink, so each wrapped sink counts from
                // zero.
                long bytesWritten = 0;
                long contentLength = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // The total is fetched on the first write and then cached.
                    if (contentLength == 0) {
                        contentLength = ProgressRequestBody.this.contentLength();
                    }
                    bytesWritten += byteCount;

                    // The share of the total written so far, as a float: 4096 bytes of 16384 gives
                    // 0.25.
                    final float progress = bytesWritten * 1.0f / contentLength;

                    // The captured progress and total are posted to the main thread so onProgress
                    // can touch the UI. One post is made per write.
                    ResponseCallback.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress, contentLength);
                        }
                    });
                }
            };
        }
    }


    public void execute() {
        // enqueue returns at once. OkHttp calls onFailure or onResponse on its own thread, and the
        // callback moves the result to the main thread. With a null callback the outcome is
        // dropped.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                if (getCallback() != null)
                    getCallback().notifyFailure(call, exception);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (getCallback() != null)
                    getCallback().handleResponse(call, response);
            }
        });
    }


    private ResponseCallback getCallback() {
        return callback;
    }

    public final RequestBody buildRequestBody() {
        // Non-empty JSON wins and params are ignored. Otherwise params become a form body, which
        // is empty when params is null.
        if (!TextUtils.isEmpty(json)) {
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.add(key, params.get(key));
                }
            }

            return builder.build();
        }
    }

    public final void addSingleFile() {
        // If the file does not exist, no body is attached and the builder keeps its default GET.
        if (file != null && file.exists()) {
            RequestBody body = RequestBody.create(MediaType.parse(mediaType), file);
            // Only this path and addFileAndParams wrap the body for progress, so addFileList and
            // addFileMap never call onProgress.
            requestBuilder.post(new ProgressRequestBody(body, callback));
        }
    }


    public final void addFileAndParams() {
        if (params != null && file != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }
            // The file part goes after all params, under fileKey with the file's own name, and
            // takes mediaType as its content type.
            builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse(mediaType), file));
            requestBuilder.post(new ProgressRequestBody(builder.build(), callback));
        }
    }

    public final void addFileList() {
        if (files != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.addFormDataPart(key, params.get(key));
                }
            }

            for (File file : files) {
                // Every file shares the same fileKey, so the parts are repeated under one name.
                builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse(mediaType), file));
            }
            requestBuilder.post(builder.build());
        }


    }

    public final void addFileMap() {
        if (fileMap != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.addFormDataPart(key, params.get(key));
                }
            }

            for (String key : fileMap.keySet()) {
                // Here each map key names the part for its own file, so every file can have its
                // own field.
                builder.addFormDataPart(key, fileMap.get(key).getName(), RequestBody.create(MediaType.parse(mediaType), fileMap.get(key)));
            }
            requestBuilder.post(builder.build());
        }


    }


}
