/*
 * Robolectric tests that run GameWorker and NextLineupWorker through WorkManager against LocalWeb,
 * which is started before each test. Each test seeds the app preferences and runs a worker until
 * it succeeds. It then reads back the stored list or lineup, and the notifications captured by
 * Robolectric's NotificationManager shadow, including the screen each one opens. The last test
 * toggles the GameWorker switch and checks the enqueued and cancelled states.
 */
package com.rennebex.psmonthlygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.rennebex.psmonthlygames.models.Game;
import com.rennebex.psmonthlygames.models.NextLineup;
import com.rennebex.psmonthlygames.workers.GameWorker;
import com.rennebex.psmonthlygames.workers.NextLineupWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Each worker runs through WorkManager on the pages and lineup LocalWeb serves.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private static final String PAGE = "https://www.playstation.com/en-us/games/";
    /**
     * Lineup template: the first %s is the id, the second the endDate, and Items holds four
     * entries of which only the first has content.
     */
    private static final String LINEUP = "{\"id\":\"%s\",\"endDate\":\"%s\",\"Items\":[{\"content\":\"c\"},{},{},{}]}";

    @Before
    public void setUp() throws Exception {
        LocalWeb.start();
    }

    /**
     * Enqueues one request for the worker and requires LocalWeb.await to see it reach SUCCEEDED; a
     * failure of the WorkInfo future becomes an AssertionError.
     */
    private static void run(Class<? extends ListenableWorker> worker) throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        WorkManager manager = WorkManager.getInstance(App.get());
        manager.enqueue(request);
        assertTrue(LocalWeb.await(() -> {
            try {
                return manager.getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Gives the class name of the component that the notification's content intent would start.
     */
    private static String opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static void storeGames(String... slugs) {
        StringBuilder json = new StringBuilder("[");
        for (String slug : slugs) json.append(json.length() > 1 ? "," : "").append("{\"detailUrl\":\"").append(PAGE).append(slug).append("/\"}");
        App.getPrefs().edit().putString("games", json + "]").commit();
    }

    @Test
    public void gameWorkerStoresTheNewListAndNotifiesWhenTwoStoredGamesAreGone() throws Exception {
        // Two of the three stored pages, old1 and old2, are expected to be absent from the served
        // list, which leads to one notification that opens MainActivity.
        storeGames("alpha", "old1", "old2");
        run(GameWorker.class);
        assertEquals(3, Game.getCurrentGames().size());
        assertEquals(1, posted().size());
        assertEquals(MainActivity.class.getName(), opens(posted().get(0)));
    }

    @Test
    public void gameWorkerKeepsTheListWithOneGoneAndFetchesNothingWithNoList() throws Exception {
        storeGames("alpha", "bravo", "old1");
        run(GameWorker.class);
        // With only old1 gone, the stored list is expected to stay unchanged, so old1 is still its
        // third entry.
        assertEquals(PAGE + "old1/", Game.getCurrentGames().get(2).getDetailUrl());
        assertEquals(0, posted().size());

        App.getPrefs().edit().remove("games").commit();
        LocalWeb.requested.clear();
        run(GameWorker.class);
        // With no stored games list, the worker must make no request and leave the list null.
        assertTrue(LocalWeb.requested.isEmpty());
        assertNull(Game.getCurrentGames());
    }

    @Test
    public void nextLineupWorkerStoresTheLineupAndNotifiesOfANewId() throws Exception {
        // The stored id 2026-12 differs from the served 2027-01, so one notification that opens
        // NextLineupActivity is expected.
        App.getPrefs().edit().putString("nextlineup", String.format(LINEUP, "2026-12", "2099-01-01T00:00:00Z")).commit();
        run(NextLineupWorker.class);
        assertEquals("2027-01", NextLineup.getCurrentLineup().getId());
        assertEquals(1, posted().size());
        assertEquals(NextLineupActivity.class.getName(), opens(posted().get(0)));
    }

    @Test
    public void nextLineupWorkerStaysQuietForTheSameIdOrAnOutOfRangeLineup() throws Exception {
        App.getPrefs().edit().putString("nextlineup", String.format(LINEUP, "2027-01", "2099-01-01T00:00:00Z")).commit();
        run(NextLineupWorker.class);
        // The second run gets a lineup whose endDate has passed; it is stored but, like the
        // matching id in the first run, posts no notification.
        LocalWeb.reply("/nextlineup.json", 200, String.format(LINEUP, "2020-01", "2020-01-31T00:00:00Z"), false);
        run(NextLineupWorker.class);
        assertEquals("2020-01", NextLineup.getCurrentLineup().getId());
        assertEquals(0, posted().size());
    }

    @Test
    public void handleWorkerEnqueuesWhenTheSwitchIsOnAndCancelsWhenOff() throws Exception {
        // GameWorker starts out enqueued; switching setting_notif_01 off and calling handleWorker
        // must cancel it, and switching it back on must enqueue it again.
        assertEquals(WorkInfo.State.ENQUEUED, MainActivityTest.state("GameWorker"));
        App.getPrefs().edit().putBoolean("setting_notif_01", false).commit();
        GameWorker.handleWorker();
        assertTrue(LocalWeb.await(() -> MainActivityTest.state("GameWorker") == WorkInfo.State.CANCELLED));
        App.getPrefs().edit().putBoolean("setting_notif_01", true).commit();
        GameWorker.handleWorker();
        assertTrue(LocalWeb.await(() -> MainActivityTest.state("GameWorker") == WorkInfo.State.ENQUEUED));
    }
}
