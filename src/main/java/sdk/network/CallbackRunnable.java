/*
 * Runnable that passes null to the wrapped ResultCallback, so the caller still receives a call,
 * with null as its result.
 */
package sdk.network;

public final class CallbackRunnable implements Runnable {

    public final int mode;
    public final ResultCallback callback;

    public CallbackRunnable(ResultCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // 最后一次重试也失败了
        this.callback.onResult(null);
    }
}
