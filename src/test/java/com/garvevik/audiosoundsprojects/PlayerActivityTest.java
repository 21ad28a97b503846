/*
 * Drives PlayerActivity under Robolectric against the SoundPlayerService that Robo binds in setUp,
 * covering the track list, playback controls, favorites, sharing, the text page, the sleep timer,
 * random mode, audio-focus handling and DownloadStore. Each test opens the screen with start or
 * startRandom and acts through views or activity methods. It then runs the main looper with
 * Robo.idle so that posted work, such as preparing a stream, finishes before the assertions.
 * Playing state is read from the service and the current title from notification 1, so each check
 * covers both the screen and the service's notification.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import downloads.DownloadStore;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Built and bound again before each test; the activity reaches this same instance through
     * bindService, so its isPlaying reflects what the screen did.
     */
    private SoundPlayerService service;

    @Before
    public void setUp() {
        // The service must be registered for bindService before any screen starts, because
        // Robo.start connects it during activity setup.
        service = Robo.service();
        // 600000 ms gives each registered stream ten minutes, so no track completes during the
        // sleep-timer test, which lets five minutes pass.
        Robo.addStreams(600000);
    }

    /**
     * Opens the player through the extras the drawer sends, a pack index and a track index; the
     * controller is already set up and idled for 1100 ms.
     */
    private static PlayerActivity start(int pack, int track) {
        return Robo.start(PlayerActivity.class, new Intent()
                .putExtra(MainDrawerActivity.PACK_SOUND_NUMBER, pack)
                .putExtra(MainDrawerActivity.POSITION_IB_PACK_SOUND_NUMBER, track)).get();
    }

    /**
     * Builds a new row from the adapter with a null convertView instead of reading an on-screen
     * child, so rows that are not laid out can be checked and the row shows the adapter's current
     * state, such as the highlight.
     */
    private static View row(PlayerActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lisM);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks a button in a freshly built row, so the click reaches the listener that the adapter's
     * getView attached.
     */
    private static void tap(PlayerActivity activity, int position, int buttonId) {
        row(activity, position).findViewById(buttonId).performClick();
    }

    /**
     * Goes through the list's item-click listener, like a user tap; the 100 ms idle lets the
     * service prepare and start the stream before callers assert.
     */
    private static void play(PlayerActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.lisM)).performItemClick(position);
        Robo.idle(100);
    }

    /**
     * The title takes the form pack name, dash, track name, for example Malachi-Chapter 1 for pack
     * 1, track 0.
     */
    private static String playingTitle() {
        Notification notification = shadowOf(Robo.app().getSystemService(NotificationManager.class)).getNotification(1);
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Robo.app());
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** track names, highlight, ad row, contents button, tap to play, play/pause. */
    @Test
    public void listShowsTracksAndPlaysTappedTrack() {
        // Opening pack 1 at track 1 means row 1 is highlighted and row 0 is not.
        PlayerActivity activity = start(1, 1);
        // Three rows: the two tracks of pack 1, then one ad row.
        assertEquals(3, ((ListView) activity.findViewById(R.id.lisM)).getAdapter().getCount());
        assertEquals("Chapter 1", ((TextView) row(activity, 0).findViewById(R.id.strName)).getText().toString());
        assertEquals("Chapter 2", ((TextView) row(activity, 1).findViewById(R.id.strName)).getText().toString());
        assertEquals(activity.getColor(R.color.inactive_playimng_backg), ((ColorDrawable) row(activity, 0).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.active_playimng_backg), ((ColorDrawable) row(activity, 1).getBackground()).getColor());
        // The ad row comes after the tracks, at position 2.
        View ad = row(activity, 2);
        assertNotNull(ad.findViewById(R.id.ad_view));
        assertEquals("Ad 1", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuHome).getVisibility());

        // Tapping row 0 plays track 0 even though the screen opened on track 1.
        play(activity, 0);
        assertTrue(service.isPlaying());
        assertEquals("Malachi-Chapter 1", playingTitle());
        // The first click pauses at once, with no looper time needed; the second resumes, but only
        // after 100 ms of idle does the service report playing again.
        activity.findViewById(R.id.action_button).performClick();
        assertFalse(service.isPlaying());
        activity.findViewById(R.id.action_button).performClick();
        Robo.idle(100);
        assertTrue(service.isPlaying());
    }

    /** next and previous cross packs and wrap between the last pack and pack 0. */
    @Test
    public void nextAndPreviousWrapAcrossPacks() {
        // Pack indexes run 0 Zechariah, 1 Malachi, 2 Tobit, 3 Judith, so row 1 here plays
        // Tobit-Chapter 2 (pack 2, track 1).
        PlayerActivity activity = start(2, 0);
        play(activity, 1);
        // Next goes to pack 3 tracks 0 and 1, then wraps to pack 0 track 0; previous then wraps
        // back to pack 3 track 1, then track 0, then pack 2 track 1.
        String[] expected = {"Judith-Chapter 1", "Judith-Chapter 2", "Zechariah-Chapter 1",
                "Judith-Chapter 2", "Judith-Chapter 1", "Tobit-Chapter 2"};
        for (int i = 0; i < expected.length; i++) {
            // The first three steps press next and the last three press previous, each followed by
            // idle time so the new stream starts.
            activity.findViewById(i < 3 ? R.id.nextButton : R.id.previousButton).performClick();
            Robo.idle(100);
            assertTrue(service.isPlaying());
            assertEquals(expected[i], playingTitle());
        }
    }

    /** favorite toggle saved as pack<P>s<T>, at most 5 while ads show. */
    @Test
    public void favoriteToggleAndLimit() {
        // Four favorites already stored in packs 0 and 2, so one more reaches the limit of five.
        prefs().edit().putStringSet("favorites", new HashSet<>(Arrays.asList("pack0s0", "pack0s1", "pack2s0", "pack2s1"))).apply();
        PlayerActivity activity = start(1, 0);
        // The first tap stores pack1s0, the second removes it and the third stores it again,
        // bringing the set to five.
        tap(activity, 0, R.id.favorite_psalm_button);
        assertTrue(prefs().getStringSet("favorites", null).contains("pack1s0"));
        tap(activity, 0, R.id.favorite_psalm_button);
        assertFalse(prefs().getStringSet("favorites", null).contains("pack1s0"));
        tap(activity, 0, R.id.favorite_psalm_button);

        // A sixth favorite is refused with a dialog, and the stored set stays at five without
        // pack1s1.
        tap(activity, 1, R.id.favorite_psalm_button);
        assertEquals(activity.getString(R.string.max_favorites_card_message), latestMessage());
        Set<String> favorites = prefs().getStringSet("favorites", null);
        assertEquals(5, favorites.size());
        assertFalse(favorites.contains("pack1s1"));

        // premiumForever is set after the screen started, so the limit is read when the button is
        // tapped; with it the sixth favorite is accepted.
        prefs().edit().putBoolean("premiumForever", true).apply();
        tap(activity, 1, R.id.favorite_psalm_button);
        assertTrue(prefs().getStringSet("favorites", null).contains("pack1s1"));
    }

    /** sharing a track starts a chooser with its name, the share text and the app link. */
    @Test
    public void shareTrackStartsChooser() {
        PlayerActivity activity = start(1, 0);
        // Sharing wraps an ACTION_SEND text intent in a chooser, which is the next started
        // activity.
        tap(activity, 0, R.id.share_button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text begins with the pack-track title and a period and space, and it must contain
        // the download message directly followed by the package name.
        assertTrue(text.startsWith("Malachi-Chapter 1. "));
        assertTrue(text.contains(activity.getString(R.string.image_share_url)));
        assertTrue(text.contains(activity.getString(R.string.download_app_message) + activity.getPackageName()));
    }

    /** a track's text page from the assets, closed by back, then back closes the screen. */
    @Test
    public void textPageClosedByBack() {
        PlayerActivity activity = start(1, 0);
        // Row 1 of pack 1 loads bible/pack2/t2.html: the asset folder and file use the pack and
        // track indexes plus one.
        tap(activity, 1, R.id.show_fragment_button);
        View web = activity.findViewById(R.id.web_view);
        View list = activity.findViewById(R.id.lisM);
        assertEquals("file:///android_asset/bible/pack2/t2.html", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(list.getVisibility() == View.VISIBLE);

        // The first back press closes only the text page, showing the list again; the second
        // finishes the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** the sleep timer is a message while ads show; with premium its choice stops playback. */
    @Test
    public void sleepTimerStopsPlayback() {
        PlayerActivity activity = start(1, 0);
        // Without premium, the sleep-timer control shows the download_sounds_message dialog
        // instead of a timer.
        activity.findViewById(R.id.layout_set_sleep).performClick();
        assertEquals(activity.getString(R.string.download_sounds_message), latestMessage());

        prefs().edit().putBoolean("premiumForever", true).apply();
        play(activity, 0);
        activity.findViewById(R.id.layout_set_sleep).performClick();
        // With premium, the items of the dialog equal the sleep_timer_minutes array.
        AlertDialog timer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.sleep_timer_minutes)),
                Arrays.asList(shadowOf(timer).getItems()));
        shadowOf(timer).clickOnItem(0);
        // Playback continues after four minutes and stops by five, so the first choice ends
        // playback within that window.
        Robo.idle(4 * 60000);
        assertTrue(service.isPlaying());
        Robo.idle(60000);
        assertFalse(service.isPlaying());
    }

    /**
     * Same extras as start, plus RANDOM_MODE set to true.
     */
    private static PlayerActivity startRandom(int pack, int track) {
        return Robo.start(PlayerActivity.class, new Intent()
                .putExtra(MainDrawerActivity.PACK_SOUND_NUMBER, pack)
                .putExtra(MainDrawerActivity.POSITION_IB_PACK_SOUND_NUMBER, track)
                .putExtra(MainDrawerActivity.RANDOM_MODE, true)).get();
    }

    /** random mode plays the given track and shows its text, also after a pause and from the psalm screen; the drawer item starts it. */
    @Test
    public void randomModePlaysTrackAndShowsText() {
        // In random mode the given track, pack 2 track 1, plays on start without a tap, and its
        // text page is loaded right away.
        PlayerActivity activity = startRandom(2, 1);
        assertTrue(service.isPlaying());
        assertEquals("Tobit-Chapter 2", playingTitle());
        assertEquals("file:///android_asset/bible/pack3/t2.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Pausing and opening the psalm screen in between must not stop a later random start from
        // playing.
        activity.findViewById(R.id.action_button).performClick();
        activity.showPsalmOfTheDay(null);
        Robo.start(PsalmOfTheDayActivity.class, shadowOf(activity).getNextStartedActivity());
        // A new random start plays pack 3 track 0, checked through the service's private
        // mediaPlayer field read by reflection.
        assertEquals(3, startRandom(3, 0).packNumber);
        assertTrue(service.isPlaying());
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        assertEquals(Robo.stream(3, 0), shadowOf(player).getDataSource());

        // playRandom starts PlayerActivity again in random mode, with a pack index from 0 to 3 and
        // a track index of 0 or 1.
        activity.playRandom(null);
        Intent random = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), random.getComponent().getClassName());
        assertTrue(random.getBooleanExtra(MainDrawerActivity.RANDOM_MODE, false));
        int pack = random.getIntExtra(MainDrawerActivity.PACK_SOUND_NUMBER, -1);
        int track = random.getIntExtra(MainDrawerActivity.POSITION_IB_PACK_SOUND_NUMBER, -1);
        assertTrue(pack >= 0 && pack < 4 && track >= 0 && track < 2);
    }

    /** audio focus loss and headphones unplugged pause playback. */
    @Test
    public void focusLossAndNoisyPause() {
        PlayerActivity activity = start(1, 0);
        play(activity, 1);
        // Losing audio focus pauses at once; the test repeats it after resuming, so the pause
        // works again and not only the first time.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());

        activity.findViewById(R.id.action_button).performClick();
        Robo.idle(100);
        assertTrue(service.isPlaying());
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        activity.findViewById(R.id.action_button).performClick();
        Robo.idle(100);
        assertTrue(service.isPlaying());
        // Sent to the whole app; the service or screen receives it on the main looper, so the
        // pause shows only after idle.
        Robo.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Robo.idle(100);
        assertFalse(service.isPlaying());
    }

    /** a track download is requested, kept pending and named as the service looks for it. */
    @Test
    public void trackDownloadStore() throws Exception {
        PlayerActivity activity = start(1, 0);
        DownloadStore store = new DownloadStore(activity);
        // Asks for pack 1, folder 39, file 038.mp3; pendingDownloads maps the new request id to
        // the pack index.
        store.startDownload(1, "39", "038.mp3");
        long id = store.pendingDownloads.keySet().iterator().next();
        assertEquals(Integer.valueOf(1), store.pendingDownloads.get(id));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request's URI is download_url followed by folder, slash, and file name.
        assertEquals(Uri.parse(activity.getString(R.string.download_url) + "39/038.mp3"),
                shadowOf(shadowOf(manager).getRequest(id)).getUri());

        // For pack 1 and file 038.mp3, the local name uses pack2s and the number 1 + 37 = 38 as
        // formatted by AppUtils.formatNumber.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC),
                "pack2s" + util.AppUtils.formatNumber(1 + 37) + ".mp3");
        // isDownloaded only checks for that file on disk, so it turns true once the file is
        // created, and deleteFile removes it.
        assertFalse(store.isDownloaded(1, "038.mp3"));
        assertTrue(file.createNewFile());
        assertTrue(store.isDownloaded(1, "038.mp3"));
        store.deleteFile(1, "038.mp3");
        assertFalse(file.exists());
    }
}
