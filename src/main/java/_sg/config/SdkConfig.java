/*
 * Keeps the fully qualified name of the SDK entry class as text.
 */
package _sg.config;

public class SdkConfig {

    public static final String sdkClassName = "com.ssy185.sdk.api.GameSpeederSdk";
}
