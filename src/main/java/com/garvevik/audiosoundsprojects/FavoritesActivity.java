package com.garvevik.audiosoundsprojects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FavoritesActivity extends MainDrawerActivity {

    /**
     * Sorted by pack number, then by track number. The position field indexes into this array.
     */
    String[] favoriteSounds;
    private int position = 0;
    private boolean showingWebView = false;
    public static String FAVORITE_POSITION_KEY = "FAVORITE_POSITION";
    private IntentFilter intentFilter;
    private boolean soundLoaded = false;

    /*
     * The playClickListener is an instance variable of the FavoritesActivity class, which implements the View.OnClickListener interface.
     * Its purpose is to provide functionality to be triggered when the user interacts with the play button by clicking it.
     * If the service is currently playing the audio, the playback is paused and the button graphic changes to the play icon.
     * Otherwise the playback of the selected favorite item, indicated by the position variable, is started and the button
     * graphic changes to the pause icon.
     */
    private View.OnClickListener playClickListener = this::onPlayButtonClick;

    /*
     * Selecting another favorite stops the current sound and plays the selected one.
     * Selecting the current favorite starts it again if it is not playing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
            // Nothing changes while soundService is null; the click only redraws the list.
            if (position != clickedPosition) {
                if (soundService != null) {
                    position = clickedPosition;
                    soundService.stopPlayer();
                    soundService.playFavorite(position, favoriteSounds);
                    actionButton.setBackgroundResource(R.drawable.ic_pause_button);
                    updatePlayControls();
                }
            } else if (soundService != null && !soundService.isPlaying()) {
                soundService.playFavorite(position, favoriteSounds);
                actionButton.setBackgroundResource(R.drawable.ic_pause_button);
                updatePlayControls();
            }
            refreshPlayerView();
            listView.invalidateViews();
        }
    };


    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A bundle without the key yields 0, which selects the first favorite.
                    position = bundle.getInt(FAVORITE_POSITION_KEY);
                    listView.invalidateViews();
                    updatePlayControls();
                    Log.d("ZDNPLX_MEDIA", "positionInFavoriteList=" + position);
                }
            }
        }
    };

    /**
     * Navigate to the next sound in the favoriteSounds array
     *
     * @param v View object passed in to the method
     */
    public void nextSound(View v) {
        // Wraps around. With 5 favorites, next from index 4 goes to 0, and previous from 0 goes to
        // 4.
        this.position = this.position + 1;
        if (this.position >= this.favoriteSounds.length) {
            this.position = 0;
        }
        refreshPlayback();
    }

    /**
     * Navigate to the previous sound in the favoriteSounds array
     *
     * @param v View object passed in to the method
     */
    public void previousSound(View v) {
        this.position = this.position - 1;
        if (this.position < 0) {
            this.position = favoriteSounds.length - 1;
        }
        refreshPlayback();
    }

    /**
     * Called when the activity is created
     *
     * @param savedInstanceState The saved instance state bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capacity of 100 is only a sizing hint. An empty set means no favorites are stored.
        Set<String> defaultValue = new HashSet<>(100);
        selectedSet = preferences.getStringSet("favorites", defaultValue);
        loadFavorites(selectedSet);
        adapter = new FavoritesAdapter(this);
        listView = (ListView) findViewById(R.id.myList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        actionButton.setOnClickListener(playClickListener);

        ((ImageButton) findViewById(R.id.nextButton)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.previousButton)).setVisibility(View.GONE);

        // Registered here and unregistered in onDestroy, so updates are received for the whole
        // life of the activity, including while it is stopped.
        this.intentFilter = new IntentFilter("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        this.intentFilter.setPriority(5);
        registerReceiver(updateReceiver, this.intentFilter);
        Log.d("ZDNPLX_FAV", "FavoritesActivity isBound = " + isServiceBound);

        updateProgress();
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    /**
     * onBackPressed handles when the user presses the back button.
     * The method checks if the user is showing the web view, if it is, then it hides the web view and shows the main list view.
     * If the user isn't showing the web view, the method executes the super method, allowing the user to go back.
     */
    @Override
    public void onBackPressed() {
        if (showingWebView) {
            showingWebView = false;
            listView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads the favorite sounds to the listView
     *
     * @param entries - Set of favorite sounds
     */
    private void loadFavorites(Set<String> entries) {
        // When the set is empty, the player, the bottom navigation and the list controls are
        // hidden and the empty message is shown.
        favoriteSounds = entries.toArray(new String[0]);
        Arrays.sort(favoriteSounds,
                (s1, s2) -> compareSoundKeys(s1, s2));
        if (favoriteSounds.length < 1) {
            ((LinearLayout) findViewById(R.id.playerView2)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvFavoritesEmpty)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.bottom_nav)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares two sound keys.
     *
     * @param s1 - first key
     * @param s2 - second key
     */
    private static int compareSoundKeys(String s1, String s2) {
        // Runs of non-digits become single spaces, so "pack3s12" gives ["3", "12"]. Every key must
        // contain at least two numbers or arr[1] throws. Packs are compared first, then tracks.
        String[] arr1 = s1.replaceAll("\\D+"," ").trim().split(" ");
        String[] arr2 = s2.replaceAll("\\D+"," ").trim().split(" ");
        int first, second;
        if (!Integer.valueOf(arr1[0]).equals(Integer.valueOf(arr2[0]))) {
            first = Integer.valueOf(arr1[0]);
            second = Integer.valueOf(arr2[0]);
        } else {
            first = Integer.valueOf(arr1[1]);
            second = Integer.valueOf(arr2[1]);
        }
        return first - second;
    }

        private void onPlayButtonClick(View v) {
        Log.d("ZDNPLX_FAV", "playButtonListener");
        // While the service is unbound, the click is ignored and the icon stays as it is.
        if (!isServiceBound) {
            return;
        }
        Log.d("ZDNPLX_FAV", "playButtonListener isBound = " + isServiceBound);
        if (soundService.isPlaying()) {
            Log.d("ZDNPLX_FAV", "playButtonListener playing " + soundService.isPlaying());
            actionButton.setBackgroundResource(R.drawable.ic_play_button);
            soundService.pauseAndStopForeground();
        } else {
            Log.d("ZDNPLX_FAV", "playButtonListener playing " + soundService.isPlaying());
            actionButton.setBackgroundResource(R.drawable.ic_pause_button);
            soundService.playFavorite(position, favoriteSounds);
            updatePlayControls();
        }
    }

    /**
     * This function is used to refresh the state of the playback.
     * The function calls the invalidateViews() method of the listView to force redraw all its items.
     * It then calls refreshPlayerView() to take the pack and track numbers of the selected favorite.
     * If the service is bound and playing, the sound is stopped, the play button shows the pause icon and soundService plays the selected sound from favoriteSounds array.
     * If the service is bound and not playing, the sound is stopped and the play button shows the play icon.
     */
    private void refreshPlayback() {
        // The highlight and the player fields follow the new position even when the service is
        // unbound.
        listView.invalidateViews();
        refreshPlayerView();
        if (!isServiceBound) {
            return;
        }
        // If a track was playing, the newly selected one starts playing. If it was paused, the old
        // track is stopped and the button returns to the play icon.
        if (soundService.isPlaying()) {
            soundService.stopPlayer();
            actionButton.setBackgroundResource(R.drawable.ic_pause_button);
            soundService.playFavorite(position, favoriteSounds);
            updatePlayControls();
        } else {
            soundService.stopPlayer();
            actionButton.setBackgroundResource(R.drawable.ic_play_button);
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_favorites);
    }

    @Override
    public void refreshPlayerView() {
        // This guard prevents indexing an empty array once the last favorite has been removed.
        if (favoriteSounds.length > 0) {
            String[] arr1 = favoriteSounds[position].replaceAll("\\D+", " ").trim().split(" ");
            packNumber = Integer.valueOf(arr1[0]);
            listPosition = Integer.valueOf(arr1[1]);
        }
    }

    public class FavoritesAdapter extends BaseAdapter {

        Context context;

        public FavoritesAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return favoriteSounds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index itself, not the favorite key.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.rowitem_favorite, null);
            }
            TextView favoriteItemTextView = (TextView) rowView.findViewById(R.id.favoriteItemTextView);
            String[] arr1 = favoriteSounds[position].replaceAll("\\D+", " ").trim().split(" ");

            Resources res = getResources();
            // Arrays are named from sounds_array1 upward, so pack 0 maps to "sounds_array1" and
            // pack 2 maps to "sounds_array3".
            int resourceId = res.getIdentifier("sounds_array" + (Integer.valueOf(arr1[0]) + 1),
                    "array", getPackageName());
            // In the "quran" configuration, the prefix comes from arr_sura_name_and_count indexed
            // by pack. The track name is always read from sounds_array1, whatever the pack.
            if (getString(R.string.default_pack_name).equalsIgnoreCase("quran")) {
                int resourceId1 = getResources().getIdentifier("sounds_array1", "array", getPackageName());
                String[] soundsAndSuras = getResources().getStringArray(R.array.arr_sura_name_and_count);
                String favorite = soundsAndSuras[(Integer.valueOf(arr1[0]))] + " - ";
                favorite = favorite + getResources().getStringArray(resourceId1)[Integer.valueOf(arr1[1])];
                favoriteItemTextView.setText(favorite);
            } else {
                String[] sound = getResources().getStringArray(resourceId);
                String favorite = sound[Integer.valueOf(arr1[1])];
                favoriteItemTextView.setText(favorite);
            }
            ImageView removeButton = (ImageView) rowView.findViewById(R.id.removeFavoritesImageButton);
            ImageView viewButton = (ImageView) rowView.findViewById(R.id.viewFavoritesImageButton);
            removeButton.setOnClickListener(view -> removeFavorite(arr1, view));
            viewButton.setVisibility(getResources().getBoolean(R.bool.show_link) ? View.VISIBLE : View.GONE);
            viewButton.setOnClickListener(view -> openSoundPage(arr1, view));
            // Only the row at the activity's current position gets the selected background.
            if (position == FavoritesActivity.this.position) {
                rowView.setBackgroundResource(R.color.selector_item_selected);
            } else {
                rowView.setBackgroundResource(R.color.selector_item);
            }
            return rowView;
        }

        private void removeFavorite(String[] arr1, View view) {
            // The set returned by getStringSet must not be modified in place, so a copy is edited and stored.
            selectedSet = new HashSet<>(selectedSet);
            // The key is rebuilt from the parsed numbers, so it matches only when it was stored as
            // "pack<N>s<M>" without leading zeros. For example, pack 3 and track 12 give
            // "pack3s12".
            selectedSet.remove("pack" + Integer.valueOf(arr1[0]) + "s" + Integer.valueOf(arr1[1]));
            FavoritesActivity.this.preferences.edit()
                    .putStringSet("favorites", selectedSet)
                    .apply();
            // The selection keeps its favorite when a row above it goes, and moves up when it was
            // the last row.
            int removedRow = Arrays.asList(favoriteSounds).indexOf("pack" + Integer.valueOf(arr1[0]) + "s" + Integer.valueOf(arr1[1]));
            // Reloading sorts the array again, and if it is now empty the player views are hidden.
            loadFavorites(selectedSet);
            if (removedRow < position || position > 0 && position == favoriteSounds.length) {
                position--;
            }
            listView.invalidateViews();
        }

        private void openSoundPage(String[] arr1, View view) {
            // Packs numbered 30 and above show the premium dialog instead of the page whenever ads
            // are not hidden.
            if (Integer.valueOf(arr1[0]) >= 30 && !shouldHideAds()) {
                showPremiumRequiredDialog(FavoritesActivity.this, getString(R.string.premium_required_message));
            } else {
                // This flag makes back close the page and restore the list instead of leaving the
                // activity.
                FavoritesActivity.this.showingWebView = true;
                listView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                final String webUrl = getPageUrl(Integer.valueOf(arr1[0]), Integer.valueOf(arr1[1]));
                webView.loadUrl(webUrl);
            }
        }
    }
}
