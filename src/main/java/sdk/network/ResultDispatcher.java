/*
 * Delivers a parsed HTTP response on the main looper. Modes 0 and 1 parse the JSON into the
 * requested type and pass it to a ResultCallback. Any other mode treats the response as a
 * token-check result: it either sets tokenState or posts an SdkTaskRunnable.
 */
package sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ssy185.sdk.api.ContextHolder;
import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.sdk.server.model.CheckTokenResultDto;

import sdk.task.CheckTokenCallback;
import sdk.task.SdkTaskRunnable;

public final class ResultDispatcher implements Runnable {

    public final int mode;
    public final Object target;
    public final Class type;
    public final String json;

    public ResultDispatcher(ResultCallback callback, Class type, String json, int mode) {
        this.mode = mode;
        this.target = callback;
        this.type = type;
        this.json = json;
    }

    /**
     * Used for token checks; it fixes the mode at 2, so run takes the default branch.
     */
    public ResultDispatcher(ResultHandler source, Class result, String json) {
        this.mode = 2;
        this.target = source;
        this.type = result;
        this.json = json;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((ResultCallback) this.target)
                        .onResult(
                                NetworkHelper
                                        .newFromJson(this.type, this.json));
                break;
            case 1:
                ((ResultCallback) this.target)
                        .onResult(
                                NetworkHelper
                                        .newFromJson(this.type, this.json));
                break;
            default:
                // The type must yield a CheckTokenResultDto and the target must be a
                // CheckTokenCallback; otherwise the casts below throw on the main thread.
                Object result = NetworkHelper.newFromJson(this.type, this.json);
                CheckTokenCallback callback = (CheckTokenCallback) this.target;
                // Non-empty data means the token was accepted
                if (!TextUtils.isEmpty(((CheckTokenResultDto) result).getData())) {
                    // tokenState is set to 0 only here. An empty data value instead posts the same
                    // SdkTaskRunnable that RequestTask posts when the request fails.
                    GameSpeederSdk.tokenState = 0;
                } else {
                    ContextHolder holder = callback.holder;
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Context context = holder.context;
                    mainHandler.post(new SdkTaskRunnable(context));
                }
                break;
        }
    }
}
