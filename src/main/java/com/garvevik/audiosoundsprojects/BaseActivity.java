/*
 * Shows a list of packs, mixing pack rows with native ad rows, on top of MainDrawerActivity.
 * onCreate restores the selected pack, registers a download-complete receiver, builds a
 * PackAdapter and routes row clicks to openPack. Pack rows can start a download through
 * DownloadStore; the receiver unzips the finished zip into the app's music folder, clears the
 * pending entry and redraws the list. onCreate also runs the rate dialog, the remove-ads
 * suggestion and the daily verse update in that order, and onDestroy saves the launch counter that
 * the rate dialog compares against controlNumber.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import downloads.DownloadStore;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;

public abstract class BaseActivity extends MainDrawerActivity {
    protected static String LOG_TAG = "ZDNPLX_CONTENT";
    public static String LAST_SUGGESTION_REMOVE_ADS_DATE = "LAST_SUGGESTION_REMOVE_ADS_DATE";

    private DownloadStore downloadStore;

    /**
     * Launch number at which the rate dialog appears. showLaunchDialog reloads it from preferences
     * (default 10), each postponement raises it by 30, and onDestroy writes it back, so this
     * initial 5 matters only if showLaunchDialog never ran.
     */
    private int controlNumber = 5;

    /**
     * Counts pack clicks in this activity instance; openPack receives the value before it is
     * incremented, so the first click passes 0.
     */
    private int clickCount = 0;

    /**
     * The list position includes ad rows, so it goes through fromListIndex before it is stored as
     * packNumber.
     */
    private AdapterView.OnItemClickListener packClickListener = (parent, v, position, id) -> {
        packNumber = fromListIndex(position);
        openPack(clickCount);
        clickCount++;
    };

    /**
     * Preference key of the launch number at which the rate dialog is shown
     */
    public static String CONTROL_LAUNCH_NUMBER = "CONTROL_LAUNCH_NUMBER";

    /**
     * Handles DownloadManager completion broadcasts. The download id (-1 when the extra is
     * missing) is looked up in pendingDownloads, and only ids found there get unzipped and
     * finished. The list is redrawn in every case so that rows can drop their progress bars.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "onComplete download ");
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.d(LOG_TAG, "complete download id = " + downloadId);
            File file = null;
            File rootPath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            // Downloads this store did not start map to null and skip straight to the redraw.
            Integer resultPack = downloadStore.pendingDownloads.get(downloadId);
            if (resultPack != null) {
                Log.d(LOG_TAG, "onComplete pack = " + resultPack);
                // Rebuilds the same name PackAdapter passes to downloadPack: pack index 2 with
                // ads_start 0 gives "3.zip".
                String fileName = "" + (resultPack + 1 + getResources().getInteger(R.integer.ads_start)) + ".zip";
                if (rootPath != null) {
                    try {
                        file = new File(rootPath, fileName);
                        downloadStore.unzip(file, rootPath);
                    } catch (IOException e) {
                        Log.d(LOG_TAG, "IOException -> " + e.getMessage());
                        Toast.makeText(context, "Unzip failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Clearing the pending entry is what makes getView show the download or delete
                // icon again instead of the progress bar. It happens even when the unzip failed.
                downloadStore.pendingDownloads.remove(downloadId);
                downloadStore.finishDownload(fileName);
            }
            listView.invalidateViews();
        }
    };

    /**
     * Launches the Google PlayStore app at the listing page of this app
     */
    private void openAppStoreListing(DialogInterface dialog, int buttonId) {
        // The store link string with the package name appended forms the URI opened by
        // ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.ppm_app_store_link) + getPackageName()));
        startActivity(intent);
    }

    /**
     * Returns the text of the first line in the asset that contains a verse span whose id begins
     * with the day number, or an empty string when no line matches or the asset cannot be read.
     */
    private String readVerseFromAssets(int todayDayofMonth, String path) {
        String verse = "";
        BufferedReader in = null;
        String mLine;
        String searchString = "<span class=\"verse\" id=\"" + todayDayofMonth;
        Log.d(LOG_TAG, "searchString = " + searchString);
        try {
            in = new BufferedReader(new InputStreamReader(getAssets().open(path)));
            while ((mLine = in.readLine()) != null) {
                if (mLine.contains(searchString)) {
                    // Removes the exact number span so that only the verse words remain; Jsoup
                    // then strips the remaining markup to plain text.
                    mLine = mLine.replaceFirst("<span class=\"verse\" id=\"" + todayDayofMonth + "\">" + todayDayofMonth + "</span>", "");
                    Log.d(LOG_TAG, "mLine = " + mLine);
                    Element verseElement = Jsoup.parse(mLine);
                    Log.d(LOG_TAG, "span.text() = " + verseElement.text());
                    verse = verseElement.text();
                    break;
                }
            }
        } catch (IOException e) {
            // ignored, the verse found so far is returned
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return verse;
    }

    /**
     * Picks a verse for today at most once per date key, and only when the verse feature is on,
     * the source is "bible" and the app is not the full version. It chooses a random book (pack
     * index) and a random chapter from that book's array, and uses the day of the month as the
     * verse number.
     */
    private void updateDailyVerse() {
        String dateOfLastCreation = preferences.getString(MainDrawerActivity.DATE_OF_VERSE_CREATION, "");
        // The key is year, dash, day of year; comparing it with the saved key decides whether a
        // new verse is due.
        String todayCreationDate = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR);
        Log.d(LOG_TAG, "dateOfVerseCreation = " + dateOfLastCreation);
        Log.d(LOG_TAG, "todayCreationDate = " + todayCreationDate);

        if (!todayCreationDate.equalsIgnoreCase(dateOfLastCreation) && getResources().getBoolean(R.bool.showVerseOfTheDay) &&
                getString(R.string.verse_source).equalsIgnoreCase("bible") &&
                !getResources().getBoolean(R.bool.isFullVersion)) {
            int randomBook = new Random().nextInt(getResources().getStringArray(R.array.packNames).length);
            int randomChapterIndex = getPackArrayId(randomBook);
            int randomChapter = new Random().nextInt(getResources().getStringArray(randomChapterIndex).length);
            int todayDayofMonth = calendar.get(Calendar.DAY_OF_MONTH);

            String bookName = getResources().getStringArray(R.array.packNames)[randomBook];
            // Book name plus chapter and day: chapter index 2 on the 7th gives "<book> 3:7".
            String verseSource = bookName + " " + (randomChapter + 1) + ":" + todayDayofMonth;
            // Book index 0 and chapter index 2 give "bible/pack1/t3.html"; wbVerseUrl points at
            // the same asset through the android_asset URL scheme.
            String path = "bible/pack" + (randomBook + 1) + "/t" + (randomChapter + 1) + ".html";
            String wbVerseUrl = "file:///android_asset/bible/pack" + (randomBook + 1) + "/t" + (randomChapter + 1) + ".html";
            Log.d(LOG_TAG, "path = " + path);
            String verseText = readVerseFromAssets(todayDayofMonth, path);
            // An empty result makes the method call itself with new random picks, so it returns
            // only after some chapter yields text for today's verse number.
            if (verseText.isEmpty()) {
                updateDailyVerse();
            } else {
                // The date is saved together with the verse, so the next call on the same day
                // leaves the verse untouched.
                preferences.edit().putString(MainDrawerActivity.VERSE_OF_THE_DAY, verseText).apply();
                preferences.edit().putString(MainDrawerActivity.DATE_OF_VERSE_CREATION, todayCreationDate).apply();
                preferences.edit().putString(MainDrawerActivity.VERSE_URL, wbVerseUrl).apply();
                preferences.edit().putString(VERSE_SOURCE, verseSource).apply();
            }
        }
    }

    /**
     * Saves the Premium status under the given key in preferences and refreshes
     * the dialogs and ads when the status changed.
     *
     * @param key           preference key of the status
     * @param isUserPremium the new Premium status
     */
    protected void savePremiumStatus(String key, Boolean isUserPremium) {
        Log.d(LOG_TAG, "savePremiumStatus");
        // An unset key reads as false, so the first save of true counts as a change.
        boolean isLegacyPaidUser = preferences.getBoolean(key, false);
        // Saved before the refresh, so that the refresh reads the new status.
        preferences.edit().putBoolean(key, isUserPremium).apply();
        // isUserPremium must be non-null, since both putBoolean and this comparison unbox it.
        if (isUserPremium != isLegacyPaidUser) {
            // status changed, refresh dialogs and ads
            showLaunchDialog();
            updateAdVisibility();
        }
    }

    /**
     * Shows a dialog at the designed number of launches inviting the user to rate the app.
     */
    public void showLaunchDialog() {
        // The dialog appears only when the counters are exactly equal. With the defaults,
        // launchNumber 1 and controlNumber 10, it shows once onDestroy has raised the counter to
        // 10. "No" or cancel moves the target to 40, while "yes" leaves it in place so the counter
        // moves past it.
        launchNumber = preferences.getInt(MainDrawerActivity.LAUNCH_NUMBER, 1);
        controlNumber = preferences.getInt(CONTROL_LAUNCH_NUMBER, 10);
        Log.d(LOG_TAG, "Launch number = " + launchNumber + " Control number = " + controlNumber);
        if (launchNumber == controlNumber) {
            new AlertDialog.Builder(BaseActivity.this, R.style.AlertDialogCustom)
                    .setTitle(R.string.Rate_Title)
                    .setMessage(R.string.Rate_Content)
                    .setNegativeButton(android.R.string.no, (dialog, which) -> postponeLaunchDialog(dialog, which))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> openAppStoreListing(dialog, which))
                    .setOnCancelListener(dialogInterface -> postponeLaunchDialogOnCancel(dialogInterface))
                    .create()
                    .show();
        }
    }

    /**
     * Shows a dialog inviting the user to remove ads once the configured number of days has passed.
     */
    public void showSuggestionToRemoveAdsDialog() {
        Log.d(LOG_TAG, "showSuggestionToRemoveAdsDialog isRemoveAds" + shouldHideAds());
        // -1 marks an unset first launch date, which is then recorded as now.
        long firstLaunchDate = preferences.getLong(FIRST_LAUNCH_DATE, -1);
        if (firstLaunchDate == -1) {
            firstLaunchDate = Calendar.getInstance().getTimeInMillis();
            preferences.edit().putLong(FIRST_LAUNCH_DATE, firstLaunchDate).apply();
        }
        if (!shouldHideAds()) {
            long currentDate = Calendar.getInstance().getTimeInMillis();
            // The currentDate default cannot apply here, because the first launch date was stored
            // just above.
            long firstSuggestionToRemoveAds = preferences.getLong(FIRST_LAUNCH_DATE, currentDate);
            long lastSuggestionToRemoveAds = preferences.getLong(LAST_SUGGESTION_REMOVE_ADS_DATE, -1);
            long difference;
            // days since the last suggestion, or since the first launch if there was none
            if (lastSuggestionToRemoveAds != -1) {
                Log.d(LOG_TAG, "showSuggestionToRemoveAdsDialog lastSuggestionDate" + lastSuggestionToRemoveAds);
                long diff = (currentDate - lastSuggestionToRemoveAds) / 1000;
                // Milliseconds become whole days; if the configured value is 3, the dialog needs
                // at least 4 full days.
                difference = diff / 60 / 60 / 24;
            } else {
                Log.d(LOG_TAG, "showSuggestionToRemoveAdsDialog firstLaunchDate" + firstSuggestionToRemoveAds);
                long diff = (currentDate - firstSuggestionToRemoveAds) / 1000;
                difference = diff / 60 / 60 / 24;
            }
            // Days are whole and truncated, so 36 hours count as 1. The dialog needs strictly more
            // than the configured days, and it stays hidden on a launch where the rate dialog is
            // due. That check relies on showLaunchDialog having already loaded launchNumber and
            // controlNumber.
            if (difference > getResources().getInteger(R.integer.suggest_remove_ads_days_after_installation) && launchNumber != controlNumber) {
                Log.d(LOG_TAG, "showSuggestionToRemoveAdsDialog");
                //saving last shown date
                preferences.edit().putLong(LAST_SUGGESTION_REMOVE_ADS_DATE, currentDate).apply();
                //showing dialog
                new AlertDialog.Builder(BaseActivity.this, R.style.AlertDialogCustom)
                        .setTitle(R.string.ask_to_remove_ads_title)
                        .setMessage(R.string.ask_to_remove_ads_content)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> onSuggestionAccepted(dialog, which))
                        .create()
                        .show();
            }
        }
    }

    /**
     * Initializes the UI for the new content style
     */
    @Override
    public void initContentView() {
        // The ads flag is set before the layout is inflated.
        mobileAdsEnabled = true;
        setContentView(R.layout.activity_content_new);
    }

    /**
     * Closes the navigation drawer if it is open; otherwise goes back unless the ad check takes the back press.
     */
    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "lifecycle onBackPressed");
        //check main drawer
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // if navigation drawer is opened, hide navigation drawer
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // When ads can be shown and isAdReady returns true, super.onBackPressed is skipped, so
            // this press does not close the activity.
            if (canShowAds()) {
                if (!isAdReady()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // An extra of 0 is treated like a missing extra and falls back to the last stored pack.
        if (extras != null) {
            packNumber = extras.getInt("packNumber", 0);
        }
        if (packNumber == 0) {
            packNumber = preferences.getInt(LAST_PACK, 0);
        }
        String[] packs = getResources().getStringArray(R.array.packNames);
        // With a single pack the player is started right away, but this activity still finishes
        // its own setup below.
        if (packs.length == 1) {
            Intent intent = new Intent(BaseActivity.this, PlayerActivity.class);
            intent.putExtra(PACK_SOUND_NUMBER, 0);
            startActivity(intent);
        }
        // Subclass hook; it runs before the sleep layout and the list are looked up.
        initViews();
        LinearLayout layoutSetSleep = (LinearLayout) findViewById(R.id.layout_set_sleep);
        layoutSetSleep.setVisibility(View.GONE);
        Log.d(LOG_TAG, "lifecycle onCreate packNumber = " + packNumber);
        // DownloadStore is created before the receiver and the adapter, because both read its
        // pendingDownloads.
        downloadStore = new DownloadStore(BaseActivity.this);
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        adapter = new PackAdapter(this);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(packClickListener);
        // packNumber is a pack index passed as a list position, so ad rows ahead of it can shift
        // which row is selected.
        listView.setSelection(packNumber);
        // Show all Dialogs
        showLaunchDialog();
        showSuggestionToRemoveAdsDialog();
        // Deal with verse of the day
        updateDailyVerse();
    }

    /**
     * Initialize UI after the content style is set.
     */
    protected abstract void initViews();

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "lifecycle onDestroy packNumber " + packNumber);
        super.onDestroy();
        // Counts each destruction of this activity as one launch, and saves controlNumber beside
        // it so postponements persist.
        launchNumber += 1;
        preferences.edit()
                .putInt(LAUNCH_NUMBER, launchNumber)
                .putInt(CONTROL_LAUNCH_NUMBER, controlNumber)
                .apply();
        // Pairs with the registration in onCreate.
        unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "lifecycle onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 33 is handled, and it only logs the result; other codes are ignored.
        switch (requestCode) {
            case 33:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(LOG_TAG, "onRequestPermissionsResult PERMISSION GRANTED READ_EXTERNAL_STORAGE");
                } else {
                    Log.d(LOG_TAG, "onRequestPermissionsResult PERMISSION DENIED READ_EXTERNAL_STORAGE");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored pack on every resume, replacing any value taken from the intent in
        // onCreate.
        packNumber = preferences.getInt(LAST_PACK, 0);
        Log.d(LOG_TAG, "lifecycle onResume");
        Log.d(LOG_TAG, "onResume packNumber = " + packNumber);
        // Redrawing refreshes the row highlight and the download state after returning from other
        // screens.
        listView.invalidateViews();
        listView.setSelection(packNumber);
    }

    @Override
    public void showContent(View view) {
        Log.d(LOG_TAG, "lifecycle showContent packNumber = " + packNumber);
        Intent intent = new Intent(this, ContentActivity.class);
        // CLEAR_TOP reuses an existing ContentActivity in the task and clears the activities above
        // it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("packNumber", packNumber);
        startActivity(intent);
    }

    /**********************************************************************************************
     * Callbacks for all dialogs
     **********************************************************************************************/

    private void postponeLaunchDialog(DialogInterface dialogInterface, int i) {
        // Moves the rate dialog 30 launches later; the value is saved in onDestroy.
        controlNumber += 30;
    }

    private void postponeLaunchDialogOnCancel(DialogInterface dialogInterface) {
        controlNumber += 30;
    }

    private void onSuggestionAccepted(DialogInterface dialog, int whichButton) {
        // user accepted removing ads
        adController.purchaseRemoveAds();
    }

    /**
     * Adapter over pack rows and native ad rows. getItemViewType decides the kind of each
     * position; pack rows map to pack indexes through fromListIndex, and ad rows map to ads
     * through getAdCountBefore.
     */
    public class PackAdapter extends BaseAdapter {
        Context context;
        final int TYPE_ITEM = 0;
        final int TYPE_AD = 1;

        public PackAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = null;
            switch (type) {
                case TYPE_ITEM:
                    if (convertView == null) {
                        view = getLayoutInflater().inflate(R.layout.pack_title_row_layout, null);
                    } else {
                        view = convertView;
                    }
                    TextView titleTextView = (TextView) view.findViewById(R.id.text);
                    titleTextView.setText(getResources()
                            .getStringArray(R.array.packNames)[fromListIndex(position)]);

                    TextView topTextView = (TextView) view.findViewById(R.id.topTextView);
                    // The label appears for pack numbers (index + 1 + ads_start) of 40 or more,
                    // and only in "bible" mode: with ads_start 0, index 39 gives 40 and shows it.
                    if (fromListIndex(position) + 1 + getResources().getInteger(R.integer.ads_start) >= 40 &&
                            getString(R.string.verse_source).equalsIgnoreCase("bible")) {
                        topTextView.setText(getString(R.string.apocralypse_title));
                    } else {
                        topTextView.setText("");
                    }

                    final ImageView imageView = (ImageView) view.findViewById(R.id.list_image);
                    final ImageView playImageView = (ImageView) view.findViewById(R.id.start_audio);
                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pack_download_progress_bar);
                    progressBar.setVisibility(View.GONE);
                    // Highlights the row of the currently selected pack.
                    if (packNumber == fromListIndex(position)) {
                        view.setBackgroundResource(R.drawable.list_row_bg_highlight);
                    } else {
                        view.setBackgroundResource(R.drawable.list_row_bg);
                    }

                    final String fileName = "" + (fromListIndex(position) + 1 + getResources().getInteger(R.integer.ads_start)) + ".zip";
                    final String packName = "" + (fromListIndex(position) + 1 + getResources().getInteger(R.integer.ads_start));
                    // Download controls exist only for the "bible" source without offline packs;
                    // every other case just shows the play icon.
                    if (!getString(R.string.verse_source).equalsIgnoreCase("bible") || getResources().getBoolean(R.bool.offlinePacks)) {
                        playImageView.setVisibility(View.VISIBLE);
                    } else if (downloadStore.pendingDownloads.containsValue(fromListIndex(position))) {
                        imageView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        if (downloadStore.isPackDownloaded(packName)) {
                            imageView.setImageResource(R.drawable.ic_delete_black_24dp);
                        } else {
                            imageView.setImageResource(R.drawable.ic_file_download_black_24dp);
                        }
                    }
                    // The click checks the download state again at click time, so a pack that
                    // finished after the row was drawn offers deletion.
                    imageView.setOnClickListener(v -> {
                        if (downloadStore.isPackDownloaded(packName)) {
                            new AlertDialog.Builder(BaseActivity.this, R.style.AlertDialogCustom)
                                    .setTitle(getResources().getStringArray(R.array.packNames)[fromListIndex(position)])
                                    .setMessage(R.string.pack_name_delete_message)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                        // Deletes the entry named by the pack number without
                                        // ".zip" in the music folder, which is also where the
                                        // receiver unzips.
                                        File dl = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), packName);
                                        downloadStore.deletePack(dl);
                                        listView.invalidateViews();
                                    })
                                    .create()
                                    .show();
                        } else {
                            downloadStore.downloadPack(fromListIndex(position), getString(R.string.download_url), fileName);
                            // Switches the row to the progress bar immediately, without waiting
                            // for the next redraw.
                            imageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                    break;

                case TYPE_AD:
                    view = bindAdView(position, convertView);
                    break;
            }
            return view;
        }

        @Override
        public int getCount() {
            int result;
            // With N packs, F = ads_cell_first, S = ads_cell_step and A loaded ads: fewer than F
            // packs gives N rows. If (N-F)/S < A, the result is N plus (N-F)/S + 1; otherwise N +
            // A. Example: N=10, F=3, S=4, A=5 gives 7/4 = 1 < 5, so 12 rows; with A=1 the test
            // fails and the count is 11.
            if (getResources().getStringArray(R.array.packNames).length < getResources().getInteger(R.integer.ads_cell_first)) {
                result = getResources().getStringArray(R.array.packNames).length;
            } else if ((getResources().getStringArray(R.array.packNames).length - getResources().getInteger(R.integer.ads_cell_first)) /
                    getResources().getInteger(R.integer.ads_cell_step) < nativeAds.size()) {
                result = getResources().getStringArray(R.array.packNames).length +
                        ((getResources().getStringArray(R.array.packNames).length - getResources().getInteger(R.integer.ads_cell_first)) /
                                getResources().getInteger(R.integer.ads_cell_step) + 1);
            } else {
                result = getResources().getStringArray(R.array.packNames).length + nativeAds.size();
            }
            return result;
        }

        /**
         * Binds the native ad for the given position to an ad row
         */
        public View bindAdView(int position, View view) {
            // A recycled ad row is reused as it is; otherwise a new row is inflated without a
            // parent.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.settings_ad_row_layout, null);
            }
            // With no ads loaded the row stays empty, but getItemViewType never returns TYPE_AD
            // while nativeAds is empty.
            if (nativeAds.size() > 0) {
                NativeAd ad = nativeAds.get(getAdCountBefore(position));
                NativeAdView adView = (NativeAdView) view.findViewById(R.id.ad_view);
                ImageView icon = (ImageView) adView.findViewById(R.id.ad_icon_view);
                NativeAd.Image icon_drawable = ad.getIcon();
                if (icon_drawable != null) {
                    icon.setImageDrawable(icon_drawable.getDrawable());
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
                adView.setIconView(icon);
                TextView title = (TextView) adView.findViewById(R.id.ad_title_view);
                title.setText(ad.getHeadline());
                adView.setHeadlineView(title);
                TextView description = (TextView) adView.findViewById(R.id.ad_body_view);
                description.setText(ad.getBody());
                adView.setBodyView(description);
                TextView callToAction = (TextView) adView.findViewById(R.id.ad_button_view);
                callToAction.setText(ad.getCallToAction());
                adView.setCallToActionView(callToAction);
                // The ad is attached after the icon, headline, body and call-to-action views are
                // registered with the ad view.
                adView.setNativeAd(ad);
            }
            return view;
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified only by position, so the item is the position itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView hand a recycled pack row only to pack positions and
            // a recycled ad row only to ad positions.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A position is an ad row when it equals F + k·S for k from 0 to A-1: F=3, S=4 and A=2
            // give ad rows at 3 and 7. The >= 0 test is needed because Java's remainder of -4 by 4
            // is also 0.
            if (((position - getResources().getInteger(R.integer.ads_cell_first))
                    % getResources().getInteger(R.integer.ads_cell_step)) == 0 &&
                    (position - getResources().getInteger(R.integer.ads_cell_first)) >= 0 &&
                    position < getResources().getInteger(R.integer.ads_cell_first) +
                            getResources().getInteger(R.integer.ads_cell_step) * nativeAds.size()) {
                return TYPE_AD;
            } else {
                return TYPE_ITEM;
            }
        }
    }
}
