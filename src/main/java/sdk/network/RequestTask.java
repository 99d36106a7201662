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
            case 0:
                String str = this.url;
                Object obj = this.payload;
                Class inComingObjClass = this.type;
                final ResultCallback cb = (ResultCallback) this.callback;
                String str2 = null;
                for (int i = 0; i < 4; i++) {
                    String rr = "";
                    try {
                        rr = NetworkHelper.postJson(str, obj);
                        if (NetworkHelper.isNotBlank(rr)) {
                            DebugLogger.log("finalRst: " + rr + ", result: " + NetworkHelper.newFromJson(inComingObjClass, rr) + ", for url: " + str);
                            str2 = rr;
                            break;
                        }
                    } catch (NetworkException e1) {
                    }

                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException e2) {
                    }
                }
                if (str2 != null) {
                    new Handler(Looper.getMainLooper()).post(new ResultDispatcher(cb, inComingObjClass, str2, 0));
                } else if (cb != null) {
                    new Handler(Looper.getMainLooper()).post(new CallbackRunnable(cb, this.mode));
                }
                break;
            case 1:

                final String str3 = this.url;
                final Object obj2 = this.payload;
                final Class inComingObjClass2 = this.type;

                final ResultCallback cb2 = (ResultCallback) this.callback;

                String str4 = null;
                for (int i2 = 0; i2 < 4; i2++) {
                    String rr = "";
                    try {
                        rr = NetworkHelper.postRaw(str3, NetworkHelper.toJson(obj2), "application/json");
                        if (NetworkHelper.isNotBlank(rr)) {
                            DebugLogger.log("finalRst: " + rr + ", result: " + NetworkHelper.newFromJson(inComingObjClass2, rr) + ", for url: " + str3);
                            str4 = rr;
                            break;
                        }
                    } catch (NetworkException e3) {
                    }
                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException e4) {
                    }
                }
                if (str4 != null) {
                    new Handler(Looper.getMainLooper()).post(new ResultDispatcher(cb2, inComingObjClass2, str4, 1));
                } else if (cb2 != null) {
                    new Handler(Looper.getMainLooper()).post(new CallbackRunnable(cb2, this.mode));
                }
                break;
            default:
                String url = this.url;
                Object obj3 = this.payload;
                final ResultHandler cb3 = (ResultHandler) this.callback;
                Class inComingObjClass3 = this.type;
                String rr = null;
                try {
                    rr = NetworkHelper.postJson(url, obj3);
                } catch (NetworkException e5) {
                    ContextHolder holder = ((CheckTokenCallback) cb3).holder;
                    Handler handler = new Handler(Looper.getMainLooper());
                    Context context = holder.context;
                    handler.post(new SdkTaskRunnable(context));
                }
                if (rr != null) {
                    DebugLogger.log("finalRst: " + rr + ", result: " + NetworkHelper.newFromJson(inComingObjClass3, rr) + ", for url: " + url);
                    new Handler(Looper.getMainLooper()).post(new ResultDispatcher(cb3, inComingObjClass3, rr));
                }
                break;
        }
    }
}
