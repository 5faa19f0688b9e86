package ma.safe.breakingnewsar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @Test
    public void firstStartShowsTheIntro() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity next = Steps.follow();
        assertEquals(MyIntro.class, next.getClass());
    }
}
