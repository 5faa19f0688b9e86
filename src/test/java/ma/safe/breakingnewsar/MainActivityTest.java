/*
 * Robolectric tests that drive MainActivity's topic grid against the test news API. Each test
 * starts from the @Before state, in which Steps.serve is running and sources 1 to 5 are active in
 * the local dbUser store. open builds the screen and then calls loaded, which idles until the
 * first load ends in one of three ways. column reads the grid through its adapter rather than
 * through laid-out views, so rows off screen count too. The tests cover toolbar search, the
 * no-result dialog, drawer categories, paging with refresh, the drawer's user header and share
 * items, and the error screen when the server is down.
 */
package ma.safe.breakingnewsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.User;
import ma.safe.breakingnewsar.mySql.dbUser;
import newsapi.NewsApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void allSourcesActive() throws Exception {
        Steps.serve();
        dbUser db = new dbUser(RuntimeEnvironment.getApplication());
        // Marks the five source ids 1 through 5 as active, since topics come only from active
        // sources. Without this the grid would have nothing to list.
        for (int i = 1; i <= 5; i++) db.addSource(i);
    }

    private static Activity open(Intent intent) {
        // setup() runs the activity through create, start and resume before loaded waits on its
        // grid.
        Activity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        loaded(a);
        return a;
    }

    /** Idles until the grid's load is over: its progress bar hidden, or a dialog or another screen shown. */
    private static void loaded(Activity a) {
        View bar = a.findViewById(R.id.progressBar);
        // A load can end in three ways: the bar is hidden, the no-result dialog appears, or
        // another activity is started, such as the error screen or a search result. Without the
        // last two checks, those tests would spin until the timeout.
        until(() -> bar.getVisibility() != View.VISIBLE || ShadowAlertDialog.getLatestAlertDialog() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private static void until(BooleanSupplier done) {
        // This tries at most 250 rounds of 20 ms, about 5 s of settled time, and then returns
        // without failing. Any assertion that follows reports a load that never ended.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) Steps.settle(20);
    }

    /** The text of view id in each row of the grid, as its adapter binds them. */
    private static List<String> column(Activity a, int id) {
        RecyclerView rv = a.findViewById(R.id.topicsListRecyclerView);
        RecyclerView.Adapter ad = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; ad != null && i < ad.getItemCount(); i++) {
            // Each row is bound into a fresh holder, so the list counts every item the adapter
            // has. After a second page, for example, that is 20 rows, not only the ones on screen.
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void anArabicSearchFromTheToolbarListsTheTopicsWithThatWord() {
        // With no "recherche" extra the screen shows the headlines, and the first page holds 10
        // rows.
        Activity home = open(null);
        assertEquals(10, column(home, R.id.textViewContentRow).size());
        MenuItem search = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("المنتخب", true);
        // Submitting the query starts a new screen, and follow returns it.
        Activity found = Steps.follow();
        loaded(found);
        assertEquals(Arrays.asList("حارس المنتخب يعود إلى التداريب بعد الإصابة", "المنتخب الوطني يفوز في مباراته الودية الأولى"),
                column(found, R.id.textViewContentRow));
    }

    @Test
    public void aSearchWithNoResultShowsTheDialogWhoseOkReopensTheHeadlines() {
        // This search matches no topic, so loaded returns as soon as the dialog is shown.
        open(new Intent().putExtra("recherche", "كأس العالم"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("لا توجد أي مواضيع لبحثك", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This settles briefly so the OK handler's startActivity is recorded before follow reads
        // it.
        Steps.settle(20);
        Activity headlines = Steps.follow();
        loaded(headlines);
        assertEquals("", headlines.getIntent().getStringExtra("recherche"));
        assertEquals(10, column(headlines, R.id.textViewContentRow).size());
    }

    @Test
    public void aCategoryChosenInTheDrawerReloadsTheGridWithIt() {
        Activity a = open(null);
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // The categories group is the drawer menu's last item. Its four subitems are keyed by
        // category id, and id 2 is the sports category.
        MenuItem cats = menu.getItem(menu.size() - 1);
        assertEquals("الأقسام", cats.getTitle().toString());
        assertEquals("رياضة", cats.getSubMenu().findItem(2).getTitle().toString());
        assertEquals(4, cats.getSubMenu().size());
        menu.performIdentifierAction(2, 0);
        loaded(a);
        List<String> shown = column(a, R.id.topicCategorie);
        // The sports category has 7 topics on the test server, and every row's category text must
        // name it.
        assertEquals(7, shown.size());
        for (String c : shown) assertEquals("رياضة", c);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndRefreshStartsOver() {
        Activity a = open(null);
        RecyclerView rv = a.findViewById(R.id.topicsListRecyclerView);
        // Steps.told collects the adapter's change notices. The first one expected is an insert of
        // 10 rows after the first 10.
        List<String> told = Steps.told(rv);
        rv.scrollToPosition(9);
        // Scrolling to row 9 and then 2000 px further reaches the list's end, which asks for the
        // next page.
        rv.scrollBy(0, 2000);
        until(() -> rv.getAdapter().getItemCount() == 20);
        // The extra settle gives any second, duplicate page load time to show up before the counts
        // are checked.
        Steps.settle(300);
        assertEquals("inserted 10 10", told.get(0));
        List<String> titles = column(a, R.id.textViewContentRow);
        assertEquals(20, titles.size());
        assertEquals("درجات حرارة مرتفعة في المناطق الداخلية", titles.get(10));
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        loaded(a);
        // Refresh starts over from the first page, so the grid holds exactly the first ten titles
        // again.
        assertEquals(titles.subList(0, 10), column(a, R.id.textViewContentRow));
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // only the reload's scroll listener is left: the end of the list brings one page
        rv.scrollToPosition(9);
        rv.scrollBy(0, 2000);
        // This waits for at least 20 rows, so that a doubled load would show up as more than 20 in
        // the exact check that follows.
        until(() -> rv.getAdapter().getItemCount() >= 20);
        Steps.settle(500);
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    @Test
    public void drawerShowsTheUserAndItsItemsReopenHeadlinesShareRateAndWhatsApp() {
        User me = new User();
        me.setNom("سعيد");
        me.setEmail("said@mail.example");
        // The stored user's name and email are what the drawer header should show.
        new dbUser(RuntimeEnvironment.getApplication()).add(me);
        // With checkActivities on, startActivity throws for an intent that no activity resolves.
        // That is how the WhatsApp item reaches its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity a = open(new Intent().putExtra("recherche", "المنتخب"));
        assertTrue(Steps.texts(((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0)).endsWith("سعيد\nsaid@mail.example\n"));
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_titres, 0);
        assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra("recherche"));
        menu.performIdentifierAction(R.id.nav_whatsappshare, 0);
        assertEquals("تطبيق واتساب غير متوفر على هاتفك", ShadowToast.getTextOfLatestToast());
        // Turned off again so the share and rate intents are recorded even though nothing resolves
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text carries the store link with the app's
        // package id.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("id=ma.safe.breakingnewsar"));
        menu.performIdentifierAction(R.id.nav_rateindex, 0);
        assertEquals("https://play.google.com/store/apps/details?id=ma.safe.breakingnewsar", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void withTheServerDownTheErrorScreenShowsTheMessage() throws Exception {
        // Port 0 takes a free port. Its root is kept and the server stopped, so every request to
        // that root fails.
        NewsApiServer down = new NewsApiServer(0);
        DAO.root = down.root();
        down.stop();
        Activity a = open(null);
        // The failed load starts ErreurActivity in place of a grid.
        Activity error = Steps.follow();
        assertEquals(ErreurActivity.class, error.getClass());
        assertTrue(Steps.texts(error.getWindow().getDecorView()).contains("المرجو الاتصال بالأنترنيت أو المحاولة بعد قليل"));
        // back on the headlines, which loaded no list, a pull tries again
        Steps.refresh(a.findViewById(R.id.swipeRefreshLayout));
        loaded(a);
        // The retry fails the same way and starts the error screen again.
        assertEquals(ErreurActivity.class, Steps.follow().getClass());
    }
}
