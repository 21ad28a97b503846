/*
 * Runs the main player screen: a list of the current pack's tracks with native ad rows mixed in,
 * play, next and previous controls, and a web view that shows a track's text. The position state
 * (packNumber, listPosition, currentPackArrayId) comes from the launching intent or from
 * preferences. List clicks, the navigation buttons and wallpaper broadcasts change it, and onPause
 * saves it back to preferences. Playback goes through soundService; this class picks the track,
 * starts, stops or pauses it, and swaps the play/pause drawable on actionButton to match.
 * Receivers and audio focus are taken in onCreate and released in onDestroy, and PackAdapter reads
 * the same fields to build every row.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import config.AppLinkHelper;

import java.util.HashSet;


import util.AppUtils;
import downloads.DownloadStore;

public class PlayerActivity extends MainDrawerActivity implements AudioManager.OnAudioFocusChangeListener {

    private static String logTag = "ZDNPLX_MAIN";
    /**
     * True while the web view with a track's text is shown in place of the list; back and showText
     * both use it to switch the list back.
     */
    private boolean showingText = false;
    /**
     * Set from the launch or new intent and consumed once: startRandomMode clears it, so the
     * forced restart happens only for that intent.
     */
    private boolean randomMode = false;
    /**
     * Stops a second focus-loss callback from clicking the button again, which would resume
     * playback; only playButtonListener's play branch clears it.
     */
    private boolean pausedByFocusLoss = false;

    private AudioManager audioManager;
    private DownloadStore downloadStore;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(logTag, "lifecycle onCreate");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        int positionFromIB = 0;
        if (extras != null) {
            packNumber = extras.getInt(PACK_SOUND_NUMBER, 0);
            positionFromIB = extras.getInt(POSITION_IB_PACK_SOUND_NUMBER, 0);
            randomMode = extras.getBoolean(RANDOM_MODE, false);
        }
        // Only a player that was open under the psalm screen restores from it.
        preferences.edit().putBoolean(BACK_FROM_PSALMS, false).apply();

        // Reopening the pack that was open last resumes at its saved row and ignores the intent's
        // position. For example, with LAST_PACK 3 and LAST_POSITION 7, an intent for pack 3 at
        // position 0 opens at 7, while an intent for pack 4 at position 2 opens at 2. When there
        // are no extras, packNumber keeps the value it already had.
        if (packNumber == preferences.getInt(LAST_PACK, 0)) {
            listPosition = preferences.getInt(LAST_POSITION, 0);
        }
        else {
            listPosition = positionFromIB;
        }

        Log.d(logTag, "onCreate packNumber=" + packNumber + " positionInList=" + listPosition);

        // Must be set before the adapter is attached, because PackAdapter reads currentPackArrayId
        // for both the row count and the row text.
        currentPackArrayId = getPackArrayId(packNumber);
        adapter = new PackAdapter(this);
        listView = (ListView) findViewById(R.id.lisM);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setSelection(listPosition);

        selectedSet = new HashSet<>(100);
        // The empty set is only the default for when no "favorites" key is stored. Entries have
        // the form "pack<pack>s<index>", so pack 2, track 5 is "pack2s5".
        selectedSet = preferences.getStringSet("favorites", selectedSet);

        ImageButton returnButton = (ImageButton) findViewById(R.id.menuHome);
        // With only one pack name there is no pack list to go back to. INVISIBLE hides the button
        // but keeps its space in the layout.
        final boolean hasSubdivisions = getResources().getStringArray(R.array.packNames).length != 1;
        returnButton.setVisibility(hasSubdivisions  ? View.VISIBLE : View.INVISIBLE);

        actionButton.setOnClickListener(playButtonListener);

        refreshPlayerView();

        downloadStore = new DownloadStore(this);
        // Every receiver registered here is unregistered in onDestroy. Keep the two lists paired,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(notificationClickReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

        IntentFilter wallpaperFilter = new IntentFilter("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        // The priority only affects ordering when the event is sent as an ordered broadcast.
        wallpaperFilter.setPriority(5);
        registerReceiver(wallpaperUpdateReceiver, wallpaperFilter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        noisyReceiver = new NoisyReceiver();
        registerReceiver(noisyReceiver, intentFilter);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The focus listener is this activity, so losses arrive in onAudioFocusChange. onDestroy
        // abandons the focus again.
        audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        updateProgress();

        Log.d("ZDNPLX_FAV", "PlayerActivity isServiceBound = " + isServiceBound);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(logTag, "onNewIntent intent = " + intent.getExtras() + " isServiceBound = " + isServiceBound);
        // setIntent makes later getIntent calls return this intent instead of the one the activity
        // was first created with.
        setIntent(intent);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packNumber = extras.getInt(PACK_SOUND_NUMBER, 0);
            // Unlike onCreate, a new intent always takes the intent's position, even when the pack
            // is the last saved one.
            listPosition = extras.getInt(POSITION_IB_PACK_SOUND_NUMBER, 0);
            randomMode = extras.getBoolean(RANDOM_MODE, false);
            // stop the currently playing sound
            if (soundService != null) {
                Log.d(logTag, "onNewIntent nSoundService != null");
                // The current track is stopped only when the intent carries extras; an intent
                // without extras only refreshes the view.
                soundService.stopPlayer();
            }
        }

        refreshPlayerView();
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // The focus-loss constants are negative and the gain constants are positive, so this check
        // catches permanent, transient and can-duck losses alike.
        if (focusChange <= 0) {
            if(soundService != null) {
                if (soundService.isPlaying() && !pausedByFocusLoss) {
                    Log.d(logTag, "onAudioFocusChange LOSS -> PAUSE");
                    pausedByFocusLoss = true;
                    // The pause goes through performClick, so playButtonListener's pause branch
                    // runs, which also sets the play drawable and calls pauseAndStopForeground.
                    actionButton.performClick();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isBackFromPsalms = preferences.getBoolean(BACK_FROM_PSALMS, false);
        // The flag is cleared before anything else, so this restore runs once per return from the
        // text screen.
        if (isBackFromPsalms) {
            preferences.edit().putBoolean(BACK_FROM_PSALMS, false).apply();
            // The saved pack and position replace the in-memory ones, and the text view is closed
            // so the list shows again.
            listPosition = preferences.getInt(LAST_POSITION, 0);
            packNumber = preferences.getInt(LAST_PACK, 0);
            Log.d(logTag, "lifecycle onResume after PSALM pack = " + packNumber + " positionInList = " + listPosition);
            showingText = false;
            listView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            refreshPlayerView();
        }
        else {
            Log.d(logTag, "lifecycle onResume pack = " + packNumber + " positionInList = " + listPosition + ", isBackFromPsalms = " + isBackFromPsalms);
        }

        updateProgress();

        // refresh favorites
        selectedSet = new HashSet<>(100);
        // Re-read on every resume, so favorites changed on another screen show up in the heart
        // icons.
        selectedSet = preferences.getStringSet("favorites", selectedSet);

        // update the play button state after a short delay
        new Handler().postDelayed(() -> {
            // Runs 500 ms later. If soundService is still null at that point, the button and
            // random mode are left untouched.
            updatePlayButtonState();
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "lifecycle onPause LAST_PACK = " + packNumber + " LAST_POSITION = " + listPosition);
        // Stops the periodic progress updates while the screen is not visible.
        progressHandler.removeCallbacks(updateRunnable);

        // These keys are what onCreate and onResume read back to restore the position.
        preferences.edit()
            .putInt(LAST_POSITION, listPosition)
            .putInt(LAST_PACK, packNumber)
            .apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "Player lifecycle onDestroy LAST_PACK = " + packNumber + ", LAST_POSITION = " + listPosition);
        progressHandler.removeCallbacks(updateRunnable);
        Log.d(logTag, "onDestroy packNumber=" + packNumber + " positionInList=" + listPosition);

        // Releases the focus requested in onCreate, so this activity gets no more focus callbacks.
        audioManager.abandonAudioFocus(this);

        unregisterReceiver(wallpaperUpdateReceiver);
        unregisterReceiver(noisyReceiver);

        unregisterReceiver(downloadCompleteReceiver);
        unregisterReceiver(notificationClickReceiver);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_player);
    }

    /**
     * A pending random-mode request takes priority over simply mirroring the play state on the
     * button.
     */
    private void updatePlayButtonState() {
        if (soundService != null) {
            if (randomMode) {
                startRandomMode();
            } else {
                if (soundService.isPlaying()) {
                    Log.d(logTag, "onResume Main isMediaPlayerPlaying = true");
                    actionButton.setBackgroundResource(R.drawable.selector_main_pause_button);
                } else {
                    Log.d(logTag, "onResume Main isMediaPlayerPlaying = false");
                    actionButton.setBackgroundResource(R.drawable.selector_main_play_button);
                }
            }
        }
    }

    private boolean isValidTrack(int pack, int position) {
        // Checks the pack against packNames and the position against that pack's own track array.
        // For example, with 3 pack names, pack 3 returns false without looking at any track array.
        if (pack < 0 || pack >= getResources().getStringArray(R.array.packNames).length) {
            return false;
        }
        return position >= 0 && position < getResources().getStringArray(getPackArrayId(pack)).length;
    }

    /**
     * When a track is playing, this stops it and restarts at the current `listPosition`. When
     * nothing is playing, it only stops. So `nextSound`/`previousSound` switch a playing track but
     * leave an idle player idle. `soundService` is assumed non-null while `isServiceBound` is true.
     */
    private void togglePlayback() {
        if (isServiceBound) {
            if (soundService.isPlaying()) {
                soundService.stopPlayer();

                // Switching tracks while playing keeps the pause drawable, because playback
                // restarts right away.
                actionButton.setBackgroundResource(R.drawable.selector_main_pause_button);
                Log.d(logTag, "positionInList = " + listPosition + " getResources().getStringArray(soundsArrayId).length = " + getResources().getStringArray(currentPackArrayId).length);
                // A position past the end of the pack hands over to nextSound, which wraps it into
                // range and calls this method again.
                if (listPosition < getResources().getStringArray(currentPackArrayId).length) {
                    soundService.playTrackWithDefaultActivity(listPosition, packNumber, true);
                }
                else {
                    nextSound(null);
                }

                updatePlayControls();

            } else {
                soundService.stopPlayer();
                actionButton.setBackgroundResource(R.drawable.selector_main_play_button);
            }
        }
        refreshPlayerView();
    }

    public void nextSound(final View view) {

        // Moving past a pack's last track goes to track 0 of the next pack, and past the last pack
        // it goes back to pack 0. For example, with a 10-track pack at position 9, listPosition
        // becomes 10, then 0, and packNumber goes up by one.
        ++listPosition;
        if (listPosition >= getResources().getStringArray(currentPackArrayId).length) {
            listPosition = 0;
            ++packNumber;
            if (packNumber >= getResources().getStringArray(R.array.packNames).length) {
                packNumber = 0;
            }
        }

        // Recomputed after every step, because the pack may have changed and togglePlayback
        // compares against this array's length.
        currentPackArrayId = getPackArrayId(packNumber);
        togglePlayback();
    }

    public void previousSound(final View view) {

        --listPosition;
        // Stepping back from track 0 opens the previous pack at its last track, going from pack 0
        // to the last pack. An empty pack gives length - 1 = -1, which the check below raises to
        // 0.
        if (listPosition < 0) {
            --packNumber;
            if (packNumber < 0) {
                packNumber = getResources().getStringArray(R.array.packNames).length - 1;
            }

            // Only changed when the pack changes; otherwise the current array still applies.
            currentPackArrayId = getPackArrayId(packNumber);
            listPosition = getResources().getStringArray(currentPackArrayId).length - 1;
            if (listPosition < 0) {
                listPosition = 0;
            }
        }

        togglePlayback();
    }

    private void startRandomMode() {
        // Cleared first, so later resumes only update the button instead of restarting playback.
        randomMode = false;

        if(getResources().getBoolean(R.bool.allow_psalms_reader)) {
            // showingText is forced to false so that showText always opens the text view, loading
            // the page for the current pack and position, never closing it.
            showingText = false;
            showText(null);
        }

        Log.d(logTag, "startRandomMode packNumber = " + packNumber + ", positionInList = " + listPosition);
        if (soundService != null) {
            if (soundService.isPlaying()) {
                Log.d(logTag, "startRandomMode nSoundService != null isMediaPlayerPlaying packNumber = " + packNumber + ", positionInList = " + listPosition);
                soundService.stopPlayer();
            }
            Log.d(logTag, "startRandomMode nSoundService != null packNumber = " + packNumber + ", positionInList = " + listPosition);
            // Plays the position from the intent whether or not something was playing.
            soundService.playTrackWithDefaultActivity(listPosition, packNumber, true);

            actionButton.setBackgroundResource(R.drawable.selector_main_pause_button);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(logTag, "lifecycle onBackPressed");
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes layers in order: the drawer first, then the text view, and only then the
        // screen itself.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else if(showingText) {
            showingText = false;
            listView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            // In a single-pack app, back increments and stores `launchNumber`, then finishes the whole
            // task. With several packs it falls through to the default handling.
            if (getResources().getStringArray(R.array.packNames).length == 1) {
                if (canShowAds()) {
                    isAdReady();
                }
                ++launchNumber;
                preferences.edit().putInt(PAGE_MODE, launchNumber).apply();
                finishAffinity();
            }
            else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void showContent(View view) {
        Intent indexIntent = new Intent(PlayerActivity.this, ContentActivity.class);
        // If a ContentActivity is already in the back stack, the activities above it are cleared
        // and that instance gets the intent.
        indexIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra is keyed by the literal "packNumber", not one of the constant keys used for
        // the player's own intents.
        indexIntent.putExtra("packNumber", packNumber);
        startActivity(indexIntent);
    }

    public void showText(View view) {
        if(showingText) {
            showingText = false;
            listView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            showingText = true;
            // INVISIBLE keeps the list's layout space while the web view covers it.
            listView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);

            // The URL is computed only when opening, so it always matches the pack and position
            // current at that moment.
            String url = getPageUrl(packNumber, listPosition);
            webView.loadUrl(url);
        }
    }

    // ======================================== listeners ==================================================================================

    public class NoisyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "MyMusicIntentReceiver onReceive");
            // Becoming noisy is sent when audio output is about to move to the device speaker, for
            // example when headphones are unplugged; playback is paused, not stopped.
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
                if (soundService != null) {
                    actionButton.setBackgroundResource(R.drawable.selector_main_play_button);
                    soundService.pausePlayback();
                }
            }
        }
    }

    private BroadcastReceiver noisyReceiver;

    private BroadcastReceiver wallpaperUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")) {

                Bundle b = intent.getExtras();
                if (b != null) {
                    // Missing extras read as 0. The values are applied only when isValidTrack
                    // accepts them, so an out-of-range broadcast is ignored.
                    int position = b.getInt(WALLPAPER_POSITION);
                    int pack = b.getInt(WALLPAPER_PACK);
                    if (isValidTrack(pack, position)) {
                        listPosition = position;
                        packNumber = pack;
                        updatePlayControls();
                        refreshPlayerView();
                    }
                }
            }
        }
    };

    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d(logTag, "onCompleteDownloadPlayer download ");
            // Defaults to -1 when the extra is missing; such an id is not found in
            // pendingDownloads.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);

            Log.d(logTag, "onCompleteDownloadPlayer id = " + id);
            // pendingDownloads maps download ids to track indexes. Removing the entry ends the
            // spinner that buildItemView shows while containsValue finds the index. An id that is
            // not tracked here still triggers the refresh below.
            Integer pendingTrack = downloadStore.pendingDownloads.get(id);
            if (pendingTrack != null) {
                Log.d(logTag, "onComplete pendingTrack = " + pendingTrack);
                downloadStore.pendingDownloads.remove(id);
            }

            refreshPlayerView();
            updateProgress();
        }
    };

    BroadcastReceiver notificationClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "onNotificationClick download ");
            Toast.makeText(context, "Audio bible!", Toast.LENGTH_SHORT).show();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            Log.d(logTag, "listListener position = " + position + " positionInList=" + listPosition);

            // position counts ad rows too; fromListIndex turns it into a track index before it is
            // compared with listPosition.
            if (listPosition != fromListIndex(position)) {
                // When no service is connected, the click changes nothing, not even listPosition.
                if (soundService != null) {
                    listPosition = fromListIndex(position);
                    soundService.stopPlayer();
                    soundService.playTrackWithDefaultActivity(listPosition, packNumber, true);
                    actionButton.setBackgroundResource(R.drawable.selector_main_pause_button);
                    updatePlayControls();
                }
            }
            else {
                // same sound selected and the service is not playing: start playing it
                if (soundService != null && !soundService.isPlaying()) {
                    soundService.playTrackWithDefaultActivity(listPosition, packNumber, true);
                    actionButton.setBackgroundResource(R.drawable.selector_main_pause_button);
                    updatePlayControls();
                }
            }

            // Redraws every visible row, so the highlight moves to the new current track.
            listView.invalidateViews();
        }
    };

    private View.OnClickListener playButtonListener = v -> {
        if (isServiceBound) {
            if (soundService.isPlaying()) {
                actionButton.setBackgroundResource(R.drawable.selector_main_play_button);
                // Pauses the track rather than stopping it, so the next play resumes this track.
                soundService.pauseAndStopForeground();
            } else {
                // Played again, so that the next focus loss pauses again.
                pausedByFocusLoss = false;
                actionButton.setBackgroundResource(R.drawable.selector_main_pause_button);
                Log.d(logTag, "playButtonListener positionInList = " + listPosition);
                // Playback starts at listPosition when it is still inside the current pack;
                // otherwise nextSound wraps the position into range first.
                if (listPosition < getResources().getStringArray(currentPackArrayId).length) {
                    soundService.playTrackWithDefaultActivity(listPosition, packNumber, true);
                }
                else {
                    nextSound(null);
                }

                updatePlayControls();
            }
        }
    };

    // ========================================== classes ===================================================================================

    public class PackAdapter extends BaseAdapter {

        Context context;
        /**
         * The two view types; their count must match getViewTypeCount so that ListView recycles ad
         * rows and track rows separately.
         */
        final int viewTypeItem = 0;
        final int viewTypeAd = 1;

        public PackAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            // Ad rows fall at ad_list_start and then every ad_list_interval rows, with only as
            // many ad rows as there are loaded nativeAds. For example, with start 3, interval 5
            // and 2 ads, rows 3 and 8 are ads, and row 13 is a track because 13 < 3 + 5 * 2 is
            // false. ad_list_interval must not be 0, or the modulo throws.
            final int relative = position - getResources().getInteger(R.integer.ad_list_start);
            final int interval = getResources().getInteger(R.integer.ad_list_interval);
            // relative >= 0 is needed because a negative relative can still leave a remainder of
            // 0; for example, -5 % 5 is 0.
            boolean isAd = relative % interval == 0 && relative >= 0  && position < getResources().getInteger(R.integer.ad_list_start) + (getResources().getInteger(R.integer.ad_list_interval)) * nativeAds.size();

            return isAd ? viewTypeAd : viewTypeItem;
        }


        public int computeCount() {

            // A pack shorter than ad_list_start gets no ad rows.
            if(getResources().getStringArray(currentPackArrayId).length < getResources().getInteger(R.integer.ad_list_start)) {
                return getResources().getStringArray(currentPackArrayId).length;
            }

            // When fewer ad slots fit than there are ads, the count is tracks + (tracks - start) /
            // interval + 1. For example, with 10 tracks, start 3, interval 5 and 4 ads: 7 / 5 = 1
            // < 4, so the count is 12, with ads at rows 3 and 8.
            if ((getResources().getStringArray(currentPackArrayId).length-getResources().getInteger(R.integer.ad_list_start))/getResources().getInteger(R.integer.ad_list_interval) < nativeAds.size()) {
                return getResources().getStringArray(currentPackArrayId).length + (getResources().getStringArray(currentPackArrayId).length-getResources().getInteger(R.integer.ad_list_start))/getResources().getInteger(R.integer.ad_list_interval) + 1;
            }

            // Otherwise every loaded ad gets a row. For example, with 10 tracks, start 3, interval
            // 5 and 1 ad: 1 < 1 is false, so the count is 11.
            return getResources().getStringArray(currentPackArrayId).length + nativeAds.size();
        }

        @Override
        public int getCount() {
            return computeCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View buildAdView(int position, View view){
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_platform_card, null);
            }

            // With no ads loaded, getItemViewType returns no ad rows, so this guard only keeps a
            // recycled or blank card from being filled.
            if (nativeAds.size() > 0) {
                // getAdCountBefore gives the index into nativeAds for this row.
                int adPosition = getAdCountBefore(position);

                NativeAd nativeAd = nativeAds.get(adPosition);
                NativeAdView adView = (NativeAdView) view.findViewById(R.id.ad_view);

                ImageView imageView = (ImageView) adView.findViewById(R.id.ad_icon);

                NativeAd.Image icon = nativeAd.getIcon();
                if (icon != null) {
                    imageView.setImageDrawable(icon.getDrawable());
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    // An ad without an icon hides the image instead of showing a stale icon from a
                    // recycled card.
                    imageView.setVisibility(View.GONE);
                }
                adView.setIconView(imageView);

                TextView headlineView = (TextView) adView.findViewById(R.id.ad_headline);
                headlineView.setText(nativeAd.getHeadline());
                adView.setHeadlineView(headlineView);

                TextView bodyView = (TextView) adView.findViewById(R.id.ad_body);
                bodyView.setText(nativeAd.getBody());
                adView.setBodyView(bodyView);

                TextView ctaView = (TextView) adView.findViewById(R.id.ad_button_ok);
                ctaView.setText(nativeAd.getCallToAction());
                adView.setCallToActionView(ctaView);

                // setNativeAd is called last, after every asset view has been filled and assigned
                // to the NativeAdView.
                adView.setNativeAd(nativeAd);
            }

            return view;
        }

        public View buildItemView(int position, View view, ViewGroup parent) {
            int viewType = getItemViewType(position);

            if (viewType == viewTypeItem) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.listview_item, null);
                }

                TextView songNameView = (TextView) view.findViewById(R.id.strName);
                // The track text for this row, taken after turning the list index into a track
                // index; it is used for the label and for the share text.
                final String songNameRaw = getResources().getStringArray(currentPackArrayId)[fromListIndex(position)];

                final String pageUrl = getPageUrl(packNumber, fromListIndex(position));

                String shareMessage = getString(R.string.image_share_url);
                switch (getString(R.string.app_type)) {
                    case "quran":
                        songNameView.setText(songNameRaw);
                        shareMessage = getString(R.string.image_q_share_url);
                        break;
                    case "bible":
                        // For "bible", only the part after the last '-' is shown, so "A-B-C" shows
                        // "C". The full text is still used for sharing.
                        String[] arrStr = songNameRaw.split("-");
                        songNameView.setText(arrStr[arrStr.length - 1]);
                        break;
                }

                ImageView shareButton = (ImageView) view.findViewById(R.id.share_button);
                ImageView favoriteButton = (ImageView) view.findViewById(R.id.favorite_psalm_button);

                // Marks the current track's row; because views are recycled, both branches have to
                // set a background.
                if (listPosition == fromListIndex(position)) {
                    view.setBackgroundResource(R.color.active_playimng_backg);
                } else {
                    view.setBackgroundResource(R.color.inactive_playimng_backg);
                }

                if (selectedSet.contains("pack" + packNumber + "s" + fromListIndex(position))) {
                    favoriteButton.setBackgroundResource(R.drawable.heart2);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.heart);
                }

                if (getString(R.string.app_type).equalsIgnoreCase("quran")) {
                    // The file name comes from the track index plus the `verses_in_chapter`
                    // offset, passed through `AppUtils.formatNumber`, with ".mp3" appended.
                    String fileName = AppUtils.formatNumber((fromListIndex(position) + getResources().getInteger(R.integer.verses_in_chapter))) + ".mp3";

                    ImageView downloadView = (ImageView) view.findViewById(R.id.plX_img);
                    ProgressBar indeterminateProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

                    // A track that is still downloading shows the spinner instead of the download
                    // icon.
                    if (downloadStore.pendingDownloads.containsValue(fromListIndex(position))) {
                        downloadView.setVisibility(View.GONE);
                        indeterminateProgressBar.setVisibility(View.VISIBLE);
                    }
                    else {
                        downloadView.setVisibility(View.VISIBLE);
                        indeterminateProgressBar.setVisibility(View.GONE);

                        if (downloadStore.isDownloaded(packNumber, fileName)) {
                            downloadView.setImageResource(R.drawable.ic_dd);
                        } else {
                            downloadView.setImageResource(R.drawable.ic_dp);
                        }
                    }

                    downloadView.setOnClickListener(v -> {
                        Log.d(logTag, "ivDownload onClick");
                        if (downloadStore.isDownloaded(packNumber, fileName)) {
                            new AlertDialog.Builder(PlayerActivity.this, R.style.Theme_App_Dialog_Alert)
                                    .setTitle(getResources().getStringArray(R.array.packNames)[packNumber])
                                    .setMessage(R.string.delete)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, (dialog, arg) -> {
                                        downloadStore.deleteFile(packNumber, fileName);

                                        listView.invalidateViews();
                                    }).create().show();
                        } else {
                            final String folderName = getString(R.string.default_folder_name);
                            // With several packs, the folder comes from pack_url_index_box at this
                            // pack's index; a single-pack app uses default_folder_name.
                            String folderN = getResources().getStringArray(R.array.packNames).length > 1 ? getResources().getStringArray(R.array.pack_url_index_box)[packNumber] : folderName;

                            downloadStore.startDownload(packNumber, folderN, fileName);

                            // The spinner shows at once. downloadCompleteReceiver later removes
                            // the pending entry and refreshes the rows.
                            downloadView.setVisibility(View.GONE);
                            indeterminateProgressBar.setVisibility(View.VISIBLE);
                        }
                    });
                }

                favoriteButton.setOnClickListener(v1 -> {
                    // A copy is edited, as the set returned by getStringSet must not be modified in place.
                    selectedSet = new HashSet<>(selectedSet);
                    if (selectedSet.contains("pack" + packNumber + "s" + fromListIndex(position))) {
                        selectedSet.remove("pack" + packNumber + "s" + fromListIndex(position));
                        favoriteButton.setBackgroundResource(R.drawable.heart);
                        Toast.makeText(getApplicationContext(), getString(R.string.unaddition), Toast.LENGTH_SHORT).show();
                    } else if(selectedSet.size() < 5 || shouldHideAds() || !getString(R.string.ads_value).equals(BaseAdActivity.adProvider)) {
                        selectedSet.add("pack" + packNumber + "s" + fromListIndex(position));
                        favoriteButton.setBackgroundResource(R.drawable.heart2);
                        Toast.makeText(getApplicationContext(), getString(R.string.text_addition), Toast.LENGTH_SHORT).show();
                    } else {
                        showMessageDialog(PlayerActivity.this, getString(R.string.max_favorites_card_message));
                    }

                    // Saved after every click, including the refused case, which writes back an
                    // unchanged copy.
                    preferences.edit().putStringSet("favorites", selectedSet).apply();
                });

                String finalShareMessage = shareMessage;
                shareButton.setOnClickListener(v -> {
                    // Shares the track text, the share message and a blank line, then a download
                    // message followed by the package name. ads_value chooses which download
                    // message is used.
                    String textToShare = songNameRaw + ". " + finalShareMessage + " \n\n" + getString(R.string.download_app_message) + getPackageName();
                    if (getString(R.string.ads_value).equals(AppLinkHelper.INDONESIAN_ADS)) {
                        textToShare = songNameRaw + ". " + finalShareMessage + " \n\n" + getString(R.string.download_indonezian_app_message) + getPackageName();
                    } else if (getString(R.string.ads_value).equals(AppLinkHelper.CHINESE_ADS)) {
                        textToShare = songNameRaw + ". " + finalShareMessage + " \n\n" + getString(R.string.download_chinese_app_message) + getPackageName();
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                    sendIntent.setType("text/plain");

                    Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_action));
                    startActivity(shareIntent);
                });

                ImageView showTextButton = (ImageView) view.findViewById(R.id.show_fragment_button);
                showTextButton.setVisibility(getResources().getBoolean(R.bool.allow_psalms_reader) ? View.VISIBLE : View.GONE);
                showTextButton.setOnClickListener(v -> {
                    // The text opens directly for packs numbered below 40, when ads are hidden, in
                    // "quran" apps, or when ads_value differs from adProvider; all other cases get
                    // a dialog.
                    if(packNumber < 40 || shouldHideAds() || getString(R.string.app_type).equalsIgnoreCase("quran") || !getString(R.string.ads_value).equals(BaseAdActivity.adProvider)) {
                        showingText = true;
                        listView.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        // Uses the pageUrl computed when the row was bound, so it is this row's
                        // text, not necessarily the current track's.
                        webView.loadUrl(pageUrl);
                    }
                    else {
                        showMessageDialog(PlayerActivity.this, getString(R.string.download_text_message));
                    }
                });
            }
            else if (viewType == viewTypeAd) {
                view = buildAdView(position, view);
            }

            return view;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            // Every row, ad or track, goes through buildItemView, which checks the view type
            // itself.
            return buildItemView(position, view, parent);
        }
    }
}
