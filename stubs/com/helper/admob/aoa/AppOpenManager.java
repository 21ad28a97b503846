// Stand-in for the app-open ad manager: shows nothing.
package com.helper.admob.aoa;

import android.app.Application;

public class AppOpenManager {
    public AppOpenManager(Application application) {
    }
}
