package app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import x6.c0_2;
import x6.e_2;

public abstract class ResponseCallback<T> {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void notifyFailure(final e_2 response, final Exception exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(response, exception);
            }
        });
    }

    public abstract T parseResponse(e_2 response, c0_2 rawResponse);

    public void onProgress(float progress, long total) {

    }

    public abstract void onFailure(e_2 response, Exception exception);

    public abstract void onSuccess(T result);

    public void handleResponse(e_2 response, c0_2 rawResponse) {
        final T result = parseResponse(response, rawResponse);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }


    public static abstract class StringResponseCallback extends ResponseCallback<String> {
        public String parseResponse(e_2 response, c0_2 rawResponse) {
            try {
                return rawResponse.b().u();
            } catch (IOException e) {
                new RuntimeException("failure");
            }
            return "";
        }
    }
}
