/*
 * Starts the launcher activity under Robolectric against the pages LocalWeb serves. It waits until
 * the list has rows and the last row's info text is filled, then prints each row's name and info.
 * Finally it checks that App.get returns the running application and that three games are listed.
 */
package com.rennebex.psmonthlygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: App and the launcher activity under Robolectric, on the pages LocalWeb
 * serves; prints what the screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAppAndListsTheMonthsGames() throws Exception {
        LocalWeb.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_games);
        // Filled info text on the last row shows that this game's detail fetch has also finished,
        // not only the list fetch. Each poll inflates a fresh row, because getView gets no view to
        // reuse.
        assertTrue(LocalWeb.await(() -> list.getCount() > 0 && list.getAdapter().getView(list.getCount() - 1, null, list)
                .<TextView>findViewById(R.id.tv_game_info).length() > 0));
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println("row " + i + ": " + row.<TextView>findViewById(R.id.tv_game_name).getText()
                    + " | " + row.<TextView>findViewById(R.id.tv_game_info).getText());
        }
        assertSame(App.get(), activity.getApplication());
        // The count depends on the page that LocalWeb's site folder serves for the region.
        assertEquals(3, list.getCount());
    }
}
