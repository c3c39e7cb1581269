package com.talnemex.api.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.libcommonutils.json.CustomJSONConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.schedulers.Schedulers

object ApiUtils {
    /** The JSON mapping of the API: field names as the server writes them. */
    val GSON: Gson = GsonBuilder().create()

    /**
     * The API's calls ([service], a Retrofit interface) on [client], at the server that
     * R.string.server_url names. A body parameter annotated with @Key is posted under that key.
     */
    fun <T> createService(client: OkHttpClient, service: Class<T>): T = Retrofit.Builder()
        .baseUrl(TvApplication.instance.getString(R.string.server_url))
        .client(client)
        .addConverterFactory(CustomJSONConverterFactory(GSON))
        .addConverterFactory(GsonConverterFactory.create(GSON))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
        .build()
        .create(service)
}
