/*
 * Base for Retrofit API clients. Construction builds the OkHttp client, the converter and the
 * Retrofit instance, then creates the service proxy for getApiClass(). This happens inside the
 * property initializer, so every open or abstract hook runs from the superclass constructor,
 * before a subclass's own fields are set. Overrides must not read subclass state.
 */
package com.dravetec.core.model

import com.dravetec.core.CoreAppClass
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseApiModel<T> constructor(private val baseUrl: String) {

    /**
     * Assigned only when createGson() runs, which the default createConverterFactory() does; an
     * override that skips createGson() leaves this uninitialized.
     */
    protected lateinit var gson: Gson
    /**
     * The timeouts are declared above apiModel, so they are set before it is built; placed below
     * it, they would still be 0 when the client reads them.
     */
    private val readTimeout = 30
    private val connectTimeout = 15
    protected val apiModel: T = createApiModel()

    protected open fun createGson() = Gson().also { gson = it }

    /**
     * Full bodies are logged only when the environment switcher is enabled; otherwise logging is
     * off.
     */
    protected open fun getLogLevel() =
            HttpLoggingInterceptor.Level.BODY.takeIf {
                CoreAppClass.isEnvSwitcherEnabled()
            } ?: HttpLoggingInterceptor.Level.NONE

    private fun createOkHttpLoggingInterceptor() =
            HttpLoggingInterceptor()
                    .setLevel(getLogLevel())

    private fun createOkHttpClient(): OkHttpClient {

        val builder = OkHttpClient().newBuilder()
                .cache(null)
                .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
                .connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
                .addInterceptor(createOkHttpLoggingInterceptor())
        // Added after the logging interceptor, so headers added here don't appear in logged
        // requests.
        createInterceptor()?.let {
            builder.addInterceptor(it)
        }
        return builder.build()
    }

    protected open fun createConverterFactory(): Converter.Factory = GsonConverterFactory.create(createGson())

    private fun createRetrofit(): Retrofit {

        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createOkHttpClient())
                .addConverterFactory(createConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build()
    }

    protected open fun createInterceptor(): Interceptor? = null

    protected abstract fun getApiClass(): Class<T>

    private inline fun <reified R> findClass(): Class<R> {
        return R::class.java
    }

    private fun createApiModel(): T = createRetrofit().create(getApiClass())

}
