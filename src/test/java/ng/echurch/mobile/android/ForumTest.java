package ng.echurch.mobile.android;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import ng.echurch.mobile.Host;
import ng.echurch.mobile.android.fragments.views.ForumFragment;
import ng.echurch.mobile.android.fragments.views.forumviews.MentionsFragment;
import ng.echurch.mobile.android.fragments.views.forumviews.NewsFeedFragment;
import ng.echurch.mobile.android.fragments.views.forumviews.TimelineFragment;
import ng.echurch.mobile.android.fragments.views.forumviews.single.SinglePostFragment;
import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ForumHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum: news feed, posting, mentions, timeline, replies, loves and profiles. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForumTest {

    /**
     * Set by openForum. Tests read member records from it to check effects on the server, such as
     * the updated profile name.
     */
    private StubServer server;
    private HomeActivity home;

    /**
     * postAs and keyOf log in as the ann account, so a test signed in as someone else still needs
     * that account. The userByEmail check skips creating it when the server already holds it.
     * After sign-in, drawer entry 6 is opened; screen() and tab() then cast the container's
     * fragment to ForumFragment.
     */
    private void openForum(String who) {
        server = Host.start();
        if (!"ann".equals(who) && server.userByEmail("ann@forum.example") == null)
            Host.member(org.robolectric.RuntimeEnvironment.getApplication(), "ann@forum.example", "ANN", "ann");
        home = Host.signIn(who + "@forum.example", who.toUpperCase(), who);
        Host.drawer(home, 6);
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the grid_view of the first ForumFragment child fragment of the given type. If no
     * child fragment matches, the test fails with an AssertionError.
     */
    private StaggeredGridView tab(Class<? extends Fragment> type) {
        for (Fragment f : ((ForumFragment) screen()).getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return (StaggeredGridView) f.getView().findViewById(R.id.grid_view);
        throw new AssertionError("no tab " + type);
    }

    /** Posts through the app's forum helper as another signed-in member. */
    private void postAs(String who, String body, String replyTo) {
        // The signed-in member's cached key is kept in mine and saved back after the post. That
        // way the UI steps that follow still act as the signed-in member and not as the poster.
        AppKeyManager keys = new AppKeyManager(home);
        AuthKey mine = keys.getCachedAuthKey();
        keys.saveAppAuthKey(keyOf(who).toJsonObject().toString());
        Host.Result<JsonObject> posted = new Host.Result<>();
        ForumHelper.createPost(home, body, replyTo, posted);
        // The create response must carry data.status true, or the test stops here.
        assertTrue(posted.get().getAsJsonObject("data").get("status").getAsBoolean());
        keys.saveAppAuthKey(mine.toJsonObject().toString());
    }

    /**
     * Logs in through AuthenticateHelper with the fixed password. It then builds an AuthKey from
     * the token_key and token_secret found under data.credentials.data.
     */
    private AuthKey keyOf(String who) {
        Host.Result<JsonObject> login = new Host.Result<>();
        new ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper(home).login(who + "@forum.example", "secret1", login);
        JsonObject c = login.get().getAsJsonObject("data").getAsJsonObject("credentials").getAsJsonObject("data");
        return new AuthKey(c.get("token_key").getAsString(), c.get("token_secret").getAsString());
    }

    /**
     * Each call builds a fresh view with getView(i, null, grid), so the returned row reflects the
     * adapter data at that moment. This is why the tests call row again after a change instead of
     * reading a view built earlier.
     */
    private View row(StaggeredGridView grid, String body) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (((TextView) row.findViewById(R.id.tBody)).getText().toString().equals(body))
                return row;
        }
        throw new AssertionError("no post " + body);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Follows one post through its life: the empty-feed message, the length limit of the post
     * dialog, creation, the creator's own profile dialog, the timeline, and the mentions of the
     * member it names.
     */
    @Test
    public void a_emptyFeedThenAPostShowsInFeedTimelineAndMentions() {
        openForum("ann");
        Host.until(() -> Host.shows(home, "Nothing on your newsfeed yet! Create a post to start seeing content."));
        Host.member(home, "bob@forum.example", "BOB", "bob");

        ((View) tab(NewsFeedFragment.class).getParent().getParent()).findViewById(R.id.fab).performClick();
        Dialog dialog = Host.dialog(R.id.enterPost);
        com.rey.material.widget.EditText post = (com.rey.material.widget.EditText) dialog.findViewById(R.id.enterPost);
        // new char[201] holds 201 NUL characters. Replacing them gives 201 x characters, one past
        // the limit, so the counter must read 201/200 in red.
        post.setText(new String(new char[201]).replace('\0', 'x'));
        TextView counter = (TextView) dialog.findViewById(R.id.textCount);
        assertEquals("201/200", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        // View.performClick returns false when no click listener ran. Over the limit, the create
        // button must therefore have no listener attached.
        assertFalse(dialog.findViewById(R.id.create_post).performClick());
        post.setText("Welcome to the forum @bob");
        dialog.findViewById(R.id.create_post).performClick();
        Host.until(() -> "Post created!".equals(Host.toast()));

        // The forum is opened again before the feed is read, and the new post must then be its
        // only row.
        Host.drawer(home, 6);
        StaggeredGridView feed = tab(NewsFeedFragment.class);
        Host.until(() -> feed.getAdapter().getCount() == 1);
        assertEquals("@ann", text(row(feed, "Welcome to the forum @bob"), R.id.tCreator));
        // Tapping the creator of the member's own post opens the profile dialog with its update
        // button visible. The name typed there must then reach the member's record on the server.
        row(feed, "Welcome to the forum @bob").findViewById(R.id.tCreator).performClick();
        Dialog mine = Host.dialog(R.id.updateProfile);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.updateProfile).getVisibility());
        Host.type(mine.getWindow().getDecorView(), R.id.enterName, "Ann Updated");
        mine.findViewById(R.id.updateProfile).performClick();
        Host.until(() -> "Profile updated successfully! \nThanks!".equals(Host.toast()));
        assertEquals("Ann Updated", server.userByEmail("ann@forum.example").name);

        StaggeredGridView timeline = tab(TimelineFragment.class);
        Host.until(() -> timeline.getAdapter().getCount() == 1);

        Host.Result<JsonObject> mentions = new Host.Result<>();
        // Mentions are fetched with the mentioned member's key from keyOf, and the new post must
        // be the first item returned.
        ForumHelper.getMentions(home, "", null, keyOf("bob"), mentions);
        JsonArray bobs = mentions.get().getAsJsonArray("data");
        assertEquals("Welcome to the forum @bob", bobs.get(0).getAsJsonObject().get("body").getAsString());
    }

    /**
     * A third member acts on another member's post. A love counts once, a reply comes prefilled
     * with the author's handle, and the author's profile is read-only. Opening a reply stacks a
     * second single-post screen, and back presses close the screens in turn.
     */
    @Test
    public void b_replyLoveReadAndProfiles() {
        openForum("cat");
        postAs("ann", "Who is coming on Sunday?", null);
        Host.drawer(home, 6);
        StaggeredGridView feed = tab(NewsFeedFragment.class);
        Host.until(() -> feed.getAdapter().getCount() > 0);

        View annsPost = row(feed, "Who is coming on Sunday?");
        // The count before loving, for example 0. The checks below expect 1 after the first love
        // and still 1 after the second.
        String loves = text(annsPost, R.id.love_count);
        annsPost.findViewById(R.id.ic_love).performClick();
        Host.until(() -> "You love this post!".equals(Host.toast()));
        assertEquals(String.valueOf(Integer.parseInt(loves) + 1), text(row(feed, "Who is coming on Sunday?"), R.id.love_count));
        // annsPost is the view built before the first love. Its icon is clicked again, and the
        // count read from a fresh row must not move.
        annsPost.findViewById(R.id.ic_love).performClick();
        Host.until(() -> "You already love this post.".equals(Host.toast()));
        assertEquals(String.valueOf(Integer.parseInt(loves) + 1), text(row(feed, "Who is coming on Sunday?"), R.id.love_count));

        annsPost.findViewById(R.id.ic_reply).performClick();
        Dialog reply = Host.dialog(R.id.enterPost);
        com.rey.material.widget.EditText body = (com.rey.material.widget.EditText) reply.findViewById(R.id.enterPost);
        assertEquals("@ann ", body.getText().toString());
        body.setText("@ann I am!");
        reply.findViewById(R.id.create_post).performClick();
        Host.until(() -> "Reply sent!".equals(Host.toast()));

        Host.drawer(home, 6);
        StaggeredGridView reloaded = tab(NewsFeedFragment.class);
        // The reply count is read from a fresh row of the reloaded feed and must reach 1.
        Host.until(() -> reloaded.getAdapter().getCount() > 0 && "1".equals(text(row(reloaded, "Who is coming on Sunday?"), R.id.reply_count)));

        // Another member's profile shows the author's nickname with the update button gone.
        annsPost.findViewById(R.id.tCreator).performClick();
        Dialog profile = Host.dialog(R.id.updateProfile);
        assertEquals("ann", ((com.rey.material.widget.EditText) profile.findViewById(R.id.nickName)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.updateProfile).getVisibility());
        profile.dismiss();

        // The click position comes from indexOf, which matches on the adapter's NewsfeedItem
        // bodies and not on rendered text.
        shadowOf(reloaded).performItemClick(indexOf(reloaded, "Who is coming on Sunday?"));
        Host.until(() -> screen() instanceof SinglePostFragment);
        StaggeredGridView replies = (StaggeredGridView) screen().getView().findViewById(R.id.grid_view);
        Host.until(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
        // Opening the only reply puts a single-post screen for it on top. One back press returns
        // to the original post, and a second one leaves the single-post screens.
        shadowOf(replies).performItemClick(0);
        Host.until(() -> "@ann I am!".equals(text(topPost().getView(), R.id.tBody)));
        home.onBackPressed();
        Host.until(() -> "Who is coming on Sunday?".equals(text(topPost().getView(), R.id.tBody)));
        home.onBackPressed();
        Host.until(() -> !(screen() instanceof SinglePostFragment));
    }

    /**
     * With 16 posts, the first page shows 15. onScroll is told that rows 0 to 14 of 15 are
     * visible, which is the end of the list, and a further page must then arrive with no repeated
     * post id. A refresh must reset the feed to 15 rows and let paging work again.
     */
    @Test
    public void c_theFeedsNextPageFollowsTheFirst() {
        openForum("dee");
        for (int i = 0; i < 16; i++)
            postAs("ann", "Notice " + i, null);
        Host.drawer(home, 6);
        // The NewsFeedFragment itself is kept because onScroll is called on it directly.
        NewsFeedFragment feedTab = null;
        for (Fragment f : ((ForumFragment) screen()).getChildFragmentManager().getFragments())
            if (f instanceof NewsFeedFragment)
                feedTab = (NewsFeedFragment) f;
        StaggeredGridView feed = tab(NewsFeedFragment.class);
        Host.until(() -> feed.getAdapter().getCount() == 15);
        feedTab.onScroll(feed, 0, 15, 15);
        Host.until(() -> feed.getAdapter().getCount() > 15);
        // A set of NewsfeedItem ids that is as large as the adapter count shows that no post
        // appears twice.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < feed.getAdapter().getCount(); i++)
            ids.add(((ng.echurch.mobile.android_eng.engine.dt.forum.NewsfeedItem) feed.getAdapter().getItem(i)).getId());
        assertEquals(feed.getAdapter().getCount(), ids.size());

        Host.refresh(feedTab.getView());
        Host.until(() -> feed.getAdapter().getCount() == 15);
        feedTab.onScroll(feed, 0, 15, 15);
        Host.until(() -> feed.getAdapter().getCount() > 15);
    }

    /**
     * Builds a chain in which B replies to A and C replies to B. The test opens A from the feed
     * and walks down through the replies, then checks that one back press from C shows B, with C
     * as its reply.
     */
    @Test
    public void d_backFromThreeStackedPostsShowsTheSecond() {
        openForum("fay");
        postAs("ann", "Level A", null);
        // idOf reads the server to get the ids the replies attach to. B is searched among A's
        // replies and not in the feed.
        String a = idOf("Level A", null);
        postAs("ann", "Level B", a);
        postAs("ann", "Level C", idOf("Level B", a));
        Host.drawer(home, 6);
        StaggeredGridView feed = tab(NewsFeedFragment.class);
        Host.until(() -> feed.getAdapter().getCount() > 0);
        shadowOf(feed).performItemClick(indexOf(feed, "Level A"));
        // Each step waits until the top single-post screen shows step[0] with exactly one reply.
        // It then checks that this reply is step[1] and opens it.
        for (String[] step : new String[][]{{"Level A", "Level B"}, {"Level B", "Level C"}}) {
            Host.until(() -> topPost() instanceof SinglePostFragment && step[0].equals(text(topPost().getView(), R.id.tBody))
                    && replies().getAdapter() != null && replies().getAdapter().getCount() == 1);
            assertEquals(step[1], text(replies().getAdapter().getView(0, null, replies()), R.id.tBody));
            shadowOf(replies()).performItemClick(0);
        }
        Host.until(() -> "Level C".equals(text(topPost().getView(), R.id.tBody)));
        home.onBackPressed();
        Host.until(() -> "Level B".equals(text(topPost().getView(), R.id.tBody)) && replies().getAdapter().getCount() == 1);
        assertEquals("Level C", text(replies().getAdapter().getView(0, null, replies()), R.id.tBody));
    }

    /**
     * The replies grid of whichever screen topPost returns.
     */
    private StaggeredGridView replies() {
        return (StaggeredGridView) topPost().getView().findViewById(R.id.grid_view);
    }

    /** The id of a post with the body, in the feed or among a post's replies. */
    private String idOf(String body, String parent) {
        Host.Result<JsonObject> read = new Host.Result<>();
        if (parent == null)
            ForumHelper.getNewsFeed(home, "", null, new AppKeyManager(home).getCachedAuthKey(), read);
        else
            ForumHelper.retrievePost(home, parent, read);
        JsonArray posts = parent == null ? read.get().getAsJsonArray("data")
                : read.get().getAsJsonObject("data").getAsJsonObject("replies").getAsJsonArray("data");
        for (int i = 0; i < posts.size(); i++)
            if (body.equals(posts.get(i).getAsJsonObject().get("body").getAsString()))
                return posts.get(i).getAsJsonObject().get("id").getAsString();
        throw new AssertionError(body);
    }

    /**
     * Walks the activity's fragments from the end of the list and returns the first visible
     * SinglePostFragment. If none is visible, it falls back to the container's fragment.
     */
    private Fragment topPost() {
        java.util.List<Fragment> all = home.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i) instanceof SinglePostFragment && all.get(i).isVisible())
                return all.get(i);
        return screen();
    }

    /**
     * Matches the body of the NewsfeedItem at each adapter position, giving an index that
     * performItemClick can use.
     */
    private static int indexOf(StaggeredGridView grid, String body) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((ng.echurch.mobile.android_eng.engine.dt.forum.NewsfeedItem) grid.getAdapter().getItem(i)).getBody().equals(body))
                return i;
        throw new AssertionError(body);
    }
}
