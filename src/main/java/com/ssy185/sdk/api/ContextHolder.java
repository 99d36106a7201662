/*
 * Wraps an Android Context in a final field, so it can be passed on as one value.
 */
package com.ssy185.sdk.api;

import android.content.Context;

public class ContextHolder {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
