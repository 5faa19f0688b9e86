/*
 * Calls DAO.getTopics directly against the test server, with sources turned on through dbUser
 * beforehand. The first test checks that only active sources' topics arrive, in readable Arabic,
 * and that a follow-up call returns only older ids. The second checks that the result is empty
 * when no source is active.
 */
package ma.safe.breakingnewsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.mySql.dbUser;

@RunWith(RobolectricTestRunner.class)
public class NewsApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void serve() throws Exception {
        Steps.serve();
    }

    @Test
    public void topicsComeDecryptedFromTheActiveSourcesOnly() throws Exception {
        new dbUser(context).addSource(1);
        new dbUser(context).addSource(3);
        ArrayList<Topic> topics = DAO.getTopics(context, 0, 0, "", 0);
        assertFalse(topics.isEmpty());
        for (Topic t : topics) {
            // Only sources 1 and 3 are active, so each source picture must end in s1.png or
            // s3.png.
            assertTrue(t.getSourcePhoto(), t.getSourcePhoto().matches(".*/s[13]\\.png"));
            // Each title must start with Arabic letters, spaces or the Arabic comma, which is how
            // the test checks titles arrive decrypted.
            assertTrue(t.getTitle(), t.getTitle().matches("[\\u0600-\\u06FF ،]+.*"));
        }
        int last = topics.get(topics.size() - 1).getId();
        // Called with 1 as the first argument and the last id of the first batch, getTopics must
        // return only topics with smaller ids.
        for (Topic t : DAO.getTopics(context, 1, 0, "", last)) assertTrue(t.getId() < last);
    }

    @Test
    public void noActiveSourceGivesNoTopics() throws Exception {
        assertEquals(0, DAO.getTopics(context, 0, 0, "", 0).size());
    }
}
