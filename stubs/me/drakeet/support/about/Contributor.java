/*
 * Stand-in for the about-page library (me.drakeet.support.about), written for this project from the
 * app's own calls (controller/activity/AboutActivity.kt).
 */
package me.drakeet.support.about;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/** A person in the about list: avatar, name, role; tapping opens the url. */
public class Contributor {

    public final @DrawableRes int avatarResId;
    public final @NonNull String name;
    public final @NonNull String desc;
    public final String url;

    public Contributor(@DrawableRes int avatarResId, @NonNull String name, @NonNull String desc, String url) {
        this.avatarResId = avatarResId;
        this.name = name;
        this.desc = desc;
        this.url = url;
    }
}
