/*
 * TabLayout that gives every tab's title the app font as the tab is added. Each constructor loads
 * the font from assets once into a field. The addTab override then reaches into the tab strip and
 * sets that typeface on the new tab's text views.
 */
package ma.safe.breakingnewsar;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TabLayout whose tab titles use the app's font (assets/fonts/stc.otf).
 */
public class CustomFontTabLayout extends TabLayout {
    /**
     * Loaded once per layout instance and reused for every tab added later.
     */
    private Typeface typeface;

    public CustomFontTabLayout(Context context) {
        super(context);
        init();
    }

    public CustomFontTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomFontTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // createFromAsset throws a RuntimeException when the font file is absent, so a missing
        // asset makes building the layout fail.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/stc.otf");
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        // super must run first, because only then does the strip hold a view at position that can
        // be restyled.
        super.addTab(tab, position, setSelected);
        // The first child is the tab strip; its children are the tab views in tab order
        ViewGroup tabView = (ViewGroup) ((ViewGroup) getChildAt(0)).getChildAt(position);
        // Only direct children of the tab view are scanned; a TextView nested deeper keeps its
        // default font.
        for (int i = 0; i < tabView.getChildCount(); i++) {
            View child = tabView.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
