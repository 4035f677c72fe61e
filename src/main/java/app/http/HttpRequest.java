package app.http;

import android.text.TextUtils;

import i7.c_2;
import i7.d_2;
import i7.g_2;
import i7.l_2;
import i7.r_2;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import x6.a0_2;
import x6.b0_2;
import x6.c0_2;
import x6.e_2;
import x6.f_2;
import x6.q_2;
import x6.v_2;
import x6.w_2;
import x6.x_2;

public class HttpRequest {

    public ResponseCallback callback;

    public static String commonHeaderName = "";
    public static String commonHeaderValue = "";

    public a0_2.a_2 requestBuilder;
    public x_2 client;
    public a0_2 request;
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
        client = new x_2();
        requestBuilder = new a0_2.a_2();
        if (file == null && files == null && fileMap == null) {
            switch (method) {
                case "GET":
                    appendQueryString();
                    break;
                case "POST":
                    requestBuilder.h(buildRequestBody());
                    break;
                case "PUT":
                    requestBuilder.i(buildRequestBody());
                    break;
                case "DELETE":
                    requestBuilder.d(buildRequestBody());
                    break;
            }
        } else {
            addFileParts();
        }
        requestBuilder.k(url);
        if (!commonHeaderName.equals("")) {
            requestBuilder.a(commonHeaderName, commonHeaderValue);
        }
        if (headers != null) {
            addHeaders();
        }
        request = requestBuilder.b();
    }

    public final void addFileParts() {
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
            url += "?";
            for (String key : params.keySet()) {
                url += (key + "=" + params.get(key) + "&");
            }
            url = url.substring(0, url.length() - 1);
        }
    }

    public final void addHeaders() {
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.a(key, headers.get(key));
            }
        }
    }

    // Wraps a request body and reports upload progress on the main thread
    public static class ProgressRequestBody extends b0_2 {
        public final b0_2 delegate;
        public ResponseCallback callback;
        public d_2 sink;

        public ProgressRequestBody(b0_2 delegate, ResponseCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public v_2 b() {
            return delegate.b();
        }

        @Override
        public long a() {
            return delegate.a();
        }

        @Override
        public void g(d_2 originSink) {
            if (sink == null) {
                sink = l_2.c(wrapSink(originSink));
            }

            delegate.g(sink);
            sink.flush();
        }

        public final r_2 wrapSink(d_2 originSink) {
            return new g_2(originSink) {

                long bytesWritten = 0;
                long contentLength = 0;

                @Override
                public void g(c_2 source, long byteCount) {
                    super.g(source, byteCount);
                    if (contentLength == 0) {
                        contentLength = ProgressRequestBody.this.a();
                    }
                    bytesWritten += byteCount;

                    final float progress = bytesWritten * 1.0f / contentLength;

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
        client.a(request).j(new f_2() {
            @Override
            public void a(e_2 response, IOException exception) {
                if (getCallback() != null)
                    getCallback().notifyFailure(response, exception);
            }

            @Override
            public void b(e_2 response, c0_2 rawResponse) {
                if (getCallback() != null)
                    getCallback().handleResponse(response, rawResponse);
            }
        });
    }


    private ResponseCallback getCallback() {
        return callback;
    }

    public final b0_2 buildRequestBody() {
        if (!TextUtils.isEmpty(json)) {
            b0_2 body = b0_2.d(v_2.c("application/json; charset=utf-8"), json);
            return body;
        } else {
            q_2.a_2 builder = new q_2.a_2();
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.a(key, params.get(key));
                }
            }

            return builder.b();
        }
    }

    public final void addSingleFile() {
        if (file != null && file.exists()) {
            b0_2 body = b0_2.c(v_2.c(mediaType), file);
            requestBuilder.h(new ProgressRequestBody(body, callback));
        }
    }


    public final void addFileAndParams() {
        if (params != null && file != null) {
            w_2.a_2 builder = new w_2.a_2();
            builder.e(w_2.j);
            for (String key : params.keySet()) {
                builder.a(key, params.get(key));
            }
            builder.b(fileKey, file.getName(), b0_2.c(v_2.c(mediaType), file));
            requestBuilder.h(new ProgressRequestBody(builder.d(), callback));
        }
    }

    public final void addFileList() {
        if (files != null) {
            w_2.a_2 builder = new w_2.a_2();
            builder.e(w_2.j);
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.a(key, params.get(key));
                }
            }

            for (File file : files) {
                builder.b(fileKey, file.getName(), b0_2.c(v_2.c(mediaType), file));
            }
            requestBuilder.h(builder.d());
        }


    }

    public final void addFileMap() {
        if (fileMap != null) {
            w_2.a_2 builder = new w_2.a_2();
            builder.e(w_2.j);
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.a(key, params.get(key));
                }
            }

            for (String key : fileMap.keySet()) {
                builder.b(key, fileMap.get(key).getName(), b0_2.c(v_2.c(mediaType), fileMap.get(key)));
            }
            requestBuilder.h(builder.d());
        }


    }


}
