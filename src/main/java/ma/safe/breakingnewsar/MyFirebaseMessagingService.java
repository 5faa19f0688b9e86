/*
 * Turns each incoming push message into a system notification. Title and text come from the
 * message's notification payload when it has one, otherwise from the "title" and "message" data
 * keys. The picture and topic id always come from the data keys. A topic id opens
 * Readnews_Activity for that topic, and no id opens TabsActivity. The notification is posted only
 * when the "notifs" preference is true or unset.
 */
package ma.safe.breakingnewsar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ma.safe.breakingnewsar.data.Tools;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Calling method to generate notification
        sendNotification(remoteMessage);
    }

    //This method is only generating push notification
    private void sendNotification(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String,String> notificationData=remoteMessage.getData();
        String ntitle="";
        String nmessage="";
        String npicture="";
        // "0" means no topic; it is replaced only by a non-empty data id.
        String nid="0";


        // A data-only message has no notification payload, so its text comes from data keys and is
        // null when a key is missing.
        if (notification==null){
            ntitle=notificationData.get("title");
            nmessage=notificationData.get("message");
        } else {

            ntitle = notification.getTitle();
            nmessage = notification.getBody();
        }
        try {npicture = notificationData.get("picture");} catch (Exception e) {}
        try {
            String dataId = notificationData.get("id");
            if (dataId != null && !dataId.isEmpty()) nid = dataId;
        } catch (Exception e) {}

        PendingIntent pendingIntent;

        // Without a topic the tap opens TabsActivity with request code 0.
        if (nid.equals("0")) {

            Intent intent = new Intent(this, TabsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        } else {
            //------ Recalling news from notif ----------
            Intent i = new Intent(this, Readnews_Activity.class);

            i.putExtra("idTopic", nid);
            i.putExtra("fromNotif", "ok");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The id must be numeric for parseInt; using it as the request code keeps pending
            // intents for different topics apart, while repeats of one topic share one.
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(nid), i,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_notif)
                .setContentTitle(nmessage)

                .setContentText(ntitle)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setColor(0xffd10000)
                .setLights(0xffff0000, 3000, 3000)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(Tools.GetImageBitmapFromUrl(npicture)))

                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset preference counts as enabled.
        Boolean isNotif = sharedPref.getBoolean("notifs",true);
        if(isNotif) {
            // Every message uses notification id 0, so each new notification replaces the one
            // before it.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
