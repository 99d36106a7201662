/*
 * Runs one HTTP request off the main thread and hands the result to the main looper. The mode
 * picks the transport: 0 posts the payload encrypted through postJson, and 1 posts it as plain
 * JSON. Any other mode, which the four-argument constructor sets to 2, posts once, encrypted, for
 * a token check. Modes 0 and 1 try up to four times and deliver through ResultDispatcher, or
 * through CallbackRunnable when every attempt fails. Mode 2 posts an SdkTaskRunnable when the
 * request throws.
 */
package sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ssy185.sdk.api.ContextHolder;

import _sg.exception.NetworkException;
import sdk.task.CheckTokenCallback;
import sdk.task.SdkTaskRunnable;

public final class RequestTask implements Runnable {

    public final int mode;
    public final String url;
    public final Object payload;
    /**
     * Holds a ResultCallback in modes 0 and 1 and a ResultHandler in mode 2; run casts it to match
     * the mode.
     */
    public final Object callback;
    public final Class type;

    public RequestTask(String url, Object payload, ResultHandler callback, Class type) {
        this.mode = 2;
        this.url = url;
        this.payload = payload;
        this.callback = callback;
        this.type = type;
    }

    public RequestTask(String url, Object payload, Class type, ResultCallback callback, int mode) {
        this.mode = mode;
        this.url = url;
        this.payload = payload;
        this.type = type;
        this.callback = callback;
    }


    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final ResultCallback cb = (ResultCallback) this.callback;
                String result = null;
                // Each failed or blank attempt is followed by a 10-second sleep, including the
                // fourth. A request that fails every time therefore holds this thread for about 40
                // seconds plus network time.
                for (int i = 0; i < 4; i++) {
                    String rr = "";
                    try {
                        rr = NetworkHelper.postJson(this.url, this.payload);
                        if (NetworkHelper.isNotBlank(rr)) {
                            // newFromJson here only builds the object for the log line;
                            // ResultDispatcher parses the response again on the main thread.
                            DebugLogger.log("finalRst: " + rr + ", result: " + NetworkHelper.newFromJson(this.type, rr) + ", for url: " + this.url);
                            result = rr;
                            break;
                        }
                    } catch (NetworkException e1) {
                    }

                    try {
                        // An interrupt is ignored and the remaining attempts go on.
                        Thread.sleep(10000L);
                    } catch (InterruptedException e2) {
                    }
                }
                if (result != null) {
                    new Handler(Looper.getMainLooper()).post(new ResultDispatcher(cb, this.type, result, 0));
                } else if (cb != null) {
                    new Handler(Looper.getMainLooper()).post(new CallbackRunnable(cb, this.mode));
                }
                break;
            }
            case 1: {
                final ResultCallback cb = (ResultCallback) this.callback;
                String result = null;
                for (int i = 0; i < 4; i++) {
                    String rr = "";
                    try {
                        // Unlike mode 0, this body is plain JSON sent as application/json, not
                        // encrypted.
                        rr = NetworkHelper.postRaw(this.url, NetworkHelper.toJson(this.payload), "application/json");
                        if (NetworkHelper.isNotBlank(rr)) {
                            DebugLogger.log("finalRst: " + rr + ", result: " + NetworkHelper.newFromJson(this.type, rr) + ", for url: " + this.url);
                            result = rr;
                            break;
                        }
                    } catch (NetworkException e3) {
                    }
                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException e4) {
                    }
                }
                if (result != null) {
                    new Handler(Looper.getMainLooper()).post(new ResultDispatcher(cb, this.type, result, 1));
                } else if (cb != null) {
                    new Handler(Looper.getMainLooper()).post(new CallbackRunnable(cb, this.mode));
                }
                break;
            }
            default: {
                final ResultHandler cb = (ResultHandler) this.callback;
                String rr = null;
                try {
                    // Mode 2 makes a single attempt, with no retry.
                    rr = NetworkHelper.postJson(this.url, this.payload);
                } catch (NetworkException e5) {
                    // The cast requires the handler to be a CheckTokenCallback; its holder's
                    // context starts an SdkTaskRunnable after a failed request.
                    ContextHolder holder = ((CheckTokenCallback) cb).holder;
                    Handler handler = new Handler(Looper.getMainLooper());
                    Context context = holder.context;
                    handler.post(new SdkTaskRunnable(context));
                }
                // rr stays null after an exception, so only a post that returned a body reaches
                // the dispatcher.
                if (rr != null) {
                    DebugLogger.log("finalRst: " + rr + ", result: " + NetworkHelper.newFromJson(this.type, rr) + ", for url: " + this.url);
                    new Handler(Looper.getMainLooper()).post(new ResultDispatcher(cb, this.type, rr));
                }
                break;
            }
        }
    }
}
