/*
 * Makes a StringBuilder that starts with the given text.
 */
package sdk.task;

public class StringBuilderFactory {

    public static StringBuilder create(String str) {
        return new StringBuilder(str);
    }
}
