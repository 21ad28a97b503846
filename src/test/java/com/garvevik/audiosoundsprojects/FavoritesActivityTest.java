/*
 * Robolectric tests of FavoritesActivity against the SoundPlayerService from Robo.service(), with
 * three favourites saved before start. The track being played is read from the service's private
 * MediaPlayer data source and compared with Robo.stream(pack, track). Rows are built fresh from
 * the adapter, so each check sees the list after the last change.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    private SoundPlayerService service;
    private FavoritesActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        Robo.addStreams(60000);
        PreferenceManager.getDefaultSharedPreferences(Robo.app()).edit()
                .putStringSet("favorites", Set.of("pack3s1", "pack0s1", "pack1s0")).commit();
        service = Robo.service();
        activity = Robo.start(FavoritesActivity.class, null).get();
        list = activity.findViewById(R.id.myList);
    }

    private DataSource source() {
        // mediaPlayer is private in the service and is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        return shadowOf(player).getDataSource();
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.favoriteItemTextView)).getText().toString();
    }

    /** sorted names; tap plays, also after another track's pause, the action button pauses, next/previous wrap, completion moves the highlight. */
    @Test
    public void playsFavoritesInOrder() {
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Zechariah-Chapter 2", name(0));
        assertEquals("Malachi-Chapter 1", name(1));
        assertEquals("Judith-Chapter 2", name(2));

        // Another track is played and paused first, so the tap below has to start the new one from
        // a paused player.
        service.playTrackWithDefaultActivity(1, 3, true);
        Robo.idle(100);
        service.pausePlayback();
        shadowOf(list).performItemClick(0);
        Robo.idle(100);
        assertEquals(Robo.stream(0, 1), source());
        assertTrue(service.isPlaying());

        shadowOf(list).performItemClick(1);
        Robo.idle(100);
        assertEquals(Robo.stream(1, 0), source());
        assertTrue(service.isPlaying());
        activity.findViewById(R.id.action_button).performClick();
        assertFalse(service.isPlaying());
        activity.findViewById(R.id.action_button).performClick();
        assertTrue(service.isPlaying());

        ViewGroup nav = activity.findViewById(R.id.bottom_nav);
        for (int i = 0; i < 2; i++) {
            // Next twice from row 1 goes to row 2, then wraps to row 0.
            nav.getChildAt(2).performClick();
            Robo.idle(100);
        }
        assertEquals(Robo.stream(0, 1), source());
        // Previous from row 0 wraps to the last row, Judith at pack 3, track 1.
        nav.getChildAt(0).performClick();
        Robo.idle(100);
        assertEquals(Robo.stream(3, 1), source());
        assertTrue(service.isPlaying());

        // Idling 60000 ms, the value given to addStreams, lets Judith run out; playback moves on,
        // wrapping to row 0, which now carries the highlight.
        Robo.idle(60000);
        assertEquals(Robo.stream(0, 1), source());
        int selected = activity.getColor(R.color.selector_item_selected);
        assertEquals(selected, ((ColorDrawable) row(0).getBackground()).getColor());
        assertFalse(selected == ((ColorDrawable) row(2).getBackground()).getColor());
    }

    /** a row's page opens and back closes it; remove takes it from the saved set and keeps the selection; none left shows the empty message. */
    @Test
    public void viewsAndRemovesFavorites() {
        // Row 2, Judith, is selected and playing before the removals.
        shadowOf(list).performItemClick(2);
        Robo.idle(100);
        row(0).findViewById(R.id.viewFavoritesImageButton).performClick();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // Row 0 is pack 0, track 1, so its page is getPageUrl(0, 1).
        assertEquals(activity.getPageUrl(0, 1), shadowOf(activity.webView).getLastLoadedUrl());
        // Back closes the page and shows the list again without finishing the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(activity.isFinishing());

        row(0).findViewById(R.id.removeFavoritesImageButton).performClick();
        // Only pack0s1 leaves the saved set.
        assertEquals(Set.of("pack3s1", "pack1s0"),
                PreferenceManager.getDefaultSharedPreferences(Robo.app()).getStringSet("favorites", null));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Malachi-Chapter 1", name(0));
        assertEquals(View.GONE, activity.findViewById(R.id.tvFavoritesEmpty).getVisibility());
        // Pausing and resuming replays Judith, now at row 1, so the selection followed its track
        // after the row above it was removed.
        activity.findViewById(R.id.action_button).performClick();
        activity.findViewById(R.id.action_button).performClick();
        Robo.idle(100);
        assertEquals(Robo.stream(3, 1), source());

        row(1).findViewById(R.id.removeFavoritesImageButton).performClick();
        // Removing Judith, the selected row, leaves the highlight on the remaining row 0.
        assertEquals(activity.getColor(R.color.selector_item_selected), ((ColorDrawable) row(0).getBackground()).getColor());
        row(0).findViewById(R.id.removeFavoritesImageButton).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvFavoritesEmpty).getVisibility());
        // With no favourites left, the empty message shows and the player panel is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.playerView2).getVisibility());
    }
}
