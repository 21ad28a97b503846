package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The tests' host: binds the service as Android would, starts screens and lets time pass. */
final class Robo {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A streamed track's source, as the service builds it from base_url: pack 0 is folder 38. */
    static DataSource stream(int pack, int track) {
        return DataSource.toDataSource(app(), Uri.parse("http://localhost:8080/bible/" + (38 + pack) + "/" + (track + 1) + ".mp3"));
    }

    /** The first two streamed tracks of each pack play for the given time. */
    static void addStreams(int durationMs) {
        for (int pack = 0; pack < 4; pack++) {
            for (int track = 0; track < 2; track++) {
                ShadowMediaPlayer.addMediaInfo(stream(pack, track), new ShadowMediaPlayer.MediaInfo(durationMs, 10));
            }
        }
    }

    /** A created service that bindService hands to the screens. */
    static SoundPlayerService service() {
        SoundPlayerService service = Robolectric.buildService(SoundPlayerService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), SoundPlayerService.class), service.onBind(new Intent()));
        return service;
    }

    /** Starts a screen, connects the service and runs the delayed ad set-up. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(1100);
        return controller;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the visible text views under a view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
