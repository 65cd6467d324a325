/*
 * Holds the upcoming lineup that Gson loads from JSON, either cached in preferences under
 * "nextlineup" or freshly downloaded, with its items indexed by region id.
 */
package com.rennebex.psmonthlygames.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.rennebex.psmonthlygames.App;
import com.rennebex.psmonthlygames.utils.AppUtil;

import java.util.ArrayList;
import java.util.Date;

public class NextLineup {
    private String id;
    private Date endDate;
    private ArrayList<NextLineupItem> Items;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    private ArrayList<NextLineupItem> getItems() {
        return Items;
    }

    public void setItems(ArrayList<NextLineupItem> items) {
        Items = items;
    }

    /**
     * Indexes the item list by the current region's id, so item order must follow region ids; a
     * list that is too short throws instead of returning null.
     */
    public NextLineupItem getItemByRegion() {
        return getItems().get(AppUtil.getRegion().getId());
    }

    public static NextLineup getCurrentLineup() {
        String jsonString = App.getPrefs().getString("nextlineup", null);
        NextLineup lineup = null;
        if (!TextUtils.isEmpty(jsonString)) {
            lineup = new Gson().fromJson(jsonString, NextLineup.class);
        }
        return lineup;
    }

    /**
     * True only when items exist and today, taken at local midnight, is on or before endDate; an
     * endDate equal to today's midnight still counts.
     */
    public boolean dateInRange() {
        Date today = AppUtil.today();
        return (getItems() != null && !getItems().isEmpty() && getEndDate() != null && today != null && (today.equals(getEndDate()) || today.before(getEndDate())));
    }
}
