/*
 * Robolectric tests of the church messages screen, driven through the home drawer against a
 * StubServer started by Host.start. A signed-in user opens the message list, taps a row, checks
 * the single message's title and body, and posts a comment. A fresh HomeActivity then reloads the
 * list to confirm the comment count on the row. A guest who tries to comment is expected to start
 * an activity carrying a login_intent extra instead of posting.
 */
package ng.echurch.mobile.android;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ng.echurch.mobile.Host;
import ng.echurch.mobile.android.fragments.views.single.SingleMessageFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Church messages: the list, one message with its comments, and commenting. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Returns whatever fragment currently fills R.id.container, so it reflects each screen swap
     * made by the drawer or a row click.
     */
    private Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Drawer entry 2 opens the messages list. The method returns only after the list's Host.until
     * condition (at least one adapter row) holds, so callers can click or count rows without
     * racing the load.
     */
    private ListView openMessages(HomeActivity home) {
        Host.drawer(home, 2);
        ListView list = (ListView) screen(home).getView().findViewById(R.id.grid_view);
        Host.until(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void readAMessageAndComment() {
        StubServer server = Host.start();
        HomeActivity home = Host.signIn("dan@example.com", "Dan Eke", "dan");
        ListView list = openMessages(home);
        // The server's list for this church yields two messages.
        assertEquals(2, list.getAdapter().getCount());
        // Clicking row 0 swaps the container to SingleMessageFragment; the next line's condition
        // needs that swap before the view is read.
        shadowOf(list).performItemClick(0);
        Host.until(() -> screen(home) instanceof SingleMessageFragment);
        View message = screen(home).getView();
        assertEquals("Tuesday, May 3, 2016", ((TextView) message.findViewById(R.id.title)).getText().toString());
        // The body is checked in the HTML last handed to the WebView's loadDataWithBaseURL, not in
        // rendered text.
        assertTrue(shadowOf((android.webkit.WebView) message.findViewById(R.id.desc)).getLastLoadDataWithBaseURL().data
                .contains("<p>Prayer meeting holds on Wednesday.</p>"));

        // With the comment box still empty, the click must be rejected with a toast.
        message.findViewById(R.id.create_comment).performClick();
        assertEquals("Please enter a message", Host.toast());
        ((TextView) message.findViewById(R.id.comment_txt)).setText("Amen");
        message.findViewById(R.id.create_comment).performClick();
        ListView comments = (ListView) message.findViewById(R.id.comments_list);
        // The comments list must reach exactly one row, the comment just posted.
        Host.until(() -> comments.getAdapter().getCount() == 1);
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("Dan Eke", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Amen", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // A new HomeActivity, built outside Host.signIn, reloads the list from the server rather
        // than reusing the first activity's adapter.
        HomeActivity again = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView reloaded = openMessages(again);
        Host.refresh(screen(again).getView());
        reloaded.requestLayout();
        // Gives the reloaded list a 480 by 800 layout after the refresh, before its adapter is
        // counted.
        reloaded.layout(0, 0, 480, 800);
        Host.until(() -> reloaded.getAdapter().getCount() == 2);
        View first = reloaded.getAdapter().getView(0, null, reloaded);
        // The first message's row now counts the comment posted above: one comment gives "1
        // comment".
        assertEquals("1 comment", ((TextView) first.findViewById(R.id.comments_count)).getText().toString());
    }

    @Test
    public void aGuestIsSentToLogInToComment() {
        Host.start();
        // Host.enterChurch enters without Host.signIn, which is the guest case.
        HomeActivity home = Host.enterChurch();
        ListView list = openMessages(home);
        shadowOf(list).performItemClick(1);
        Host.until(() -> screen(home) instanceof SingleMessageFragment);
        View message = screen(home).getView();
        ((TextView) message.findViewById(R.id.comment_txt)).setText("Amen");
        message.findViewById(R.id.create_comment).performClick();
        // A non-empty comment from a guest starts another activity whose intent has a login_intent
        // extra.
        assertTrue(shadowOf(home).getNextStartedActivity().hasExtra("login_intent"));
    }
}
