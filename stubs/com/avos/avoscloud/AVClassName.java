/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), written for this project.
 * There is no LeanCloud server behind it: objects, users and files are stored on the device,
 * in the app's private files (context.getFilesDir()/avoscloud/).
 */
package com.avos.avoscloud;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the cloud class an {@link AVObject} subclass stands for (read by {@link AVObject#registerSubclass}). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVClassName {
    String value();
}
