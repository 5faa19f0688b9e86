// Stand-in for florent37's TutoShowcase: shows the content layout over the activity on a dark veil, a tap removes it.
// The circle, border and swipe hints are not drawn.
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class TutoShowcase {

    private final Activity activity;
    private final FrameLayout container;

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        this.container = new FrameLayout(activity);
        container.setBackgroundColor(0xCC000000);
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setContentView(int layoutId) {
        LayoutInflater.from(activity).inflate(layoutId, container, true);
        return this;
    }

    /**
     * The view id is ignored here; the real library looks the view up in the activity so that it
     * can highlight it.
     */
    public ViewActions on(int viewId) {
        return new ViewActions();
    }

    public TutoShowcase show() {
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        content.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        });
        return this;
    }

    public class ViewActions {

        public ViewActions addCircle() {
            return this;
        }

        public ViewActions withBorder() {
            return this;
        }

        public ViewActions on(int viewId) {
            return this;
        }

        public ViewActions displaySwipableLeft() {
            return this;
        }

        public TutoShowcase show() {
            return TutoShowcase.this.show();
        }
    }
}
