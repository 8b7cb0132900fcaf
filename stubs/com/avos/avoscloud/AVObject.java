/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), written for this project.
 * There is no LeanCloud server behind it: objects, users and files are stored on the device,
 * in the app's private files (context.getFilesDir()/avoscloud/).
 */
package com.avos.avoscloud;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One row of a cloud class. Values are String, Integer (and other numbers), Boolean,
 * pointers to other AVObjects/AVUsers and AVFile references. Saving an object without an
 * objectId inserts a row; saving one with an objectId writes only the keys put on it since it
 * was last saved or fetched, merging them into the stored row.
 */
public class AVObject {

    private static final Map<String, Class<? extends AVObject>> SUBCLASSES = new ConcurrentHashMap<>();

    static {
        SUBCLASSES.put("_User", AVUser.class);
    }

    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    /** Current values (stored ones plus local changes); an absent key has no value. */
    final Map<String, Object> data = new LinkedHashMap<>();
    /** Keys put since the last save or fetch (a fetch drops their unsaved values). */
    final Set<String> dirtyKeys = new LinkedHashSet<>();

    /** For subclasses: the class name comes from their {@link AVClassName}. */
    public AVObject() {
        this.className = classNameOf(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    private static String classNameOf(Class<?> type) {
        AVClassName name = type.getAnnotation(AVClassName.class);
        return name != null ? name.value() : type.getSimpleName();
    }

    /** Makes queries, pointers and {@link #createWithoutData} return {@code clazz} for its class. */
    public static <T extends AVObject> void registerSubclass(Class<T> clazz) {
        AVClassName name = clazz.getAnnotation(AVClassName.class);
        if (name == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @AVClassName");
        }
        SUBCLASSES.put(name.value(), clazz);
    }

    /** An empty object of the registered subclass for {@code className} (or a plain AVObject). */
    static AVObject newInstance(String className) {
        Class<? extends AVObject> type = SUBCLASSES.get(className);
        if (type == null) {
            return new AVObject(className);
        }
        try {
            Constructor<? extends AVObject> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            AVObject object = constructor.newInstance();
            object.className = className;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    /** A reference to an existing row, holding nothing but its class and id until fetched. */
    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = newInstance(className);
        object.objectId = objectId;
        return object;
    }

    public void put(String key, Object value) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("key must not be empty");
        }
        if (LocalStore.isReservedKey(key)) {
            throw new IllegalArgumentException("key " + key + " is set by the store");
        }
        if (value == null) {
            data.remove(key);
        } else {
            LocalStore.checkValue(value);
            data.put(key, value);
        }
        dirtyKeys.add(key);
    }

    /** The value, or the class default from the store's schema, or null. */
    public Object get(String key) {
        if ("objectId".equals(key)) {
            return objectId;
        }
        if ("createdAt".equals(key)) {
            return createdAt;
        }
        if ("updatedAt".equals(key)) {
            return updatedAt;
        }
        if (data.containsKey(key)) {
            return data.get(key);
        }
        if (dirtyKeys.contains(key)) {
            return null;
        }
        return LocalStore.classDefault(className, key);
    }

    public String getString(String key) {
        Object value = get(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return String.valueOf(value);
    }

    /** 0 when absent or not a number. */
    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** false when absent or not a boolean. */
    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVUser> T getAVUser(String key) {
        Object value = get(key);
        return value instanceof AVUser ? (T) value : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key) {
        Object value = get(key);
        return value instanceof AVObject ? (T) value : null;
    }

    public AVFile getAVFile(String key) {
        Object value = get(key);
        return value instanceof AVFile ? (AVFile) value : null;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            // The SDK sends the save from a background thread; here the store is written on the
            // caller's thread, and only the callback is posted for later.
            LocalStore.save(this);
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVOSCloud.post(() -> callback.done(result));
    }

    /** Fills this object from its stored row, dropping unsaved puts (101 when there is no row). */
    @SuppressWarnings("unchecked")
    public <T extends AVObject> void fetchInBackground(final GetCallback<T> callback) {
        AVException error = null;
        try {
            // The row is also read on the calling thread, unlike the SDK's background fetch.
            LocalStore.fetch(this);
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        final T object = result == null ? (T) this : null;
        AVOSCloud.post(() -> callback.done(object, result));
    }

    public void deleteInBackground(final DeleteCallback callback) {
        AVException error = null;
        try {
            LocalStore.delete(this);
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVOSCloud.post(() -> callback.done(result));
    }

    @Override
    public String toString() {
        return className + "(" + objectId + ")" + data.keySet();
    }
}
