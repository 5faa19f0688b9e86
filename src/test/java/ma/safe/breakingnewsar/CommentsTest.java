/*
 * Robolectric tests for the comment dialog on the reading screen, using helpers from ReadTopicTest
 * and Steps. Each test opens a topic, brings up the add-comment dialog by clicking its label text,
 * and fills in a name and a text. It then checks three places: the dialog and on-screen list, the
 * topic's comments as returned by server, and the user stored through dbUser. Cases cover a normal
 * post, an empty text, a duplicate post, a like, and posting with no stored user.
 */
package ma.safe.breakingnewsar;

import static ma.safe.breakingnewsar.ReadTopicTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ma.safe.breakingnewsar.models.Comment;
import ma.safe.breakingnewsar.mySql.dbUser;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Clicks every touchable TextView that carries the label, then reads the dialog of the
     * DialogFragment found by tag. If that fragment is absent, the cast result is null and
     * getDialog throws.
     */
    private static Dialog popup(Readnews_Activity a) {
        for (View v : a.getWindow().getDecorView().getTouchables())
            if (v instanceof TextView && "أضف تعليقا".equals(((TextView) v).getText().toString())) v.performClick();
        Steps.settle(100);
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag("")).getDialog();
    }

    private static void send(Dialog d, String name, String text) {
        ((TextView) d.findViewById(R.id.comment_username)).setText(name);
        ((TextView) d.findViewById(R.id.comment_text)).setText(text);
        d.findViewById(R.id.buttonAddComment).performClick();
        Steps.settle(100);
    }

    /**
     * Counts exact text matches, so a duplicate post shows up as 2 instead of hiding behind a
     * contains check.
     */
    private static int count(int topic, String text) throws Exception {
        int n = 0;
        for (Comment c : server(topic).getComments()) if (c.getComment().equals(text)) n++;
        return n;
    }

    @Test
    public void aSentCommentIsListedAtOnceAndReachesTheServer() throws Exception {
        dbUser db = user("أحمد");
        Readnews_Activity a = open("24", null);
        RecyclerView list = a.findViewById(R.id.commentsListRecyclerView);
        // Read before posting, so the +1 check holds whatever number of comments topic 24 already
        // has.
        int rows = list.getChildCount();
        Dialog d = popup(a);
        assertEquals("أحمد", ((TextView) d.findViewById(R.id.comment_username)).getText().toString());
        send(d, "سمير", "تعليق يصل");
        assertEquals(View.VISIBLE, d.findViewById(R.id.thankszone).getVisibility());
        assertFalse(d.isShowing());
        assertEquals(rows + 1, list.getChildCount());
        assertTrue(Steps.texts(list).contains("تعليق يصل"));
        assertEquals(1, count(24, "تعليق يصل"));
        // The name typed in the dialog replaces the stored one, and the topic is recorded as
        // commented.
        assertEquals("سمير", db.getMe().getNom());
        assertTrue(db.isNewsCommented(24));
    }

    @Test
    public void anEmptyCommentClosesAndSendsNothing() throws Exception {
        user("");
        Readnews_Activity a = open("20", null);
        int before = server(20).getComments().size();
        Dialog d = popup(a);
        send(d, "سمير", "");
        assertFalse(d.isShowing());
        assertEquals(before, server(20).getComments().size());
        // Compared with the server size read before sending, so an empty send must neither post
        // nor add a row.
        assertEquals(before, ((RecyclerView) a.findViewById(R.id.commentsListRecyclerView)).getChildCount());
    }

    @Test
    public void theSameCommentTwiceIsPostedOnce() throws Exception {
        user("");
        Readnews_Activity a = open("13", null);
        send(popup(a), "هشام", "نفس التعليق");
        send(popup(a), "هشام", "نفس التعليق");
        assertEquals(1, count(13, "نفس التعليق"));
    }

    @Test
    public void tappingACommentLikesIt() throws Exception {
        user("");
        Readnews_Activity a = open("12", null);
        RecyclerView list = a.findViewById(R.id.commentsListRecyclerView);
        View row = list.getChildAt(0);
        row.findViewById(R.id.userCommentRow).performClick();
        assertEquals("" + server(12).getComments().get(0).getLikes(), ((TextView) row.findViewById(R.id.nbUsercommentLikes)).getText().toString());
        ImageView like = row.findViewById(R.id.usercommentLikeBtn);
        // After the tap the icon is ic_dislike. Rebinding the same holder to comment 1 must switch
        // it back, so a recycled row cannot carry the like over.
        assertEquals(R.drawable.ic_dislike, shadowOf(like.getDrawable()).getCreatedFromResId());
        // the row recycled for the other comment shows it not liked
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withNoStoredUserACommentIsSentAndTheNameKept() throws Exception {
        Steps.serve();
        Readnews_Activity a = open("7", null);
        // The font-size menu item is used first, still with no stored user, before the post.
        shadowOf(a).clickMenuItem(R.id.action_fontsizeP);
        send(popup(a), "كريم", "تعليق قبل أي ملف");
        assertEquals(1, count(7, "تعليق قبل أي ملف"));
        assertEquals("كريم", new dbUser(a).getMe().getNom());
    }
}
