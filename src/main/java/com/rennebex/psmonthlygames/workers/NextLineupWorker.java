/*
 * Periodic background check for a new upcoming lineup. doWork downloads lineup JSON from the
 * NEXT_LINEUP_URL config property and caches it under "nextlineup". It posts a notification
 * opening NextLineupActivity when the new lineup has a different id, is still current and has an
 * item for the user's region. handleWorker registers or cancels the job under the unique name
 * "NextLineupWorker" according to setting_notif_02.
 */
package com.rennebex.psmonthlygames.workers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.rennebex.psmonthlygames.App;
import com.rennebex.psmonthlygames.NextLineupActivity;
import com.rennebex.psmonthlygames.R;
import com.rennebex.psmonthlygames.httpRequest.HttpMethod;
import com.rennebex.psmonthlygames.httpRequest.HttpRequest;
import com.rennebex.psmonthlygames.httpRequest.HttpResponse;
import com.rennebex.psmonthlygames.models.NextLineup;
import com.rennebex.psmonthlygames.utils.AppUtil;

import java.util.concurrent.TimeUnit;

public class NextLineupWorker extends Worker {
    private final String TAG = "ALDER-NextLineupWorker";

    public NextLineupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.e(TAG, "NextLineupWorker run");
        NextLineup curLineup = NextLineup.getCurrentLineup();
        // Runs only when a lineup is already cached, because the new one is compared against it.
        if (curLineup != null) {
            HttpRequest httpRequest = HttpRequest.construct(AppUtil.getProperty("NEXT_LINEUP_URL"), HttpMethod.GET, null);
            HttpResponse httpResponse = httpRequest.run();
            if (httpResponse.getSuccess()) {
                String jsonStr = httpResponse.getContent();
                if (!TextUtils.isEmpty(jsonStr)) {
                    NextLineup newLineup = new Gson().fromJson(jsonStr, NextLineup.class);
                    if (newLineup != null) {
                        // The new lineup is stored before any check, so later runs compare against
                        // it even when no notification is sent.
                        SharedPreferences.Editor editor = App.getPrefs().edit();
                        editor.putString("nextlineup", new Gson().toJson(newLineup));
                        // The conditions are checked left to right, so a failed commit, an expired
                        // or empty lineup, or no item for the region stops before the id
                        // comparison. dateInRange also keeps getItemByRegion from indexing an
                        // empty list. Example: cached id "a" and new id "b", with an end date of
                        // tomorrow and an item present, sends a notification; the same id only
                        // refreshes the cache.
                        if (editor.commit() && newLineup.dateInRange() && newLineup.getItemByRegion() != null) {
                            if (!curLineup.getId().equals(newLineup.getId())) {
                                displayNotification();
                                Log.e(TAG, "NextLineupWorker send notif");
                            } else {
                                Log.e(TAG, "NextLineupWorker diff not found.");
                            }
                        }
                    }
                }
            }
        }

        // Always reports success, so failed downloads are not retried before the next period.
        return Result.success();
    }

    private void displayNotification() {
        Context context = getApplicationContext();

        String channelId = context.getString(R.string.worker_next_lineup_notif_channel);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, NextLineupActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.worker_next_lineup_notif_title))
                .setContentText(context.getString(R.string.worker_next_lineup_notif_content))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_ps_plus);


        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            // Shares id 1 with GameWorker, so a newer notification from either worker replaces the
            // other's.
            manager.notify(1, notification.build());
        }
    }

    /**
     * REPLACE restarts the schedule and its initial delay on every call. Nothing happens until the
     * setting_notif_02 key exists, and its value then decides between enqueueing and cancelling.
     */
    public static void handleWorker() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.get());
        if (pref.contains("setting_notif_02")) {
            boolean val = pref.getBoolean("setting_notif_02", false);
            if (val) {
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();
                PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(NextLineupWorker.class, 12, TimeUnit.HOURS) //12 saatte bir çalışır
                        .setConstraints(constraints)
                        .setInitialDelay(12, TimeUnit.HOURS) // ilk kez kurulduğunda 12 saat sonra çalışır
                        .build();
                WorkManager.getInstance(App.get()).enqueueUniquePeriodicWork("NextLineupWorker", ExistingPeriodicWorkPolicy.REPLACE, req);
                Log.e("ALDER", "NextLineupWorker enqueue");
            } else {
                WorkManager.getInstance(App.get()).cancelUniqueWork("NextLineupWorker");
                Log.e("ALDER", "NextLineupWorker canceled");
            }
        }
    }
}
