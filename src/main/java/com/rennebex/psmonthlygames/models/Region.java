package com.rennebex.psmonthlygames.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennebex.psmonthlygames.utils.AppUtil;

import java.util.ArrayList;

/**
 * A store region, read from assets/regions.json. Ids follow AppUtil.getRegionByLocale and index
 * NextLineup's items.
 */
public class Region {
    private int id;
    private String name, description, url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The region's monthly games page, the one Game.getListFromHtml parses.
     */
    public String getUrl() {
        return url;
    }

    public static ArrayList<Region> getList() {
        return new Gson().fromJson(AppUtil.getJsonFromAssets("regions.json"), new TypeToken<ArrayList<Region>>() {
        }.getType());
    }

    /**
     * Returns null for an id that no region has.
     */
    public static Region findById(int id) {
        for (Region region : getList()) {
            if (region.getId() == id) {
                return region;
            }
        }
        return null;
    }
}
