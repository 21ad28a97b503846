/*
 * Shows one psalm, picked by pack and track numbers from the launching intent's extras, with a
 * play/pause button, a text page and sharing. onCreate reads both numbers (0 when absent), builds
 * the page URL and takes the title from a pack string array. showText, shareToFriend and the play
 * listener depend on the fields it fills, so they only work after it runs. The play listener
 * drives the bound sound service, while showText and onBackPressed swap the button containers with
 * the web view, tracked by showingText.
 */
package com.garvevik.audiosoundsprojects;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import c5.ShareHelper;

import com.github.nikartm.button.FitButton;

public class PsalmOfTheDayActivity extends MainDrawerActivity {
    /**
     * True while the web view replaces both containers, so onBackPressed restores them instead of
     * leaving the activity.
     */
    private boolean showingText = false;
    private FitButton playButton;
    private String psalmTitle = "";
    private RelativeLayout textContainer;
    private RelativeLayout psalmContainer;
    private String psalmUrl = "";
    protected ShareHelper shareTextProvider;
    private static String TAG = "ZDNPLX_PSALM";
    private int psalmPack = 0;
    private int psalmNumber = 0;
    /**
     * Does nothing until the service is bound. Each press flips the glyph, and the start padding
     * of 10 for the play glyph against 0 for the pause glyph keeps the icon visually centred.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (isServiceBound) {
                if (soundService.isPlaying()) {
                    soundService.pausePlayback();
                    playButton.setText("\uf04b");
                    playButton.setTextPaddingStart(10);
                } else {
                    Log.d(TAG, "onClick psalmPack = " + psalmPack);
                    Log.d(TAG, "onClick psalmNumber = " + psalmNumber);
                    soundService.playTrackWithActivity(psalmNumber, psalmPack, false, PsalmOfTheDayActivity.class);
                    playButton.setText("\uf04c");
                    playButton.setTextPaddingStart(0);

                }
            }
        }
    };

    public void showText(View v) {
        showingText = true;
        textContainer.setVisibility(View.GONE);
        psalmContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(psalmUrl);

    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "lifecycle onBackPressed");
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back handling runs in order: an open drawer closes first, then an open text page closes,
        // and only then does the activity go back.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (showingText) {
            showingText = false;
            textContainer.setVisibility(View.VISIBLE);
            psalmContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            psalmPack = bundle.getInt(PACK_SOUND_NUMBER, 0);
            psalmNumber = bundle.getInt(POSITION_IB_PACK_SOUND_NUMBER, 0);
        }
        // The flag is written on every creation, before any resource lookup can fail.
        preferences.edit().putBoolean(BACK_FROM_PSALMS, true).apply();
        psalmUrl = getPageUrl(psalmPack, psalmNumber);
        shareTextProvider = new ShareHelper(this);
        Resources res = getResources();
        // The resource name is one above the pack, so pack 0 reads sounds_array1. A missing array
        // yields id 0, and getStringArray then throws.
        int resourceId = res.getIdentifier("sounds_array" + (psalmPack + 1), "array", getPackageName());
        String[] sound = getResources().getStringArray(resourceId);
        // psalmNumber must be a valid index into the array. The title is the text after the last
        // dash, so an entry "A-B" gives "B", and an entry without a dash is used whole.
        String[] pathArray = sound[psalmNumber].split("-");
        psalmTitle = pathArray[pathArray.length - 1];
        textContainer = (RelativeLayout) findViewById(R.id.psalm_option_buttons_container);
        psalmContainer = (RelativeLayout) findViewById(R.id.psalm);
        ((RelativeLayout) findViewById(R.id.buttons)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.playerView)).setVisibility(View.GONE);
        ((FitButton) findViewById(R.id.btnText)).setText("\uf02d    " + getString(R.string.text));
        ((FitButton) findViewById(R.id.btnShare)).setText("\uf064    " + getString(R.string.share));
        ((FitButton) findViewById(R.id.bookTitleFB)).setText(psalmTitle);
        playButton = ((FitButton) findViewById(R.id.playButton));
        playButton.setOnClickListener(playClickListener);
        // Starts with the play-glyph padding, matching the listener's paused state.
        playButton.setTextPaddingStart(10);
        updateProgress();
    }

    public void shareToFriend(View v) {
        // The shared text is the title, a period and a space, then the helper's text.
        String txt = psalmTitle + ". " + shareTextProvider.getShareText();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_psalm);
    }

    @Override
    protected void refreshAdViews() {
        Log.d(BaseAdActivity.LOG_TAG, "invalidateViews 1");
    }
}
