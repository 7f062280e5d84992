package com.miterix.vatsalyakhambhat;

/**
 * The AppInterface made from ServerUtils' client.
 */
public class RetrofitApiClient {

    public static AppInterface callApi() {
        return ServerUtils.getService().create(AppInterface.class);
    }
}
