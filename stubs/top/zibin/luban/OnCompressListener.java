/*
 * Stand-in for top.zibin.luban.OnCompressListener (Luban image compression library), written for
 * this project from the app's own calls (model/LuBanModelImp.kt).
 */
package top.zibin.luban;

import java.io.File;

/** Told, on the main thread, when a compression starts and how it ended. */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
