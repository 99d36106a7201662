/*
 * Runs the SDK's caller-side flow under Robolectric. It prints a device uid, settles it and
 * notifies a listener, and posts a greeting to a local echo server in modes 0 and 1. It then runs
 * a token check that the server refuses and hands a script to the JavaScript bridge. Each
 * background task runs on a joined thread, after which the main looper is idled, so whatever the
 * task posted to the main thread has run before the next output.
 */
package sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ssy185.sdk.api.ContextHolder;
import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.sdk.server.model.CheckTokenResultDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import layaair.game.browser.ConchJNI;
import sdk.network.NetworkHelper;
import sdk.network.RequestTask;
import sdk.network.ResultCallback;
import sdk.network.UidManager;
import sdk.server.SdkServer;
import sdk.task.CheckTokenCallback;

/**
 * The caller's part, run under Robolectric: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    public static class Greeting {
        public String text;
        public int times;
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        System.out.println("uid: " + UidManager.loadUid(context, true));
        UidManager.pendingListener = () -> System.out.println("uid is settled");
        UidManager.ensureUid(context);
        // ensureUid hands the listener call to the main looper, so the settled message is printed
        // only once the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();

        SdkServer server = new SdkServer();
        Greeting greeting = new Greeting();
        greeting.text = "hello";
        greeting.times = 3;
        for (int mode = 0; mode < 2; mode++) {
            String name = "mode " + mode;
            // A fresh name on each pass lets each lambda print the mode it was made for.
            ResultCallback<Greeting> callback =
                    result -> System.out.println(name + " result: " + result.text + " x" + result.times);
            runInBackground(new RequestTask(server.url(SdkServer.ECHO_PATH), greeting, Greeting.class, callback, mode));
        }

        CheckTokenCallback checkToken = new CheckTokenCallback(new ContextHolder(context));
        runInBackground(new RequestTask(server.url(SdkServer.CHECK_TOKEN_PATH), greeting, checkToken, CheckTokenResultDto.class));
        // The check path answers with empty data, so tokenState is expected to stay -1 and the
        // latest toast to read token check failed.
        System.out.println("tokenState: " + GameSpeederSdk.tokenState + ", toast: " + ShadowToast.getTextOfLatestToast());
        server.stop();

        NetworkHelper.runJs("console.log('from the sdk')");
        System.out.println("bridge received: " + ConchJNI.lastScript);
    }

    /**
     * Joining first makes the task's own work finish; idling afterwards runs what it posted to the
     * main thread, such as a toast.
     */
    private static void runInBackground(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
