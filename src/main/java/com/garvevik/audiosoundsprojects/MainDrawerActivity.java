/*
 * Shared base for the app's screens. It starts and binds SoundPlayerService, and drives the player
 * panel's seek bar and time labels from that service. It answers the drawer items by starting the
 * contents, favourites, psalm-of-the-day and player screens, or by loading a page into webView.
 * Preference keys and intent extra names are kept here as public static strings. Progress display
 * is a self-reposting runnable on progressHandler, started in onResume and removed in onPause,
 * while the sleep timer posts sleepRunnable on the inherited handler. Hiding ads clears nativeAds,
 * which also takes ad rows out of the list index arithmetic.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import w4.PurchaseChecker;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * The base of every screen: the drawer and its items, the player panel, the sound service, the
 * text page, the keys that the screens share and their dialogs.
 */
public abstract class MainDrawerActivity extends BaseAdActivity {
    /**
     * Intent extra holding the pack index; onAdFinished, showPsalmOfTheDay and playRandom put it,
     * and the contents test sees PlayerActivity take its packNumber from it.
     */
    public static String PACK_SOUND_NUMBER = "PACK_SOUND_NUMBER";
    /**
     * Intent extra holding the track index within the pack, set by showPsalmOfTheDay and
     * playRandom.
     */
    public static String POSITION_IB_PACK_SOUND_NUMBER = "POSITION_IB_PACK_SOUND_NUMBER";
    /**
     * Extra set to true only by playRandom.
     */
    public static String RANDOM_MODE = "RANDOM_MODE";
    public static String LAST_PACK = "LAST_PACK";
    public static String LAST_POSITION = "LAST_POSITION";
    public static String BACK_FROM_PSALMS = "BACK_FROM_PSALMS";
    public static String PAGE_MODE = "PAGE_MODE";
    public static String LAUNCH_NUMBER = "LAUNCH_NUMBER";
    public static String FIRST_LAUNCH_DATE = "FIRST_LAUNCH_DATE";
    /**
     * Holds the year and day of year joined by a dash, as the contents test reads it.
     */
    public static String DATE_OF_VERSE_CREATION = "DATE_OF_VERSE_CREATION";
    public static String VERSE_OF_THE_DAY = "VERSE_OF_THE_DAY";
    /**
     * Asset page of the verse's chapter; showVerseOfTheDay loads it, or an empty string if nothing
     * is saved.
     */
    public static String VERSE_URL = "VERSE_URL";
    public static String VERSE_SOURCE = "VERSE_SOURCE";
    public static String WALLPAPER_POSITION = "WALLPAPER_POSITION";
    public static String WALLPAPER_PACK = "WALLPAPER_PACK";

