/*
 * Schedules and shows the game's local reminder notifications. add sets three wake-up alarms, for
 * evening times 1, 3 and 7 days after today's midnight. Each alarm is a broadcast back to this
 * receiver carrying an id that picks its message. onReceive turns that broadcast into a
 * notification that opens MainActivity. cancelAll clears all shown notifications and the three
 * alarms by rebuilding matching PendingIntents.
 */
package com.norvero.SurfingGame;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * 本地推送
 */
public class MyReceiver extends BroadcastReceiver { 
    /**
     * Six messages indexed by notification id. add uses ids 0, 2 and 4 when passed true and ids 1,
     * 3 and 5 otherwise, so the two sets differ on days 1 and 3 and share the last message.
     */
    public static String[] text = {
            "Do not forget to take daily bonus!",
            "Hi buddy, how about a sufing race?",
            "Do not forget to take daily bonus!",
            "Hi buddy, how about a sufing race?",
            "Come on! Do not leave us!",
            "Come on! Do not leave us!"
    };
    /**
     * Read from index 1 on, so the 0 entry is never scheduled; the index i also serves as the
     * alarm request code.
     */
    static int[] days = {0,1,3,7};
       
    /**
     * Midnight at the start of today in the device's default time zone, as epoch milliseconds.
     */
    static long todayZero(){
        Calendar day = Calendar.getInstance();
        day.setTime(new Date());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime().getTime();
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);   
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent,
        // which opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A missing id reads as 0, and ids outside 0 to 5 keep the default text below. Notifying
        // with the id means a later broadcast with the same id replaces that notification.
        int id = intent.getIntExtra("id", 0);
        String title = context.getResources().getString(R.string.app_name);
        String text = "Hey racer, the limited time offer is coming to an end!";
        if(id >= 0 && id < MyReceiver.text.length) text = MyReceiver.text[id];
        builder.setSmallIcon(R.drawable.app_icon)
            .setContentIntent(contentIntent)
            .setContentTitle(title)
            .setContentText(text); 
        nm.notify(id, builder.build());
        Log.i("Notification", "onReceive" + text);
    }

    public static void add(Context context, boolean isHasDailyBonus){
        try{
            Random mRandom = new Random();
            long time_zero = todayZero();
            long time_ms;
            // Example: for i = 1, days[1] = 1 and a random 5 give 240 + 190 + 5 = 435 tenths;
            // times 360,000 ms that is 43.5 hours after today's midnight, which is 19:30 tomorrow.
            for(int i = 1; i < days.length; i ++){
                // offset in tenths of an hour: days[i] days plus 19.0-19.9 hours
                time_ms = time_zero + (days[i] * 24 * 10 + 19 * 10 + mRandom.nextInt(10)) * 60 * 60 * 100;
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, MyReceiver.class)
                        .setAction(MainActivity.class.getName());
                if (isHasDailyBonus) {
                    intent.putExtra("id", 2 * (i - 1));
                } else {
                    intent.putExtra("id", 2 * (i - 1) + 1);
                }
                // Request codes 1 to 3 keep the three alarms apart, and cancelAll rebuilds the
                // same codes to find them; FLAG_UPDATE_CURRENT swaps in the new id extra when a
                // matching intent already exists.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                      context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.set(AlarmManager.RTC_WAKEUP, time_ms, pendingIntent);
                Log.i("Notification ", "send notify id=" + i + "  Notification Time : " + new Date(time_ms));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public static void cancelAll(Context context) {
        try{
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);   
            nm.cancelAll();
            AlarmManager alarmM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for(int i = 1; i < days.length; i ++){
              // PendingIntent matching uses the request code, action and target class, not extras,
              // so these intents find the alarms add set even though their id extras differ.
              alarmM.cancel(makePendingIntent(context, i , PendingIntent.FLAG_CANCEL_CURRENT));   
              Log.i("Notification", "cancel notify id=" + i);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static PendingIntent makePendingIntent(Context con, int notificationId, int flags) {
        Intent i = new Intent(con, MyReceiver.class)
                .setAction(MainActivity.class.getName())
                .putExtra("id", notificationId);
        return PendingIntent.getBroadcast(con, notificationId, i, flags);
    }
}
