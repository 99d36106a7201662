/*
 * Keeps the static token state that a token check sets; it is -1 until then.
 */
package com.ssy185.sdk.api;

public class GameSpeederSdk {

    /**
     * 0: token 校验通过
     */
    public static int tokenState = -1;
}
