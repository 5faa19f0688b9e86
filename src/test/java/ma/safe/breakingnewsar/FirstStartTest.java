/*
 * Robolectric tests for the first-launch path: the splash screen, the intro slides, and the start
 * settings screen that stores the notifications choice in the default shared preferences. choose
 * expects the settings screen to be the next activity, taps an answer by its exact text, and
 * returns the activity that follows.
 */
package ma.safe.breakingnewsar;

import static ma.safe.breakingnewsar.HomeTabsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static Activity choose(String answer) {
        Activity settings = Steps.follow();
        assertEquals(StartSettingsActivity.class, settings.getClass());
        find(settings.getWindow().getDecorView(), answer).performClick();
        return Steps.follow();
    }

    @Test
    public void firstStartShowsTheIntro() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity next = Steps.follow();
        assertEquals(MyIntro.class, next.getClass());
    }

    @Test
    public void skipThenNoStoresNotifsOffAndLaterStartsGoHome() throws Exception {
        Steps.serve();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Steps.follow().findViewById(R.id.skip).performClick();
        assertEquals(TabsActivity.class, choose("لا").getClass());
        // The default here is true, so this passes only if false was written explicitly.
        assertFalse(prefs.getBoolean("notifs", true));
        // A second launch goes straight to the tabs, skipping intro and settings.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(TabsActivity.class, Steps.follow().getClass());
    }

    @Test
    public void doneOnTheLastSlideThenYesStoresNotifsOn() throws Exception {
        Steps.serve();
        MyIntro intro = Robolectric.buildActivity(MyIntro.class).setup().get();
        // Two next taps reach the last slide; the settle lets the page change finish before done
        // is tapped.
        intro.findViewById(R.id.next).performClick();
        intro.findViewById(R.id.next).performClick();
        Steps.settle(300);
        intro.findViewById(R.id.done).performClick();
        assertEquals(TabsActivity.class, choose("نعم").getClass());
        // The default here is false, so true must have been stored.
        assertTrue(prefs.getBoolean("notifs", false));
    }
}
