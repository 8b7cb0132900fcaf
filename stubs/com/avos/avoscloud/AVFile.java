/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), written for this project.
 * There is no LeanCloud server behind it: objects, users and files are stored on the device,
 * in the app's private files (context.getFilesDir()/avoscloud/).
 */
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A file: before saving, a local file; after saving, a copy in the store (class {@code _File})
 * with an objectId and a {@code file:} URL of the stored copy.
 */
public class AVFile {

    String objectId;
    String name;
    String url;
    /** The local file to upload; null for a file read back from a stored object. */
    String localPath;

    AVFile(String name, String localPath) {
        this.name = name;
        this.localPath = localPath;
    }

    /** @throws FileNotFoundException when there is no file at that path */
    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalFilePath) throws FileNotFoundException {
        if (!new File(absoluteLocalFilePath).isFile()) {
            throw new FileNotFoundException(absoluteLocalFilePath);
        }
        return new AVFile(name, absoluteLocalFilePath);
    }

    /** A file already in the store, as an object field refers to it. */
    static AVFile stored(String objectId, String name, String url) {
        AVFile file = new AVFile(name, null);
        file.objectId = objectId;
        file.url = url;
        return file;
    }

    public String getObjectId() {
        return objectId;
    }

    /** The stored copy's URL; null until saved. */
    public String getUrl() {
        return url;
    }

    /** Copies the bytes into the store (once). */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            // Unlike the SDK, which uploads on a background thread, this copy runs on the caller's
            // thread before the method returns; only the callback is deferred to the main thread.
            LocalStore.saveFile(this);
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVOSCloud.post(() -> callback.done(result));
    }

    /** The stored bytes (or the local file's, before saving). */
    public void getDataInBackground(final GetDataCallback callback) {
        byte[] data = null;
        AVException error = null;
        try {
            // The bytes are read right away on the caller's thread, not in the background as in
            // the SDK.
            data = LocalStore.readFile(this);
        } catch (AVException e) {
            error = e;
        }
        final byte[] result = data;
        final AVException resultError = error;
        AVOSCloud.post(() -> callback.done(result, resultError));
    }

    /** Removes the stored copy and its {@code _File} row; reports nothing. */
    public void deleteInBackground() {
        try {
            LocalStore.deleteFile(this);
        } catch (AVException e) {
            AVOSCloud.log("deleting file " + objectId + ": " + e);
        }
    }
}
