/*
 * Tests the author symbol and expression list screens against a local ContentServer: paging,
 * pull-to-refresh, downloads and error pages. One test uses an HttpServer of its own on the same
 * port instead. setUp marks external storage as mounted and empties both package directories, so
 * installed states and saved files come only from what a test writes. The adapter wraps the data
 * in a header and a footer, so items subtracts 2 and data index i sits at list position i+1. The
 * helpers scrollToFooter, pullDown and action rely on that layout. waitFor advances the main
 * looper clock by 100 ms on each pass, so delayed UI work also runs.
 */
package com.sohu.inputmethod.sogou.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.sogou.R;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ExpressionInfo;
import unnamed.PathConstants;
import unnamed.SymbolInfo;

/** The author symbol and expression lists, as Robolectric starts them, on the content server. */
@RunWith(RobolectricTestRunner.class)
public class AuthorMoreListsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Mounted is the default here; one test switches it to removed to reach the SD card error
        // page.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        delete(new File(PathConstants.SYMBOL_PATH));
        delete(new File(PathConstants.EXPRESSION_PATH));
        ContentServer.start();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children are deleted before their parent, because File.delete fails on a non-empty
        // directory.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private <T extends Activity> T open(Class<T> screen, String authorId) {
        Intent intent = new Intent(app, screen).putExtra("author_id", authorId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper, its clock and the other threads until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            // Each pass also moves the clock 100 ms, so work posted with a delay, such as the
            // footer's page request, gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int items(AuthorMoreListView list) {
        ListAdapter adapter = list.getAdapter();
        // Subtracts the header and footer rows, e.g. 32 rows give 30 items. Before the first page
        // there is no adapter, which counts as 0.
        return adapter == null ? 0 : adapter.getCount() - 2;
    }

    /** Scrolls the list to its footer and gives the footer's text. */
    private static String scrollToFooter(AuthorMoreListView list) throws InterruptedException {
        // Selecting the last data row brings the footer into view. Waiting until the last visible
        // position is the footer's makes sure it is laid out as the last child.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        return ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString();
    }

    private static void pullDown(AuthorMoreListView list) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // All four events share one timestamp and x of 100, with y at 10, 110, 210 and 310: a
            // 300-pixel drag downward from the top of the list.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 100, 10 + 100 * i, 0));
        }
    }

    /**
     * The download button (the last view) of the row of the data index, one position past the
     * list's header.
     */
    private static TextView action(AuthorMoreListView list, int index) {
        // Child indexes count from the first visible row, so data index i at position i+1 is child
        // i+1 minus the first visible position.
        ViewGroup row = (ViewGroup) list.getChildAt(index + 1 - list.getFirstVisiblePosition());
        return (TextView) row.getChildAt(row.getChildCount() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void symbolsShowTheAuthorsPagesRefreshAndLoadMoreToTheEnd() throws Exception {
        AuthorMoreSymbolActivity activity = open(AuthorMoreSymbolActivity.class, "1001");
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.expression_inboard_loading_layout).getVisibility());
        AuthorMoreListView list = activity.findViewById(R.id.expression_inboard_expression_list);
        // The first page holds 30 items, and the list only shows once it has loaded.
        waitFor(() -> list.getVisibility() == View.VISIBLE && items(list) == 30);
        assertEquals("Moon symbols 01", ((SymbolInfo) list.getItemAtPosition(1)).name);
        assertEquals("Moon symbols 30", ((SymbolInfo) list.getItemAtPosition(30)).name);

        scrollToFooter(list);
        // Each scroll to the footer loads the next page: 30, then 50, then 52. After that the
        // footer reads "No more items", and a further second of idling adds nothing.
        waitFor(() -> items(list) == 50);
        assertEquals("Moon symbols 50", ((SymbolInfo) list.getItemAtPosition(50)).name);
        scrollToFooter(list);
        waitFor(() -> items(list) == 52);
        assertEquals("No more items", scrollToFooter(list));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(52, items(list));

        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        // A pull from the top reloads the first page alone, bringing the list back to 30 items.
        pullDown(list);
        waitFor(() -> items(list) == 30);
        assertEquals("Moon symbols 01", ((SymbolInfo) list.getItemAtPosition(1)).name);
    }

    /**
     * On a server of the test's own (45 items), the next page's answer is held back until a pull
     * to refresh has restarted the request; the list then holds the first page alone, in order.
     */
    @Test
    public void aRefreshOvertakingTheNextPageShowsTheFirstPageInOrder() throws Exception {
        ContentServer.stop();
        CountDownLatch nextPageAsked = new CountDownLatch(1);
        CountDownLatch letGo = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(
                InetAddress.getLoopbackAddress(), ContentServer.PORT), 0);
        server.createContext("/author/more/symbols", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // start and end come from the query. end is capped at 44, so the server has 45 items
            // (0 to 44), and "end" is true only on the page that reaches item 44.
            int start = Integer.parseInt(query.replaceAll(".*start=(\\d+).*", "$1"));
            int end = Math.min(44, Integer.parseInt(query.replaceAll(".*end=(\\d+).*", "$1")));
            // Only requests beyond the first page block until letGo, which holds the next-page
            // answer while the refresh happens.
            if (start >= 30) {
                nextPageAsked.countDown();
                try {
                    letGo.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            StringBuilder items = new StringBuilder();
            for (int i = start; i <= end; i++) {
                // Names count from 1, so item 0 is "Star set 1".
                items.append(i == start ? "" : ",").append("{\"name\":\"Star set ").append(i + 1)
                        .append("\",\"url\":\"http://127.0.0.1/").append(i).append("\"}");
            }
            byte[] body = ("{\"end\":" + (end == 44) + ",\"items\":[" + items + "]}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AuthorMoreSymbolActivity activity = open(AuthorMoreSymbolActivity.class, "7777");
            AuthorMoreListView list = activity.findViewById(R.id.expression_inboard_expression_list);
            waitFor(() -> items(list) == 30);
            scrollToFooter(list);
            waitFor(() -> nextPageAsked.getCount() == 0);
            list.setSelection(0);
            waitFor(() -> list.getFirstVisiblePosition() == 0);
            pullDown(list);
            // Waits for the service to report the type-135 request as not started before releasing
            // the held answer, so that the answer comes in after the refresh has replaced the
            // next-page request.
            waitFor(() -> !BackgroundService.getInstance(app).getRequest(135).isStarted());
            letGo.countDown();
            // Once that request is gone, the list must hold Star set 1 to 30 in order, with none
            // of the late page's items mixed in.
            waitFor(() -> BackgroundService.getInstance(app).findRequest(135) == -1);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> names = new ArrayList<>();
            for (int i = 1; i <= items(list); i++) {
                names.add(((SymbolInfo) list.getItemAtPosition(i)).name);
            }
            List<String> expected = new ArrayList<>();
            for (int i = 1; i <= 30; i++) {
                expected.add("Star set " + i);
            }
            assertEquals(expected, names);
        } finally {
            // Counting down again here means that a failing test never leaves the server's handler
            // thread stuck in await.
            letGo.countDown();
            server.stop(0);
        }
    }

    /** Both lists, left before the first page is answered, load it on return. */
    @Test
    public void leavingDuringTheFirstLoadLoadsAgainOnReturn() throws Exception {
        ContentServer.stop();
        Class<?>[] screens = {AuthorMoreSymbolActivity.class, AuthorMoreExpressionActivity.class};
        // The request type for each screen, in the same order as screens and lists.
        int[] types = {135, 132};
        int[] lists = {R.id.expression_inboard_expression_list, R.id.author_more_expression_list_view};
        List<ActivityController<? extends Activity>> left = new ArrayList<>();
        // A backlog of 50 and no accept: both first-page requests connect but get no answer while
        // their screens are left.
        try (ServerSocket silent = new ServerSocket(ContentServer.PORT, 50,
                InetAddress.getLoopbackAddress())) {
            for (int i = 0; i < screens.length; i++) {
                Class<? extends Activity> screen = screens[i].asSubclass(Activity.class);
                left.add(Robolectric.buildActivity(screen,
                        new Intent(app, screen).putExtra("author_id", "1001")).setup());
                int type = types[i];
                // Leaves the screen only once its request is registered, so leaving really
                // interrupts a load in progress.
                waitFor(() -> BackgroundService.getInstance(app).findRequest(type) != -1);
                left.get(i).pause().stop();
            }
        }
        ContentServer.start();
        // With the real server back, returning to each screen loads its first page of 30.
        for (int i = 0; i < screens.length; i++) {
            left.get(i).restart().start().resume();
            AuthorMoreListView list = left.get(i).get().findViewById(lists[i]);
            waitFor(() -> list.getVisibility() == View.VISIBLE && items(list) == 30);
        }
    }

    @Test
    public void expressionsShowOnlyTheirAuthorsItems() throws Exception {
        AuthorMoreExpressionActivity activity = open(AuthorMoreExpressionActivity.class, "1002");
        AuthorMoreListView list = activity.findViewById(R.id.author_more_expression_list_view);
        // Author 1002 has three expressions, all on the first page, so the footer says "No more
        // items" at once.
        waitFor(() -> list.getVisibility() == View.VISIBLE && items(list) == 3);
        for (int i = 1; i <= 3; i++) {
            assertEquals("Sun faces " + i, ((ExpressionInfo) list.getItemAtPosition(i)).fileName);
        }
        assertEquals("No more items", scrollToFooter(list));
    }

    @Test
    public void symbolDownloadShowsProgressThenInstalled() throws Exception {
        File symbols = new File(PathConstants.SYMBOL_PATH);
        symbols.mkdirs();
        // A file named after the second item already in the symbol directory makes that row show
        // Installed, and not clickable.
        Files.write(new File(symbols, "Moon symbols 02_32").toPath(), new byte[32]);
        AuthorMoreSymbolActivity activity = open(AuthorMoreSymbolActivity.class, "1001");
        AuthorMoreListView list = activity.findViewById(R.id.expression_inboard_expression_list);
        waitFor(() -> items(list) == 30);
        assertEquals("Installed", action(list, 1).getText().toString());
        assertFalse(action(list, 1).isClickable());

        TextView action = action(list, 0);
        assertEquals("Download", action.getText().toString());
        List<String> shown = new ArrayList<>();
        // The watcher records every text the button takes. The first change to "Stop download"
        // would otherwise be missed, since the wait only sees the final text.
        action.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        action.performClick();
        waitFor(() -> "Installed".equals(action.getText().toString()));
        assertEquals("Stop download", shown.get(0));
        ProgressBar progress = ((View) action.getParent()).findViewById(R.id.author_item_progress);
        assertEquals(100, progress.getProgress());
        assertEquals("Download finished", ShadowToast.getTextOfLatestToast());
        File saved = new File(symbols, "Moon symbols 01_32");
        // The saved symbol file has the same lines as the file served from the server's data
        // directory.
        assertEquals(Files.readAllLines(new File(ContentServer.DATA_DIR,
                "author_items/files/moon.txt").toPath()), Files.readAllLines(saved.toPath()));
    }

    @Test
    public void expressionDownloadUnzipsAndATapOnADownloadingRowStopsIt() throws Exception {
        AuthorMoreExpressionActivity activity = open(AuthorMoreExpressionActivity.class, "1001");
        AuthorMoreListView list = activity.findViewById(R.id.author_more_expression_list_view);
        waitFor(() -> items(list) == 30);
        action(list, 0).performClick();
        waitFor(() -> "Installed".equals(action(list, 0).getText().toString()));
        assertEquals("Installed successfully", ShadowToast.getTextOfLatestToast());
        // An expression package is unzipped into its own directory under the expression path.
        assertTrue(new File(PathConstants.EXPRESSION_PATH, "Moon faces 01_147/faces.txt").isFile());

        String url = ((ExpressionInfo) list.getItemAtPosition(2)).url;
        // The second tap stops the download it started. The wait ends once no request of type 37
        // for that URL remains, and the row then goes back to Download.
        action(list, 1).performClick();
        action(list, 1).performClick();
        waitFor(() -> BackgroundService.getInstance(app).findRequest(37, 7, url) == -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download", action(list, 1).getText().toString());
    }

    @Test
    public void withoutSdCardTheSdCardErrorShowsAndNothingIsRequested() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        AuthorMoreSymbolActivity activity = open(AuthorMoreSymbolActivity.class, "1001");
        // The short sleep gives any background work time to start a request, so the later check
        // that none exists means something.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.expression_inboard_network_error_page).getVisibility());
        assertEquals("No SD card: insert one to see and download packages",
                text(activity, R.id.error_page_text));
        // Nothing was loaded, so the static getter gives null.
        assertNull(AuthorMoreSymbolActivity.getSymbolInfos(activity));
        assertEquals(-1, BackgroundService.getInstance(app).findRequest(135));
    }

    @Test
    public void withoutNetworkTheRetryPageLoadsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network so it can be put back before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AuthorMoreExpressionActivity activity = open(AuthorMoreExpressionActivity.class, "1001");
        View retry = activity.findViewById(R.id.expression_error_retry_link);
        waitFor(() -> retry.isShown());
        assertEquals("Network unavailable", text(activity, R.id.error_page_text));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        // Retry shows the loading layout at once, before the answer comes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
        AuthorMoreListView list = activity.findViewById(R.id.author_more_expression_list_view);
        waitFor(() -> list.getVisibility() == View.VISIBLE && items(list) == 30);
    }

    @Test
    public void aServerErrorShowsTheErrorPage() throws Exception {
        // Author 1003 gets an error from the server, which shows the "Loading failed" page.
        AuthorMoreSymbolActivity activity = open(AuthorMoreSymbolActivity.class, "1003");
        View errorPage = activity.findViewById(R.id.expression_inboard_network_error_page);
        waitFor(() -> errorPage.getVisibility() == View.VISIBLE);
        assertEquals("Loading failed", text(activity, R.id.error_page_text));
    }

    @Test
    public void theReturnButtonClosesTheExpressions() {
        AuthorMoreExpressionActivity activity = open(AuthorMoreExpressionActivity.class, "1001");
        // The return button finishes the expression screen.
        activity.findViewById(R.id.tab_return_id).performClick();
        assertTrue(activity.isFinishing());
    }
}
