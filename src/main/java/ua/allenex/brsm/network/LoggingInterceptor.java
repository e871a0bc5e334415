/*
 * Logs each HTTP call as it passes through OkHttp's interceptor chain. The request line is logged
 * before the call is passed on. After that comes either the failure or the response code, message,
 * final URL and elapsed milliseconds.
 */
package ua.allenex.brsm.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs the request line and the response line (code, URL, time taken) of every call. Bodies are
 * left unread.
 */
public final class LoggingInterceptor implements Interceptor {

    private static final String LOG_TAG = "OkHttp";

    private LoggingInterceptor() {
    }

    public static Interceptor create() {
        return new LoggingInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(LOG_TAG, "--> " + request.method() + " " + request.url());
        // nanoTime is monotonic, so a change to the wall clock during the call does not skew the
        // time.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(LOG_TAG, "<-- HTTP FAILED: " + e);
            // Rethrown so the caller still sees the failure; logging must not swallow it.
            throw e;
        }
        // Nanoseconds to whole milliseconds, truncated: 2 999 999 ns gives 2 ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        // The response's own request is used, since it is the one that produced this response,
        // such as after a redirect.
        Log.d(LOG_TAG, "<-- " + response.code() + " " + response.message() + " "
                + response.request().url() + " (" + tookMs + "ms)");
        return response;
    }
}
