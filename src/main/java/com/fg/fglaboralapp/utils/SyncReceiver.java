package com.fg.fglaboralapp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fg.fglaboralapp.MainActivity;

/**
 * Fired by a repeating alarm; each time it runs the background sync of the finished visits.
 */
public class SyncReceiver extends BroadcastReceiver {

    private static final long INTERVALO = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.syncOnBackground(context);
    }

    /**
     * Sets the repeating alarm aimed at this receiver. Calling it again replaces the same alarm.
     */
    public static void scheduleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SyncReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVALO, INTERVALO, pendingIntent);
    }
}
