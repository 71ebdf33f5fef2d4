/*
 * Retrofit interface for the news backend: the news and nightlife calls take per-request headers
 * and query parameters as maps, while the admin info call takes none.
 */
package com.calrodex.pepnews.services;

import com.calrodex.pepnews.models.AdminInfo;
import com.calrodex.pepnews.models.Data;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public interface PepService {

    @GET("/via/api/v4/news")
    Call<Data> fetchNews(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("/via/api/v4/nightlife")
    Call<Data> fetchNightlife(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("/via/api/admin/v1/info")
    Call<AdminInfo> fetchAdminInfo();
}
