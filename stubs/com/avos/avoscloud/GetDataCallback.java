/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), written for this project.
 * There is no LeanCloud server behind it: objects, users and files are stored on the device,
 * in the app's private files (context.getFilesDir()/avoscloud/).
 */
package com.avos.avoscloud;

/** The bytes of an {@link AVFile}, or the error. Delivered later on the main thread, never inside the call that started the work. */
public abstract class GetDataCallback {
    public abstract void done(byte[] data, AVException e);
}
