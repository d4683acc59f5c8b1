/*
 * Runs asynchronous HTTP GETs through one shared OkHttpClient and delivers each outcome on the
 * main thread. getAsyn builds the request and deliverAsyn enqueues it. On OkHttp's callback thread
 * the response becomes either a body string or an error, and sendSuccess or sendFailed posts the
 * matching ResultCallback method to a main-looper Handler, so callback code may touch views.
 */
package com.branolor.woxiao_teacher.util.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * OkHttp 异步请求, 结果在主线程回调
 */
public class OkHttpClientManager {

    private static OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * 异步GET, 返回文本
     */
    public static void getAsyn(String url, ResultCallback<String> callback) {
        getInstance().deliverAsyn(new Request.Builder().url(url).build(), callback);
    }

    private void deliverAsyn(final Request request, final ResultCallback<String> callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendFailed(req, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status becomes an IOException, so a 404 reaches onError as "HTTP
                    // 404" rather than as a body.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // string() reads the whole body, and any IOException it throws goes to onError
                    // as well.
                    sendSuccess(response.body().string(), callback);
                } catch (IOException e) {
                    sendFailed(response.request(), e, callback);
                }
            }
        });
    }

    private void sendFailed(final Request request, final Exception e, final ResultCallback<String> callback) {
        // A new Handler bound to the main looper can be created from OkHttp's worker thread and
        // still runs the callback on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    private void sendSuccess(final String response, final ResultCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    /**
     * 请求结果回调, 在主线程执行
     */
    public static abstract class ResultCallback<T> {

        /**
         * Receives network failures, non-success status codes and errors reading the body alike.
         */
        public abstract void onError(Request request, Exception e);

        /**
         * For getAsyn, T is String and holds the full response body.
         */
        public abstract void onResponse(T response);
    }
}
