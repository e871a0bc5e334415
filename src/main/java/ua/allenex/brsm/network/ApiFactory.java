/*
 * Builds one shared Retrofit service over one shared OkHttp client, each created lazily on first
 * request and then reused. getRetrofitService builds the service, which gets its client through
 * getClient. The client runs three application interceptors in the order they were added, so the
 * 401 handler sits innermost and sees each response before the logging interceptor and the
 * interceptor added first. A 401 from any endpoint clears the stored tokens and the
 * authorized-menu flag, and the response still goes back to the caller.
 */
package ua.allenex.brsm.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ua.allenex.brsm.App;
import ua.allenex.brsm.activities.MainActivity;

public class ApiFactory {

    /**
     * Read only when the service is first built, so changing it after the first getRetrofitService
     * call does not affect the cached service.
     */
    public static String API = "https://backend.example/api/v2/";

    private static final String LOG_TAG = "ApiFactory";
    /**
     * Applied alike to read, connect and write, 60 seconds each.
     */
    private static final int mConnectionTimeOutSec = 60;

    private static OkHttpClient sClient;
    private static RetrofitService sService;

    private static RetrofitService createService() {
        return new Retrofit.Builder()
                .baseUrl(API)
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RetrofitService.class);
    }

    /**
     * Checks, locks on the class, then checks again, so only one service is built even under
     * concurrent first calls. createService reaches getClient, which takes the same monitor again;
     * that nested lock proceeds because Java monitors are reentrant.
     */
    public static RetrofitService getRetrofitService() {
        if (sService == null) {
            synchronized (ApiFactory.class) {
                if (sService == null) {
                    sService = createService();
                }
            }
        }
        return sService;
    }

    private static OkHttpClient getClient() {
        if (sClient == null) {
            synchronized (ApiFactory.class) {
                if (sClient == null) {
                    sClient = buildClient();
                }
            }
        }
        return sClient;
    }

    private static OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new AddTokenInterceptor())
                .readTimeout(mConnectionTimeOutSec, TimeUnit.SECONDS)
                .connectTimeout(mConnectionTimeOutSec, TimeUnit.SECONDS)
                .writeTimeout(mConnectionTimeOutSec, TimeUnit.SECONDS)
                .hostnameVerifier(getHostnameVerifier())
                .addInterceptor(LoggingInterceptor.create())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);

                        // Server rejected the token: drop the session
                        if (response.code() == 401) {
                            MainActivity.navigationMenuAuthorized = false;
                            App.setAccessToken("");
                            App.setRefreshToken("");
                        }

                        return response;
                    }
                })
                .build();
    }

    private static HostnameVerifier getHostnameVerifier() {
        return (s, sslSession) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }

}
