/*
 * Follows one trip from the player to the psalm-of-the-day screen and back through a single shared
 * service. The player pauses pack 1, track 0, then opens the psalm screen for a fixed day. That
 * screen plays and pauses the psalm, shows its text and shares it. Leaving it sets the
 * BACK_FROM_PSALMS preference, which the player clears on return while keeping its pack and
 * position.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import c5.ShareHelper;

@RunWith(RobolectricTestRunner.class)
public class PsalmOfTheDayActivityTest {
    /** the drawer's psalm of the day: title, play/pause in place of a paused track, text closed by back, share; the player then restores its track. */
    @Test
    public void psalmOfTheDayAndReturnToPlayer() {
        // Streams last 60000 ms; the psalm for day 7 is expected to be pack 3, track 1.
        Robo.addStreams(60000);
        DataSource psalm = Robo.stream(3, 1);
        SoundPlayerService service = Robo.service();
        ActivityController<PlayerActivity> playerController = Robo.start(PlayerActivity.class,
                new Intent().putExtra(MainDrawerActivity.PACK_SOUND_NUMBER, 1));
        PlayerActivity player = playerController.get();
        shadowOf((ListView) player.findViewById(R.id.lisM)).performItemClick(0);
        Robo.idle(100);
        player.findViewById(R.id.action_button).performClick();
        assertFalse(service.isPlaying());
        // Fixing the day of year makes the choice of psalm repeatable; day 7 gives pack 3, track
        // 1, titled Chapter 2.
        player.calendar.set(Calendar.DAY_OF_YEAR, 7);
        player.showPsalmOfTheDay(null);
        Intent intent = shadowOf(player).getNextStartedActivity();
        // The player is paused and stopped as if it went to the background; restart().resume() at
        // the end brings it back.
        playerController.pause().stop();

        PsalmOfTheDayActivity activity = Robo.start(PsalmOfTheDayActivity.class, intent).get();
        String title = ((TextView) activity.findViewById(R.id.bookTitleFB)).getText().toString();
        assertEquals("Chapter 2", title);
        View play = activity.findViewById(R.id.playButton);
        play.performClick();
        Robo.idle(100);
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(service, "mediaPlayer");
        // The psalm's stream replaces the paused track in the same service player.
        assertEquals(psalm, shadowOf(mediaPlayer).getDataSource());
        assertTrue(service.isPlaying());
        // While playing, the button's text switches to the glyph the test expects for that state.
        assertEquals("\uf04c", ((TextView) play).getText().toString());
        play.performClick();
        assertFalse(service.isPlaying());

        activity.findViewById(R.id.btnText).performClick();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(activity.getPageUrl(3, 1), shadowOf(activity.webView).getLastLoadedUrl());
        // Back first closes only the text page and shows the psalm view again, without finishing.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.psalm).getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnShare).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(title + ". " + new ShareHelper(activity).getShareText(), send.getStringExtra(Intent.EXTRA_TEXT));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Robo.app());
        // The flag is set while the psalm screen is still open; the second back finishes that
        // screen, and resuming the player clears the flag.
        assertTrue(preferences.getBoolean(MainDrawerActivity.BACK_FROM_PSALMS, false));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        playerController.restart().resume();
        assertEquals(1, player.packNumber);
        assertEquals(0, player.listPosition);
        assertFalse(preferences.getBoolean(MainDrawerActivity.BACK_FROM_PSALMS, true));
    }
}
