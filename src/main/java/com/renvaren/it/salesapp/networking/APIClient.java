/*
 * Builds one shared Retrofit instance with an OkHttp client and Gson conversion on first use, then
 * returns that same instance on later calls.
 */
package com.renvaren.it.salesapp.networking;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    private static Retrofit retrofit = null;
    /**
     * Read once at class load from the salesapp.api.url system property, falling back to the
     * default; Retrofit rejects a base URL that does not end in '/'.
     */
    private static final String BASE_URL = System.getProperty("salesapp.api.url", "https://api.example:443/SalesApp/api/");

    public static Retrofit getInstance(){
        if(retrofit==null){
            // Connecting, writing and reading each time out after 40 seconds.
            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(40, TimeUnit.SECONDS)
                    .writeTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS);

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

    private APIClient() {
    }
}
