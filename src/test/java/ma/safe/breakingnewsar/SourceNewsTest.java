/*
 * Robolectric tests of the screens that list one source's topics: the drawer's favourite sources,
 * SourceNewsActivity and SourceDetailsActivity. Before each test, the local news API is started or
 * reused, DAO.root points at it, and its sources are synced into the local dbUser database. Each
 * screen is opened with its source id as the string extra "id", and Steps.settle then lets the
 * main looper and the background loads run. Assertions read adapter counts, observer notices and
 * visible texts; the expected counts are the topics plus 2 rows, or plus 1 for a two-topic source.
 */
package ma.safe.breakingnewsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.mySql.dbUser;
import newsapi.NewsApiServer;

@RunWith(RobolectricTestRunner.class)
public class SourceNewsTest {
    /**
     * The Robolectric application context, shared by dbUser, DAO and the intents built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Steps.serve must come first so that DAO.syncSources fetches from the local server; its
     * result is then written into the local database.
     */
    @Before
    public void sync() throws Exception {
        Steps.serve();
        new dbUser(context).syncSources(DAO.syncSources(context));
    }

    /**
     * setup() runs the activity through create, start, resume and visible, and the 1000 ms settle
     * gives its network loads and image loads time to finish before the caller inspects views.
     */
    private Activity open(Class<? extends Activity> c, String id) {
        Activity a = Robolectric.buildActivity(c, new Intent(context, c).putExtra("id", id)).setup().get();
        Steps.settle(1000);
        return a;
    }

    @Test
    public void theDrawerListsTheFavouritesMostFollowedFirstAndOneOpensItsNews() throws Exception {
        // Marks sources 1, 5 and 4 as favourites, in that order, before the home screen builds its
        // drawer.
        dbUser db = new dbUser(context);
        db.addSource(1);
        db.addSource(5);
        db.addSource(4);
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        NavigationView nav = tabs.findViewById(R.id.navigation_view);
        // mine stays null if no drawer item has this title, and the size() call below then fails
        // the test with a NullPointerException.
        SubMenu mine = null;
        for (int i = 0; i < nav.getMenu().size(); i++)
            if ("مصادري المفضلة".equals(nav.getMenu().getItem(i).getTitle())) mine = nav.getMenu().getItem(i).getSubMenu();
        String order = "";
        for (int i = 0; i < mine.size(); i++) order += mine.getItem(i).getItemId() + ":" + mine.getItem(i).getTitle() + " ";
        // Each item is written as "id:title ", trailing space included. Favourites were added as
        // 1, 5, 4, but the drawer is expected as 5, 1, 4, while getAllActiveSources still returns
        // source 1 first, so the drawer sorts them itself.
        assertEquals("5:القناة الدولية 1:الصباح اليومي 4:البوابة ", order);
        assertEquals("الصباح اليومي", db.getAllActiveSources().get(0).getName());

        // The menu item id is the source id, as the order string shows, so this opens source 5's
        // news.
        nav.getMenu().performIdentifierAction(5, 0);
        // Starts whichever activity the drawer action launched; the next line checks that it is
        // the source news screen.
        Activity news = Steps.follow();
        assertEquals(SourceNewsActivity.class, news.getClass());
        Steps.settle(1000);
        assertEquals("القناة الدولية", ((Toolbar) news.findViewById(R.id.sources_toolbar)).getTitle());
        RecyclerView list = news.findViewById(R.id.topicsListRecyclerView);
        // Source 5 has five topics in the served data.
        assertEquals(5 + 2, list.getAdapter().getItemCount());
        assertTrue(Steps.texts(list).contains("عاجل: قمة إقليمية تنعقد في العاصمة غدا"));
    }

