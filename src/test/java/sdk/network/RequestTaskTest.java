/*
 * Runs RequestTask against local HTTP servers and checks both outcomes. Typed results from the
 * echo path reach a ResultCallback, an unreachable URL yields a single null, and a token check
 * either sets GameSpeederSdk.tokenState to 0 or shows a toast. Each task runs on a joined worker
 * thread, and then the main looper is idled, so whatever the task posted there has run before the
 * assertions. tokenState is static, so it is reset to -1 before each test.
 */
package sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ssy185.sdk.api.ContextHolder;
import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.sdk.server.model.CheckTokenResultDto;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sdk.server.SdkServer;
import sdk.task.CheckTokenCallback;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

    public static class Score {
        public String player;
        public int points;
    }

    private SdkServer server;
    private final List<Score> results = new ArrayList<>();
    /**
     * Each result is appended, nulls included, so the list records both how many calls came and in
     * what order.
     */
    private final ResultCallback<Score> callback = results::add;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        GameSpeederSdk.tokenState = -1;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void runInBackground(RequestTask task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binds a free port that the OS picks and closes it when the try ends, so the URL points at a
     * port where nothing is expected to listen.
     */
    static String closedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private static Score score(String player, int points) {
        Score score = new Score();
        score.player = player;
        score.points = points;
        return score;
    }

    @Test
    public void encryptedAndPlainModesHandTheTypedResultToTheCallback() throws Exception {
        // Both Scores go to the echo path, one in mode 0 and one in mode 1; results keep this
        // order because each thread is joined before the next one starts.
        runInBackground(new RequestTask(server.url(SdkServer.ECHO_PATH), score("ann", 10), Score.class, callback, 0));
        runInBackground(new RequestTask(server.url(SdkServer.ECHO_PATH), score("bob", 20), Score.class, callback, 1));

        assertEquals(2, results.size());
        assertEquals("ann", results.get(0).player);
        assertEquals(10, results.get(0).points);
        assertEquals("bob", results.get(1).player);
        assertEquals(20, results.get(1).points);
    }

    @Test
    public void callbackHearsNullAfterTheLastFailedTry() throws Exception {
        // A single null entry means the callback is called once after the failed tries, not once
        // per try.
        runInBackground(new RequestTask(closedUrl(), score("cid", 1), Score.class, callback, 1));
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void acceptedTokenSetsTokenState() throws Exception {
        // A one-off server that answers any path with non-empty data, unlike SdkServer's check
        // path, which answers with empty data.
        HttpServer accepting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        accepting.createContext("/", exchange -> {
            byte[] body = "{\"data\":\"accepted\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        accepting.start();
        try {
            String url = "http://127.0.0.1:" + accepting.getAddress().getPort() + "/";
            runInBackground(checkToken(url));
        } finally {
            accepting.stop(0);
        }
        assertEquals(0, GameSpeederSdk.tokenState);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrUnreachableTokenCheckShowsTheToast() throws Exception {
        // The refused check and the unreachable one each add exactly one toast, and neither moves
        // tokenState off -1.
        runInBackground(checkToken(server.url(SdkServer.CHECK_TOKEN_PATH)));
        assertEquals(1, ShadowToast.shownToastCount());
        runInBackground(checkToken(closedUrl()));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("token check failed", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, GameSpeederSdk.tokenState);
    }

    private static RequestTask checkToken(String url) {
        CheckTokenCallback handler = new CheckTokenCallback(new ContextHolder(RuntimeEnvironment.getApplication()));
        return new RequestTask(url, score("token", 0), handler, CheckTokenResultDto.class);
    }
}
