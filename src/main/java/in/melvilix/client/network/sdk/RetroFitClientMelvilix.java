/*
 * Builds the one Retrofit MelvilixAPI of the process: Gson over an OkHttpClient whose interceptor
 * sends Settings' user-agent header on every request. The base URL is the environment's, unless
 * the system property melvilix.baseUrl is set (runs and tests point it at a local server).
 * Callbacks are posted to the main Looper, as Retrofit does on a device.
 */
package in.melvilix.client.network.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import in.melvilix.client.utils.MelvilixLogger;
import in.melvilix.client.utils.Settings;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroFitClientMelvilix {

    private static final String TAG = "RetroFitClientMelvilix";
    /**
     * System property that replaces the environment's base URL, e.g. "http://127.0.0.1:PORT/api/".
     */
    public static final String BASE_URL_PROPERTY = "melvilix.baseUrl";
    private static MelvilixAPI mMelvilixAPI;

    private RetroFitClientMelvilix() {
    }

    public static void initRetroFitClient(MelvilixEnvironment environment) {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = environment.getBaseUrl();
        }
        // MelvilixEnvironment.NONE has no URL; Retrofit would throw, so no API is built.
        if (TextUtils.isEmpty(baseUrl)) {
            MelvilixLogger.error(TAG, "No base URL for environment " + environment);
            return;
        }
        // Retrofit resolves relative paths only against a base ending in a slash.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Read on every request, so battery level and network type stay current.
                        Request request = chain.request().newBuilder()
                                .header("User-Agent", asciiHeader(Settings.getInstance().getUserAgentHeader()))
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mMelvilixAPI = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(MelvilixAPI.class);
        MelvilixLogger.debug(TAG, "initRetroFitClient() baseUrl : " + baseUrl);
    }

    /**
     * Null until initRetroFitClient has built the API.
     */
    public static MelvilixAPI getMelvilixRetroFitClient() {
        return mMelvilixAPI;
    }

    /**
     * OkHttp rejects header values with characters outside printable ASCII (an operator name can
     * hold some), so those are dropped.
     */
    private static String asciiHeader(String value) {
        return value.replaceAll("[^\\x20-\\x7E]", "");
    }
}