    /**
     * Pack whose tracks the player and the progress display use; onAdFinished passes it on as it
     * stands when it runs, so it must hold the chosen pack before openPack.
     */
    protected int packNumber = 0;
    /**
     * Track index passed with packNumber to the service's getDuration in showProgress.
     */
    protected int listPosition = 0;
    protected int currentPackArrayId;
    protected Set<String> selectedSet;
    protected int launchNumber;
    /**
     * Taken once when the activity object is built and not refreshed in this class, so
     * showPsalmOfTheDay counts the day from then.
     */
    protected Calendar calendar = Calendar.getInstance();
    protected WebView webView;
    protected ImageButton actionButton;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * activity, so updateRunnable runs there.
     */
    protected Handler progressHandler = new Handler();
    protected Runnable updateRunnable = () -> showProgress();
    protected SoundPlayerService soundService;
    /**
     * True between the connect and disconnect callbacks; soundService stays null until the first
     * connection, which is why its users check it first.
     */
    protected boolean isServiceBound = false;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to SoundPlayerService.LocalBinder, which fits the in-process
            // binding made in onCreate.
            soundService = ((SoundPlayerService.LocalBinder) binder).getService();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect the service reference is dropped, so later null checks skip
            // service calls until it connects again.
            isServiceBound = false;
            soundService = null;
        }
    };

    /**
     * Stops playback when the chosen sleep time has run out.
     */
    private final Runnable sleepRunnable = () -> {
        // If the service is not connected when the time runs out, nothing happens.
        if (soundService != null) {
            soundService.pauseAndStopForeground();
            // actionButton is null on screens whose layout lacks it.
            if (actionButton != null) {
                actionButton.setBackgroundResource(R.drawable.selector_main_play_button);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.web_view);
        actionButton = (ImageButton) findViewById(R.id.action_button);
        // findViewById returns null for views a layout does not have; the seekBar checks below
        // allow for that.
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        positionText = (TextView) findViewById(R.id.position_text);
        durationText = (TextView) findViewById(R.id.duration_text);
        // The contents screen has no player panel.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        // Started, so that playback goes on when the screen is left, and bound for its controls.
        Intent serviceIntent = new Intent(this, SoundPlayerService.class);
        startService(serviceIntent);
        // BIND_AUTO_CREATE creates the service if the start has not yet done so; the binding is
        // undone in onDestroy.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Only the binding ends here; a started service keeps running until stopService or
        // stopSelf.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView verseView = (TextView) findViewById(R.id.verse_of_the_day);
        // Shows the saved verse and its source on two lines; either part is an empty string until
        // saved.
        verseView.setText(preferences.getString(VERSE_OF_THE_DAY, "") + "\n" + preferences.getString(VERSE_SOURCE, ""));
        if (seekBar != null) {
            // Restarts the progress loop that onPause stopped.
            updateProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the once-a-second refresh while the screen is not in front; onResume posts it
        // again.
        progressHandler.removeCallbacks(updateRunnable);
    }

    @Override
    public void initLayout() {
        // initLayout only forwards to initContentView, which subclasses override.
        initContentView();
    }

    /**
     * Sets the layout of a screen that does not set it in initLayout.
     */
    public void initContentView() {
    }

    @Override
    public boolean shouldHideAds() {
        // Ads hide when either saved premium flag is true, or PurchaseChecker reports the forever
        // product bought.
        return preferences.getBoolean("premiumForever", false) || preferences.getBoolean("premiumSubscription", false)
                || PurchaseChecker.isPurchased(getString(R.string.il_premium_forever_product_id));
    }

    @Override
    protected void updateAdVisibility() {
        // Ad rows go with the banner once ads are hidden.
        if (shouldHideAds()) {
            // Emptying nativeAds makes getAdCountBefore return 0, so fromListIndex maps rows
            // straight to packs; the premium test sees 4 rows instead of 5.
            nativeAds.clear();
        }
        super.updateAdVisibility();
    }

    /**
     * Opens the pack chosen on the contents list once the interstitial check is done.
     */
    public void openPack(int checkNumber) {
        // checkNumber is only handed to showInterstitialAd; the pack itself is opened by
        // onAdFinished.
        showInterstitialAd(checkNumber);
    }

    @Override
    void onAdFinished() {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(PACK_SOUND_NUMBER, packNumber);
        startActivity(intent);
    }

    public int getPackArrayId(int pack) {
        // Quran apps keep all their tracks in sounds_array1.
        if (getString(R.string.app_type).equalsIgnoreCase("quran")) {
            pack = 0;
        }
        // getIdentifier looks the array up by name, so pack 0 gives sounds_array1 and pack 2 gives
        // sounds_array3; it returns 0 when no such array exists.
        return getResources().getIdentifier("sounds_array" + (pack + 1), "array", getPackageName());
    }

    /**
     * The asset page of a pack's track, e.g. pack 0, track 2 gives ".../bible/pack1/t3.html".
     */
    public String getPageUrl(int pack, int track) {
        return "file:///android_asset/" + getString(R.string.verse_source) + "/pack" + (pack + 1) + "/t" + (track + 1) + ".html";
    }

    /**
     * The number of ad rows above a list row: they stand at ads_cell_first and every
     * ads_cell_step rows after it, one for each loaded native ad.
     */
    public int getAdCountBefore(int position) {
        int first = getResources().getInteger(R.integer.ads_cell_first);
        // Rows up to and including ads_cell_first have no ad row above them, which covers the ad
        // row standing at that index.
        if (position <= first) {
            return 0;
        }
        // Example with ads_cell_first 2 and ads_cell_step 5: row 3 gives (3-2-1)/5+1 = 1 and row 8
        // gives (8-2-1)/5+1 = 2. With only one loaded ad, the min caps row 8 at 1.
        return Math.min(nativeAds.size(), (position - first - 1) / getResources().getInteger(R.integer.ads_cell_step) + 1);
    }

    /**
     * The pack or track index of a list row, ad rows taken out.
     */
    public int fromListIndex(int position) {
        // On the contents list of the tests, row 3 gives 3 - 1 = 2, the pack a tap on that row
        // opens.
        return position - getAdCountBefore(position);
    }

    public void refreshPlayerView() {
        // Must follow any change of packNumber so rows read the new pack's track array;
        // invalidateViews redraws the visible rows.
        currentPackArrayId = getPackArrayId(packNumber);
        if (listView != null) {
            listView.invalidateViews();
        }
    }

    public void updatePlayControls() {
        if (seekBar != null) {
            // Puts the bar back to the start for a new track before the loop shows its real
            // position.
            seekBar.setProgress(0);
        }
        updateProgress();
    }

    /**
     * Shows the position and duration of the current track, again every second.
     */
    public void updateProgress() {
        // Removing first keeps a single chain of posts; without it, each call would add another
        // loop firing every second.
        progressHandler.removeCallbacks(updateRunnable);
        progressHandler.post(updateRunnable);
    }

    private void showProgress() {
        // isMediaReady keeps duration and position from being read off an unprepared player. The
        // repost below happens either way, so the loop keeps polling until playback is ready.
        if (soundService != null && soundService.isMediaReady()) {
            int duration = soundService.getDuration(listPosition, packNumber, true, true);
            int position = soundService.getCurrentPosition();
            // Max is set before progress because SeekBar clamps progress to its current max.
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            positionText.setText(formatTime(position));
            durationText.setText(formatTime(duration));
        }
        // Reposts itself; only removeCallbacks in updateProgress or onPause ends the loop.
        progressHandler.postDelayed(updateRunnable, 1000);
    }

    private static String formatTime(int millis) {
        // Minutes and seconds from milliseconds: 125000 gives 125000/60000 = 2 and 125 % 60 = 5,
        // so "2:05". Minutes are not wrapped into hours.
        return String.format(Locale.US, "%d:%02d", millis / 60000, millis / 1000 % 60);
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Seeks only when the drag ends, so one drag issues one seek rather than one per
            // progress change.
            if (soundService != null) {
                soundService.seekMediaTo(bar.getProgress());
            }
        }
    };

    /**********************************************************************************************
     * Drawer items
     **********************************************************************************************/

    public void showContent(View view) {
        Intent intent = new Intent(this, ContentActivity.class);
        // CLEAR_TOP returns to an existing ContentActivity in the task and finishes the screens
        // above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void showFavorites(View view) {
        startActivity(new Intent(this, FavoritesActivity.class));
    }

    /**
     * The psalm of the day is the same pack and track all day long.
     */
    public void showPsalmOfTheDay(View view) {
        // With 4 packs, day 45 gives pack 45 % 4 = 1; if that pack has 3 tracks, the track is 45 %
        // 3 = 0. The modulo keeps both indices in range on any day.
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int pack = day % getResources().getStringArray(R.array.packNames).length;
        Intent intent = new Intent(this, PsalmOfTheDayActivity.class);
        intent.putExtra(PACK_SOUND_NUMBER, pack);
        intent.putExtra(POSITION_IB_PACK_SOUND_NUMBER, day % getResources().getStringArray(getPackArrayId(pack)).length);
        startActivity(intent);
    }

    public void playRandom(View view) {
        Random random = new Random();
        // nextInt(n) returns 0 to n-1, so pack and track stay in range; the track count is read
        // from the chosen pack's own array.
        int pack = random.nextInt(getResources().getStringArray(R.array.packNames).length);
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(PACK_SOUND_NUMBER, pack);
        intent.putExtra(POSITION_IB_PACK_SOUND_NUMBER, random.nextInt(getResources().getStringArray(getPackArrayId(pack)).length));
        intent.putExtra(RANDOM_MODE, true);
        startActivity(intent);
    }

    /**
     * Opens the chapter of the saved verse of the day in the text page.
     */
    public void showVerseOfTheDay(View view) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        if (listView != null) {
            // Hides the list so the loaded page stands in its place; screens without a list skip
            // this.
            listView.setVisibility(View.INVISIBLE);
        }
        webView.setVisibility(View.VISIBLE);
        // Loads an empty URL when no verse has been saved.
        webView.loadUrl(preferences.getString(VERSE_URL, ""));
    }

    public void showTimerDialog(View view) {
        // The timer dialog opens when ads are hidden or the ad provider differs. Otherwise a
        // message is shown instead.
        if (shouldHideAds() || !getString(R.string.ads_value).equals(BaseAdActivity.adProvider)) {
            // Id 0 is built by onCreateDialog; Activity.showDialog creates that dialog once and
            // reuses it afterwards.
            showDialog(0);
        }
        else {
            showMessageDialog(MainDrawerActivity.this, getString(R.string.download_sounds_message));
        }
    }

    /**
     * The sleep timer: the chosen minutes stop playback.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        String[] minutes = getResources().getStringArray(R.array.sleep_timer_minutes);
        return new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(R.string.sleep_timer_title)
                .setItems(minutes, (dialog, which) -> {
                    // Cancels any earlier timer, so only the latest choice stops playback.
                    handler.removeCallbacks(sleepRunnable);
                    // Each entry is read as whole minutes: "15" gives 15 * 60000L = 900000 ms. The
                    // long literal keeps large minute counts from overflowing int, and a
                    // non-numeric entry throws NumberFormatException.
                    handler.postDelayed(sleepRunnable, Integer.parseInt(minutes[which]) * 60000L);
                })
                .create();
    }

    /**********************************************************************************************
     * Dialogs
     **********************************************************************************************/

    public void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Its Yes starts the remove-ads purchase.
     */
    public void showPremiumRequiredDialog(Context context, String message) {
        // adController comes from the superclass; No only closes the dialog.
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setMessage(message)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> adController.purchaseRemoveAds())
                .create()
                .show();
    }
}
