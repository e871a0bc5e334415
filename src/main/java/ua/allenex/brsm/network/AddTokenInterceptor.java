package ua.allenex.brsm.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import ua.allenex.brsm.App;

/**
 * Adds the stored access token to every request, read anew for each request. With no token the
 * header carries "Bearer " alone.
 */
public class AddTokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", "Bearer " + App.getAccessToken())
                .build();
        return chain.proceed(request);
    }
}
