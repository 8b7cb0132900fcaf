/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), written for this project.
 * There is no LeanCloud server behind it: objects, users and files are stored on the device,
 * in the app's private files (context.getFilesDir()/avoscloud/).
 */
package com.avos.avoscloud;

/** The fetched object, or null with the error. Delivered later on the main thread, never inside the call that started the work. */
public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
