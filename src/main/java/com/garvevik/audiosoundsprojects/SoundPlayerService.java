/*
 * Plays one audio track at a time for the app's screens and for media controls, through a single
 * MediaPlayer that the service rebuilds for each new item. An item is either a track index within
 * a pack index, or an entry of a favorites list whose two embedded numbers give the pack and
 * track. Each new player takes its audio from bundled assets, then a file under the app's external
 * music folder, then a URL built from string resources, with asset and file failures falling back
 * to the URL. A MediaSessionCompat turns notification buttons and media button intents into calls
 * on the same play, skip and stop methods. The player, the prepared flag, the favorite mode and
 * the three indices are shared by all of these paths, and completion listeners advance to the next
 * item while ordered broadcasts report the current position to the screens.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the prepared and error callbacks itself, so every player built here reports to the
 * same onPrepared and onError and updates the same prepared flag.
 */
public class SoundPlayerService extends MediaBrowserServiceCompat implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    private static String TAG = "ZDNPLX_MEDIA";
    /**
     * Returned by onBind for every intent except a media browser's, so in-process screens can call
     * this service's public methods directly.
     */
    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    /**
     * Last list handed to playFavorite; buildNotification and the session callbacks read the entry
     * at favoriteIndex from it while favoriteMode is set.
     */
    private String[] favorites;
    /**
     * These five actions are built once in onCreate; each fires a media button pending intent that
     * reaches MediaSessionCallback through onStartCommand.
     */
    private NotificationCompat.Action playAction;
    private NotificationCompat.Action pauseAction;
    private NotificationCompat.Action stopAction;
    private NotificationCompat.Action nextAction;
    private NotificationCompat.Action previousAction;
    private MediaSessionCompat mediaSession;
    /**
     * Activity opened by tapping the notification. playTrack's two public entry points set it, and
     * buildNotification switches it to FavoritesActivity while favoriteMode is set.
     */
    private Class activityClass = PlayerActivity.class;
    /**
     * Resource id of the string array holding the current pack's track names, used for the
     * notification title; it is 0 when no array of that name exists.
     */
    private int soundsArrayId = 0;
    /**
     * Zero-based position in the current pack; with arrayIndex it names the track that
     * non-favorite playback and its broadcasts refer to.
     */
    private int trackIndex = 0;
    private int arrayIndex = 0;
    /**
     * Position in favorites of the entry now loaded; it is only meaningful after playFavorite has
     * run.
     */
    private int favoriteIndex;
    /**
     * Set only in onPrepared and cleared whenever the player is released or reset.
     */
    private boolean prepared = false;
    /**
     * Set by playFavorite and cleared by playTrack; it picks which of the two navigation schemes
     * the session callbacks and the notification follow.
     */
    private boolean favoriteMode = false;
    /**
     * Created on the first seek and reused, bound to the main looper.
     */
    private Handler handler;

    public SoundPlayerService() {
    }

    /**
     * False both while a player is still preparing and when there is no player at all.
     */
    public boolean isMediaReady() {
        return prepared;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Create a MediaSession
        createNotificationChannel();
        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSession.setCallback(new MediaSessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Publishing the token lets media browser clients and the notification's media style reach
        // this session.
        setSessionToken(mediaSession.getSessionToken());

        // Each action's pending intent delivers a media button intent to the service;
        // onStartCommand hands it to MediaButtonReceiver.handleIntent, which calls the matching
        // MediaSessionCallback method.
        playAction = new NotificationCompat.Action(
                R.drawable.ic_play, "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new NotificationCompat.Action(
                R.drawable.ic_pause, "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        stopAction = new NotificationCompat.Action(
                R.drawable.ic_stop, "Stop",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        nextAction = new NotificationCompat.Action(
                R.drawable.ic_next, "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction = new NotificationCompat.Action(
                R.drawable.ic_previous, "Previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        // The advertised actions decide which transport controls the session accepts from
        // controllers; these five match the callback methods implemented below.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        mediaSession.setPlaybackState(stateBuilder.build());
        Log.d(TAG, "onCreate: MusicService creating MediaSession, and MediaNotificationManager");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Pack indices are zero-based while the array names start at 1, so arrayIndex 0 resolves
        // sounds_array1. The quran app type always uses sounds_array1.
        soundsArrayId = getResources().getIdentifier("sounds_array" + (arrayIndex + 1), "array", getPackageName());
        if (getString(R.string.app_type).equalsIgnoreCase("quran")) {
            soundsArrayId = getResources().getIdentifier("sounds_array1", "array", getPackageName());
        }
        // Going foreground on every start command keeps the service running while it plays; the
        // media playback type is passed only where the three-argument form exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1, buildNotification());
        }
        // Intents that carry no media button event, including the null intent of a sticky restart,
        // are ignored by handleIntent.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return START_STICKY;
    }


    /**
     * pausePlayback reposts notification 1, and stopForeground(true) then removes it, so the
     * service leaves the foreground with the player paused but kept.
     */
    public void pauseAndStopForeground() {
        pausePlayback();
        stopForeground(true);
    }

    private Notification buildNotification() {
        if (favoriteMode) {
            activityClass = FavoritesActivity.class;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), activityClass), PendingIntent.FLAG_IMMUTABLE);
        // Compact view indices refer to the order of addAction calls below: 0 previous, 1 play or
        // pause, 2 next.
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1, 2)
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        // The title falls back to the app name when there is no array id or trackIndex is outside
        // the array.
        String trackName = getString(R.string.app_name);
        if (soundsArrayId != 0) {
            if (trackIndex >= 0 && trackIndex < getResources().getStringArray(soundsArrayId).length){
                trackName = getResources().getStringArray(soundsArrayId)[trackIndex];
            }
        }
        // Outside favorite mode the two zeros keep the parsing below valid; the favorite array id
        // computed from them is then resolved but not used for the title.
        String[] favoriteNums = {"0", "0"};
        if (favoriteMode) {
            String s = favorites[favoriteIndex];
            // Each run of non-digits becomes one space and the ends are trimmed, so an entry such
            // as "pack 2 track 7" gives ["2", "7"]: pack index 2 and zero-based track 7 of that
            // pack.
            String noNumber = s.replaceAll("\\D+", " ").trim();
            favoriteNums = noNumber.split(" ");
        }
        int favArrIndNum = Integer.valueOf(favoriteNums[0]);
        int favTrackNum = Integer.valueOf(favoriteNums[1]);
        int favoriteSoundsArrayId = getResources().getIdentifier("sounds_array" + (favArrIndNum + 1), "array", getPackageName());
        if (getString(R.string.app_type).equalsIgnoreCase("quran")) {
            favoriteSoundsArrayId = getResources().getIdentifier("sounds_array1", "array", getPackageName());
        }

        // The session metadata gets the same title as the notification, so controllers outside the
        // app show the same track.
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                        favoriteMode ? getResources().getStringArray(favoriteSoundsArrayId)[favTrackNum] : trackName)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name))
                .build());

        return new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_1")
                .setStyle(style)
                .setContentTitle(favoriteMode ? getResources().getStringArray(favoriteSoundsArrayId)[favTrackNum] : trackName)
                .setContentText(favoriteMode ? getString(R.string.favorites_title) : "")
                .setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        ? R.drawable.ic_notification : R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        getResources().getIdentifier("ic_launcher", "drawable", getPackageName())))
                .setContentIntent(contentIntent)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(previousAction)
                .addAction(isPlaying() ? pauseAction : playAction)
                .addAction(nextAction)
                .addAction(stopAction)
                .build();
    }

    @Override
    public void onDestroy() {
        // prepared is cleared before release so any later isPlaying, getDuration or
        // getCurrentPosition call falls back to its no-player result.
        if (mediaPlayer != null) {
            prepared = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaSession.release();
    }

    public void playTrackWithDefaultActivity(int trackIndex, int arrayIndex, boolean isService) {
        activityClass = PlayerActivity.class;
        playTrack(trackIndex, arrayIndex, isService);
    }

    public void playTrackWithActivity(int trackIndex, int arrayIndex, boolean isService, Class c) {
        activityClass = c;
        playTrack(trackIndex, arrayIndex, isService);
    }

    /**
     * Indices step out of range by one when skipping, and are wrapped across packs here. Example
     * with two packs of 10 tracks: index 10 in pack 0 becomes track 0 of pack 1, and index 10 in
     * pack 1 becomes track 0 of pack 0; index -1 in pack 0 becomes track 9 of pack 1.
     */
    private void playTrack(int index, int arrIndex, boolean isService) {
        soundsArrayId = getSoundsArrayId(arrIndex);
        if (index >= getResources().getStringArray(soundsArrayId).length) {
            index = 0;
            arrIndex++;
            if (arrIndex >= getResources().getStringArray(R.array.packNames).length) {
                arrIndex = 0;
            }
            soundsArrayId = getSoundsArrayId(arrIndex);
        }
        if (index < 0) {
            arrIndex--;
            if (arrIndex < 0) {
                arrIndex = getResources().getStringArray(R.array.packNames).length - 1;
            }
            soundsArrayId = getSoundsArrayId(arrIndex);
            index = getResources().getStringArray(soundsArrayId).length - 1;
        }
        // prepareTrack only builds a player when none exists: one that holds a favorite or another
        // track is released here, while the loaded track resumes.
        if (mediaPlayer != null && (favoriteMode || index != trackIndex || arrIndex != arrayIndex)) {
            stopPlayer();
        }
        // The fields are updated only after the comparison above, which needs the previous track
        // and mode.
        favoriteMode = false;
        trackIndex = index;
        this.arrayIndex = arrIndex;

        prepareTrack(index, arrIndex, isService);
        // Start playback if ready
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.start();
            }
            // Create the foreground notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(1, buildNotification());
            }
        }
    }

    /**
     * With pack_offset 0, pack index 0 maps to the folder "1" under the external music directory.
     * For the quran app type the path instead names a single mp3 file built from the pack number
     * and the offset track number.
     */
    private void prepareTrack(int index, int arrIndex, boolean isService) {
        File external = this.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File folderDownloaded = null;
        if (external != null) {
            folderDownloaded = new File(external, "" + (arrIndex + 1 + this.getResources().getInteger(R.integer.pack_offset)));
            if (this.getString(R.string.app_type).equalsIgnoreCase("quran")) {
                String intStr = "s" + util.AppUtils.formatNumber(index + this.getResources().getInteger(R.integer.pack_offset)) + ".mp3";
                folderDownloaded = new File(external, "pack" + (arrIndex + 1) + intStr);
            }
        }
        // The session is activated before the player exists, so media buttons reach this service
        // even while an online source is still preparing.
        mediaSession.setActive(true);
        // A kept player skips all source selection, so this method only sets up something when
        // playTrack released or never had a player.
        if (mediaPlayer == null) {
            if (getResources().getBoolean(R.bool.audio_in_assets)) {
                Log.d(TAG, "initMediaPlayer assets");
                initAssets(index, arrIndex);
            } else if (folderDownloaded != null && folderDownloaded.exists()) {
                Log.d(TAG, "initMediaPlayer initFolderOrFile");
                initFolderOrFile(index, arrIndex, folderDownloaded);
            } else {
                Log.d(TAG, "initMediaPlayer initOnline");
                if (isNetworkAvailable()) {
                    initOnline(index, arrIndex);
                } else {
                    // Show a toast message
                    Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                }
            }
            // Setup listeners for error and completion
            if (mediaPlayer != null) {
                // The partial wake lock keeps the CPU running while the player plays with the
                // screen off.
                mediaPlayer.setWakeMode(getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mPlayer) {
                        Log.d(TAG, "onCompletion");
                        // index, arrIndex and isService are the values captured for this player,
                        // so completion always advances from the track that finished; when
                        // isService is false the finished player is simply left in place.
                        if (isService) {
                            // The broadcast is sent before the next track is loaded and applies
                            // the same forward wrap as playTrack, so receivers get the position
                            // that is about to play.
                            broadcastWallpaperUpdate(index + 1, arrIndex);
                            mediaPlayer.stop();
                            prepared = false;
                            mediaPlayer.release();
                            mediaPlayer = null;
                            // playTrackWithDefaultActivity also resets the notification's target
                            // activity to PlayerActivity.
                            playTrackWithDefaultActivity(index + 1, arrIndex, isService);
                        }
                    }
                });
            }
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            // The player is asked only once prepared, so a player that is still preparing or was
            // reset after an error reports false.
            if (prepared) {
                return mediaPlayer.isPlaying();
            } else {
                Log.d("ZDNPLX_FAV", "playButtonListener isMediaPlayerReady = false ");
                return false;
            }
        } else {
            Log.d("ZDNPLX_FAV", "playButtonListener mMediaPlayer = null ");
            return false;
        }
    }

    public void pausePlayback() {
        // Only a playing player is paused; the notification is reposted either way so its button
        // shows play.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Log.d(TAG, "Pause MediaPlayer");
            mediaPlayer.pause();
        }
        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.notify(1, buildNotification());
    }

    /**
     * Releasing and nulling the player makes the next play build a new one; stopForeground(true)
     * also removes notification 1.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            Log.d(TAG, "Stop MediaPlayer");
            mediaPlayer.stop();
            prepared = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Stop the foreground notification
        stopForeground(true);
    }

    /**
     * Returns the duration in milliseconds from a prepared player, and 0 when there is none or it
     * is not prepared yet.
     */
    public int getDuration(int index, int arrIndex, boolean isService, boolean prepared) {
        if (mediaPlayer != null) {
            if (this.prepared) {
                return mediaPlayer.getDuration();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns -1 rather than 0 without a prepared player, so callers can tell a missing position
     * from the start of the track.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            if (this.prepared) {
                return mediaPlayer.getCurrentPosition();
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    private void initAssets(int index, int arrIndex) {
        try {
            Context ctx = this.createPackageContext(this.getPackageName(), 0);
            // Asset path example with pack_offset 0: pack index 0, track index 0 opens
            // audio/1/1.mp3. openFd needs the asset stored uncompressed; otherwise it throws an
            // IOException and the online source is tried.
            AssetFileDescriptor afd = ctx.getAssets()
                    .openFd("audio/" +
                            (arrIndex + 1 + this.getResources().getInteger(R.integer.pack_offset)) + "/" + (index + 1) + ".mp3");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource returns, since the player holds its
            // own reference to it.
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IOException | PackageManager.NameNotFoundException exceptionAssets) {
            Log.d(TAG, "initObb mMediaPlayer.setDataSource " + exceptionAssets.getMessage());
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // initOnline assigns a new player to the field, replacing the released one.
            initOnline(index, arrIndex);
        }

    }

    private void initOnline(int index, int arrIndex) {
        Log.d(TAG, "initOnline");
        String onlineLink = "";
        // Only the bible and quran app types build a link; for any other type the link stays
        // empty.
        switch (this.getString(R.string.app_type)) {
            case "bible":
                onlineLink = buildBibleUrl(index, arrIndex);
                break;
            case "quran":
                onlineLink = buildQuranUrl(index, arrIndex);
                break;
        }
        Log.d(TAG, "onlineLink = " + onlineLink);

        Uri uriLink = Uri.parse(onlineLink);
        Log.d(TAG, "uriLink = " + uriLink + " getEncodedPath=" + uriLink.getEncodedPath() +
                " getAuthority=" + uriLink.getAuthority() + " path=" + uriLink.getPath());
        mediaPlayer = new MediaPlayer();
        // set the stream type
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(this.getApplicationContext(), uriLink);
        } catch (IOException ioException) {
            Log.d(TAG, "initMediaPlayer mMediaPlayer.setDataSource" + ioException.getMessage());
            // Without a source there is nothing to prepare, so no player is kept.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnPreparedListener(this);
        // Asynchronous preparation keeps the network fetch off the calling thread; playback starts
        // when onPrepared runs.
        mediaPlayer.prepareAsync();
        new util.DownloadTask(this).execute();
    }

    /**
     * With a single pack the shared base_url is used; with several, the pack's own entry in
     * pack_urls. The track part is index plus pack_offset, not index plus 1 as in the bible and
     * asset paths.
     */
    private String buildQuranUrl(int index, int arrIndex) {
        String tempUrl = getString(R.string.base_url);
        if (getResources().getStringArray(R.array.packNames).length > 1) {
            tempUrl = getResources().getStringArray(R.array.pack_urls)[arrIndex];
        }
        return tempUrl + util.AppUtils.formatNumber(index + this.getResources().getInteger(R.integer.pack_offset)) + this.getString(R.string.audio_extension);
    }

    /**
     * Example with pack_offset 0: pack index 2, track index 4 gives base_url + "/3/5" followed by
     * the audio extension.
     */
    private String buildBibleUrl(int index, int arrIndex) {
        return getString(R.string.base_url) + "/" + (arrIndex + 1 + this.getResources().getInteger(R.integer.pack_offset)) + "/"
                + (index + 1) + this.getString(R.string.audio_extension);
    }

    private void initFolderOrFile(int index, int arrIndex, File folderDownloaded) {
        mediaPlayer = new MediaPlayer();
        try {
            // For the non-quran types the file is "<track + 1><extension>" inside the pack folder;
            // for quran, folderDownloaded is already the audio file itself.
            File f = new File(folderDownloaded, (index + 1) + this.getString(R.string.audio_extension));
            Uri path = Uri.parse(f.toString());
            if (this.getString(R.string.app_type).equalsIgnoreCase("quran")) {
                path = Uri.parse(folderDownloaded.toString());
            }
            mediaPlayer.setDataSource(this.getApplicationContext(), path);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IOException ioException) {
            Log.d(TAG, "initZip mMediaPlayer.setDataSource " + ioException.getMessage());
            mediaPlayer.release();
            // The online fallback replaces the released player, as in initAssets.
            initOnline(index, arrIndex);
        }
    }

    /**
     * The seek runs on the main thread, and the player and prepared flag are checked there rather
     * than at call time, so a player released before the post runs is skipped. The position is in
     * milliseconds.
     */
    public void seekMediaTo(int toSeekTo) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    if (prepared) {
                        mediaPlayer.seekTo(toSeekTo);
                    }
                }
            }
        });

    }

    public void playFavorite(int index, String[] db) {
        String[] favoriteNums;
        // Wraps by one step like playTrack: db.length becomes 0 and -1 becomes the last entry. An
        // empty list leaves index 0 and ends at the toast below.
        if (index >= db.length) {
            index = 0;
        }
        if (index < 0) {
            index = db.length - 1;
        }
        // A player that holds a track or another favorite is released; the loaded favorite resumes.
        if (mediaPlayer != null && db.length > 0 && (!favoriteMode || !db[index].equals(favorites[favoriteIndex]))) {
            stopPlayer();
        }
        favoriteMode = true;
        favoriteIndex = index;
        favorites = db;
        if (db.length > 0) {
            String fav = db[index];
            String result = fav.replaceAll("\\D+", " ").trim();
            favoriteNums = result.split(" ");
            // The first number is the pack index and the second the zero-based track index, passed
            // as the index and pack to the same source builders that playTrack uses.
            int favArrIndNum = Integer.valueOf(favoriteNums[0]);
            int favTrackNum = Integer.valueOf(favoriteNums[1]);
            File external = this.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            File folderDownloaded = null;
            if (external != null) {
                folderDownloaded = new File(external, "" + (favArrIndNum + 1 + this.getResources().getInteger(R.integer.pack_offset)));
                if (this.getString(R.string.app_type).equalsIgnoreCase("quran")) {
                    String intStr = "s" + util.AppUtils.formatNumber(favTrackNum + this.getResources().getInteger(R.integer.pack_offset)) + ".mp3";
                    folderDownloaded = new File(external, "pack" + (favArrIndNum + 1) + intStr);
                    Log.d(TAG, "+++++++ folderDownloaded: " + folderDownloaded);
                }
            }
            if (mediaPlayer == null) {
                if (getResources().getBoolean(R.bool.audio_in_assets)) {
                    Log.d(TAG, "initMediaPlayer assets");
                    initAssets(favTrackNum, favArrIndNum);
                } else if (folderDownloaded != null && folderDownloaded.exists()) {
                    initFolderOrFile(favTrackNum, favArrIndNum, folderDownloaded);
                } else {
                    initOnline(favTrackNum, favArrIndNum);
                }
                if (mediaPlayer != null) {
                    mediaPlayer.setWakeMode(getApplicationContext(),
                            PowerManager.PARTIAL_WAKE_LOCK);
                    mediaPlayer.setOnErrorListener(this);
                    // Unlike playTrack's listener, this reads favoriteIndex when completion fires
                    // and captures only the list; broadcastFavoriteUpdate wraps the next position
                    // past the end to 0 before receivers see it.
                    mediaPlayer.setOnCompletionListener(mp -> {
                        broadcastFavoriteUpdate(favoriteIndex + 1, db);
                        mediaPlayer.stop();
                        prepared = false;
                        mediaPlayer.release();
                        mediaPlayer = null;
                        playFavorite(favoriteIndex + 1, db);
                    });
                }
            }
            // As in playTrack, only a kept, prepared player is started here; a newly built one
            // starts in onPrepared.
            if (mediaPlayer != null) {
                if (prepared) {
                    mediaPlayer.start();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(1, buildNotification());
                }
            }

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_favorites), Toast.LENGTH_SHORT).show();
        }
    }

    private void broadcastFavoriteUpdate(int favIndex, String[] db) {
        // A null list skips the wrap, which is possible when onPrepared runs before any favorite
        // was played.
        if (db != null) {
            if (favIndex >= db.length) {
                favIndex = 0;
            }
        }
        Intent intent = new Intent("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        intent.putExtra(FavoritesActivity.FAVORITE_POSITION_KEY, favIndex);
        // An ordered broadcast is delivered to receivers one at a time, in priority order.
        sendOrderedBroadcast(intent, null);
    }

    private void broadcastWallpaperUpdate(int trackIndex, int arrayIndex) {
        // Overwrites soundsArrayId with the array of the pack passed in, before any wrap is
        // applied.
        soundsArrayId = getSoundsArrayId(arrayIndex);
        // Only the forward wrap is applied: one past the last track goes to track 0 of the next
        // pack, and past the last pack back to pack 0.
        if (trackIndex >= getResources().getStringArray(soundsArrayId).length) {
            trackIndex = 0;
            arrayIndex++;
            if (arrayIndex >= getResources().getStringArray(R.array.packNames).length) {
                arrayIndex = 0;
            }
        }
        Intent intent = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        intent.putExtra(MainDrawerActivity.WALLPAPER_POSITION, trackIndex);
        intent.putExtra(MainDrawerActivity.WALLPAPER_PACK, arrayIndex);
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Returns 0 when no array named sounds_arrayN exists; the quran app type always gets
     * sounds_array1.
     */
    int getSoundsArrayId(int index) {
        int soundsId = getResources().getIdentifier("sounds_array" + (index + 1), "array", getPackageName());
        if (getString(R.string.app_type).equalsIgnoreCase("quran")) {
            soundsId = getResources().getIdentifier("sounds_array1", "array", getPackageName());
        }
        return soundsId;
    }

    private Boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // No active network or no capabilities counts as offline.
        Network n = cm.getActiveNetwork();
        if (n == null) {
            return false;
        }
        NetworkCapabilities nc = cm.getNetworkCapabilities(n);
        // Checks for wifi, cellular, ethernet and bluetooth transports
        return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(
                NetworkCapabilities.TRANSPORT_ETHERNET)
                || nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
    }

    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = this.getResources().getString(R.string.app_name) + " Notification Chanel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The id must match the one passed to NotificationCompat.Builder in buildNotification.
            // Low importance posts the playback notification without sound.
            NotificationChannel channel = new NotificationChannel("CHANNEL_1", name, importance);
            String description = "Chanel for Playback notifications";
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            Log.d(TAG, "createNotificationChannel");
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d(TAG, "MediaPlayer onError what=" + what + " extra=" + extra);
        // reset returns the player to the idle state, where it is no longer prepared. Returning
        // true keeps MediaPlayer from also calling the completion listener.
        prepared = false;
        mediaPlayer.reset();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "MediaPlayer onPrepared");
        // The flag is set before start so the isPlaying call inside buildNotification asks the
        // player and shows the pause button.
        prepared = true;
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // Both broadcasts go out whichever mode is active, each carrying that mode's current
            // fields.
            broadcastWallpaperUpdate(trackIndex, arrayIndex);
            broadcastFavoriteUpdate(favoriteIndex, favorites);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(1, buildNotification());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Media browser clients get the browser service's binder, the screens the local one.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Any client package is accepted; a null root here would refuse the connection.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The browse tree is always empty; clients control playback only through the session.
        result.sendResult(new ArrayList<>());
    }

    /**
     * Skip and play re-enter playTrack or playFavorite, so wrapping across packs and across the
     * favorites list happens there; the broadcasts after them read the fields those methods just
     * updated.
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "MediaSessionCallback onSkipToPrevious");
            // Stopping first makes the play call below always build a new player instead of
            // resuming the current one.
            stopPlayer();
            if (favoriteMode) {
                playFavorite(favoriteIndex - 1, favorites);
                broadcastFavoriteUpdate(favoriteIndex, favorites);
            } else {
                playTrackWithDefaultActivity(trackIndex - 1, arrayIndex, true);
                broadcastWallpaperUpdate(trackIndex, arrayIndex);
            }
        }

        @Override
        public void onStop() {
            Log.d(TAG, "MediaSessionCallback onStop");
            stopPlayer();
            // Sent with unchanged indices, so receivers keep the position of the track that was
            // stopped.
            broadcastWallpaperUpdate(trackIndex, arrayIndex);
        }

        @Override
        public void onPause() {
            Log.d(TAG, "MediaSessionCallback onPause");
            // Pause the media player
            pausePlayback();
            broadcastWallpaperUpdate(trackIndex, arrayIndex);
        }

        @Override
        public void onPlay() {
            Log.d(TAG, "MediaSessionCallback onPlay");
            // No stop here, so a paused player holding the same track or favorite is kept and
            // resumed from its position.
            if (favoriteMode) {
                playFavorite(favoriteIndex, favorites);
                broadcastFavoriteUpdate(favoriteIndex, favorites);
            } else {
                playTrackWithDefaultActivity(trackIndex, arrayIndex, true);
                broadcastWallpaperUpdate(trackIndex, arrayIndex);
            }
        }

        @Override
        public void onSkipToNext() {
            Log.d(TAG, "MediaSessionCallback onSkipToNext");
            // As in onSkipToPrevious, the player is released before the next item is loaded.
            stopPlayer();
            if (favoriteMode) {
                playFavorite(favoriteIndex + 1, favorites);
                broadcastFavoriteUpdate(favoriteIndex, favorites);
            } else {
                playTrackWithDefaultActivity(trackIndex + 1, arrayIndex, true);
                broadcastWallpaperUpdate(trackIndex, arrayIndex);
            }
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Hands in-process callers the running instance, so they can call its public methods
         * directly.
         */
        public SoundPlayerService getService() {
            return SoundPlayerService.this;
        }
    }
}
