package app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ResponseCallback<T> {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void notifyFailure(final Call response, final Exception exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(response, exception);
            }
        });
    }

    public abstract T parseResponse(Call response, Response rawResponse);

    public void onProgress(float progress, long total) {

    }

    public abstract void onFailure(Call response, Exception exception);

    public abstract void onSuccess(T result);

    public void handleResponse(Call response, Response rawResponse) {
        final T result;
        try {
            result = parseResponse(response, rawResponse);
        } catch (RuntimeException e) {
            // A body that could not be read is a failure, not an empty success.
            notifyFailure(response, e);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }


    public static abstract class StringResponseCallback extends ResponseCallback<String> {
        public String parseResponse(Call response, Response rawResponse) {
            try {
                return rawResponse.body().string();
            } catch (IOException e) {
                throw new RuntimeException("failure", e);
            }
        }
    }
}
