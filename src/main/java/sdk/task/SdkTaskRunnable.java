/*
 * Runnable whose action is fixed by its constructor. Given a Context, it shows a long toast
 * reading token check failed; given a UidListener, it calls onUidReady.
 */
package sdk.task;

import android.content.Context;
import android.widget.Toast;

import sdk.network.UidManager;

public final class SdkTaskRunnable implements Runnable {

    public final int mode;
    public final Object target;

    public SdkTaskRunnable(Context context) {
        this.mode = 0;
        this.target = context;
    }

    public SdkTaskRunnable(UidManager.UidListener listener) {
        this.mode = 1;
        this.target = listener;
    }

    @Override
    public final void run() {
        // Each constructor sets mode together with target, so every cast below matches the object
        // that was stored.
        switch (this.mode) {
            case 0:
                Toast.makeText((Context) this.target, "token check failed", Toast.LENGTH_LONG).show();
                break;
            default:
                ((UidManager.UidListener) this.target).onUidReady();
                break;
        }
    }
}
