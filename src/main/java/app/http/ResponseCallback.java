/*
 * Receives the outcome of an HttpRequest and moves it to the main thread. parseResponse runs on
 * the thread that delivers the response, while onSuccess and onFailure are posted through
 * mainHandler. handleResponse does not look at the status code, so any response that parses
 * reaches onSuccess.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ResponseCallback<T> {

    /**
     * Created when the class loads and bound to the main looper. HttpRequest also posts progress
     * through it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void notifyFailure(final Call call, final Exception exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, exception);
            }
        });
    }

    public abstract T parseResponse(Call call, Response response);

    public void onProgress(float progress, long total) {

    }

    public abstract void onFailure(Call call, Exception exception);

    public abstract void onSuccess(T result);

    public void handleResponse(Call call, Response response) {
        final T result;
        try {
            result = parseResponse(call, response);
        } catch (RuntimeException e) {
            // A body that could not be read is a failure, not an empty success.
            notifyFailure(call, e);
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
        public String parseResponse(Call call, Response response) {
            try {
                // Reads the whole body into memory. An IOException is rethrown as a
                // RuntimeException so that handleResponse routes it to onFailure.
                return response.body().string();
            } catch (IOException e) {
                throw new RuntimeException("failure", e);
            }
        }
    }
}
