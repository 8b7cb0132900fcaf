/*
 * Hands out one Retrofit, cached together with the base URL it was built for.
 */
package cn.nornevo.target.net

import android.os.Handler
import android.os.Looper
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The shared Retrofit for the sentence and e-mail REST server. The base URL comes from the
 * setting "target.api.url" (default: this machine, port 7890) and must end with "/", because the
 * endpoints in net/api are relative. Callbacks are posted to the main looper, one request at a time,
 * so replies come back in the order they were asked for (the sentence list asks for the next page
 * while the first one is still on its way).
 */
object RetrofitFactory {

    private const val API_URL_KEY = "target.api.url"
    private const val DEFAULT_API_URL = "http://127.0.0.1:7890/"

    /**
     * builtFor and built change together, and only inside the synchronized getter.
     */
    private var builtFor: String? = null
    private var built: Retrofit? = null

    /**
     * Built on first use and again only when the setting points somewhere else.
     */
    val retrofit: Retrofit
        /**
         * The getter is synchronized so two callers reading at the same moment don't each build an
         * instance or see built and builtFor out of step.
         */
        @Synchronized get() {
            // The property is read on every access, so a change takes effect at the next read,
            // which builds a new client; Retrofit instances handed out earlier keep their old URL.
            val baseUrl = System.getProperty(API_URL_KEY, DEFAULT_API_URL)
            if (built == null || builtFor != baseUrl) {
                built = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(OkHttpClient.Builder().dispatcher(Dispatcher().apply { maxRequests = 1 }).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .build()
                builtFor = baseUrl
            }
            return built!!
        }
}
