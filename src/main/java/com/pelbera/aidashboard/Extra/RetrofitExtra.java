package com.pelbera.aidashboard.Extra;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.R;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients for RetrofitService. The server address is a setting: the
 * preference "server_url" when set, else the string resource server_url. Every request, including
 * the absolute @Url ones, is sent to that server with its path and query kept.
 */
public class RetrofitExtra {

    private static Retrofit retrofit;
    private static Retrofit retrofitV2;
    private static String retrofitBase;
    private static String retrofitV2Base;

    /**
     * The server address, ending with "/".
     */
    public static String getServerUrl() {
        CustomDashboardApplication application = CustomDashboardApplication.getInstance();
        String url = CustomDashboardApplication.getString(application, "server_url");
        if (TextUtils.isEmpty(url)) {
            url = application.getString(R.string.server_url);
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    /**
     * Rewrites the scheme, host and port of an absolute http(s) URL to the server's, keeping the
     * path and query. Any other text is returned unchanged.
     */
    public static String toServer(String url) {
        HttpUrl original = url == null ? null : HttpUrl.parse(url);
        HttpUrl server = HttpUrl.parse(getServerUrl());
        if (original == null || server == null) {
            return url;
        }
        return original.newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build()
                .toString();
    }

    public static synchronized Retrofit getInstance() {
        String base = getServerUrl() + "api/v1/";
        if (retrofit == null || !base.equals(retrofitBase)) {
            retrofit = build(base, 30);
            retrofitBase = base;
        }
        return retrofit;
    }

    /**
     * Same server and paths, with longer timeouts for the large application lists.
     */
    public static synchronized Retrofit getInstanceV2() {
        String base = getServerUrl() + "api/v1/";
        if (retrofitV2 == null || !base.equals(retrofitV2Base)) {
            retrofitV2 = build(base, 120);
            retrofitV2Base = base;
        }
        return retrofitV2;
    }

    private static Retrofit build(String baseUrl, int timeoutSeconds) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl target = HttpUrl.parse(toServer(request.url().toString()));
                    if (target != null) {
                        request = request.newBuilder().url(target).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        // Replies are handed to the callers on the main thread, where they update the screens.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