    /**
     * Simulates a finger dragging down the view's horizontal centre: down at y=10, a move every 30
     * px up to y=900 with event time t+y, then up at y=900 at t+950.
     */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 900; y += 30)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_UP, x, 900, 0));
    }

    @Test
    public void aLongSourcePagesOnScrollAndAPullReloadsIt() throws Exception {
        // Builds a data file from the default one plus a second [topics] section. The server
        // starts a new list for each section header, so this section replaces the file's own
        // topics.
        StringBuilder data = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/server/newsapi/news-data.txt")), StandardCharsets.UTF_8));
        data.append("\n[topics]\n");
        // Columns are id, category 1, source 2, breaking 0, two zero counts, minutes ago (100-i),
        // title and text. Source 2 thus has exactly 12 topics, e.g. i=1 gives topic 1, "خبر رقم
        // 1", 99 minutes old.
        for (int i = 1; i <= 12; i++) data.append(i + "\t1\t2\t0\t0\t0\t" + (100 - i) + "\tخبر رقم " + i + "\t<p>نص</p>\n");
        File f = File.createTempFile("news", ".txt");
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The server reads newsapi.data only in its constructor, so the property is cleared right
        // after start, and later servers use the default file.
        System.setProperty("newsapi.data", f.getPath());
        NewsApiServer own = NewsApiServer.start(0);
        System.clearProperty("newsapi.data");
        try {
            // This test's server replaces the shared one until the finally block restores it.
            DAO.root = own.root();
            Activity a = open(SourceNewsActivity.class, "2");
            RecyclerView list = a.findViewById(R.id.topicsListRecyclerView);
            // The first page holds 10 topics, the server's page size, plus the 2 extra rows.
            assertEquals(10 + 2, list.getAdapter().getItemCount());
            // The observer is registered before scrolling, so told holds only what the next page
            // load reports.
            List<String> told = Steps.told(list);
            // Reaching the last row of the first page makes the screen ask for the next page.
            list.scrollToPosition(11);
            Steps.settle(1000);
            assertEquals(12 + 2, list.getAdapter().getItemCount());
            // The two remaining topics, ids 2 and 1 (the server sorts newest id first), arrive as
            // one insertion of 2 rows at position 12 rather than a full change.
            assertEquals("inserted 12 2", told.get(0));
            list.scrollToPosition(13);
            Steps.settle(500);
            // Steps.texts ends each text with a newline. The oldest topic, id 1, must be visible
            // once the list is scrolled to its end.
            assertTrue(Steps.texts(list).contains("خبر رقم 1\n"));

            list.scrollToPosition(0);
            Steps.settle(300);
            SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
            // The swipe layout only accepts a pull while the list is at its top, hence the scroll
            // to 0 first.
            pull(swipe);
            assertTrue(swipe.isRefreshing());
            // No frame ends the spinner animation under Robolectric, so the refresh listener is
            // called directly.
            Steps.refresh(swipe);
            Steps.settle(1000);
            assertFalse(swipe.isRefreshing());
            // The reload drops the second page and shows the first 10 topics again.
            assertEquals(10 + 2, list.getAdapter().getItemCount());
            list.scrollToPosition(11); // only the reload's scroll listener asks for the next page
            Steps.settle(1000);
            assertEquals(12 + 2, list.getAdapter().getItemCount());

            // The details screen of the same source must page the same way, with one insertion at
            // position 12.
            RecyclerView details = open(SourceDetailsActivity.class, "2").findViewById(R.id.topicsListRecyclerView);
            told = Steps.told(details);
            details.scrollToPosition(11);
            Steps.settle(1000);
            assertEquals("inserted 12 2", told.get(0));
        } finally {
            // Closes this test's server; Steps.serve then points DAO.root back at the shared one
            // for the following tests.
            own.stop();
            Steps.serve();
        }
    }

    @Test
    public void sourceDetailsShowLogoNameAndFollowersOverItsTopics() throws Exception {
        Activity a = open(SourceDetailsActivity.class, "3");
        // Steps.texts joins texts with newlines, so the source's name and its follower count must
        // sit in consecutive views of the header.
        assertTrue(Steps.texts(a.findViewById(R.id.zoneheader)).contains("نبض الأخبار\n2310 متابع"));
        // The logo is fetched from the server's image URL; a drawable is set only once that load
        // has finished during the settle.
        assertNotNull(((ImageView) a.findViewById(R.id.source_icon)).getDrawable());
        RecyclerView list = a.findViewById(R.id.topicsListRecyclerView);
        // Source 3 has six topics in the served data.
        assertEquals(6 + 2, list.getAdapter().getItemCount());
        assertTrue(Steps.texts(list).contains("ضباب كثيف صباحا على الطرق الساحلية"));
    }

    @Test
    public void aSourceWithTwoTopicsListsThemInOneColumn() {
        // Source 6 has two topics; both screens are expected to show them with a single extra row.
        for (Class<? extends Activity> c : Arrays.asList(SourceNewsActivity.class, SourceDetailsActivity.class))
            assertEquals(2 + 1, ((RecyclerView) open(c, "6").findViewById(R.id.topicsListRecyclerView)).getAdapter().getItemCount());
    }
}
