/*
 * Robolectric tests of the prompt that asks the user to rate the app. The counter is kept in
 * default preferences under "onemin": with 8 stored, one home start shows no dialog and the next
 * start shows it. The Rate button opens the app's store URL as an ACTION_VIEW intent. Choosing
 * Later from the drawer entry closes the dialog and resets the counter to 0.
 */
package ma.safe.breakingnewsar;

import static ma.safe.breakingnewsar.HomeTabsTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SupportUsTest {
    /**
     * The same default preferences file that the app reads the start counter from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Robolectric's latest shown dialog, or null when none has been shown in this test.
     */
    private static Dialog prompt() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theTenthStartAsksAndRateOpensTheStorePage() throws Exception {
        Steps.serve();
        // Puts the counter just below the prompt, so the second home() below is the start that
        // triggers it.
        prefs.edit().putInt("onemin", 8).commit();
        home();
        assertNull(prompt());
        TabsActivity a = home();
        assertTrue(prompt().isShowing());
        find(prompt().getWindow().getDecorView(), "قيم التطبيق").performClick();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(a.getString(R.string.app_url), store.getDataString());
    }

    @Test
    public void laterFromTheDrawerClosesAndCountsTenStartsAgain() throws Exception {
        Steps.serve();
        TabsActivity a = home();
        drawer(a, R.id.nav_supportus);
        Dialog d = prompt();
        assertTrue(d.isShowing());
        find(d.getWindow().getDecorView(), "لاحقا").performClick();
        Steps.settle(100);
        assertFalse(d.isShowing());
        // Later resets the counter, so ten more starts are needed before the next prompt.
        assertEquals(0, prefs.getInt("onemin", -1));
    }
}
