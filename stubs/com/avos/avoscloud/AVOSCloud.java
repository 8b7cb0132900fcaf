/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), written for this project.
 * There is no LeanCloud server behind it: objects, users and files are stored on the device,
 * in the app's private files (context.getFilesDir()/avoscloud/).
 */
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

/** Entry point: opens the on-device store. No application id or key is checked. */
public class AVOSCloud {

    private static volatile boolean debugLogEnabled;

    private AVOSCloud() {
    }

    /**
     * (Re)opens the store in {@code context.getFilesDir()/avoscloud/}, loads the seed data when
     * the store is new and drops every in-memory cache, so the current user is read back from
     * the store.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        File dir = new File(context.getFilesDir(), "avoscloud");
        LocalStore.open(dir);
        AVUser.dropCurrentUser();
        log("store opened at " + dir);
    }

    public static void setDebugLogEnabled(boolean enable) {
        debugLogEnabled = enable;
    }

    static void log(String message) {
        if (debugLogEnabled) {
            Log.d("AVOSCloud", message);
        }
    }

    /** Runs a callback later on the main thread, like the real SDK's network callbacks. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
