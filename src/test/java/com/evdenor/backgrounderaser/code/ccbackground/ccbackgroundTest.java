/*
 * Robolectric tests of the ccbackground chooser. The chooser lists background images per category
 * from the local ImageHost, saves each download into the external-storage cache and records it in
 * ccDataBase. When an image is tapped, it hands that image back through the static
 * ccCommanUtil.background and finishes. Each test gets a fresh server folder and a host on a free
 * loopback port, and the JVM's HTTP proxy properties point at that port. Tests that need refused
 * or delayed answers stop the default host, start a subclass and must set the proxy port again.
 * Results arrive through the main looper, so every wait idles it while polling.
 */
package com.evdenor.backgrounderaser.code.ccbackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.evdenor.backgrounderaser.R;
import com.evdenor.backgrounderaser.ccDataBase;
import com.evdenor.backgrounderaser.code.ccCommanUtil;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.Beach;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.MissU;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import imagehost.ImageHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ccbackgroundTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    /**
     * Replaced by the tests that need a host answering differently; tearDown stops whichever one
     * is current.
     */
    private ImageHost host;
    /**
     * Where the chooser's downloads are expected to land; the tests check files here to tell
     * downloaded or cached images apart.
     */
    private File cache;

    @Before
    public void setUp() throws IOException {
        // Reports external storage as mounted, so code that checks the storage state treats the
        // cache directory under it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cache = new File(Environment.getExternalStorageDirectory(), "Android/data/.pbe/background/");
        // Port 0 lets the server take any free loopback port, which getPort then reads back for
        // the proxy setting.
        host = new ImageHost(server.getRoot(), 0);
        // With the proxy aimed at the host, requests for the app's fixed URLs reach the local
        // folder whatever host name they carry.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(host.getPort()));
        // Clears the static hand-back slot so that a pick left by an earlier test cannot satisfy
        // this test's size checks.
        ccCommanUtil.background = null;
    }

    @After
    public void tearDown() {
        // Clearing the proxy properties after stopping keeps later tests from sending requests to
        // a port that no longer answers.
        host.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Writes a solid cyan PNG of the given size, creating the category folder first. The tests
     * only compare sizes, so width and height are what identify each image once it comes back as a
     * Bitmap.
     */
    private static void writePng(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Returns the view of the first fragment of that class in the fragment manager. Only pages the
     * ViewPager has already created are there, so a far page must be shown before this is called.
     */
    private static View page(ccbackground activity, Class<? extends Fragment> category) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (category.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(category.getSimpleName() + " is not created");
    }

    private static GridView grid(ccbackground activity, Class<? extends Fragment> category) {
        return (GridView) page(activity, category).findViewById(R.id.background_list);
    }

    /** Runs the main looper while the background tasks work, until the grid holds count items. */
    private static void waitFor(GridView grid, int count) throws InterruptedException {
        // Polls at most 1000 times with a 10 ms sleep, about ten seconds, idling the main looper
        // so background results can reach the adapter. If the count never matches, the assertion
        // below reports the last count seen.
        for (int i = 0; i < 1000 && grid.getCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, grid.getCount());
    }

    @Test
    public void aDownloadedBackgroundIsHandedBackWhenTapped() throws Exception {
        // The host sorts names, so b1 is listed at position 0 and b2 at position 1.
        writePng(new File(server.getRoot(), "Beach/b1.png"), 30, 20);
        writePng(new File(server.getRoot(), "Beach/b2.png"), 40, 10);

        ccbackground activity = Robolectric.buildActivity(ccbackground.class).setup().get();
        GridView beach = grid(activity, Beach.class);
        waitFor(beach, 2);
        assertTrue(new File(cache, "b1.png").exists());
        assertTrue(new File(cache, "b2.png").exists());
        ccDataBase database = new ccDataBase(activity);
        assertTrue(database.checkbackground("Beach", "b1.png"));
        assertTrue(database.checkbackground("Beach", "b2.png"));

        // Position 1 is b2.png, and its 40x10 size below tells it apart from b1's 30x20.
        beach.performItemClick(null, 1, 1);
        assertEquals(40, ccCommanUtil.background.getWidth());
        assertEquals(10, ccCommanUtil.background.getHeight());
        assertTrue(activity.isFinishing());

        // Opened again with the server up, the two cached images are listed once each. A third
        // one, which the server lists after them, is downloaded last: its arrival ends the wait.
        writePng(new File(server.getRoot(), "Beach/b3.png"), 20, 20);
        beach = grid(Robolectric.buildActivity(ccbackground.class).setup().get(), Beach.class);
        // Polls the database row for b3 instead of the grid count, for at most about ten seconds.
        for (int i = 0; i < 1000 && !database.checkbackground("Beach", "b3.png"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Two cached images plus the new one make 3; listing the cached pair a second time would
        // have made 5.
        assertEquals(3, beach.getCount());
    }

    @Test
    public void aRefusedDownloadLeavesNoFileAndIsFetchedOnTheNextOpen() throws Exception {
        // The array lets the anonymous subclass read a flag that the test flips later; while it is
        // set, a.png gets a 503 with no body and everything else is served normally.
        host.stop();
        final boolean[] refuse = {true};
        host = new ImageHost(server.getRoot(), 0) {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (refuse[0] && exchange.getRequestURI().getPath().endsWith("/img/a.png")) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                } else {
                    super.handle(exchange);
                }
            }
        };
        // The replacement host took a new free port, so the proxy must be pointed at it; the proxy
        // host stays 127.0.0.1.
        System.setProperty("http.proxyPort", String.valueOf(host.getPort()));
        writePng(new File(server.getRoot(), "Beach/a.png"), 10, 10);
        writePng(new File(server.getRoot(), "Beach/b.png"), 20, 10);

        // a.png is refused; b.png, listed after it, arrives: its arrival ends the wait.
        waitFor(grid(Robolectric.buildActivity(ccbackground.class).setup().get(), Beach.class), 1);
        // A refused request must not leave an empty or partial a.png in the cache.
        assertFalse(new File(cache, "a.png").exists());

        // With the refusal lifted, a fresh chooser fetches a.png as well, giving two items.
        refuse[0] = false;
        waitFor(grid(Robolectric.buildActivity(ccbackground.class).setup().get(), Beach.class), 2);
    }

    @Test
    public void aDownloadThatEndsAfterTheChooserClosesIsListedOnTheNextOpen() throws Exception {
        host.stop();
        // Holds the b.png request inside the handler until the chooser is destroyed, for no more
        // than 10 seconds.
        final CountDownLatch closed = new CountDownLatch(1);
        host = new ImageHost(server.getRoot(), 0) {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if (exchange.getRequestURI().getPath().endsWith("/img/b.png")) {
                        closed.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // handle may only throw IOException, so an interrupted wait is passed on
                    // wrapped in one.
                    throw new IOException(e);
                }
                super.handle(exchange);
            }
        };
        System.setProperty("http.proxyPort", String.valueOf(host.getPort()));
        writePng(new File(server.getRoot(), "Beach/a.png"), 10, 10);
        writePng(new File(server.getRoot(), "Beach/b.png"), 20, 10);

        // a.png is picked while b.png is still on its way, and the chooser is gone when it lands.
        ActivityController<ccbackground> controller = Robolectric.buildActivity(ccbackground.class).setup();
        GridView beach = grid(controller.get(), Beach.class);
        waitFor(beach, 1);
        // Position 0 is a.png, the image that has already arrived.
        beach.performItemClick(null, 0, 0);
        // Destroying the activity before releasing the latch guarantees that b.png's response
        // comes back after the chooser is gone.
        controller.pause().stop().destroy();
        closed.countDown();

        // Two items on a fresh open show that b.png still ends up listed after its first chooser
        // closed mid-download.
        waitFor(grid(Robolectric.buildActivity(ccbackground.class).setup().get(), Beach.class), 2);
    }

    @Test
    public void aCategoryOnTheOtherHostListsItsImages() throws Exception {
        // The category folder name includes its space, because the listing reports folder names as
        // category names.
        writePng(new File(server.getRoot(), "Miss U/m1.png"), 10, 10);

        ccbackground activity = Robolectric.buildActivity(ccbackground.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(5);
        // Lets the pager create the page at index 5, and with it the MissU fragment, before page()
        // searches for that fragment.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(grid(activity, MissU.class), 1);
        assertTrue(new ccDataBase(activity).checkbackground("Miss U", "m1.png"));
    }

    @Test
    public void withTheServerDownOnlyCachedFilesAreListed() throws Exception {
        // With the server stopped, the listing request fails and the cache is empty.
        host.stop();
        ccbackground activity = Robolectric.buildActivity(ccbackground.class).setup().get();
        View empty = page(activity, Beach.class);
        // Waits up to about ten seconds for the empty-state view to appear once the failed load
        // ends.
        for (int i = 0; i < 1000 && empty.findViewById(R.id.noimgfound).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noimgfound).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.prog).getVisibility());
        activity.finish();

        // Uses the application context because the first chooser has already been told to finish.
        ccDataBase database = new ccDataBase(RuntimeEnvironment.getApplication());
        // Three rows are recorded but only c1 and c2 get files, so gone.png has a row and no file
        // behind it.
        for (String name : new String[]{"c1.png", "gone.png", "c2.png"}) {
            database.insertbackground("Beach", name);
        }
        writePng(new File(cache, "c1.png"), 10, 10);
        writePng(new File(cache, "c2.png"), 20, 10);
        activity = Robolectric.buildActivity(ccbackground.class).setup().get();
        GridView beach = grid(activity, Beach.class);
        // Checked straight after setup, with no wait, so the cached list is already in place when
        // setup returns; the row without a file is left out.
        assertEquals(2, beach.getCount());

        // Deleting c2 after it is listed makes the tap on position 1 hit a missing file, which
        // shows a toast and keeps the chooser open.
        new File(cache, "c2.png").delete();
        beach.performItemClick(null, 1, 1);
        assertEquals("Sorry File not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
