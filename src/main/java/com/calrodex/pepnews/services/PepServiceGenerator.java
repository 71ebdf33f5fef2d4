/*
 * Holds one static Retrofit instance, built at class load from a Gson with the custom Date adapter
 * and an OkHttp client with 5 second connect and 10 second read timeouts; createService returns a
 * proxy on that shared instance.
 */
package com.calrodex.pepnews.services;

import com.calrodex.pepnews.helpers.JsonDateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PepServiceGenerator {

    public static Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateTypeAdapter()).create();

    /**
     * Retrofit uses the first converter that accepts a type, so String bodies come back raw
     * through scalars and all others go through Gson.
     */
    public static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                                                        .baseUrl("https://news-api.example")
                                                        .addConverterFactory(ScalarsConverterFactory.create())
                                                        .addConverterFactory(GsonConverterFactory.create(gson));

    public static OkHttpClient httpClient = new OkHttpClient.Builder()
                                                    .connectTimeout(5, TimeUnit.SECONDS)
                                                    .readTimeout(10, TimeUnit.SECONDS)
                                                    .build();

    public static Retrofit retrofit = retrofitBuilder.client(httpClient).build();

    public static <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
