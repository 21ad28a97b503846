/*
 * Exercises SoundPlayerService directly and through PlayerActivity: picking a stream or a
 * downloaded file, the foreground notification, media-session controls, behavior after a player
 * error, the browser binder, and the progress panel with seeking and automatic advance. Streams
 * are registered with ShadowMediaPlayer for 60 s before the service is bound. The private
 * mediaPlayer field is read by reflection to see which source is set or whether any player exists.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerServiceTest {
    private SoundPlayerService service;

    @Before
    public void setUp() {
        Robo.addStreams(60000);
        service = Robo.service();
    }

    /**
     * Data source set on the service's current player, used to tell a stream from a local file.
     */
    private DataSource source() {
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        return shadowOf(player).getDataSource();
    }

    /** the stream plays with its notification; a stream that cannot be set keeps no player; no network and no download gives a toast; a downloaded folder plays. */
    @Test
    public void playsFromStreamOrDownloadedFolder() throws Exception {
        // Arguments are track then pack, so (0, 1) plays pack 1, track 0, shown as Malachi-Chapter
        // 1.
        service.playTrackWithDefaultActivity(0, 1, true);
        Robo.idle(100);
        assertTrue(service.isPlaying());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Malachi-Chapter 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification carries four actions in the order Previous, Pause, Next, Stop.
        String[] actions = new String[4];
        for (int i = 0; i < 4; i++) {
            actions[i] = notification.actions[i].title.toString();
        }
        assertEquals(List.of("Previous", "Pause", "Next", "Stop"), List.of(actions));
        // Setting stream(1, 1) as the source now throws, and the service is expected to leave
        // mediaPlayer null.
        ShadowMediaPlayer.addException(Robo.stream(1, 1), new IOException("unreachable"));
        service.playTrackWithDefaultActivity(1, 1, true);
        assertNull(ReflectionHelpers.getField(service, "mediaPlayer"));

        service.stopPlayer();
        // With no active network and no local file, the result is a toast and no player.
        shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        service.playTrackWithDefaultActivity(0, 1, true);
        Robo.idle(100);
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertFalse(service.isPlaying());
        assertNull(ReflectionHelpers.getField(service, "mediaPlayer"));

        // Music/39/1.mp3 matches folder 38 + 1 and file 0 + 1 for pack 1, track 0; it plays even
        // though the network is still off.
        File file = new File(service.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "39/1.mp3");
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.toString()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        service.playTrackWithDefaultActivity(0, 1, true);
        Robo.idle(100);
        assertEquals(DataSource.toDataSource(file.toString()), source());
        assertTrue(service.isPlaying());
    }

    /** media-session pause, play, next and previous across packs, and stop; after a player error play and seek leave it idle; browser clients get the browser binder. */
    @Test
    public void mediaSessionControlsPlayback() {
        SoundPlayerService.MediaSessionCallback session = service.new MediaSessionCallback();
        // Pack 3, track 1 is the last registered track, so next wraps to pack 0, track 0, and
        // previous returns to it.
        service.playTrackWithDefaultActivity(1, 3, true);
        Robo.idle(100);
        session.onPause();
        assertFalse(service.isPlaying());
        session.onPlay();
        assertTrue(service.isPlaying());
        session.onSkipToNext();
        Robo.idle(100);
        assertEquals(Robo.stream(0, 0), source());
        assertTrue(service.isPlaying());
        session.onSkipToPrevious();
        Robo.idle(100);
        assertEquals(Robo.stream(3, 1), source());
        assertTrue(service.isPlaying());
        // Stop also leaves the foreground and removes notification 1.
        session.onStop();
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));

        session.onPlay();
        Robo.idle(100);
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        // With ASSERT set, calling the player in its error state would fail the test, so play and
        // seek after the error must not reach it, and nothing plays afterwards.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        session.onPlay();
        service.seekMediaTo(1000);
        Robo.idle(10);
        assertFalse(service.isPlaying());

        // A MediaBrowserServiceCompat bind intent gets a binder that is not the LocalBinder used
        // by the screens.
        IBinder browser = service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));
        assertNotNull(browser);
        assertFalse(browser instanceof SoundPlayerService.LocalBinder);
    }

    /** the player panel shows progress and seeks; completion broadcasts, plays the next track and moves the player's highlight. */
    @Test
    public void playerPanelSeeksAndCompletionAdvances() {
        PlayerActivity activity = Robo.start(PlayerActivity.class,
                new Intent().putExtra(MainDrawerActivity.PACK_SOUND_NUMBER, 1)).get();
        ListView list = activity.findViewById(R.id.lisM);
        shadowOf(list).performItemClick(0);
        // After 2100 ms the position reads 0:02 and the 60000 ms duration reads 1:00.
        Robo.idle(2100);
        assertTrue(service.isPlaying());
        assertEquals("0:02", ((TextView) activity.findViewById(R.id.position_text)).getText().toString());
        assertEquals("1:00", ((TextView) activity.findViewById(R.id.duration_text)).getText().toString());
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        seekBar.setProgress(30000);
        // The seek happens in onStopTrackingTouch, so setting progress alone is not enough.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Robo.idle(10);
        assertEquals(30000, service.getCurrentPosition(), 100);

        // 30000 + 30500 ms passes the 60000 ms end, so completion fires.
        Robo.idle(30500);
        List<Intent> sent = shadowOf(Robo.app()).getBroadcastIntents();
        Intent update = null;
        // Keeps the last wallpaper update sent.
        for (Intent intent : sent) {
            if ("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT".equals(intent.getAction())) {
                update = intent;
            }
        }
        // Completion of pack 1, track 0 announces position 1 in pack 1, plays stream(1, 1) and
        // moves the player's highlight to row 1.
        assertEquals(1, update.getIntExtra(MainDrawerActivity.WALLPAPER_POSITION, -1));
        assertEquals(1, update.getIntExtra(MainDrawerActivity.WALLPAPER_PACK, -1));
        assertEquals(Robo.stream(1, 1), source());
        assertTrue(service.isPlaying());
        assertEquals(1, activity.listPosition);
    }
}
