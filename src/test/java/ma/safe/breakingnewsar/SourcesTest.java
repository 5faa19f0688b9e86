/*
 * Robolectric tests of the source-category screen and of one category's source list, driven
 * against the local news API. Native graphics mode lets Steps.png draw the real screens into
 * target/ as PNG files. The tests check that categories load and sync the sources into the local
 * database, and that an unreachable API shows the no-internet layout. They also check that tapping
 * a source toggles it and sends the active list with the stored push token to updatecxsources.php,
 * and that select-all and its menu icon follow the active state.
 */
package ma.safe.breakingnewsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.mySql.dbUser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SourcesTest {
    /**
     * The Robolectric application context used for dbUser and for building intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Points DAO.root at the shared local server before each test, since another test may have
     * changed it.
     */
    @Before
    public void serve() throws Exception {
        Steps.serve();
    }

    @Test
    public void categoriesAreListedSourcesSyncedAndOneOpensItsSources() throws Exception {
        Activity cats = Robolectric.buildActivity(SourcesCategoriesActivity.class).setup().get();
        Steps.settle(1500);
        Steps.png(cats, "sources_categories");
        RecyclerView list = cats.findViewById(R.id.sourcesCatsListRecyclerView);
        // The served data has three source categories.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(Steps.texts(list).contains("مواقع إخبارية"));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.sourceicon)).getDrawable());
        // The category screen also syncs all sources into the database, so source 5's follower
        // count and url are readable from dbUser afterwards.
        assertEquals(3050, new dbUser(context).getSavedNewsSource("5").getFollowers());
        assertEquals("http://www.dawlia.example/", new dbUser(context).getSavedNewsSource("5").getUrl());

        // The row at position 1 is category 2; its id is passed on as the string extra "id".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(cats).getNextStartedActivity();
        assertEquals(SourcesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));

        // The toolbar's home button leads back to the tabs screen.
        shadowOf(cats).clickMenuItem(android.R.id.home);
        assertEquals(TabsActivity.class.getName(), shadowOf(cats).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableApiShowsNoInternetAndItsButtonReopens() throws Exception {
        // Nothing is expected to listen on loopback port 1, so every request from the screen
        // fails.
        DAO.root = "http://127.0.0.1:1/api/kiosque/";
        Activity cats = Robolectric.buildActivity(SourcesCategoriesActivity.class).setup().get();
        Steps.settle(500);
        View error = cats.findViewById(R.id.error_no_internet_lay);
        assertEquals(View.VISIBLE, error.getVisibility());
        ((android.view.ViewGroup) error).getChildAt(1).performClick();
        assertEquals(SourcesCategoriesActivity.class.getName(), shadowOf(cats).getNextStartedActivity().getComponent().getClassName());
        // Restores DAO.root to the shared server for the tests that follow.
        Steps.serve();
    }

    /**
     * Opens the source list of category cat and settles 1000 ms so that the sources have loaded.
     */
    static Activity sources(String cat) {
        Context context = RuntimeEnvironment.getApplication();
        Activity a = Robolectric.buildActivity(SourcesActivity.class,
                new Intent(context, SourcesActivity.class).putExtra("id", cat)).setup().get();
        Steps.settle(1000);
        return a;
    }

    /**
     * Gives the drawable resource id the image was created from, read through Robolectric's
     * shadow, so tests can compare icons by resource.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTapTogglesTheSourceAndSendsTheActivesWithThePushToken() throws Exception {
        // The push token is stored under "fcm"; the server records each update as "key cx=...
        // tz=...", so it must start with "tok6".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fcm", "tok6").commit();
        Activity a = sources("2");
        Steps.png(a, "sources");
        RecyclerView list = a.findViewById(R.id.sourcesListRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(Steps.texts(row).contains("http://www.nabd.example/"));
        ImageView active = row.findViewById(R.id.sourceactive);
        assertEquals(R.drawable.ic_source_nonactive, icon(active));
        // received returns the server's live list, so got grows as later updates arrive, and sent
        // marks where this test's own entries begin.
        List<String> got = Steps.serve().received("updatecxsources.php");
        int sent = got.size();

        row.performClick();
        Steps.settle(300);
        assertEquals(R.drawable.ic_source_active, icon(active));
        assertTrue(new dbUser(context).isActiveSource(3));
        assertEquals(sent + 1, got.size());
        // With only source 3 active, the cx value is "*3": each active id with a leading "*".
        assertTrue(got.get(sent), got.get(sent).startsWith("tok6 cx=*3 "));

        row.performClick();
        Steps.settle(300);
        assertEquals(R.drawable.ic_source_nonactive, icon(active));
        assertFalse(new dbUser(context).isActiveSource(3));
        // With no source active, cx is sent empty, giving "tok6 cx= ".
        assertTrue(got.get(sent + 1), got.get(sent + 1).startsWith("tok6 cx= "));
    }

    @Test
    public void selectAllMakesAllActiveThenNone() {
        // Only source 1 of category 1 is active, so not all are selected and the select-all icon
        // shows ic_checked_white.
        new dbUser(context).addSource(1);
        Activity a = sources("1");
        Toolbar bar = a.findViewById(R.id.sources_toolbar);
        assertEquals(R.drawable.ic_checked_white, shadowOf(bar.getMenu().findItem(R.id.action_selectall).getIcon()).getCreatedFromResId());
        shadowOf(a).clickMenuItem(R.id.action_selectall);
        dbUser db = new dbUser(context);
        // One select-all makes both sources of category 1 active and switches the icon to its
        // all-selected form.
        assertTrue(db.isActiveSource(1) && db.isActiveSource(2));
        assertEquals(R.drawable.ic_check_circle_empty_18dp, shadowOf(bar.getMenu().findItem(R.id.action_selectall).getIcon()).getCreatedFromResId());
        Steps.settle(100);
        RecyclerView list = a.findViewById(R.id.sourcesListRecyclerView);
        // The list rows need a settle to rebind before the second row shows the active icon.
        assertEquals(R.drawable.ic_source_active, icon((ImageView) list.getChildAt(1).findViewById(R.id.sourceactive)));

        shadowOf(a).clickMenuItem(R.id.action_selectall);
        // A second select-all clears both sources, and the icon returns to ic_checked_white.
        assertFalse(db.isActiveSource(1) || db.isActiveSource(2));
        assertEquals(R.drawable.ic_checked_white, shadowOf(bar.getMenu().findItem(R.id.action_selectall).getIcon()).getCreatedFromResId());
    }

    @Test
    public void sourcesLoadedBeforeTheMenuStillMarkItAllSelected() {
        dbUser db = new dbUser(context);
        db.addSource(1);
        db.addSource(2);
        // Only create() runs before the settle, so the sources finish loading before the rest of
        // the lifecycle. The icon must still show all selected, since both sources are active.
        ActivityController<SourcesActivity> c = Robolectric.buildActivity(SourcesActivity.class,
                new Intent(context, SourcesActivity.class).putExtra("id", "1")).create();
        Steps.settle(1000);
        Toolbar bar = c.start().postCreate(null).resume().visible().get().findViewById(R.id.sources_toolbar);
        assertEquals(R.drawable.ic_check_circle_empty_18dp, shadowOf(bar.getMenu().findItem(R.id.action_selectall).getIcon()).getCreatedFromResId());
    }
}
