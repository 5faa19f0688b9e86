/*
 * Tests Readnews_Activity, opened with the "idTopic" and "fromNotif" extras. user starts the
 * server through Steps.serve and stores one local user with text size 18. open builds the screen
 * and settles. server fetches a topic afresh through DAO.getTopic for expected values. started,
 * icon and page read the next started intent, the resource behind a button's drawable, and the
 * HTML last loaded into the web view. The tests cover the reading view and font size, the like,
 * save, follow and site buttons, share fallbacks, back navigation from a notification, and the
 * offline saved copy with retry.
 */
package ma.safe.breakingnewsar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.models.User;
import ma.safe.breakingnewsar.mySql.dbUser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadTopicTest {
    static dbUser user(String name) throws Exception {
        Steps.serve();
        dbUser db = new dbUser(RuntimeEnvironment.getApplication());
        User u = new User();
        // Text size 18 is what the page's font-size:18px check expects.
        u.setNom(name); u.setEmail(""); u.setPhoto(""); u.setDeviceId("dev1"); u.setTextSize(18);
        db.add(u);
        return db;
    }

    static Readnews_Activity open(String id, String fromNotif) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Readnews_Activity.class)
                .putExtra("idTopic", id).putExtra("fromNotif", fromNotif);
        Readnews_Activity a = Robolectric.buildActivity(Readnews_Activity.class, i).setup().get();
        // 600 ms lets the topic request finish and the views fill.
        Steps.settle(600);
        return a;
    }

    static Topic server(int id) throws Exception {
        // Each call asks the server again, so values read after an action, like the like count,
        // show its effect.
        return DAO.getTopic("" + id, RuntimeEnvironment.getApplication());
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static int icon(Activity a, int id) {
        // The shadow gives the resource id the drawable was inflated from, so icons are compared
        // by resource.
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String page(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webViewContentDetailsTxt)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void readingShowsTheServersTopicAtTheKeptFontSize() throws Exception {
        dbUser db = user("");
        Readnews_Activity a = open("12", null);
        String seen = Steps.texts(a.getWindow().getDecorView());
        for (String s : new String[]{server(12).getTitle(), "منذ", "نبض الأخبار", "http://www.nabd.example/", "سعيد", "خبر مهم جدا"})
            assertTrue(s, seen.contains(s));
        assertTrue(page(a).contains("font-size:18px") && page(a).contains("حملة"));
        Steps.png(a, "readnews");
        // Two increases and one decrease take 18 to 20 and then to 19. Opening another topic still
        // at 19 shows the size is kept.
        shadowOf(a).clickMenuItem(R.id.action_fontsizeP);
        shadowOf(a).clickMenuItem(R.id.action_fontsizeP);
        shadowOf(a).clickMenuItem(R.id.action_fontsizeM);
        assertTrue(page(a).contains("font-size:19px"));
        assertTrue(page(open("2", null)).contains("font-size:19px"));
    }

    @Test
    public void buttonsLikeSaveShareFollowAndOpenTheSite() throws Exception {
        dbUser db = user("");
        Readnews_Activity a = open("7", null);
        // The count is read from the server before the click, so one like must raise it by exactly
        // one.
        int likes = server(7).getLikes();
        a.findViewById(R.id.sharezone_like).performClick();
        assertEquals(likes + 1, server(7).getLikes());
        assertEquals(R.drawable.ic_red_heart, icon(a, R.id.sharezone_like));
        a.findViewById(R.id.sharezone_like).performClick();
        assertEquals(R.drawable.ic_favorite_black_24dp, icon(a, R.id.sharezone_like));

        a.findViewById(R.id.sharezone_save).performClick();
        assertTrue(db.isNewsSaved(server(7)));
        assertEquals(R.drawable.ic_yellow_save, icon(a, R.id.sharezone_save));
        // The toolbar save item undoes the save made by the button.
        shadowOf(a).clickMenuItem(R.id.action_save);
        assertFalse(db.isNewsSaved(server(7)));

        a.findViewById(R.id.sharezone_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        // Topic 7 belongs to source 3. The first tap makes the source active and the second turns
        // it off, with a toast naming the source.
        a.findViewById(R.id.sourceactive).performClick();
        assertTrue(db.isActiveSource(3));
        assertEquals(R.drawable.ic_source_active, icon(a, R.id.sourceactive));
        a.findViewById(R.id.sourceactive).performClick();
        assertFalse(db.isActiveSource(3));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("نبض الأخبار"));

        a.findViewById(R.id.source_info).performClick();
        assertEquals("http://www.nabd.example/", started().getDataString());
    }

    @Test
    public void messengerAndWhatsappFallBackToTheChooser() throws Exception {
        dbUser db = user("");
        Readnews_Activity a = open("6", null);
        // Without Messenger installed, a toast is shown and a chooser opens whose inner intent
        // names no package. The share is still recorded in the local store.
        a.findViewById(R.id.sharezone_messenger).performClick();
        assertEquals("جهازك لا يتوفر على تطبيق ماسنجر", ShadowToast.getTextOfLatestToast());
        assertNull(((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertTrue(db.isNewsShared(6));

        // Once com.whatsapp is installed, the WhatsApp button's inner intent targets that package.
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(a.getPackageManager()).installPackage(wa);
        a.findViewById(R.id.sharezone_whatsapp).performClick();
        assertEquals("com.whatsapp", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void backFromANotificationOpensHome() throws Exception {
        user("");
        // Opened from a notification ("ok"), back starts TabsActivity. Opened without it, back
        // only finishes the screen.
        open("3", "ok").onBackPressed();
        assertEquals(TabsActivity.class.getName(), started().getComponent().getClassName());
        Readnews_Activity a = open("3", null);
        a.onBackPressed();
        assertNull(started());
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineTheSavedCopyOpensElseTheNoInternetViewRetries() throws Exception {
        dbUser db = user("");
        open("5", null).findViewById(R.id.sharezone_save).performClick();
        String title = server(5).getTitle();
        // Port 1 on the local host refuses connections, so every request fails while this root is
        // set.
        DAO.root = "http://127.0.0.1:1/api/kiosque/";
        try {
            Readnews_Activity a = open("5", null);
            // Topic 5 was saved before going offline, so its stored copy fills the title and the
            // page.
            assertTrue(Steps.texts(a.getWindow().getDecorView()).contains(title));
            assertTrue(page(a).contains("برنامج"));
            a = open("9", null);
            // Topic 9 was never saved, so only the no-internet layout is shown.
            assertEquals(View.VISIBLE, a.findViewById(R.id.error_no_internet_lay).getVisibility());
            Steps.serve();
            ((ViewGroup) a.findViewById(R.id.error_no_internet_lay)).getChildAt(1).performClick();
            assertTrue(Steps.texts(Steps.follow().getWindow().getDecorView()).contains(server(9).getTitle()));
        } finally {
            // Serving again, as before the retry, moves requests back to a live server even when
            // an assertion above failed.
            Steps.serve();
        }
    }
}
