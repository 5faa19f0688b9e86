package ma.safe.breakingnewsar;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the device's part, as a launcher does. Starts the manifest's launcher activity, follows
 * each screen that it starts, prints the screen shown and its texts, and draws it into target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> c = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(c, start).setup().get();
        Steps.settle(500);
        for (Activity next = Steps.follow(); next != null; next = Steps.follow()) shown = next;
        Steps.settle(Long.getLong("launch.wait", 3000));
        System.out.println("News API: " + ma.safe.breakingnewsar.data.DAO.root);
        System.out.println("Shown: " + shown.getClass().getSimpleName());
        System.out.println(Steps.texts(shown.getWindow().getDecorView()));
        System.out.println("Screen: " + Steps.png(shown, "launch").getAbsolutePath());
    }
}
