/*
 * Delivers Firebase messages straight to MyFirebaseMessagingService and reads what it posts.
 * deliver builds the service, hands it a RemoteMessage and returns notification 0 from the shadow
 * NotificationManager. tap fires that notification's content intent and returns the activity it
 * starts. The tests cover a data message with a topic id, a notification payload without one,
 * delivery with notifications turned off, and token refresh through MyFirebaseInstanceIDService
 * reaching the server's addfcm.php.
 */
package ma.safe.breakingnewsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import newsapi.NewsApiServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NewsApiServer server;

    @Before
    public void start() throws Exception {
        // The server is kept so tests can build picture URLs from its root and read what it
        // received.
        server = Steps.serve();
    }

    private Notification deliver(RemoteMessage m) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(m);
        // getNotification(0) gives null when nothing was posted under id 0, which the
        // notifications-off test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private Intent tap(Notification n) throws Exception {
        // Sending the PendingIntent starts its activity, which the shadow application records as
        // the next started one.
        n.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void messageWithTopicIdPostsItsPictureAndOpensTheTopic() throws Exception {
        Notification n = deliver(new RemoteMessage.Builder("app").addData("id", "12").addData("title", "عاجل")
                .addData("message", "انطلاق الحملة").addData("picture", server.root() + "img/t12.png").build());
        // The message field becomes the notification title and the title field becomes its text.
        assertEquals("انطلاق الحملة", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("عاجل", n.extras.getString(Notification.EXTRA_TEXT));
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        // The picture is fetched from the server's img/t12.png, and the loaded bitmap is 64 px
        // wide.
        assertEquals(64, picture.getWidth());
        Intent open = tap(n);
        assertEquals(Readnews_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getStringExtra("idTopic"));
        assertEquals("ok", open.getStringExtra("fromNotif"));
    }

    @Test
    public void notificationPayloadWithoutIdOpensHome() throws Exception {
        Bundle b = new Bundle();
        // The gcm.n.* keys make this a notification payload rather than data. It has no id, so
        // tapping it opens TabsActivity.
        b.putString("gcm.n.title", "أخبار");
        b.putString("gcm.n.body", "جديد اليوم");
        Notification n = deliver(new RemoteMessage(b));
        assertEquals("جديد اليوم", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(TabsActivity.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedWhenNotificationsAreOff() {
        // commit() writes the preference synchronously, so the service reads notifications as off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifs", false).commit();
        assertNull(deliver(new RemoteMessage.Builder("app").addData("id", "7").addData("message", "x").build()));
    }

    @Test
    public void tokenRefreshSendsTheTokenAndStoresIt() throws Exception {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("fcm", null));
        List<String> sent = server.received("addfcm.php");
        // The last body sent to addfcm.php must be the token that was also stored under "fcm".
        assertEquals(token, sent.get(sent.size() - 1));
    }
}
