/*
 * Drives MainActivity and SettingsActivity under Robolectric, with LocalWeb standing in for the
 * network. The tests cover replacing a stored list with fetched games, keeping it when the fetch
 * fails or finds none, opening a game's page or toasting when no browser exists, and choosing a
 * region. They also cover offering the lineup item only for an in-range lineup and cancelling a
 * worker from its switch. Preferences are written with commit, so values are stored before the
 * activity reads them.
 */
package com.rennebex.psmonthlygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.rennebex.psmonthlygames.models.Game;
import com.rennebex.psmonthlygames.models.NextLineup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A one-game list in the JSON shape the activity stores, so a test can tell whether a fetch
     * replaced it.
     */
    private static final String STORED = "[{\"name\":\"Old Game\",\"detailUrl\":\"https://www.playstation.com/en-us/games/old/\"}]";

    @Before
    public void setUp() throws Exception {
        LocalWeb.start();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String firstName(MainActivity activity) {
        ListView list = activity.findViewById(R.id.lv_games);
        // Returns null on an empty list, so an await condition can poll before any rows exist.
        return list.getCount() == 0 ? null : ((Game) list.getItemAtPosition(0)).getName();
    }

    private static boolean lineupOffered(MainActivity activity) {
        // A PopupMenu supplies a bare Menu. The test calls the activity's two menu callbacks on it
        // directly and then reads the item's visibility.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.lv_games)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_next_lineup).isVisible();
    }

    @Test
    public void storesAndShowsTheFetchedGames() throws Exception {
        App.getPrefs().edit().putString("games", STORED).commit();
        MainActivity activity = start();
        // The fetch completes later on the main looper, so the check polls. The stored list grows
        // from one game to the three the page lists.
        assertTrue(LocalWeb.await(() -> "Alpha Quest".equals(firstName(activity))));
        assertEquals(3, Game.getCurrentGames().size());
        assertEquals("https://www.playstation.com/en-us/games/charlie/", Game.getCurrentGames().get(2).getDetailUrl());
    }

    @Test
    public void aFailedFetchOrAPageWithNoGamesLeavesTheStoredList() throws Exception {
        App.getPrefs().edit().putString("games", STORED).commit();
        // Runs the same check for a server error and for a 200 page without games. Both must leave
        // the stored one-game list in place.
        for (int status : new int[]{500, 200}) {
            LocalWeb.reply("/en-us/ps-plus/whats-new/", status, "<html><body></body></html>", false);
            LocalWeb.requested.clear();
            MainActivity activity = start();
            // Two logged requests mean both the games page and the lineup were requested. The
            // sleep and the extra idle give any late callback its chance to overwrite the list
            // before the check.
            assertTrue(LocalWeb.await(() -> LocalWeb.requested.size() >= 2));
            Thread.sleep(300);
            LocalWeb.await(() -> true);
            assertEquals("Old Game", firstName(activity));
            assertEquals(1, Game.getCurrentGames().size());
        }
    }

    @Test
    public void tappingAGameOpensItsPageOrSaysThereIsNoBrowser() throws Exception {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.lv_games);
        assertTrue(LocalWeb.await(() -> list.getCount() == 3));
        // Position 1 is the second game, and its detail URL is what the view intent must carry.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.playstation.com/en-us/games/bravo/", opened.getDataString());

        // With activity checking on, an intent that nothing resolves fails to start, and the tap
        // must then show the no-browser toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        list.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.error_browser_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingARegionStoresItAndFetchesItsPage() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_region);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One row per region in the assets; four are expected.
        assertEquals(4, dialog.getListView().getCount());
        LocalWeb.requested.clear();
        // The second row stores id "1" as a string, and that region's page must then be fetched.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("1", App.getPrefs().getString("region", null));
        assertTrue(LocalWeb.await(() -> LocalWeb.requested.contains("GET /en-gb/ps-plus/whats-new/")));
    }

    @Test
    public void storesTheLineupAndOpensItOnlyWhileInRange() throws Exception {
        MainActivity activity = start();
        // Waits for both the stored lineup and the visible item, because the menu refresh follows
        // the async fetch.
        assertTrue(LocalWeb.await(() -> NextLineup.getCurrentLineup() != null && lineupOffered(activity)));
        assertEquals("2027-01", NextLineup.getCurrentLineup().getId());
        shadowOf(activity).clickMenuItem(R.id.action_next_lineup);
        assertEquals(NextLineupActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A lineup whose end date lies in the past, with four empty items. The region lookup still
        // finds an item, so only dateInRange can hide the menu entry.
        LocalWeb.reply("/nextlineup.json", 200, "{\"id\":\"old\",\"endDate\":\"2020-01-31T00:00:00Z\",\"Items\":[{},{},{},{}]}", false);
        MainActivity later = start();
        assertTrue(LocalWeb.await(() -> "old".equals(NextLineup.getCurrentLineup().getId())));
        assertFalse(lineupOffered(later));
    }

    @Test
    public void turningANotificationSwitchOffCancelsItsWorker() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((PreferenceFragmentCompat) fragment).findPreference("setting_notif_02").performClick();
        assertFalse(App.getPrefs().getBoolean("setting_notif_02", true));
        assertTrue(LocalWeb.await(() -> state("NextLineupWorker") == WorkInfo.State.CANCELLED));
        // The other worker stays enqueued, showing that each switch touches only its own work.
        assertEquals(WorkInfo.State.ENQUEUED, state("GameWorker"));
    }

    /**
     * Blocks on WorkManager's future and returns the state of the first WorkInfo, or null when no
     * work has that name. Any failure becomes an AssertionError, so the test reports the cause.
     */
    static WorkInfo.State state(String uniqueName) {
        try {
            java.util.List<WorkInfo> infos = WorkManager.getInstance(App.get()).getWorkInfosForUniqueWork(uniqueName).get();
            return infos.isEmpty() ? null : infos.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
