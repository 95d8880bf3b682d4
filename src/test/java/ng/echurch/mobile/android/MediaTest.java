/*
 * Robolectric tests sign a new member in, open MediaFragment through the drawer and drive its
 * audio, video, newsletter and picture tabs against a StubServer. tab waits until a tab's grid has
 * rows, so each lookup also acts as a wait. Other tests build VideoPlayerActivity from the intent
 * a tap started, and restore or recreate activities, in one case while the server is held. One
 * test runs FileDownloader against a local HttpServer that sends a chunked body.
 */
package ng.echurch.mobile.android;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import ng.echurch.mobile.Host;
import ng.echurch.mobile.android.misc.FileDownloader;
import ng.echurch.mobile.android_eng.handypack.AppCache;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;
import ng.echurch.mobile.android_eng.engine.helpers.MediaHelper;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;
import ng.echurch.mobile.android.fragments.views.MediaFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.AudioMediaFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.PictureGalleryFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.PictureMediaFragment;
import ng.echurch.mobile.android.fragments.views.NewslettersFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.VideoMediaFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.single.SingleAudioMediaFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Media: the four tabs, an audio sermon, a video, an album's gallery and a document. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private StubServer server;
    private HomeActivity home;
    private MediaFragment media;

    /**
     * The email and nickname carry System.nanoTime(), so each test signs in with different values.
     * Drawer entry 3 must leave a MediaFragment in the container for the cast.
     */
    @Before
    public void openMedia() {
        server = Host.start();
        home = Host.signIn("media" + System.nanoTime() + "@example.com", "Eve Ade", "eve" + System.nanoTime());
        Host.drawer(home, 3);
        media = (MediaFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the grid of the first child fragment of the given type, but only once its adapter
     * exists and has at least one row.
     */
    private StaggeredGridView tab(Class<? extends Fragment> type) {
        for (Fragment f : media.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) {
                StaggeredGridView grid = (StaggeredGridView) f.getView().findViewById(R.id.grid_view);
                Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
                return grid;
            }
        throw new AssertionError("no tab " + type);
    }

    /**
     * Builds the row with no convertView or parent and reads the text of one TextView.
     */
    static String text(ListAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tabsListTheirItemsWithPrices() {
        // Page 0 is titled IMAGES. Each tab() call below waits for that tab's rows before its
        // check.
        ViewPager pager = (ViewPager) media.getView().findViewById(R.id.media_pager);
        assertEquals("IMAGES", pager.getAdapter().getPageTitle(0).toString());
        StaggeredGridView audio = tab(AudioMediaFragment.class);
        assertEquals("Midweek teaching: Hope", text(audio.getAdapter(), 0, R.id.title));
        assertEquals("500.00NGN", text(audio.getAdapter(), 0, R.id.pricing));
        assertEquals(2, tab(VideoMediaFragment.class).getAdapter().getCount());
        assertEquals(2, tab(NewslettersFragment.class).getAdapter().getCount());
        StaggeredGridView albums = tab(PictureMediaFragment.class);
        assertEquals("300.00NGN", text(albums.getAdapter(), 1, R.id.pricing));
    }

    @Test
    public void listenToASermonAndDownloadIt() {
        // ShadowMediaPlayer needs media info for a data source before it can prepare it. This
        // source gets a 60000 ms duration and no preparation delay, so the sermon opened from
        // audio row 1 can show its ready message.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://mobile-api.example/files/faith.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        StaggeredGridView audio = tab(AudioMediaFragment.class);
        shadowOf(audio).performItemClick(1);
        Host.until(() -> screen() instanceof SingleAudioMediaFragment);
        Host.until(() -> Host.shows(home, "Done! Click here to begin playing."));
        screen().getView().findViewById(R.id.download_layout).performClick();
        // The download is expected under eChurch/AUDIO in external storage, named after the sermon
        // title.
        File saved = new File(Environment.getExternalStorageDirectory(), "eChurch/AUDIO/Sunday sermon: Faith.mp3");
        Host.until(() -> Host.shows(home, "Download Complete. Click here to open file."));
        assertTrue(saved.length() > 0);
    }

    /**
     * Reads the top of the server's video list through MediaHelper. The first video's view count
     * comes back as its upload_desc string and is parsed as an int.
     */
    private int videoViews() throws Exception {
        return Integer.parseInt(new MediaHelper(ProfileHelper.getProfile(home), ChurchMedia.MediaType.VIDEO, new AppKeyManager(home))
                .getAllChurchMedia(LoadSide.TOP, null).get(0).getUpload_desc());
    }

    @Test
    public void watchAVideoWithItsComments() throws Exception {
        StaggeredGridView video = tab(VideoMediaFragment.class);
        int views = videoViews();
        // The tap starts an activity rather than a fragment. The player is therefore built from
        // the next started intent to check the video URI and the comments panel.
        shadowOf(video).performItemClick(0);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("http://mobile-api.example/files/choir.mp4", shadowOf((android.widget.VideoView) player.findViewById(R.id.video)).getVideoURIString());
        View comments = player.findViewById(R.id.comments_list);
        assertEquals(View.GONE, comments.getVisibility());
        player.findViewById(R.id.display_comments).performClick();
        assertEquals(View.VISIBLE, comments.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.comment_txt).getVisibility());
        // A Host.until condition cannot throw a checked exception, so a failed fetch is rethrown
        // as an AssertionError. The count must end one above its value before the tap.
        Host.until(() -> {
            try {
                return videoViews() == views + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Host.restore returns a new controller for the restored activity. After the first restore the
     * tabs must fill again. After the second, the gallery opened from the first album must come
     * back with its two pages.
     */
    @Test
    public void mediaScreensComeBackAfterTheProcessIsKilled() {
        ActivityController<HomeActivity> run = Robolectric.buildActivity(HomeActivity.class).setup();
        Host.drawer(run.get(), 3);
        run = Host.restore(run);
        home = run.get();
        media = (MediaFragment) screen();
        tab(AudioMediaFragment.class);
        tab(VideoMediaFragment.class);
        tab(NewslettersFragment.class);
        shadowOf(tab(PictureMediaFragment.class)).performItemClick(0);
        Host.until(() -> screen() instanceof PictureGalleryFragment);
        home = Host.restore(run).get();
        ViewPager pager = (ViewPager) screen().getView().findViewById(R.id.media_pager);
        Host.until(() -> pager.getAdapter().getCount() == 2 && Host.shows(home, "The choir"));
    }

    @Test
    public void anAlbumTurnedWhileItLoadsShowsItsPicturesOnce() {
        ActivityController<HomeActivity> run = Robolectric.buildActivity(HomeActivity.class).setup();
        home = run.get();
        Host.drawer(home, 3);
        media = (MediaFragment) screen();
        StaggeredGridView albums = tab(PictureMediaFragment.class);
        // The album is opened and the activity recreated while the lock on the server is held, so
        // the gallery's data arrives only after the recreation.
        synchronized (server) {
            shadowOf(albums).performItemClick(0);
            Host.until(() -> screen() instanceof PictureGalleryFragment);
            run.recreate();
            home = run.get();
        }
        ViewPager pager = (ViewPager) screen().getView().findViewById(R.id.media_pager);
        Host.until(() -> pager.getAdapter().getCount() == 2);
        // Once the two pages appear, the test waits one more second (1_000_000_000 ns) and then
        // checks that the count is still 2. Late answers must not add the pictures a second time.
        long settled = System.nanoTime() + 1_000_000_000L;
        Host.until(() -> System.nanoTime() > settled);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void aVideoPlaysWithoutASavedProfile() {
        // The cached BASE_PROFILE is removed, and the player's intent carries only URL, post_id
        // and an empty comments array. Its video view must still be shown.
        new AppCache(home).removeData("BASE_PROFILE");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, new android.content.Intent(home, VideoPlayerActivity.class)
                .putExtra("URL", "http://mobile-api.example/files/choir.mp4").putExtra("post_id", "1").putExtra("comments", "[]")).setup().get();
        assertTrue(player.findViewById(R.id.video).isShown());
    }

    @Test
    public void aFileSentInChunksIsDownloaded() throws Exception {
        // Port 0 lets the system pick a free port. A response length of 0 in sendResponseHeaders
        // makes HttpServer send a chunked body. Here that body is the 6 bytes of sermon, and all
        // of them must reach the saved file.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("sermon".getBytes());
            exchange.close();
        });
        chunked.start();
        try {
            File saved = FileDownloader.createFileAndDirectory("chunked.mp3", FileDownloader.FileType.AUDIO);
            new FileDownloader().downloadFile("http://localhost:" + chunked.getAddress().getPort() + "/", saved);
            assertEquals(6, saved.length());
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void anAlbumOpensItsPictures() {
        // The first album must open a gallery with two pages, showing the choir caption and the
        // album's date text.
        StaggeredGridView albums = tab(PictureMediaFragment.class);
        shadowOf(albums).performItemClick(0);
        Host.until(() -> screen() instanceof PictureGalleryFragment);
        ViewPager pager = (ViewPager) screen().getView().findViewById(R.id.media_pager);
        Host.until(() -> pager.getAdapter().getCount() == 2);
        Host.until(() -> Host.shows(home, "The choir"));
        assertTrue(Host.shows(home, "Sunday, May 1, 2016"));
    }

    @Test
    public void aDocumentIsSavedAndAViewerAskedFor() {
        // With checkActivities(true) nothing can view the PDF, so the no-viewer toast must show.
        // The tapped document must still be saved under eChurch/NEWSLETTERS.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StaggeredGridView docs = tab(NewslettersFragment.class);
        shadowOf(docs).performItemClick(0);
        Host.until(() -> "No Application available to view PDF".equals(Host.toast()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "eChurch/NEWSLETTERS/May newsletter.pdf").length() > 0);
    }
}
