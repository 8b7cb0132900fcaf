/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), written for this project.
 * There is no LeanCloud server behind it: objects, users and files are stored on the device,
 * in the app's private files (context.getFilesDir()/avoscloud/).
 */
package com.avos.avoscloud;

/**
 * A row of the built-in class {@code _User}. Usernames are unique; passwords are kept apart from
 * the row and are never readable. The signed-in user is kept in the store and read back after a
 * restart.
 */
@AVClassName("_User")
public class AVUser extends AVObject {

    private static final Object CURRENT_LOCK = new Object();
    private static AVUser currentUser;
    private static boolean currentUserLoaded;

    /** A password set but not yet saved; the next save stores it. */
    String pendingPassword;

    public AVUser() {
        super();
    }

    /** {@code put("password", p)} sets the password to store with the next save (see {@link #setPassword}). */
    @Override
    public void put(String key, Object value) {
        if ("password".equals(key)) {
            setPassword(value == null ? null : value.toString());
            return;
        }
        super.put(key, value);
    }

    /** Never returns the password. */
    @Override
    public Object get(String key) {
        if ("password".equals(key)) {
            return null;
        }
        return super.get(key);
    }

    public String getUsername() {
        return getString("username");
    }

    public String getEmail() {
        return getString("email");
    }

    /** The next save (or sign-up) stores this password. */
    public void setPassword(String password) {
        pendingPassword = password;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public static AVUser getCurrentUser() {
        synchronized (CURRENT_LOCK) {
            if (!currentUserLoaded) {
                currentUser = LocalStore.loadSessionUser();
                currentUserLoaded = true;
            }
            return currentUser;
        }
    }

    static void dropCurrentUser() {
        synchronized (CURRENT_LOCK) {
            currentUser = null;
            currentUserLoaded = false;
        }
    }

    private static void changeCurrentUser(AVUser user) throws AVException {
        synchronized (CURRENT_LOCK) {
            LocalStore.writeSession(user == null ? null : user.objectId);
            currentUser = user;
            currentUserLoaded = true;
        }
    }

    /** Checks the name and password: 211 when no user has that name, 210 when the password is wrong. */
    public static void logInInBackground(String username, String password, final LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException error = null;
        try {
            // Unlike the SDK's network log-in on a background thread, the check and the session
            // write both run here on the caller's thread.
            user = LocalStore.logIn(username, password);
            changeCurrentUser(user);
        } catch (AVException e) {
            user = null;
            error = e;
        }
        final AVUser result = user;
        final AVException resultError = error;
        AVOSCloud.post(() -> callback.done(result, resultError));
    }

    /** Creates the user (202 when the username is taken); the new user becomes the current user. */
    public void signUpInBackground(final SignUpCallback callback) {
        AVException error = null;
        try {
            // The user is saved and made current on the calling thread; only the callback is
            // deferred.
            LocalStore.save(this);
            changeCurrentUser(this);
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVOSCloud.post(() -> callback.done(result));
    }

    /** Signs out; nothing is sent anywhere. */
    public static void logOut() {
        try {
            changeCurrentUser(null);
        } catch (AVException e) {
            AVOSCloud.log("logOut: " + e);
            dropCurrentUser();
        }
    }

    /** Records a password-reset request for the user with that e-mail (205 when there is none). No mail is sent. */
    public static void requestPasswordResetInBackground(String email, final RequestPasswordResetCallback callback) {
        AVException error = null;
        try {
            LocalStore.recordUserRequest("_PasswordResetRequest", email);
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVOSCloud.post(() -> callback.done(result));
    }

    /** Records an e-mail verification request for the user with that e-mail (205 when there is none). No mail is sent. */
    public static void requestEmailVerifyInBackground(String email, final RequestEmailVerifyCallback callback) {
        AVException error = null;
        try {
            LocalStore.recordUserRequest("_EmailVerifyRequest", email);
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVOSCloud.post(() -> callback.done(result));
    }
}
