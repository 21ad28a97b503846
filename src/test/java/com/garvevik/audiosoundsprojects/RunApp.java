package com.garvevik.audiosoundsprojects;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as Android would, from the manifest's launcher activity, and
 * prints the texts on its screen: mvn test -Dtest=RunApp (the test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = Robo.app().getPackageManager().getLaunchIntentForPackage(Robo.app().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Robo.service();
        Activity activity = Robo.start(launcher, launch).get();
        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        for (String text : Robo.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
