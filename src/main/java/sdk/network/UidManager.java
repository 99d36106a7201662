/*
 * Keeps a 36-character device identifier, stored encrypted both in private SharedPreferences and
 * in a hidden file under the public Documents directory. loadUid reads or creates the preferences
 * copy. readUidFromStorage reads or creates the file copy when storage permissions allow.
 * ensureUid decides whether the identifier is settled, and when it is, clearPending notifies the
 * waiting UidListener on the main looper and cancels the timer. pendingListener and timer are
 * therefore state shared across these calls.
 */
package sdk.network;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.Timer;

import sdk.task.SdkTaskRunnable;
import sdk.task.StringBuilderFactory;

public class UidManager {

    /**
     * A listener waiting for the uid; clearPending notifies it once and then clears it.
     */
    public static UidListener pendingListener;
    public static boolean ready = false;
    public static Timer timer;

    /**
     * Returns true when no more waiting is needed: a preferences uid exists, no write permission
     * is declared, or a file uid was read or written. Only a false result leaves the listener and
     * timer in place.
     */
    public static boolean ensureUid(Context context) {
        String currentUid = loadUid(context, false);
        if (NetworkHelper.isNotBlank(currentUid)) {
            clearPending();
            return true;
        }

        // hasPermission checks the manifest declaration, not whether the permission is granted;
        // readUidFromStorage checks the grant.
        boolean hasWriteExternal = hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean hasAllFiles = hasPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            hasWriteExternal = hasWriteExternal || hasAllFiles;
        }
        if (!hasWriteExternal) {
            clearPending();
            return true;
        }

        // This may generate and write a new uid file, so the call can have side effects as well as
        // read.
        String fileUid = readUidFromStorage(context);
        if (NetworkHelper.isNotBlank(fileUid)) {
            clearPending();
            return true;
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permissionString) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            for (String perm : permissions) {
                if (permissionString.equals(perm)) return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.logException(e);
        }
        return false;
    }

    /**
     * A stored value that does not decrypt to exactly 36 characters returns the all-zero uid, and
     * no new uid is made. With createIfMissing, a missing value is replaced by buildUid("0") and
     * saved encrypted.
     */
    public static String loadUid(Context context, boolean createIfMissing) {
        SharedPreferences sp = context.getSharedPreferences("sg_config", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        boolean validPrefUid = NetworkHelper.isNotBlank(uid);
        if (validPrefUid) {
            uid = CryptoUtils.decrypt(uid);
            validPrefUid = uid != null && uid.length() == 36;
            if (!validPrefUid) {
                return zeroUid();
            }
        }
        if (createIfMissing && NetworkHelper.isBlank(uid)) {
            uid = buildUid("0");
            sp.edit().putString("uid", CryptoUtils.encrypt(uid)).apply();
        }
        return uid;
    }

    /**
     * 读写 uid 文件操作是耗时 IO 操作
     */
    public static String readUidFromStorage(Context context) {
        // Write permission counts as read permission too. On Android 11 and later,
        // MANAGE_EXTERNAL_STORAGE grants both.
        boolean hasRead = context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasWrite = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        boolean hasReadPermission = hasRead || hasWrite;
        boolean hasWritePermission = hasWrite;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean hasAllFiles = context.checkCallingOrSelfPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            hasReadPermission = hasReadPermission || hasAllFiles;
            hasWritePermission = hasWritePermission || hasAllFiles;
        }

        if (!hasReadPermission) return "";

        String uid = "";

        File uidFile = null;

        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            uidFile = new File(dir, ".config/.sg/.uid");

            if (uidFile.exists() && uidFile.canRead()) {
                byte[] buf = new byte[1024];
                FileInputStream r = new FileInputStream(uidFile);
                // A single read of up to 1024 bytes is taken as the whole file. An encrypted
                // 36-character uid is 48 bytes of ciphertext, or 64 Base64 characters, which fits.
                int rcv = r.read(buf, 0, 1024);
                r.close();
                uid = new String(buf, 0, rcv, StandardCharsets.UTF_8);
                uid = CryptoUtils.decrypt(uid);

                boolean invalid = uid == null || uid.length() != 36;
                // A corrupt file gives the all-zero uid, which is not empty, so the file is not
                // rewritten below.
                if (invalid) uid = zeroUid();
            }

            boolean empty = uid.isEmpty();
            if (empty && hasWritePermission) {

                File dir2 = uidFile.getParentFile();
                // With no parent directory there is nowhere to write, and the empty result tells
                // the caller nothing was stored.
                if (dir2 == null) return "";
                if (!dir2.exists()) {
                    boolean mkDirRet = dir2.mkdirs();
                    if (!mkDirRet) {
                        ErrorLogger.logWarning("why mkdir error? targetFile: " + uidFile.getAbsolutePath() + ", dir: " + dir2.getAbsolutePath());
                        return "";
                    }
                }
                FileOutputStream fos = new FileOutputStream(uidFile);

                // The file copy is built with "1" passed to buildUid; the preferences copy uses
                // "0".
                uid = UidManager.buildUid("1");
                String uidEnc = CryptoUtils.encrypt(uid);
                // If encryption failed, this throws and the catch logs it, and the generated uid
                // is still returned.
                Objects.requireNonNull(uidEnc);
                fos.write(uidEnc.getBytes(StandardCharsets.UTF_8));
                fos.flush();
                fos.close();
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return uid;
    }

    /**
     * Posts the listener once and drops it, so a second call does nothing until a new listener is
     * set. The timer is cancelled so its scheduled work stops.
     */
    public static void clearPending() {
        if (pendingListener != null) {
            new Handler(Looper.getMainLooper()).post(new SdkTaskRunnable(pendingListener));
            pendingListener = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface UidListener {
        void onUidReady();
    }

    /**
     * The same length as a real uid, so the 36-character length checks accept it.
     */
    public static String zeroUid() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 36; i++) sb.append("0");
        return sb.toString();
    }

    /**
     * Appends 35 characters, each drawn by SecureRandom from the 36 digits and lower-case letters,
     * to the builder that StringBuilderFactory.create returns. The result is 36 characters only if
     * that builder starts with exactly one.
     */
    public static String buildUid(String appender) {
        StringBuilder builder = StringBuilderFactory.create(appender);
        SecureRandom random = new SecureRandom();
        String chs = "0123456789abcdefghijklmnopqrstuvwxyz";
        int l = chs.length();
        StringBuilder xBuilder = new StringBuilder();
        for (int i = 0; i < 35; i++) {
            int nc = random.nextInt(l);
            char c = chs.charAt(nc);
            xBuilder.append(c);
        }
        builder.append(xBuilder.toString());
        return builder.toString();
    }
}
