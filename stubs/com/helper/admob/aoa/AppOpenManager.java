// Stand-in for the app-open ad manager: keeps the application and shows nothing.
package com.helper.admob.aoa;

import android.app.Application;

public class AppOpenManager {
    private final Application application;

    public AppOpenManager(Application application) {
        this.application = application;
    }
}
