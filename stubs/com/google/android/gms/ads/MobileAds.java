// Stand-in for the ads SDK's entry point: initialises at once and keeps the request configuration; no network.
package com.google.android.gms.ads;

import android.content.Context;

import g2.s_2;
import m2.InitializationResult;
import m2.c_2;

public class MobileAds {
    private static s_2 configuration;

    public static void a(Context context, c_2 listener) {
        if (listener != null) {
            listener.a(new InitializationResult());
        }
    }

    public static void b(s_2 config) {
        configuration = config;
    }
}
