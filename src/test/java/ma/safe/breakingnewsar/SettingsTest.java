/*
 * Covers the notification and photo preferences, stored under the keys "notifs" and "photos". The
 * home toolbar item flips "notifs" and swaps its icon. SettingsActivity is reached through the
 * system's application-preferences intent, and its two switches store their keys. With "photos"
 * off, topic cards show no picture, both on first bind and when a bound card is bound again. find
 * gathers views by id across the whole tree, and assertIcon compares a menu icon with a resource
 * through the drawable's shared constant state.
 */
package ma.safe.breakingnewsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ma.safe.breakingnewsar.mySql.dbUser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static void find(View v, int id, List<View> out) {
        // The root itself is checked first, then each child depth first, so every row of a list
        // that reuses one id is collected.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, out);
    }

    private void assertIcon(int res, MenuItem item) {
        // Drawables loaded from the same resource share one cached constant state, so assertSame
        // checks which resource the icon came from.
        assertSame(app.getResources().getDrawable(res).getConstantState(), item.getIcon().getConstantState());
    }

    @Test
    public void homeMenuFlipsNotificationsBothWays() throws Exception {
        Steps.serve();
        // The preference is set before the activity is built, so the menu starts with the inactive
        // icon.
        prefs.edit().putBoolean("notifs", false).commit();
        TabsActivity home = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Toolbar bar = (Toolbar) home.findViewById(R.id.toolbar);
        MenuItem item = bar.getMenu().findItem(R.id.action_notifs);
        assertIcon(R.drawable.ic_notif_nonactive, item);
        bar.getMenu().performIdentifierAction(R.id.action_notifs, 0);
        assertTrue(prefs.getBoolean("notifs", false));
        assertIcon(R.drawable.ic_notifs_active, item);
        assertEquals("تم تفعيل التنبيهات بنجاح", ShadowToast.getTextOfLatestToast());
        bar.getMenu().performIdentifierAction(R.id.action_notifs, 0);
        assertFalse(prefs.getBoolean("notifs", true));
        assertIcon(R.drawable.ic_notif_nonactive, item);
        assertEquals("تم الغاء التنبيهات بنجاح", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemSettingsEntryOpensTheSwitchesWhichStoreTheirKeys() throws Exception {
        // Restricting the intent to the app's package finds the entry that the manifest registers
        // for this action.
        Intent entry = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(entry, 0);
        assertEquals(SettingsActivity.class.getName(), found.get(0).activityInfo.name);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, entry).setup().get();
        Switch notifs = (Switch) s.findViewById(R.id.mSwitchCompat), photos = (Switch) s.findViewById(R.id.mSwitchCompatPhotos);
        // Both switches start checked when neither key has been stored.
        assertTrue(notifs.isChecked() && photos.isChecked());
        Steps.png(s, "settings");
        notifs.performClick();
        photos.performClick();
        assertFalse(prefs.getBoolean("notifs", true) || prefs.getBoolean("photos", true));
        photos.performClick();
        assertTrue(prefs.getBoolean("photos", false));
        List<View> back = new ArrayList<>();
        Toolbar bar = (Toolbar) s.findViewById(R.id.settings_toolbar);
        // The toolbar's navigation button is its ImageButton child, and clicking it must finish
        // the screen.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) back.add(bar.getChildAt(i));
        back.get(0).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void withPhotosOffCardsLoadNoImage() throws Exception {
        Steps.serve();
        // The preference is off before the home screen binds any card.
        prefs.edit().putBoolean("photos", false).commit();
        new dbUser(app).addSource(3);
        TabsActivity home = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // 1500 ms lets the first page of topics load and bind.
        Steps.settle(1500);
        List<View> images = new ArrayList<>(), logos = new ArrayList<>();
        find(home.getWindow().getDecorView(), R.id.imageViewContentRow, images);
        find(home.getWindow().getDecorView(), R.id.imageViewSourceDefault, logos);
        assertFalse(images.isEmpty());
        // Source logos are still drawn; only the topic pictures are left empty.
        assertNotNull(((ImageView) logos.get(0)).getDrawable());
        for (View v : images) assertNull(((ImageView) v).getDrawable());
    }

    @Test
    public void aCardBoundAgainWithPhotosOffKeepsNoPicture() throws Exception {
        Steps.serve();
        new dbUser(app).addSource(3);
        TabsActivity home = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Steps.settle(1500);
        RecyclerView rv = home.findViewById(R.id.topicsListRecyclerView);
        RecyclerView.ViewHolder card = rv.findViewHolderForAdapterPosition(0);
        ImageView image = card.itemView.findViewById(R.id.imageViewContentRow);
        // With photos on, the first card shows a picture.
        assertNotNull(image.getDrawable());
        prefs.edit().putBoolean("photos", false).commit();
        // Rebinding the same holder to another row with photos off must clear the earlier picture
        // rather than keep it.
        rv.getAdapter().bindViewHolder(card, 2);
        assertNull(image.getDrawable());
    }
}
