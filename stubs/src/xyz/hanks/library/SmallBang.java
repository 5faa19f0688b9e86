// Stand-in for hanks' SmallBang burst effect: the view only pops back from a smaller scale; no dots are drawn.
package xyz.hanks.library;

import android.app.Activity;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class SmallBang {

    private SmallBang() {
    }

    public static SmallBang attach2Window(Activity activity) {
        return new SmallBang();
    }

    public void bang(View view) {
        view.setScaleX(0.6f);
        view.setScaleY(0.6f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
    }

    public void setColors(int[] colors) {
    }
}
