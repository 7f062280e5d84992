/*
 * Builds the Retrofit client on the first getService call and returns that same instance on every
 * later call.
 */
package com.miterix.vatsalyakhambhat;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the school's web service.
 */
public class ServerUtils {

    /**
     * Retrofit requires a base URL with a path to end in a slash; endpoints resolve beneath it.
     */
    public static final String BASE_URL = "https://school-portal.example/school_admin/webservice/";

    private static Retrofit retrofit;

    /**
     * synchronized so two threads cannot build two clients.
     */
    public static synchronized Retrofit getService() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
