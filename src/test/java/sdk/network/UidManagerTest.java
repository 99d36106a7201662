/*
 * Checks UidManager's uid handling. loadUid returns empty when creation is off, creates and stores
 * a 36-character uid when it is on, and returns zeroUid when the stored value is invalid.
 * readUidFromStorage writes and rereads a file under public documents once storage permission is
 * granted. ensureUid either settles and tells pendingListener through the main looper or waits.
 * pendingListener is static, so it is cleared after every test.
 */
package sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UidManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        UidManager.pendingListener = null;
    }

    @Test
    public void loadUidCreatesStoresAndRejectsBadValues() {
        assertEquals("", UidManager.loadUid(context, false));
        String uid = UidManager.loadUid(context, true);
        assertEquals(36, uid.length());
        assertTrue(uid.startsWith("0"));
        assertEquals(uid, UidManager.loadUid(context, false));

        // The stored value is encrypted as loadUid expects but is too short to be a uid, so
        // loadUid returns zeroUid.
        context.getSharedPreferences("sg_config", Context.MODE_PRIVATE).edit()
                .putString("uid", CryptoUtils.encrypt("too short")).commit();
        assertEquals(UidManager.zeroUid(), UidManager.loadUid(context, true));
    }

    @Test
    public void readUidFromStorageWritesAndReadsTheUidFile() {
        // Without the write permission, the result is empty.
        assertEquals("", UidManager.readUidFromStorage(context));

        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String uid = UidManager.readUidFromStorage(context);
        assertEquals(36, uid.length());
        assertTrue(uid.startsWith("1"));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        assertTrue(new File(dir, ".config/.sg/.uid").isFile());
        assertEquals(uid, UidManager.readUidFromStorage(context));
    }

    @Test
    public void ensureUidSettlesWithStoredUidAndTellsTheListener() {
        final boolean[] told = {false};
        UidManager.pendingListener = () -> told[0] = true;
        UidManager.loadUid(context, true);

        assertTrue(UidManager.ensureUid(context));
        // ensureUid returns true at once, but the listener runs only after the main looper is
        // idled; pendingListener is cleared afterwards.
        assertFalse(told[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told[0]);
        assertEquals(null, UidManager.pendingListener);
    }

    @Test
    public void ensureUidWaitsWhenStorageIsRequestedButNotGranted() {
        UidManager.pendingListener = () -> { };
        // hasPermission reports true here with no runtime grant made, yet ensureUid returns false
        // and keeps the listener pending.
        assertTrue(UidManager.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(UidManager.ensureUid(context));
        assertTrue(UidManager.pendingListener != null);
    }
}
