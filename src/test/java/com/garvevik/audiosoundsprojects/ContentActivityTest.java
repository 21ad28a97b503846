/*
 * Robolectric tests that start ContentActivity after Robo.service() and drive its list, dialogs,
 * drawer and premium state. They check what the screen writes to the default SharedPreferences and
 * which activities it starts. Values such as LAST_PACK, LAUNCH_NUMBER and FIRST_LAUNCH_DATE are
 * committed before start, so the screen sees them when it is created. Dialog buttons are pressed
 * on the latest AlertDialog through click, which then idles so posted work can run. While ads
 * show, the expected list is four packs with one ad row at index 2.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import a5.PremiumForever;
import b5.UsersViewModel;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Robo.app());

    private ActivityController<ContentActivity> start() {
        Robo.service();
        return Robo.start(ContentActivity.class, new Intent(Robo.app(), ContentActivity.class));
    }

    private static View row(ContentActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // Builds a fresh row view from the adapter, so it reflects the adapter's state at call
        // time rather than the views on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles briefly so work posted by the button's handler runs before the assertions.
        Robo.idle(10);
    }

    private static String title() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** the app-open manager is created at start unless premium is saved. */
    @Test
    public void startCreatesAppOpenManagerUnlessPremium() throws Exception {
        // appOpenManager is a private static field, cleared by reflection so each onCreate call
        // can be seen setting it or not.
        Field field = MyApplication.class.getDeclaredField("appOpenManager");
        field.setAccessible(true);
        field.set(null, null);
        Robo.app().onCreate();
        assertNotNull(field.get(null));
        field.set(null, null);
        prefs.edit().putBoolean("premiumForever", true).commit();
        // With premiumForever saved, onCreate leaves the field null.
        Robo.app().onCreate();
        assertNull(field.get(null));
    }

    /** pack names with an ad row, highlight, apocrypha heading, banner; a tap, also after the psalm screen, opens the player on that pack. */
    @Test
    public void contentsListOpensPlayer() {
        // LAST_PACK 1 marks the Malachi row as the highlighted one checked below.
        prefs.edit().putInt(MainDrawerActivity.LAST_PACK, 1).commit();
        ContentActivity activity = start().get();
        ListView list = activity.findViewById(R.id.list);
        // Four pack rows plus one ad row at index 2.
        assertEquals(5, list.getAdapter().getCount());
        String[] names = {"Zechariah", "Malachi", null, "Tobit", "Judith"};
        for (int i : new int[] {0, 1, 3, 4}) {
            assertEquals(names[i], text(row(activity, i), R.id.text));
            // The apocrypha heading shows only on rows after the ad, Tobit and Judith; the other
            // rows carry an empty heading.
            assertEquals(i > 2 ? activity.getString(R.string.apocralypse_title) : "", text(row(activity, i), R.id.topTextView));
        }
        View ad = row(activity, 2);
        assertEquals("Ad 1", text(ad, R.id.ad_title_view));
        // Row 1, the saved last pack, has a different background from row 0, while row 3 matches
        // row 0.
        int plain = ((ColorDrawable) row(activity, 0).getBackground()).getColor();
        assertTrue(plain != ((ColorDrawable) row(activity, 1).getBackground()).getColor());
        assertEquals(plain, ((ColorDrawable) row(activity, 3).getBackground()).getColor());
        ViewGroup banner = activity.findViewById(R.id.main_ad_banner_view_container);
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        activity.showPsalmOfTheDay(null);
        // The psalm screen is started and backed out of first, so the tap below is checked after
        // returning from it.
        Robo.start(PsalmOfTheDayActivity.class, shadowOf(activity).getNextStartedActivity()).get().onBackPressed();
        // Row 3 is past the ad row, so fromListIndex gives 3 - 1 = 2 and the player opens on pack
        // 2.
        shadowOf(list).performItemClick(3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(MainDrawerActivity.PACK_SOUND_NUMBER, -1));
        assertEquals(2, Robo.start(PlayerActivity.class, next).get().packNumber);
    }

    /** a pack is downloaded, unzipped on completion and deleted after asking. */
    @Test
    public void packDownloadAndDelete() throws Exception {
        ContentActivity activity = start().get();
        // The image on Malachi's row starts that pack's download.
        row(activity, 1).findViewById(R.id.list_image).performClick();
        ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The latest request is taken as having id count - 1.
        long id = dm.getRequestCount() - 1;
        assertEquals(activity.getString(R.string.download_url) + "39.zip", shadowOf(dm.getRequest(id)).getUri().toString());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.pack_download_progress_bar).getVisibility());
        File music = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File zip = new File(music, "39.zip");
        // The test writes the zip itself, with one entry inside a 39 folder, in place of the file
        // DownloadManager would save.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("39/1.mp3"));
            out.write(new byte[] {1, 2, 3});
        }
        // The completion broadcast carrying the request's id makes the screen unpack the zip into
        // the music folder and delete it.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Robo.idle(10);
        assertTrue(new File(music, "39/1.mp3").exists());
        assertFalse(zip.exists());
        ImageView icon = row(activity, 1).findViewById(R.id.list_image);
        // A downloaded pack shows the delete icon; tapping it asks first, and Yes removes the
        // whole folder.
        assertEquals(R.drawable.ic_delete_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(music, "39").exists());
    }

    /** the rate dialog on the control launch; No postpones it by 30, Yes opens the store. */
    @Test
    public void rateDialogOnControlLaunch() {
        // Launch number 10 is the launch on which the rate dialog shows.
        prefs.edit().putInt(MainDrawerActivity.LAUNCH_NUMBER, 10).commit();
        ActivityController<ContentActivity> controller = start();
        assertEquals(controller.get().getString(R.string.Rate_Title), title());
        click(AlertDialog.BUTTON_NEGATIVE);
        controller.pause().stop().destroy();
        // No moves the next control launch 30 on, from 10 to 40.
        assertEquals(40, prefs.getInt(BaseActivity.CONTROL_LAUNCH_NUMBER, 0));
        prefs.edit().putInt(MainDrawerActivity.LAUNCH_NUMBER, 40).commit();
        ContentActivity activity = start().get();
        // On launch 40 the dialog shows again; Yes opens the store page built from
        // ppm_app_store_link and the package name.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(activity.getString(R.string.ppm_app_store_link) + activity.getPackageName(), next.getDataString());
    }

    /** the remove-ads suggestion after the configured days, not on a rate launch; Yes starts the purchase. */
    @Test
    public void removeAdsSuggestion() {
        long fiveDaysAgo = System.currentTimeMillis() - 5 * 24 * 3600 * 1000L;
        // A first launch five days back is enough for the remove-ads suggestion on this start.
        prefs.edit().putLong(MainDrawerActivity.FIRST_LAUNCH_DATE, fiveDaysAgo).commit();
        ActivityController<ContentActivity> controller = start();
        assertEquals(controller.get().getString(R.string.ask_to_remove_ads_title), title());
        click(AlertDialog.BUTTON_POSITIVE);
        // Yes starts the purchase, which here ends in a toast.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // With the last suggestion date cleared and launch 10 saved, the rate dialog shows instead
        // of the suggestion.
        prefs.edit().remove(BaseActivity.LAST_SUGGESTION_REMOVE_ADS_DATE).putInt(MainDrawerActivity.LAUNCH_NUMBER, 10).commit();
        start();
        // The old controller is used only to read the title string.
        assertEquals(controller.get().getString(R.string.Rate_Title), title());
    }

    /** the verse of the day is saved from the assets, shown in the drawer and opens its chapter. */
    @Test
    public void verseOfTheDay() {
        ContentActivity activity = start().get();
        Calendar now = Calendar.getInstance();
        String verse = prefs.getString(MainDrawerActivity.VERSE_OF_THE_DAY, "");
        String source = prefs.getString(MainDrawerActivity.VERSE_SOURCE, "");
        assertEquals(now.get(Calendar.YEAR) + "-" + now.get(Calendar.DAY_OF_YEAR), prefs.getString(MainDrawerActivity.DATE_OF_VERSE_CREATION, ""));
        // The source is a book name, chapter 1 or 2, and today's day of month as the verse number.
        assertTrue(source, source.matches("\\w+ [12]:" + now.get(Calendar.DAY_OF_MONTH)));
        assertEquals(source + ", placeholder verse text.", verse);
        String url = prefs.getString(MainDrawerActivity.VERSE_URL, "");
        String[] packs = activity.getResources().getStringArray(R.array.packNames);
        // The pack folder number is the book's index in packNames plus one, matching getPageUrl's
        // pack + 1.
        int pack = java.util.Arrays.asList(packs).indexOf(source.split(" ")[0]) + 1;
        // The chapter number from the source is used directly as the t file number.
        assertEquals("file:///android_asset/bible/pack" + pack + "/t" + source.split("[ :]")[1] + ".html", url);
        TextView view = activity.findViewById(R.id.verse_of_the_day);
        assertEquals(verse + "\n" + source, view.getText().toString());
        // Tapping the drawer text loads that URL in the web view.
        view.performClick();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    /** premium flags are saved; paid hides the banner and ad rows, and no banner at the next start. */
    @Test
    public void premiumStatusHidesAds() {
        ActivityController<ContentActivity> controller = start();
        ContentActivity activity = controller.get();
        // Both flags are saved at start, and both are false.
        assertTrue(prefs.contains("premiumForever") && prefs.contains("premiumSubscription"));
        assertFalse(prefs.getBoolean("premiumForever", true) || prefs.getBoolean("premiumSubscription", true));
        // Posting a forever purchase through the view model saves the flag, hides the banner and
        // drops the ad row.
        new ViewModelProvider(activity).get(UsersViewModel.class).getPremiumForever().setValue(new PremiumForever(true));
        assertTrue(prefs.getBoolean("premiumForever", false));
        ViewGroup banner = activity.findViewById(R.id.main_ad_banner_view_container);
        assertTrue(banner.getChildAt(0).getVisibility() != View.VISIBLE);
        assertEquals(4, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        controller.pause().stop().destroy();
        // Here premium is posted after create but before start and resume, so the banner container
        // stays empty even after 1100 ms of idling.
        ActivityController<ContentActivity> again = Robolectric.buildActivity(ContentActivity.class).create();
        new ViewModelProvider(again.get()).get(UsersViewModel.class).getPremiumForever().setValue(new PremiumForever(true));
        again.start().postCreate(null).resume().visible();
        Robo.idle(1100);
        assertEquals(0, ((ViewGroup) again.get().findViewById(R.id.main_ad_banner_view_container)).getChildCount());
    }

    /** back closes the open drawer first, then the contents screen. */
    @Test
    public void backClosesDrawerThenScreen() {
        ContentActivity activity = start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Steps 60 frames of 16 ms, calling computeScroll so the close animation advances.
        for (int i = 0; i < 60; i++) {
            Robo.idle(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer; the second finishes the screen.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
