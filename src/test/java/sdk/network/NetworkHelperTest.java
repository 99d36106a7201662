/*
 * Exercises NetworkHelper's JSON mapping, HTTP posting, asset reading, class detection and script
 * bridge. A fresh local SdkServer is started before each test and stopped after it. The model
 * classes give the reflective JSON reader inheritance and generics: Stats adds primitive fields to
 * Item, while ItemBox and TextBox fix Box's type parameter, so the reader must resolve content's
 * type through the subclass.
 */
package sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import _sg.exception.NetworkException;
import layaair.game.browser.ConchJNI;
import sdk.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    public static class Item {
        public String name;
        public int count;
    }

    public static class Stats extends Item {
        public boolean on;
        public long big;
        public double ratio;
    }

    public static class Box<T> {
        public T content;
    }

    public static class ItemBox extends Box<Item> {
        public String label;
        public Item nested;
    }

    public static class TextBox extends Box<String> {
    }

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void toJsonWritesSetFields() {
        Item item = new Item();
        item.name = "sword";
        item.count = 2;
        assertEquals("{\"name\":\"sword\",\"count\":2}", NetworkHelper.toJson(item));
        // A null String field is left out, but an int field is written even at 0; a null object
        // gives an empty object.
        assertEquals("{\"count\":0}", NetworkHelper.toJson(new Item()));
        assertEquals("{}", NetworkHelper.toJson(null));

        // toJson must escape quotes and backslashes and newFromJson must unescape them, or this
        // round trip fails.
        item.name = "a \"b\" \\c";
        assertEquals(item.name, NetworkHelper.newFromJson(Item.class, NetworkHelper.toJson(item)).name);
    }

    @Test
    public void newFromJsonFillsPlainNestedAndGenericFields() {
        // The generic content's count arrives as the string 5 and must still land in an int; the
        // unknown key must be skipped without error.
        ItemBox box = NetworkHelper.newFromJson(ItemBox.class,
                "{\"label\":\"l\",\"nested\":{\"name\":\"n\",\"count\":3},"
                        + "\"content\":{\"name\":\"g\",\"count\":\"5\"},\"unknown\":1}");
        assertEquals("l", box.label);
        assertEquals("n", box.nested.name);
        assertEquals(3, box.nested.count);
        assertEquals("g", box.content.name);
        assertEquals(5, box.content.count);

        assertEquals("t", NetworkHelper.newFromJson(TextBox.class, "{\"content\":\"t\"}").content);

        // 5000000000 is beyond the int range, so big must be read as a long.
        Stats stats = NetworkHelper.newFromJson(Stats.class,
                "{\"on\":true,\"big\":5000000000,\"ratio\":0.5,\"name\":\"s\"}");
        assertTrue(stats.on);
        assertEquals(5000000000L, stats.big);
        assertEquals(0.5, stats.ratio, 0);
        assertEquals("s", stats.name);
    }

    @Test
    public void postJsonSendsEncryptedJsonAndReturnsTheAnswer() throws Exception {
        Item item = new Item();
        item.name = "shield";
        item.count = 4;
        String answer = NetworkHelper.postJson(server.url(SdkServer.ECHO_PATH), item);
        // The echo path decrypts a text/plain body and answers with the JSON it holds, so an equal
        // answer shows that postJson sent valid encrypted JSON.
        assertEquals("{\"name\":\"shield\",\"count\":4}", answer.trim());
    }

    @Test
    public void postRawFailsOnErrorStatusAndUnreachableServer() throws Exception {
        // The server has no /missing context, so it answers with an error status; the closed URL's
        // port has no listener at all.
        assertThrows(NetworkException.class,
                () -> NetworkHelper.postRaw(server.url("/missing"), "{}", "application/json"));
        String closed = RequestTaskTest.closedUrl();
        assertThrows(NetworkException.class, () -> NetworkHelper.postRaw(closed, "{}", "application/json"));
    }

    @Test
    public void readAssetGivesTheAssetText() {
        // The asset's trailing newline must be kept, and a missing asset surfaces as a
        // RuntimeException rather than null.
        assertEquals("hello asset\n", NetworkHelper.readAsset(RuntimeEnvironment.getApplication(), "sample.txt"));
        assertThrows(RuntimeException.class,
                () -> NetworkHelper.readAsset(RuntimeEnvironment.getApplication(), "missing.txt"));
    }

    @Test
    public void detectsWhatIsPresent() {
        assertTrue(NetworkHelper.classExists("sdk.network.NetworkHelper"));
        assertFalse(NetworkHelper.classExists("sdk.network.Missing"));
        assertTrue(NetworkHelper.hasSdkClass());
        assertFalse(NetworkHelper.hasWebView());
        assertFalse(NetworkHelper.hasGameEngine());
    }

    @Test
    public void runJsHandsTheScriptToTheBridge() {
        NetworkHelper.runJs("window.onSdk(1)");
        // ConchJNI keeps the last script it was given, so an equal value shows that runJs reached
        // RunJS.
        assertEquals("window.onSdk(1)", ConchJNI.lastScript);
    }
}
