/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), written for this project.
 * There is no LeanCloud server behind it: objects, users and files are stored on the device,
 * in the app's private files (context.getFilesDir()/avoscloud/).
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one class. Rows come back in creation order unless an order is added, at most
 * {@link #DEFAULT_LIMIT} of them unless a limit is set (never more than {@link #MAX_LIMIT}),
 * as objects of the registered subclass.
 */
public class AVQuery<T extends AVObject> {

    static final int DEFAULT_LIMIT = 100;
    static final int MAX_LIMIT = 1000;

    /** key == value; a pointer or file value matches by objectId. */
    static final class Condition {
        final String key;
        final Object value;

        Condition(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    final String className;
    final List<Condition> conditions = new ArrayList<>();
    /** The numeric key to sort by, highest first; null for creation order. */
    String descendingKey;
    private int limit = -1;

    public AVQuery(String className) {
        this.className = className;
    }

    /** Replaces an earlier equality on the same key of this query. */
    public AVQuery<T> whereEqualTo(String key, Object value) {
        for (int i = conditions.size() - 1; i >= 0; i--) {
            if (conditions.get(i).key.equals(key)) {
                conditions.remove(i);
            }
        }
        conditions.add(new Condition(key, value));
        return this;
    }

    /** Matches what every one of the queries (all on the same class) matches. */
    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        AVQuery<T> combined = new AVQuery<>(queries.get(0).className);
        for (AVQuery<T> query : queries) {
            combined.conditions.addAll(query.conditions);
        }
        return combined;
    }

    /** The limit set, or -1 when none is (then {@link #DEFAULT_LIMIT} rows at most). */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        // In the SDK each call adds a further sort key; here a later call replaces the earlier
        // key, so only one order is kept.
        descendingKey = key;
        return this;
    }

    int effectiveLimit() {
        return limit > 0 ? Math.min(limit, MAX_LIMIT) : DEFAULT_LIMIT;
    }

    /** Hands the matching objects (an empty list when none match) to the callback. */
    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = new ArrayList<>();
        AVException error = null;
        try {
            // The store is searched on the caller's thread before this method returns, while the
            // SDK runs the query in the background.
            for (AVObject object : LocalStore.find(this)) {
                found.add((T) object);
            }
        } catch (AVException e) {
            found = new ArrayList<>();
            error = e;
        }
        final List<T> result = found;
        final AVException resultError = error;
        AVOSCloud.post(() -> callback.done(result, resultError));
    }
}
