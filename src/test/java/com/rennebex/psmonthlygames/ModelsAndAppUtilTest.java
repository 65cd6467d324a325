/*
 * Unit checks for Game's formatting and detail parsing, NextLineup.dateInRange, and AppUtil's
 * config lookup, assets, locale-based region choice, date helpers and market fallback. They run
 * under Robolectric, so App and its preferences exist.
 */
package com.rennebex.psmonthlygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.gson.Gson;
import com.rennebex.psmonthlygames.models.Game;
import com.rennebex.psmonthlygames.models.NextLineup;
import com.rennebex.psmonthlygames.models.NextLineupItem;
import com.rennebex.psmonthlygames.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ModelsAndAppUtilTest {
    @Test
    public void gameFormatsItsDescriptionAndNameAndReadsItsDetailPage() {
        Game game = new Gson().fromJson("{\"name\":\"Alpha & Omega\",\"description\":\"<b>a</b> b c d\"}", Game.class);
        // With a limit of 2, the tags are stripped, the first two words kept and "..." appended. A
        // limit of 0 keeps all four words but still appends "...".
        assertEquals("a b...", game.getDescriptionFormatted(2));
        assertEquals("a b c d...", game.getDescriptionFormatted(0));
        // Form encoding turns each space into + and the ampersand into %26.
        assertEquals("Alpha+%26+Omega", game.getNameUrlEncoded());

        // The publisher value fills the provider name. A platform value in this markup still
        // leaves getPlatform null.
        game.updateDetailFromHtml("<dd data-qa='gameInfo#releaseInformation#publisher-value'>Studio</dd>"
                + "<dd data-qa='gameInfo#releaseInformation#platform-value'>PS5</dd>");
        assertEquals("Studio", game.getProviderName());
        assertNull(game.getPlatform());
        // A game with no description formats to an empty string, not null.
        assertEquals("", new Game().getDescriptionFormatted(2));
    }

    @Test
    public void lineupIsInRangeThroughItsEndDateWithItems() {
        NextLineup lineup = new NextLineup();
        lineup.setItems(new ArrayList<>(Collections.singletonList(new NextLineupItem())));
        // An end date equal to today is in range, one millisecond earlier is not, and an empty
        // item list is out of range even on today's date.
        lineup.setEndDate(AppUtil.today());
        assertTrue(lineup.dateInRange());
        lineup.setEndDate(new Date(AppUtil.today().getTime() - 1));
        assertFalse(lineup.dateInRange());
        lineup.setEndDate(AppUtil.today());
        lineup.setItems(new ArrayList<>());
        assertFalse(lineup.dateInRange());
    }

    @Test
    public void readsTheConfigAndAssets() {
        assertEquals("http://127.0.0.1:8080/nextlineup.json", AppUtil.getProperty("NEXT_LINEUP_URL"));
        // An unknown key yields null rather than an exception, and a missing asset does the same.
        assertNull(AppUtil.getProperty("MISSING"));
        assertTrue(AppUtil.getJsonFromAssets("regions.json").contains("en-gb"));
        assertNull(AppUtil.getJsonFromAssets("missing.json"));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void regionComesFromTheLocaleOnceThenFromTheStoredId() {
        // The first lookup maps the locale to id 2 and stores it as "2". Once "3" is stored, the
        // stored id wins and the locale is no longer consulted.
        assertEquals(2, AppUtil.getRegion().getId());
        assertEquals("2", App.getPrefs().getString("region", null));
        App.getPrefs().edit().putString("region", "3").commit();
        assertEquals("https://www.playstation.com/en-sg/ps-plus/whats-new/", AppUtil.getRegion().getUrl());
    }

    @Test
    @Config(qualifiers = "nl-rNL")
    public void theNetherlandsGetsTheEuropeanRegion() {
        // This locale maps to id 1.
        assertEquals(1, AppUtil.getRegion().getId());
    }

    @Test
    public void parsesDatesAndTodayIsMidnight() {
        Calendar parsed = Calendar.getInstance();
        parsed.setTime(AppUtil.stringToDate("2026-12-31T10:20:30Z"));
        assertEquals(2026, parsed.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, parsed.get(Calendar.MONTH));
        assertEquals(10, parsed.get(Calendar.HOUR_OF_DAY));
        // A string that is not in the expected pattern parses to null rather than throwing.
        assertNull(AppUtil.stringToDate("31.12.2026"));

        Calendar today = Calendar.getInstance();
        today.setTime(AppUtil.today());
        // today() is midnight of the current day: hour, minute and second sum to zero on the same
        // day of the month.
        assertEquals(0, today.get(Calendar.HOUR_OF_DAY) + today.get(Calendar.MINUTE) + today.get(Calendar.SECOND));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void openInMarketFallsBackToTheWebPage() {
        String web = "https://play.google.com/store/apps/details?id=com.example";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL resolves to an activity. With activity checking on, the market intent
        // fails to start, and openInMarket must start the web page instead.
        shadowOf(App.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(App.get()).checkActivities(true);
        AppUtil.openInMarket(Robolectric.buildActivity(Activity.class).setup().get(), "com.example");
        assertEquals(web, shadowOf(App.get()).getNextStartedActivity().getDataString());
    }
}
