/*
 * Stand-in for the about-page library (me.drakeet.support.about), written for this project from the
 * app's own calls (controller/activity/AboutActivity.kt).
 */
package me.drakeet.support.about;

import androidx.annotation.NonNull;

/** An open-source licence notice in the about list; tapping opens the url. */
public class License {

    public final @NonNull String name;
    public final @NonNull String author;
    public final @NonNull String type;
    public final @NonNull String url;

    public License(@NonNull String name, @NonNull String author, @NonNull String type, @NonNull String url) {
        this.name = name;
        this.author = author;
        this.type = type;
        this.url = url;
    }
}
