/*
 * Opens the uCrop screen to crop an image to a fixed 16:9 PNG, tinting its bars with the theme
 * color.
 */
package cn.nornevo.target.model

import android.graphics.Bitmap
import android.net.Uri
import cn.nornevo.target.utils.ThemeUtils
import com.yalantis.ucrop.UCrop
import io.multimoon.colorful.CAppCompatActivity

class UCropModelImp : UCropModel {

    override fun cropImage(activity: CAppCompatActivity, sourceUri: Uri, destinationUri: Uri) {
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setToolbarColor(ThemeUtils.theme())
        options.setStatusBarColor(ThemeUtils.theme())
        // start returns at once; the cropped result reaches the activity through its
        // activity-result callback.
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(16F, 9F) //图片的宽高
                .withOptions(options)
                .start(activity)
    }
}
