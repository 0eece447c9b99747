/*
 * Builds and caches the Retrofit instance used for API calls. Its OkHttp interceptor reads the
 * stored login on every request, so a new token applies without rebuilding the client. A 401
 * answer posts a logout to the main thread. The same main-thread Handler also runs Retrofit
 * callbacks. The cache is rebuilt only when the base URL property changes.
 */
package com.prilerex.elibrary.apiservices;

import android.os.Handler;
import android.os.Looper;

import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.utils.Utilities;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client, on the server named by the system property elibrary.server.url. Every
 * call carries the stored login's token; a 401 answer ends the session. Callbacks run on the main
 * thread.
 */
public class ApiClient {

    /**
     * Shared across all callers; replaced only when the base URL changes.
     */
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // Falls back to a local address on port 8085 when the property is unset.
        String baseUrl = System.getProperty("elibrary.server.url", "http://127.0.0.1:8085/");
        // Comparing base URLs lets a changed property take effect on the next call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    // The login is read per request, so a login or logout applies at once.
                    LoginModel login = Utilities.getLoginResponse();
                    // With no stored login or user details, the request goes out without an
                    // Authorization header.
                    if (login != null && login.getUserDetails() != null) {
                        request.header("Authorization", "Bearer " + login.getUserDetails().getToken());
                    }
                    Response response = chain.proceed(request.build());
                    if (response.code() == 401) {
                        // The interceptor runs on an OkHttp thread, so the logout is posted to the
                        // main thread; the 401 response is still returned to the caller.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Several calls may fail together; only the first ends the session.
                                if (Utilities.isLogin()) {
                                    Utilities.saveSessionExpiredData(true);
                                    Utilities.clearAndLogout();
                                }
                            }
                        });
                    }
                    return response;
                }
            }).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
