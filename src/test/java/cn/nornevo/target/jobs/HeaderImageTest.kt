/*
 * Drives MainActivity's drawer header image under Robolectric. Each test signs in a user, writes
 * PNG files to external storage, sets the kept-path preference and launches the activity. It then
 * taps an item of the header's dialog. For the gallery route, pick answers the gallery request
 * with a file URI and builds the UCropActivity the app started, and cropResult hands that
 * activity's result back to MainActivity. Assertions read the kept path in UCropPreferences, the
 * bitmap size on drawerHeader, the last toast or dialog, and the signed-in user's "file" field.
 */
package cn.nornevo.target.jobs

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import cn.nornevo.target.R
import cn.nornevo.target.TestSupport.app
import cn.nornevo.target.TestSupport.dialogItem
import cn.nornevo.target.TestSupport.idle
import cn.nornevo.target.TestSupport.lastDialog
import cn.nornevo.target.TestSupport.lastToast
import cn.nornevo.target.TestSupport.launch
import cn.nornevo.target.TestSupport.save
import cn.nornevo.target.TestSupport.signedInUser
import cn.nornevo.target.TestSupport.waitFor
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.utils.perferences.UCropPreferences
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVFile
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.GetDataCallback
import com.avos.avoscloud.SaveCallback
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** Issue 15: the drawer header image (pick, crop, compress, upload, download, default). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // NATIVE decodeFile needs --add-opens java.base/java.io
class HeaderImageTest {

    /**
     * Tests compare main.shown() with this pair to tell that the header fell back to the bundled
     * picture rather than a chosen file.
     */
    private val defaultSize = 64 to 36 // res/drawable/default_header.png

    @Before
    fun setUp() {
        // Granted before every test so the app's reads of the picked file and writes of its kept
        // copy are not refused by the permission check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** A w x h PNG in external storage. */
    private fun image(name: String, w: Int, h: Int): File {
        // Any file of the same name left in that directory is overwritten, so helpers can reuse
        // names across tests.
        val file = File(Environment.getExternalStorageDirectory(), name)
        // Quality 100 with PNG is lossless; only the pixel size matters, since shown() compares
        // width and height, for example 320 to 90 for the crop source.
        FileOutputStream(file).use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Uploads [file] and makes it the signed-in user's cloud file. */
    private fun cloudFile(file: File): AVFile {
        // The AVFile keeps the local name, so a later check can match the uploaded URL's ending
        // against a file name.
        val avFile = AVFile.withAbsoluteLocalPath(file.name, file.path)
        // The empty callback ignores any upload error; idle() follows so the save has run before
        // the file is put on the user.
        avFile.saveInBackground(object : SaveCallback() { override fun done(e: AVException?) {} })
        idle()
        // The app reads the header's cloud copy from the user's "file" field, so the user is saved
        // after the put to make that reference visible.
        AVUser.getCurrentUser().put("file", avFile)
        save(AVUser.getCurrentUser())
        return avFile
    }

    /**
     * The cast fails the test if the header holds anything other than a BitmapDrawable.
     */
    private fun MainActivity.shown(): Pair<Int, Int> =
        (drawerHeader.drawable as BitmapDrawable).bitmap.let { it.width to it.height }

    /**
     * dialogItem(item) chooses by position in the dialog the header click opened; the tests use 0
     * to pick from the gallery, 1 to fetch the cloud copy and 2 to restore the default.
     */
    private fun MainActivity.chooseHeader(item: Int) {
        drawerHeader.performClick()
        dialogItem(item)
    }

    /** Picks [source] from the gallery; returns the crop screen the app opened. */
    private fun MainActivity.pick(source: File): Pair<Intent, UCropActivity> {
        chooseHeader(0)
        // The next started-for-result intent must be the gallery pick; answering it with RESULT_OK
        // and the file URI is what makes the app start the crop screen.
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(source)))
        val crop = shadowOf(this).nextStartedActivityForResult.intent
        // A real UCropActivity is built from the app's crop intent so its menu can be clicked and
        // its result code and intent read back.
        return crop to Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get()
    }

