/*
 * Declares one image-cropping operation started from a CAppCompatActivity.
 */
package cn.nornevo.target.model

import android.net.Uri
import io.multimoon.colorful.CAppCompatActivity

interface UCropModel {
    fun cropImage(activity: CAppCompatActivity, sourceUri : Uri, destinationUri : Uri)
}
