/*
 * Stand-in for the about-page library (me.drakeet.support.about), written for this project from the
 * app's own calls (controller/activity/AboutActivity.kt).
 */
package me.drakeet.support.about;

import androidx.annotation.NonNull;

/** A block of text shown as a card in the about list. */
public class Card {

    public final @NonNull CharSequence content;

    public Card(@NonNull CharSequence content) {
        this.content = content;
    }
}
