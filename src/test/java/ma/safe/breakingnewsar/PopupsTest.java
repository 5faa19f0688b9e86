/*
 * Tests the popup DialogFragment, looked up under the tag "", that the sources screen and the home
 * drawer open to send text to the API. send types the text, taps send and checks the thanks view
 * at once. After a settle it checks that the endpoint got exactly that text and that the popup has
 * closed and left the fragment manager. The last test stops or destroys the host while the thanks
 * view shows, and checks that the delayed close throws nothing.
 */
package ma.safe.breakingnewsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    @Before
    public void serve() throws Exception {
        Steps.serve();
    }

    private static void send(Activity host, String endpoint, String text) throws Exception {
        DialogFragment popup = (DialogFragment) host.getFragmentManager().findFragmentByTag("");
        View v = popup.getDialog().getWindow().getDecorView();
        EditText edit = v.findViewById(R.id.comment_text);
        edit.setText(text);
        // The endpoint's received list is read before the click, so its old size is the index
        // where this send must land.
        List<String> got = Steps.serve().received(endpoint);
        int before = got.size();
        v.findViewById(R.id.buttonAddComment).performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.thanks).getVisibility());
        // Three seconds cover the wait of about 2.5 s before the text is sent and the popup
        // closes.
        Steps.settle(3000);
        assertEquals(text, got.get(before));
        // The dialog may already be released or only hidden; either way it must not be showing.
        assertFalse(popup.getDialog() != null && popup.getDialog().isShowing());
        assertNull(host.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void aProposalFromTheSourcesScreenReachesTheApi() throws Exception {
        Activity a = SourcesTest.sources("3");
        RecyclerView list = a.findViewById(R.id.sourcesListRecyclerView);
        // The last row of the sources list holds the button that opens the proposal popup.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.btnprb).performClick();
        Steps.settle(100);
        send(a, "proposer.php", "جريدة المساء http://masae.example/");
    }

    @Test
    public void anEmptyMessageFromTheDrawersContactUsIsSentAsItIs() throws Exception {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        NavigationView nav = tabs.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        Steps.settle(100);
        // An empty message is not refused: the endpoint must receive the empty string.
        send(tabs, "contact.php", "");
    }

    /**
     * This opens the popup from the given drawer item and taps send without typing. It returns the
     * controller still resumed, so the caller picks which lifecycle steps come next.
     */
    private static ActivityController<TabsActivity> sending(int item) {
        ActivityController<TabsActivity> c = Robolectric.buildActivity(TabsActivity.class).setup();
        ((NavigationView) c.get().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        Steps.settle(100);
        DialogFragment popup = (DialogFragment) c.get().getFragmentManager().findFragmentByTag("");
        View send = popup.getDialog().findViewById(R.id.buttonAddComment);
        send.performClick();
        return c;
    }

    @Test
    public void leavingTheScreenWhileThanksShowsClosesWithoutACrash() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown later by the delayed close are caught here rather than lost. The old
        // handler comes back in finally so other tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            ActivityController<TabsActivity> stopped = sending(R.id.nav_proposer);
            // The first host is stopped with its state saved but not destroyed. The second host is
            // destroyed.
            stopped.pause().saveInstanceState(new Bundle()).stop();
            sending(R.id.nav_contact).pause().stop().destroy();
            Steps.settle(6000); // both sends wait their 2.5 s in turn
            assertEquals(new ArrayList<Throwable>(), crashes);
            // Even with its host stopped, the popup must be removed from the fragment manager.
            assertNull(stopped.get().getFragmentManager().findFragmentByTag(""));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
