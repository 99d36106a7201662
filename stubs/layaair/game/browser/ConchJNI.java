/*
 * Stand-in for the game engine's JavaScript bridge, which is part of the engine and not of
 * this SDK. It does not run JavaScript: it keeps the last script that it was given, so that
 * NetworkHelper.runJs reaches it through its reflection. It is not shipped.
 */
package layaair.game.browser;

public class ConchJNI {

    public static volatile String lastScript;

    public static void RunJS(String script) {
        lastScript = script;
    }
}