    private fun MainActivity.cropResult(request: Intent, crop: UCropActivity) {
        // The crop's own result code and intent are delivered as the answer to the crop request,
        // then idle() lets the follow-up copy and upload start.
        shadowOf(this).receiveResult(request, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        idle()
    }

    @Test
    fun localImageIsCroppedCompressedShownKeptAndUploaded() {
        signedInUser()
        // An earlier cloud file is set up so the test can prove it is deleted once the new upload
        // replaces it.
        val oldCloud = cloudFile(image("cloud.png", 10, 10))
        val old = image("old.png", 20, 20)
        // A previous kept path is stored so the test can prove a fresh crop deletes the older
        // file.
        UCropPreferences.setUCropFilePath(app, old.path)
        val main = launch().get()
        val (request, crop) = main.pick(image("source.png", 320, 90))
        shadowOf(crop).clickMenuItem(1)
        main.cropResult(request, crop)
        val kept = File(UCropPreferences.getUCropFilePath(app))
        assertTrue(kept.isFile)
        assertFalse(old.exists())
        // The upload shows a ProgressDialog with the loading string; waitFor polls until it is
        // dismissed, which marks the upload's end.
        val progress = lastDialog() as ProgressDialog
        assertEquals(app.getString(R.string.activity_main_set_cloud_loading), shadowOf(progress).message)
        waitFor { !progress.isShowing }
        val uploaded = AVUser.getCurrentUser().getAVFile("file")!!
        // A new objectId whose URL ends with the kept file's name shows the upload sent the
        // cropped copy, not the earlier file.
        assertTrue(uploaded.objectId != oldCloud.objectId && uploaded.url.endsWith(kept.name))
        var gone: AVException? = null
        // Fetching the former file must fail with OBJECT_NOT_FOUND; if it succeeds, gone stays
        // null and the assertion fails.
        oldCloud.getDataInBackground(object : GetDataCallback() { override fun done(b: ByteArray?, e: AVException?) { gone = e } })
        idle()
        assertEquals(AVException.OBJECT_NOT_FOUND, gone?.code)
    }

    @Test
    fun cropErrorOrLostCropOrCancelledPickTellsAndKeepsTheImage() {
        signedInUser()
        val main = launch().get()
        // The picked file does not exist, so the crop screen ends in error and the toast is the
        // crop-error string followed by the exception text.
        val (request, crop) = main.pick(File(Environment.getExternalStorageDirectory(), "gone.png"))
        main.cropResult(request, crop)
        assertTrue(lastToast()!!.startsWith(app.getString(R.string.activity_main_crop_error) + "java.io.FileNotFoundException"))
        val (request2, crop2) = main.pick(image("source.png", 32, 18))
        shadowOf(crop2).clickMenuItem(1)
        // The crop's output is deleted before its result is delivered, so the app's own read fails
        // and the toast carries the exception text without the crop-error prefix.
        File(shadowOf(crop2).resultIntent.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")!!.path!!).delete()
        main.cropResult(request2, crop2)
        assertTrue(lastToast()!!.startsWith("java.io.FileNotFoundException"))
        main.chooseHeader(0)
        val pick = shadowOf(main).nextStartedActivityForResult
        // A cancelled pick must start no crop screen; after all three failures no path is kept and
        // the default picture stays.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertEquals("", UCropPreferences.getUCropFilePath(app))
        assertEquals(defaultSize, main.shown())
    }

    @Test
    fun onlineImageIsDownloadedShownAndKept() {
        signedInUser()
        cloudFile(image("cloud.png", 40, 20))
        val old = image("old.png", 20, 20)
        UCropPreferences.setUCropFilePath(app, old.path)
        val main = launch().get()
        // Item 1 fetches the user's cloud file into a new kept file, deletes the old one and shows
        // the 40 by 20 image.
        main.chooseHeader(1)
        val kept = File(UCropPreferences.getUCropFilePath(app))
        assertTrue(kept.isFile && kept != old && !old.exists())
        assertEquals(40 to 20, main.shown())
        assertEquals("成功", lastToast())
        assertFalse(lastDialog()!!.isShowing)
    }

    @Test
    fun onlineImageWithoutCloudFileOrWithItsCopyGoneSaysSo() {
        signedInUser()
        val main = launch().get()
        // With no "file" field on the user the app only toasts; the dialog is dismissed either
        // way.
        main.chooseHeader(1)
        assertEquals("未在云端找到背景图片数据", lastToast())
        assertFalse(lastDialog()!!.isShowing)
        // The file is deleted after being set on the user, so the second try has a reference but
        // its download fails, and nothing is kept.
        cloudFile(image("cloud.png", 40, 20)).deleteInBackground()
        main.chooseHeader(1)
        assertTrue(lastToast()!!.startsWith("下载图片文件失败：Could not find file"))
        assertFalse(lastDialog()!!.isShowing)
        assertEquals("", UCropPreferences.getUCropFilePath(app))
    }

    @Test
    fun defaultImageRemovesTheKeptFile() {
        signedInUser()
        val kept = image("kept.png", 40, 20)
        UCropPreferences.setUCropFilePath(app, kept.path)
        val main = launch().get()
        // Item 2 deletes the kept file and clears the preference to an empty string.
        main.chooseHeader(2)
        assertFalse(kept.exists())
        assertEquals("", UCropPreferences.getUCropFilePath(app))
        assertEquals(defaultSize, main.shown())
    }

    @Test
    fun startShowsTheKeptImageOrTheDefaultWhenItIsGone() {
        signedInUser()
        val kept = image("kept.png", 40, 20)
        UCropPreferences.setUCropFilePath(app, kept.path)
        val main = launch().get()
        assertEquals(40 to 20, main.shown())
        // The header keeps its 180dp whatever the picture's size, so the drawer's items stay in view.
        assertEquals((180 * main.resources.displayMetrics.density).toInt(), main.drawerHeader.height)
        // Loading an existing kept file shows no toast; once the file is gone, a fresh launch
        // falls back to the default and toasts the crop-error-path string.
        assertNull(lastToast())
        kept.delete()
        assertEquals(defaultSize, launch().get().shown())
        assertEquals(app.getString(R.string.activity_main_crop_error_path), lastToast())
    }
}
