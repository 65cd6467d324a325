/*
 * Shows the current region's monthly games in a list and keeps the stored copies in preferences up
 * to date. onCreate fills the list from the stored games, then starts two async fetches. loadGames
 * replaces the list and the store when the region page parses to at least one game, then fetches
 * each game's detail page. loadNextLineup stores the lineup and refreshes the menu, so
 * onPrepareOptionsMenu can decide whether to offer the lineup screen. The region dialog writes a
 * new region id and reruns loadGames.
 */
package com.rennebex.psmonthlygames;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.rennebex.psmonthlygames.adapters.GameAdapter;
import com.rennebex.psmonthlygames.adapters.RegionAdapter;
import com.rennebex.psmonthlygames.httpRequest.AsyncHttpRequest;
import com.rennebex.psmonthlygames.httpRequest.HttpMethod;
import com.rennebex.psmonthlygames.httpRequest.HttpRequest;
import com.rennebex.psmonthlygames.models.Game;
import com.rennebex.psmonthlygames.models.NextLineup;
import com.rennebex.psmonthlygames.models.Region;
import com.rennebex.psmonthlygames.utils.AppUtil;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * The adapter holds this same list object, so every update clears and refills it in place
     * instead of assigning a new list, and notifyDataSetChanged then redraws.
     */
    private final ArrayList<Game> games = new ArrayList<>();
    private GameAdapter gameAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The stored list shows at once; the fetch below replaces it when the page has games.
        ArrayList<Game> curGames = Game.getCurrentGames();
        // A null result, which the check allows, leaves the list empty until the fetch fills it.
        if (curGames != null) games.addAll(curGames);
        gameAdapter = new GameAdapter(this, R.layout.item_game, games);
        ListView lvGames = findViewById(R.id.lv_games);
        lvGames.setAdapter(gameAdapter);
        // The position indexes the adapter's own backing list, so a tap reads the same game the
        // row shows, even after a refresh.
        lvGames.setOnItemClickListener((parent, view, position, id) ->
                AppUtil.openInBrowser(this, games.get(position).getDetailUrl()));

        // Both requests run in the background and hand their responses to their lambdas on the
        // main thread, so the callbacks may touch the adapter directly.
        loadGames();
        loadNextLineup();
    }

    /**
     * Fetches the region's page; a parsed list is stored for GameWorker, shown, and each game's
     * detail page is then fetched to fill its platform.
     */
    private void loadGames() {
        new AsyncHttpRequest(output -> {
            // A failed request or a page that parses to no games returns before the store or the
            // list is touched, so the previous list stays on screen.
            if (!output.getSuccess()) return;
            ArrayList<Game> newGames = Game.getListFromHtml(output.getContent());
            if (newGames == null || newGames.isEmpty()) return;
            App.getPrefs().edit().putString("games", new Gson().toJson(newGames)).apply();
            games.clear();
            games.addAll(newGames);
            gameAdapter.notifyDataSetChanged();
            // One detail request is issued per game, and all of them are in flight at once, so
            // they may finish in any order. Each lambda changes a game object that the list also
            // holds, so a redraw is enough to show the new detail.
            for (Game game : newGames) {
                new AsyncHttpRequest(detail -> {
                    if (detail.getSuccess()) {
                        game.updateDetailFromHtml(detail.getContent());
                        gameAdapter.notifyDataSetChanged();
                    }
                }).execute(HttpRequest.construct(game.getDetailUrl(), HttpMethod.GET, null));
            }
        }).execute(HttpRequest.construct(AppUtil.getRegion().getUrl(), HttpMethod.GET, null));
    }

    /**
     * Stores the announced lineup for NextLineupWorker and NextLineupActivity.
     */
    private void loadNextLineup() {
        new AsyncHttpRequest(output -> {
            // An empty body is skipped before Gson parses it. The lineup is written back with
            // toJson, so only the fields NextLineup declares are kept.
            if (output.getSuccess() && !TextUtils.isEmpty(output.getContent())) {
                NextLineup lineup = new Gson().fromJson(output.getContent(), NextLineup.class);
                App.getPrefs().edit().putString("nextlineup", new Gson().toJson(lineup)).apply();
                // Makes the framework call onPrepareOptionsMenu again, so the lineup item's
                // visibility follows the newly stored lineup.
                invalidateOptionsMenu();
            }
        }).execute(HttpRequest.construct(AppUtil.getProperty("NEXT_LINEUP_URL"), HttpMethod.GET, null));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * NextLineupActivity assumes an item for the region, so it is offered only with one in range.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        NextLineup lineup = NextLineup.getCurrentLineup();
        // All three must hold: a stored lineup, dateInRange (an end date not before today and at
        // least one item, as the tests check), and an item for the current region.
        menu.findItem(R.id.action_next_lineup).setVisible(lineup != null && lineup.dateInRange() && lineup.getItemByRegion() != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_next_lineup) {
            startActivity(new Intent(this, NextLineupActivity.class));
        } else if (id == R.id.action_region) {
            showRegionDialog();
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            // Ids not handled here go to the superclass, and its result is returned.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The chosen id is stored as a string, as AppUtil.getRegion reads it, and its games reload.
     */
    private void showRegionDialog() {
        // The lambda indexes this same list with the clicked row position, so the row and the
        // stored id always match.
        ArrayList<Region> regions = Region.getList();
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_region_title)
                .setAdapter(new RegionAdapter(this, R.layout.item_region, regions), (dialog, which) -> {
                    App.getPrefs().edit().putString("region", String.valueOf(regions.get(which).getId())).apply();
                    // The lineup item depends on the region through getItemByRegion, so the menu
                    // is re-prepared before the new region's games load.
                    invalidateOptionsMenu();
                    loadGames();
                })
                .show();
    }
}
