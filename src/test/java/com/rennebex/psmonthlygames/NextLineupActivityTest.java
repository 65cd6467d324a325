/*
 * Robolectric test that stores a region and a next-lineup JSON in the app preferences, launches
 * NextLineupActivity, and checks the text, image request and up navigation that result.
 */
package com.rennebex.psmonthlygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NextLineupActivityTest {
    @Test
    public void showsTheRegionsItemAndUpReturns() {
        // With region "1", the second Items entry is expected to be shown, so the empty first
        // entry exposes a wrong index.
        App.getPrefs().edit().putString("region", "1").putString("nextlineup", "{\"id\":\"x\",\"Items\":[{},"
                + "{\"content\":\"Two games join.\",\"source\":\"Blog\",\"image\":\"https://example.com/next.png\"}]}").commit();
        NextLineupActivity activity = Robolectric.buildActivity(NextLineupActivity.class,
                new Intent(App.get(), NextLineupActivity.class)).setup().get();
        assertEquals("Two games join.", activity.<TextView>findViewById(R.id.tv_content).getText().toString());
        assertEquals("Source: Blog", activity.<TextView>findViewById(R.id.tv_source).getText().toString());
        // The image loader's URI for the view is compared by prefix rather than by equality.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(activity.<ImageView>findViewById(R.id.iv_games)).startsWith("https://example.com/next.png"));
        // Navigating up is expected to finish the activity.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }
}
