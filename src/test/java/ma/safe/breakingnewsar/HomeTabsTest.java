/*
 * Robolectric tests for the home screen's tabs, drawer, menu and first-start tutorial, with
 * Steps.serve called in setUp. Sources are stored through the static db before home builds
 * TabsActivity. tab switches the ViewPager and returns the page fragment's view, so list, card and
 * title can read rows. find searches views by exact text, and next and started take the next
 * started-activity intent from the application shadow.
 */
package ma.safe.breakingnewsar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.mySql.dbUser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabsTest {
    /**
     * Static so the static helpers can reach it; setUp replaces it for each test.
     */
    static dbUser db;

    @Before
    public void setUp() throws Exception {
        Steps.serve();
        db = new dbUser(RuntimeEnvironment.getApplication());
    }

    static void sources(int... ids) {
        for (int id : ids) db.addSource(id);
    }

    static TabsActivity home() {
        TabsActivity a = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Steps.settle(500);
        return a;
    }

    static View tab(Activity a, int i) {
        ViewPager vp = a.findViewById(R.id.container);
        // false skips the smooth scroll, so the settle only waits for the page and its load.
        vp.setCurrentItem(i, false);
        Steps.settle(500);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView();
    }

    static RecyclerView list(View tab) {
        return tab.findViewById(R.id.topicsListRecyclerView);
    }

    static View card(View tab, int pos) {
        list(tab).scrollToPosition(pos);
        Steps.settle(50);
        // Null if the row is not laid out after the scroll, which makes this line throw.
        return list(tab).findViewHolderForAdapterPosition(pos).itemView;
    }

    static String title(View tab, int pos) {
        return ((TextView) card(tab, pos).findViewById(R.id.textViewContentRow)).getText().toString();
    }

    /**
     * Pre-order search that returns the first TextView whose text equals text exactly, or null if
     * none does.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String started() {
        // Throws when no activity was started, so it is called only right after a click expected
        // to start one.
        return next().getComponent().getClassName();
    }

    static void drawer(TabsActivity a, int id) {
        ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        Steps.settle(100);
    }

    @Test
    public void tabsListTheActiveSourcesTopicsAndTheNextPageOnScroll() throws Exception {
        sources(1, 2, 3, 4, 5);
        // Setting tuto keeps the tutorial tip from showing during this test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("tuto", 1).commit();
        TabsActivity a = home();
        ViewPager vp = a.findViewById(R.id.container);
        assertEquals("المحفوظة", vp.getAdapter().getPageTitle(4));
        View latest = tab(a, 0);
        Steps.png(a, "home");
        assertEquals("لجنة برلمانية تزور المستشفيات الجهوية", title(latest, 0));
        RecyclerView rv = list(latest);
        RecyclerView.Adapter ad = rv.getAdapter();
        // Position 1 is an ad row: a holder created for its view type contains the ad view.
        assertNotNull(ad.createViewHolder(rv, ad.getItemViewType(1)).itemView.findViewById(R.id.adViewInList));
        assertEquals(12, rv.getAdapter().getItemCount());
        List<String> told = Steps.told(rv);
        // Scrolling to the last of the 12 rows brings one more page: the adapter grows to 22, and
        // the first recorded notice must read inserted 12 10.
        rv.scrollToPosition(11);
        Steps.settle(500);
        assertEquals(22, rv.getAdapter().getItemCount());
        assertEquals("inserted 12 10", told.get(0));
        View hot = tab(a, 1);
        assertEquals("انطلاق الحملة الانتخابية في جميع الجهات", title(hot, 0));
        told = Steps.told(list(hot));
        list(hot).scrollToPosition(11);
        Steps.settle(500);
        assertEquals("inserted 12 10", told.get(0));
        View breaking = tab(a, 2);
        // Breaking rows show the breaking label on the card.
        assertEquals(View.VISIBLE, card(breaking, 0).findViewById(R.id.breaking_name).getVisibility());
        assertEquals("عاجل: قمة إقليمية تنعقد في العاصمة غدا", title(breaking, 0));
        assertEquals("ضباب كثيف صباحا على الطرق الساحلية", title(tab(a, 3), 0));
        // back on the first tab after its view was dropped, it shows the first page again
        assertEquals("لجنة برلمانية تزور المستشفيات الجهوية", title(tab(a, 0), 0));
    }

    @Test
    public void pullReloadsWithTheSourcesActiveNow() throws Exception {
        sources(1, 2, 3, 4, 5);
        TabsActivity a = home();
        // Source 2 is removed after the tabs loaded, so each pull must reload without it.
        db.deleteSource(2);
        // Tabs go from 3 down to 0. Each refresh must emit exactly one changed notice, and the
        // assertion message names the tab that did otherwise.
        for (int i = 3; i >= 0; i--) {
            View t = tab(a, i);
            List<String> told = Steps.told(list(t));
            Steps.refresh(t.findViewById(R.id.swipeRefreshLayout));
            assertEquals("tab " + i + " emptied its list without a word", Arrays.asList("changed"), told);
        }
        Steps.settle(500);
        View latest = tab(a, 0);
        // With source 2 gone, the first tab opens with a different first title.
        assertEquals("ضباب كثيف صباحا على الطرق الساحلية", title(latest, 0));
        // the reload's scroll listener alone loads the next page: once
        list(latest).scrollToPosition(11);
        Steps.settle(500);
        // 22 is the 12 first rows plus one page of 10.
        assertEquals(22, list(latest).getAdapter().getItemCount());
    }

    @Test
    public void aSourceWithTwoTopicsFillsEveryTabInOneColumn() {
        sources(6);
        TabsActivity a = home();
        int[] rows = {3, 3, 2, 2}; // its topics and one ad row
        for (int i = 0; i < 4; i++) {
            View t = tab(a, i);
            // The empty-sources view stays hidden because one source is active.
            assertEquals(View.GONE, t.findViewById(R.id.error_empty_sources).getVisibility());
            assertEquals(rows[i], list(t).getAdapter().getItemCount());
        }
    }

    @Test
    public void noActiveSourceShowsChooseSourcesWhichOpensThem() {
        TabsActivity a = home();
        // With no source stored, the first tab shows the choose-sources view.
        View empty = tab(a, 0).findViewById(R.id.error_empty_sources);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Three routes (the view's button, the toolbar menu and the drawer) must each open the
        // source categories screen.
        find(empty, "اختيار المصادر").performClick();
        assertEquals(SourcesCategoriesActivity.class.getName(), started());
        shadowOf(a).clickMenuItem(R.id.action_sources);
        assertEquals(SourcesCategoriesActivity.class.getName(), started());
        drawer(a, R.id.nav_choosesources);
        assertEquals(SourcesCategoriesActivity.class.getName(), started());
    }

    @Test
    public void serverDownShowsNoInternetWhoseButtonRetries() throws Exception {
        sources(1);
        // Nothing answers on port 1 of the loopback address, so the first load fails and the
        // no-internet layout must be visible.
        DAO.root = "http://127.0.0.1:1/api/kiosque/";
        View offline = tab(home(), 0).findViewById(R.id.error_no_internet_lay);
        assertEquals(View.VISIBLE, offline.getVisibility());
        // Steps.serve is called again before the retry. The retry starts a new activity, read
        // through Steps.follow, whose first tab must now load.
        Steps.serve();
        find(offline, "إعادة المحاولة").performClick();
        Activity again = Steps.follow();
        Steps.settle(300);
        assertEquals("حارس المنتخب يعود إلى التداريب بعد الإصابة", title(tab(again, 0), 0));
    }

    @Test
    public void savedTabListsSavedTopicsNewestFirstFourAPageOrItsEmptyView() {
        // A fresh home with nothing saved shows the no-saved view.
        assertEquals(View.VISIBLE, tab(home(), 4).findViewById(R.id.error_no_saved_lay).getVisibility());
        for (int id = 1; id <= 5; id++) {
            // Topics 1 to 5 are saved with only their ids set, then a new home is built to list
            // them.
            Topic t = new Topic();
            t.setId(id);
            db.addNews(t);
        }
        View saved = tab(home(), 4);
        assertEquals("الحكومة تعلن عن برنامج جديد لدعم التشغيل", title(saved, 0));
        // Position 4 is the fifth row, which card scrolls into view before reading.
        assertEquals("البرلمان يصادق على مشروع قانون المالية الجديد", title(saved, 4));
    }

    @Test
    public void drawerOpensProposeAndContactAndQuitClosesLikeBack() {
        TabsActivity a = home();
        drawer(a, R.id.nav_proposer);
        // Each drawer dialog is recognised by its title text inside the latest dialog's views.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "اقترح مصدرا"));
        drawer(a, R.id.nav_contact);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "اتصل بنا"));
        drawer(a, R.id.nav_logout);
        assertTrue(a.isFinishing());
        // A fresh activity checks that back finishes it like the quit entry.
        TabsActivity b = home();
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void tutorialShowsOnTheFirstStartOnlyAndATapDismissesIt() {
        View root = home().getWindow().getDecorView();
        View tip = find(root, "اختر مصادرك المفضلة من هنا");
        assertNotNull(tip);
        ((View) tip.getParent().getParent()).performClick();
        assertNull(find(root, "اختر مصادرك المفضلة من هنا"));
        // A second home in the same test must not show the tip again.
        assertNull(find(home().getWindow().getDecorView(), "اختر مصادرك المفضلة من هنا"));
    }
}
