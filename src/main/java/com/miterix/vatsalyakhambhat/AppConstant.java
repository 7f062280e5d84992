package com.miterix.vatsalyakhambhat;

import android.content.Context;

public class AppConstant {

    /**
     * The same check as ConnectionDetector, for callers that hold only a Context.
     */
    public static boolean isConnectingToInternet(Context context) {
        return new ConnectionDetector(context).isConnectingToInternet();
    }
}
