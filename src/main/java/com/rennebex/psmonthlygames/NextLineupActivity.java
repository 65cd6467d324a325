/*
 * Shows the upcoming lineup for the current region. onCreate fills the text and optional image
 * from NextLineup.getCurrentLineup().getItemByRegion(), then loads a banner ad. The ad view is
 * looked up only at the end of onCreate, so onPause, onResume and onDestroy each check it for null
 * before passing the lifecycle call on to it.
 */
package com.rennebex.psmonthlygames;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rennebex.psmonthlygames.models.NextLineup;
import com.rennebex.psmonthlygames.models.NextLineupItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class NextLineupActivity extends AppCompatActivity {
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_lineup);

        setTitle(R.string.next_lineup_title);
        // The support action bar can be null, for example under a theme without one, so the up
        // arrow is enabled only when it exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        NextLineupItem nextLineupItem = NextLineup.getCurrentLineup().getItemByRegion();

        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(nextLineupItem.getContent());
        TextView tvSource = findViewById(R.id.tv_source);
        // The label is the next_lineup_source string, then ": ", then the item's source text.
        tvSource.setText(getString(R.string.next_lineup_source) + ": " + nextLineupItem.getSource());

        // The image view is filled only when the item has a non-empty image URL; a null or empty
        // URL leaves it as the layout defines it.
        if (!TextUtils.isEmpty(nextLineupItem.getImage())) {
            ImageView ivGameThumbnail = findViewById(R.id.iv_games);
            // Get singleton instance of ImageLoader
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Initialize ImageLoader with configuration.
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            // Setup options for ImageLoader so it will handle caching for us.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();

            // Loads the image asynchronously into the view, decoded to fit the view's size and
            // faded in over 300 ms.
            imageLoader.displayImage(nextLineupItem.getImage(), ivGameThumbnail, options);
        }
        initAds();
    }

    /**
     * Up navigation is handled like the back button; returning true marks the event as consumed.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    //**********
    // AD STUFFS
    //**********
    @Override
    public void onPause() {
        // The ad is paused before the activity's own pause and resumed after its resume, so it is
        // active only between those two calls.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    /**
     * Must run after setContentView, since it finds the ad view in the inflated layout; a default
     * request with no extra settings is sent.
     */
    private void initAds() {
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
