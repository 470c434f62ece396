package com.talreRix.retrofit2

import android.content.Context
import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The server address is the system property "app.server.url" (default http://127.0.0.1:8080/).
 * The client is rebuilt when it changes, so tests can point it at a server on a free port.
 * Callbacks always run on the main thread.
 */
object RestClient {
    private var baseUrl: String? = null
    private var api: ApiInterface? = null

    @JvmStatic
    @Synchronized
    fun getApiInterface(context: Context?): ApiInterface {
        var url = System.getProperty("app.server.url", "http://127.0.0.1:8080/")!!
        if (!url.endsWith("/")) url += "/"
        if (api == null || url != baseUrl) {
            val main = Handler(Looper.getMainLooper())
            api = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { main.post(it) }
                .build()
                .create(ApiInterface::class.java)
            baseUrl = url
        }
        return api!!
    }
}
