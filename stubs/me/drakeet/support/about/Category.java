/*
 * Stand-in for the about-page library (me.drakeet.support.about), written for this project from the
 * app's own calls (controller/activity/AboutActivity.kt).
 */
package me.drakeet.support.about;

import androidx.annotation.NonNull;

/** A section title in the about list. */
public class Category {

    public final @NonNull String title;

    public Category(@NonNull String title) {
        this.title = title;
    }
}
