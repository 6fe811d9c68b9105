/*
 * Turns incoming push messages into one status notification per category. onMessageReceived loads
 * the default shared preferences and hands the "message" payload to sendNotification. That method
 * picks the screen a tap opens, parses the payload as JSON, bumps a stored counter for incoming or
 * outgoing referrals, and posts a notification whose ID is the category number. Because the ID is
 * reused, each new message replaces the earlier notification of its kind with the updated count.
 */
package velsalio.icrea.com;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import velsalio.icrea.com.VolleyLibrary.AppController;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    SharedPreferences sharedPreferences;

    /**
     * Kept between messages on this service instance: a payload without notificationID reuses the
     * previous value, which starts at 0.
     */
    int notificationid = 0;
    int messagecount = 0;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Must be assigned before sendNotification runs, because that method reads it directly.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        sendNotification(message);

    }

    private void sendNotification(String message) {
        String notificationMessge="";
        PendingIntent contentIntent;
        // Offline mode, or online with no logged-on user, opens LoginActivity flagged as a
        // referral. Otherwise ReferralsActivity opens. All branches use request code 0, so
        // notifications shown together share one intent, which stays usable after a tap.
        if(sharedPreferences.getBoolean("IsOfflineMode", false)) {
            Intent notificationIntent = new Intent(this, LoginActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("isReferralActivity", true);
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            if(!sharedPreferences.getBoolean("IsOfflineMode", false) && !AppController.isUserLoggedOn){
                Intent notificationIntent = new Intent(this, LoginActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("isReferralActivity", true);
                contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }else {
                Intent notificationIntent = new Intent(this, ReferralsActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        try {
            JSONObject obj = new JSONObject(message);
            // Parse failures are caught below; the text then stays empty, but a notification is
            // still posted.
            if (obj.has("notificationID")) {
                notificationid = obj.getInt("notificationID");
            }

            //Incoming Referrals
            if (notificationid == 0) {
                // The contains check separates the first message, which stores 1, from later ones
                // that increment; this service only increases these counters.
                if (sharedPreferences.contains("IncomingNotificationsCount")) {
                    //getting number of incoming referrals receive to save it in shared preference props.
                    messagecount = sharedPreferences.getInt("IncomingNotificationsCount", 0);
                    messagecount++;
                    sharedPreferences.edit().putInt("IncomingNotificationsCount", messagecount).apply();
                } else {
                    sharedPreferences.edit().putInt("IncomingNotificationsCount", 1).apply();
                    messagecount = 1;
                }
                notificationMessge = "You have (" + messagecount + ") Incoming Referral(s)";

            }
            //Outgoing
            else if (notificationid == 1) {
                // ID 1 keeps its own counter for referral responses, separate from the incoming
                // count.
                if (sharedPreferences.contains("OutGoingNotificationsCount")) {
                    //getting number of outgoing referrals receive to save it in shared preference props.
                    messagecount = sharedPreferences.getInt("OutGoingNotificationsCount", 0);
                    messagecount++;
                    sharedPreferences.edit().putInt("OutGoingNotificationsCount", messagecount).apply();
                } else {
                    sharedPreferences.edit().putInt("OutGoingNotificationsCount", 1).apply();
                    messagecount = 1;
                }
                notificationMessge = "You have (" + messagecount + ") Referral(s) response";
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // The notification plays the default notification sound and dismisses itself when tapped.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(notificationMessge)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with the category number as ID replaces an earlier notification with the same ID
        // instead of stacking a new one.
        notificationManager.notify(notificationid, notificationBuilder.build());
    }
}
