/*
 * Robolectric tests for the topic details screen, the add-comment screen and the error screen that
 * a failed load leads to. start launches an activity with the idTopic, categorie and scroll
 * extras, then waits through Steps.settle. Later checks read started intents one after another
 * with started, so successive assertions see successive launches. Topic data and comments are
 * compared with server, and the user with dbUser. GraphicsMode NATIVE lets Steps.png render
 * screenshots.
 */
package ma.safe.breakingnewsar;

import static ma.safe.breakingnewsar.ReadTopicTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ma.safe.breakingnewsar.models.Comment;
import ma.safe.breakingnewsar.mySql.dbUser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {
    /**
     * Generic over the activity class so the same extras serve DetailsActivity and
     * addCommentsActivity; categorie and scroll are always "0".
     */
    private static <T extends Activity> T start(Class<T> c, String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c)
                .putExtra("idTopic", id).putExtra("categorie", "0").putExtra("scroll", "0");
        T a = Robolectric.buildActivity(c, i).setup().get();
        Steps.settle(500);
        return a;
    }

    @Test
    public void detailsShowTheTopicAndTheirButtonsWork() throws Exception {
        user("");
        DetailsActivity a = start(DetailsActivity.class, "2");
        String seen = Steps.texts(a.getWindow().getDecorView());
        // Both the like count from server and the title must appear among the visible texts.
        assertTrue(seen.contains("" + server(2).getLikes()) && seen.contains("مبروك للمنتخب"));
        assertTrue(page(a).contains("المنتخب الوطني"));
        Steps.png(a, "details");

        a.findViewById(R.id.buttonToAddComment).performClick();
        Intent add = started();
        assertEquals(addCommentsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("2", add.getStringExtra("idTopic"));
        // The rate and share buttons are reached as children 1 and 2 of the add-comment button's
        // parent, so reordering that row breaks these clicks.
        ViewGroup buttons = (ViewGroup) a.findViewById(R.id.buttonToAddComment).getParent();
        buttons.getChildAt(1).performClick();
        // The rate intent's data must carry the app's package id.
        assertTrue(started().getDataString().contains("id=ma.safe.breakingnewsar"));
        buttons.getChildAt(2).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        // With checkActivities on, Robolectric throws for an intent nothing resolves. A chooser
        // activity with a matching filter is therefore registered first, and the refresh menu item
        // must then start a chooser too.
        ComponentName chooser = new ComponentName("android", "Chooser");
        IntentFilter f = new IntentFilter(Intent.ACTION_CHOOSER);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(chooser, f);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }

    @Test
    public void addingACommentPostsItRenamesTheUserAndOpensTheTopic() throws Exception {
        dbUser db = user("قديم");
        addCommentsActivity a = start(addCommentsActivity.class, "21");
        assertEquals("قديم", ((TextView) a.findViewById(R.id.comment_username)).getText().toString());
        ((TextView) a.findViewById(R.id.comment_username)).setText("جديد");
        ((TextView) a.findViewById(R.id.comment_text)).setText("من شاشة الإضافة");
        a.findViewById(R.id.buttonAddComment).performClick();
        // Posting finishes later, so the loop polls up to 50 times, 100 ms apart, for the next
        // started activity.
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Steps.settle(100);
            next = started();
        }
        assertEquals(Readnews_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("21", next.getStringExtra("idTopic"));
        boolean posted = false;
        // The comment counts only if both the new text and the new name match on the same entry.
        for (Comment c : server(21).getComments()) posted |= c.getComment().equals("من شاشة الإضافة") && c.getNom().equals("جديد");
        assertTrue(posted);
        assertEquals("جديد", db.getMe().getNom());

        // A fresh screen checks that cancel finishes the activity.
        a = start(addCommentsActivity.class, "21");
        a.findViewById(R.id.buttonCancelComment).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheErrorWhoseButtonOpensTheHeadlines() throws Exception {
        user("");
        // Topic 999 makes the load fail, and the next activity must be ErreurActivity.
        DetailsActivity d = start(DetailsActivity.class, "999");
        Activity e = Steps.follow();
        assertEquals(ErreurActivity.class, e.getClass());
        assertTrue(Steps.texts(e.getWindow().getDecorView()).contains("المرجو الاتصال بالأنترنيت"));
        Steps.png(e, "erreur");
        ((ViewGroup) e.findViewById(R.id.errorMsgTextView).getParent()).getChildAt(1).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // behind it, the screen with no topic still opens the comment screen for its id; sharing waits for a topic
        d.findViewById(R.id.buttonToAddComment).performClick();
        // Even with no topic loaded, the add-comment button passes the id from the intent.
        assertEquals("999", started().getStringExtra("idTopic"));
        ((ViewGroup) d.findViewById(R.id.buttonToAddComment).getParent()).getChildAt(2).performClick();
        shadowOf(d).clickMenuItem(R.id.action_refresh);
        // Neither the share button nor the refresh item has started anything while no topic is
        // loaded.
        assertNull(started());
    }

    @Test
    public void withNoStoredUserACommentIsPostedStill() throws Exception {
        Steps.serve();
        addCommentsActivity a = start(addCommentsActivity.class, "21");
        ((TextView) a.findViewById(R.id.comment_text)).setText("قبل أي ملف");
        a.findViewById(R.id.buttonAddComment).performClick();
        // Waits for a screen change, at most 50 polls, as the sign that the post finished.
        for (int i = 0; i < 50 && started() == null; i++) Steps.settle(100);
        boolean posted = false;
        for (Comment c : server(21).getComments()) posted |= c.getComment().equals("قبل أي ملف");
        assertTrue(posted);
    }
}
