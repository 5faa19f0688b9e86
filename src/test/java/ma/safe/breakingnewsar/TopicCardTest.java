/*
 * Robolectric tests of the action buttons on a home-screen topic card: open, like, save and share.
 * Before each test, setUp starts the home screen from a fresh test state and keeps its first tab's
 * first card, topic 28. Each test checks the button's icon and the local database flag. Like is
 * also checked against the count the API returns, and share against the intents started when
 * WhatsApp is present and when it is missing.
 */
package ma.safe.breakingnewsar;

import static ma.safe.breakingnewsar.HomeTabsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ImageButton;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.mySql.dbUser;

@RunWith(RobolectricTestRunner.class)
public class TopicCardTest {
    /**
     * The home screen started in setUp, kept so that later lookups can reach other tabs.
     */
    private TabsActivity home;
    /**
     * The first card of tab 0; a test may replace it after switching tabs.
     */
    private View card;

    @Before
    public void setUp() throws Exception {
        Steps.serve();
        db = new dbUser(RuntimeEnvironment.getApplication());
        sources(2);
        home = home();
        card = card(tab(home, 0), 0);
    }

    private ImageButton button(int id) {
        return card.findViewById(id);
    }

    private static int icon(ImageButton b) {
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads topic 28 back from the API, so the count is the server's and not the card's.
     */
    private static int likes() throws Exception {
        return DAO.getTopic("28", RuntimeEnvironment.getApplication()).getLikes();
    }

    @Test
    public void aTapAndTheCommentButtonOpenTheTopic() {
        card.performClick();
        Intent tap = next();
        assertEquals(Readnews_Activity.class.getName(), tap.getComponent().getClassName());
        assertEquals("28", tap.getStringExtra("idTopic"));
        button(R.id.RowContent_CommentAction).performClick();
        // filterEquals ignores extras, so this checks only that the comment button starts the same
        // screen as a tap on the card.
        assertTrue(tap.filterEquals(next()));
    }

    @Test
    public void likeTogglesTheLocalLikeAndAsksTheCount() throws Exception {
        int before = likes();
        button(R.id.RowContent_LikeAction).performClick();
        assertTrue(db.isNewsLiked(28));
        assertEquals(R.drawable.ic_red_heart, icon(button(R.id.RowContent_LikeAction)));
        // A like sends one like to the server.
        assertEquals(before + 1, likes());
        button(R.id.RowContent_LikeAction).performClick();
        assertFalse(db.isNewsLiked(28));
        assertEquals(R.drawable.ic_favorite_black_24dp, icon(button(R.id.RowContent_LikeAction)));
        // Unliking clears the local flag and icon but leaves the server count at before+1, so no
        // decrement is sent.
        assertEquals(before + 1, likes());
    }

    @Test
    public void saveTogglesAndTheSavedTabListsIt() {
        button(R.id.RowContent_SaveAction).performClick();
        assertEquals(R.drawable.ic_yellow_save, icon(button(R.id.RowContent_SaveAction)));
        // Tab 4 is expected to list the saved topic as its first card.
        assertEquals("لجنة برلمانية تزور المستشفيات الجهوية", title(tab(home, 4), 0));
        Topic t = new Topic();
        t.setId(28);
        card = card(tab(home, 0), 0);
        button(R.id.RowContent_SaveAction).performClick();
        // isNewsSaved gets a Topic with only its id set to 28.
        assertFalse(db.isNewsSaved(t));
        assertEquals(R.drawable.ic_save_black_24dp, icon(button(R.id.RowContent_SaveAction)));
    }

    @Test
    public void shareIsRecordedAndOpensWhatsAppElseTheChooser() {
        button(R.id.RowContent_ShareAction).performClick();
        // Robolectric records the start even though WhatsApp is not installed, because activity
        // checks are still off at this point.
        assertEquals("com.whatsapp", next().getPackage());
        assertTrue(db.isNewsShared(28));
        assertEquals(R.drawable.ic_green_share, icon(button(R.id.RowContent_ShareAction)));
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        // Once activity checks are on, starting an intent that no activity resolves throws, so the
        // WhatsApp share fails and the app falls back to the chooser, which resolves through the
        // entry registered above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        button(R.id.RowContent_ShareAction).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
    }
}
