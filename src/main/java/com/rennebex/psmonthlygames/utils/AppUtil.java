/*
 * Shared helpers for configuration, region choice, dates, default settings and opening external
 * apps. The region id is derived once from the device country and then kept in preferences under
 * "region". today() reduces the current time to local midnight so it can be compared with stored
 * end dates. initDefaultUserPrefs creates the two notification flags that the workers' scheduling
 * methods test for.
 */
package com.rennebex.psmonthlygames.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.rennebex.psmonthlygames.App;
import com.rennebex.psmonthlygames.R;
import com.rennebex.psmonthlygames.models.Region;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class AppUtil {

    public static final String STORE_URL = "https://store.playstation.com";
    private static final String TAG = "ALDER-AppUtil";

    /**
     * Reads config.properties from the app's assets on every call; a missing key or a failure to
     * open or read the file returns null.
     */
    private static String getProperty(String key, Context context) {
        AssetManager assetManager = context.getAssets();
        try (InputStream inputStream = assetManager.open("config.properties")) {
            Properties properties = new Properties();
            properties.load(inputStream);
            return properties.getProperty(key);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Unable to find the config file: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Failed to open config file.");
        }

        return null;
    }

    public static String getProperty(String key) {
        return getProperty(key, App.get());
    }

    /**
     * Reads the asset in a single read sized by available(); an empty file or any I/O error
     * returns null.
     */
    public static String getJsonFromAssets(String fileName) {
        String json = null;
        try {
            InputStream is = App.get().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            if (is.read(buffer) > 0) {
                is.close();
                json = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    // Bölge id'si cihazın ülke koduna göre seçilir.
    private static int getRegionByLocale() {
        // Country codes are lowercased before matching. The listed American countries map to 0,
        // Japan to 2 and the listed East and Southeast Asian countries to 3. Any other code,
        // including an empty one, maps to 1; for example, a de_DE locale gives "de" and so 1.
        String localeStr = Locale.getDefault().getCountry().toLowerCase();

        switch (localeStr) {
            case "us":
            case "ca":
            case "br":
            case "co":
            case "mx":
            case "cl":
            case "ar":
            case "pe":
            case "ec":
            case "uy":
            case "pa":
            case "py":
            case "gt":
            case "hn":
            case "cr":
            case "sv":
                return 0;
            case "jp":
                return 2;
            case "cn":
            case "hk":
            case "tw":
            case "kr":
            case "id":
            case "my":
            case "sg":
            case "ph":
            case "th":
            case "vn":
                return 3;
            default:
                return 1;
        }
    }

    /**
     * The id is stored as a string. On first use it is derived from the locale and saved with
     * apply(), so later changes to the device country do not change the region. A stored value
     * that is not a number makes parseInt throw.
     */
    public static Region getRegion() {
        String idStr = App.getPrefs().getString("region", null);
        int idInt;
        if (!TextUtils.isEmpty(idStr)) {
            idInt = Integer.parseInt(idStr);
        } else {
            idInt = getRegionByLocale();
            SharedPreferences.Editor editor = App.getPrefs().edit();
            editor.putString("region", String.valueOf(idInt));
            editor.apply();
        }
        return Region.findById(idInt);
    }

    public static Date stringToDate(String str) {
        // The trailing Z is matched as literal text, so the time is read in the device's default
        // time zone; input that does not match the pattern yields null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date today() {
        Date result = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Formatting to a date-only string and parsing it back drops the time of day, so 15:42
            // on some day becomes 00:00 that day in the local zone.
            result = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Adds each flag as true only when it is absent, leaving user choices untouched. commit()
     * writes synchronously, so the flags exist before the workers' handleWorker methods check for
     * them.
     */
    public static void initDefaultUserPrefs() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.get());
        if (!pref.contains("setting_notif_01")) {
            Log.e("ALDER", "Parametre tanımlandı: setting_notif_01");
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("setting_notif_01", true);
            editor.commit();
        }
        if (!pref.contains("setting_notif_02")) {
            Log.e("ALDER", "Parametre tanımlandı: setting_notif_02");
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("setting_notif_02", true);
            editor.commit();
        }
    }

    /**
     * Show google play page
     */
    public static void openInMarket(Context context, String packageName) {
        try {
            // Tries the Play Store app first; when no app handles the market scheme, the same
            // listing opens as a web page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            openInBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Open in browser
     */
    public static void openInBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can show the address, a short toast is shown instead of letting the
            // exception escape.
            Toast.makeText(context, context.getString(R.string.error_browser_not_found), Toast.LENGTH_SHORT).show();
        }
    }

}
