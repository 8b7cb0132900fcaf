/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), written for this project.
 * There is no LeanCloud server behind it: objects, users and files are stored on the device,
 * in the app's private files (context.getFilesDir()/avoscloud/).
 */
package com.avos.avoscloud;

/** An error reported to a callback, with the numeric code the app checks. */
public class AVException extends Exception {

    /** Any failure of the local store itself (a file that cannot be read or written). */
    public static final int OTHER_CAUSE = -1;
    /** The class or object does not exist. */
    public static final int OBJECT_NOT_FOUND = 101;
    /** The operation needs an objectId and the object has none. */
    public static final int MISSING_OBJECT_ID = 104;
    /**
     * The SDK defines these same numbers and many more, such as network failures, timeouts and
     * invalid queries, which this stub leaves out.
     */
    public static final int USERNAME_TAKEN = 202;
    public static final int EMAIL_MISSING = 204;
    /** No user has that e-mail address. */
    public static final int EMAIL_NOT_FOUND = 205;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_DOESNOT_EXIST = 211;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    AVException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AVException(code " + code + "): " + getMessage();
    }
}
