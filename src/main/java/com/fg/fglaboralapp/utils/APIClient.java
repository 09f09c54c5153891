package com.fg.fglaboralapp.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    /**
     * Built on each call from AppConfig.BASE_URL, so a changed setting takes effect at once.
     */
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
