/*
 * Periodic background check for a changed monthly game list. doWork compares the cached list with
 * a freshly parsed page for the user's region. When enough cached games are gone, it stores the
 * new list and posts a notification that opens MainActivity. handleWorker registers or cancels
 * this job under the unique name "GameWorker" according to the notification settings.
 */
package com.rennebex.psmonthlygames.workers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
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
import com.rennebex.psmonthlygames.MainActivity;
import com.rennebex.psmonthlygames.R;
import com.rennebex.psmonthlygames.httpRequest.HttpMethod;
import com.rennebex.psmonthlygames.httpRequest.HttpRequest;
import com.rennebex.psmonthlygames.httpRequest.HttpResponse;
import com.rennebex.psmonthlygames.models.Game;
import com.rennebex.psmonthlygames.utils.AppUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GameWorker extends Worker {
    private final String TAG = "ALDER-GameWorker";

    public GameWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.e(TAG, "GameWorker run");
        ArrayList<Game> curGames = Game.getCurrentGames();
        // The comparison runs only when a non-empty list is already cached; otherwise the job just
        // reports success.
        if (curGames != null && curGames.size() > 0) {
            HttpRequest httpRequest = HttpRequest.construct(AppUtil.getRegion().getUrl(), HttpMethod.GET, null);
            HttpResponse httpResponse = httpRequest.run();
            if (httpResponse.getSuccess()) {
                ArrayList<Game> newGames = Game.getListFromHtml(httpResponse.getContent());
                // An empty or unparsable page leaves the cache untouched, so a broken page never
                // wipes the stored list.
                if (newGames == null || newGames.isEmpty()) {
                    return Result.success();
                }

                // Counts cached games whose detail URL appears nowhere in the new list. Example:
                // cached A, B, C against new A, D, E gives 2; cached A, B, C against new A, B, D
                // gives 1.
                int diffCount = 0;
                for (int i = 0; i < curGames.size(); i++) {
                    Game curGame = curGames.get(i);
                    boolean found = false;
                    for (int j = 0; j < newGames.size(); j++) {
                        if (newGames.get(j).getDetailUrl().equals(curGame.getDetailUrl())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        diffCount += 1;
                    }
                }

                // A single changed entry neither replaces the cache nor sends a notification.
                if (diffCount >= 2) {
                    //yeni liste kaydedilir, kayıt başarılıysa bildirim gönderilir.
                    SharedPreferences.Editor editor = App.getPrefs().edit();
                    editor.putString("games", new Gson().toJson(newGames));
                    if (editor.commit()) {
                        displayNotification();
                    }
                }


                Log.e(TAG, "GameWorker diffCount: " + diffCount);
                Log.e(TAG, "GameWorker curGames: " + new Gson().toJson(curGames));
                Log.e(TAG, "GameWorker newGames: " + new Gson().toJson(newGames));
            }
        }

        // Success is returned on every path, including failed requests, so WorkManager does not
        // retry and the next attempt waits for the following period.
        return Result.success();
    }

    private void displayNotification() {
        Context context = getApplicationContext();

        String channelId = context.getString(R.string.worker_game_notif_channel);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.worker_game_notif_title))
                .setContentText(context.getString(R.string.worker_game_notif_content))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_ps_plus);


        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later the channel must exist before posting; the channel id
                // doubles as its visible name.
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            // Id 1 is also the id NextLineupWorker posts with, so a newer notification from either
            // worker replaces the other's.
            manager.notify(1, notification.build());
        }
    }

    /**
     * REPLACE restarts the schedule, including its initial delay, on every call. Nothing is
     * scheduled or cancelled until the setting_notif_02 key exists; the value of setting_notif_01
     * then decides between enqueueing and cancelling.
     */
    public static void handleWorker() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.get());
        if (pref.contains("setting_notif_02")) {
            boolean val = pref.getBoolean("setting_notif_01", false);
            if (val) {
                // Runs only while a network connection is available, since each run downloads the
                // page.
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();
                PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(GameWorker.class, 3, TimeUnit.HOURS) //3 saatte bir çalışır
                        .setConstraints(constraints)
                        .setInitialDelay(3, TimeUnit.HOURS) // ilk kez kurulduğunda 3 saat sonra çalışır
                        .build();
                WorkManager.getInstance(App.get()).enqueueUniquePeriodicWork("GameWorker", ExistingPeriodicWorkPolicy.REPLACE, req);
                Log.e("ALDER", "GameWorker enqueue");
            } else {
                WorkManager.getInstance(App.get()).cancelUniqueWork("GameWorker");
                Log.e("ALDER", "GameWorker canceled");
            }
        }
    }
}
