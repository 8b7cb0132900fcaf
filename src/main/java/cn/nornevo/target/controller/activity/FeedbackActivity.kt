/*
 * Collects a feedback message and an optional contact, lets the user pick one of four category
 * chips, and submits it through FeedbackModelImp together with the current user from
 * LeanCloudFactory. The selectCount field is the shared selection state: onClick updates it and
 * restyles the chips through chipForCount, and checkAndSave passes it to categoryPrefix to tag the
 * message. The toolbar's check menu item starts the submit, which shows a progress dialog. The
 * OnFeedbackListener callbacks on this activity close that dialog and either finish the screen or
 * show the error code.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.model.FeedbackModelImp
import cn.nornevo.target.model.listener.OnFeedbackListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.InputUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference
import cn.nornevo.target.views.CustomChipView

import io.multimoon.colorful.CAppCompatActivity

@Suppress("PrivatePropertyName", "MemberVisibilityCanBePrivate")
class FeedbackActivity : CAppCompatActivity(), View.OnClickListener, OnFeedbackListener {

    /**
     * 建议
     */
    private lateinit var chipViewOne: CustomChipView
    /**
     * 错误
     */
    private lateinit var chipViewTwo: CustomChipView
    /**
     * 疑问
     */
    private lateinit var chipViewThree: CustomChipView
    /**
     * 其他
     */
    private lateinit var chipViewFour: CustomChipView

    /**
     * 顶部toolbar
     */
    private lateinit var toolbar: Toolbar

    /**
     * 反馈内容
     */
    private lateinit var editContent: EditText
    /**
     * 联系方式
     */
    private lateinit var editContact: EditText

    /**
     * 选择标识
     */
    private var selectCount = 1

    /**
     * Created with the activity and reused for each submit; this activity is passed to it as the
     * listener for the result.
     */
    private val feedModelImp = FeedbackModelImp()

    override fun onCreate(savedInstanceState: Bundle?) {
        // When this preference is on, the navigation bar is set to white before the activity is
        // created.
        if (NavColorPreference.getNavColorMode(this)) {
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // init must run before anything that reads editContent or editContact, because both are
        // lateinit and the callbacks and menu handler use editContent.
        init()
        initToolbar()
        initChip()
    }

    private fun init() {
        editContent = findViewById(R.id.edit_text)
        editContact = findViewById(R.id.editContact)
        // The content field gets focus and the soft keyboard opens as soon as the screen shows.
        editContent.requestFocus()
        InputUtils.setEditTextInhibitInputSpace(editContent)
        InputUtils.showSoftWare(editContent, this)

    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar.title = resources.getString(R.string.activity_feed_toolbar_title)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * The chips start in the state that matches selectCount = 1: only chipViewOne gets the theme
     * colour, and the other three keep their layout styling until they are selected and then
     * deselected.
     */
    private fun initChip() {
        chipViewOne = findViewById(R.id.chipView)
        chipViewTwo = findViewById(R.id.chipView2)
        chipViewThree = findViewById(R.id.chipView3)
        chipViewFour = findViewById(R.id.chipView4)
        chipViewOne.setChipText("建议")
        chipViewTwo.setChipText("错误")
        chipViewThree.setChipText("疑问")
        chipViewFour.setChipText("其他")
        chipViewOne.setOnClickListener(this)
        chipViewTwo.setOnClickListener(this)
        chipViewThree.setOnClickListener(this)
        chipViewFour.setOnClickListener(this)
        chipViewOne.setBackColor(ThemeUtils.theme())
        chipViewOne.setChipTextColor(Color.WHITE)
    }

    /**
     * Tapping the chip that is already selected does nothing. Tapping another chip colours the new
     * chip, resets the old one (looked up from selectCount before it changes) and then stores the
     * new number. For example, with selectCount = 3, tapping chipView colours chipViewOne, resets
     * chipViewThree and sets selectCount to 1.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //建议
            R.id.chipView -> {
                if (selectCount == 1) {
                    return
                } else {
                    setColoredChip(chipViewOne)
                    // This must run before selectCount is reassigned, or chipForCount would return
                    // the chip that was just coloured and reset it.
                    setDefaultChip(chipForCount(selectCount))
                    selectCount = 1
                }
            }
            R.id.chipView2 -> {
                if (selectCount == 2) {
                    return
                } else {
                    setColoredChip(chipViewTwo)
                    setDefaultChip(chipForCount(selectCount))
                    selectCount = 2
                }
            }
            R.id.chipView3 -> {
                if (selectCount == 3) {
                    return
                } else {
                    setColoredChip(chipViewThree)
                    setDefaultChip(chipForCount(selectCount))
                    selectCount = 3
                }
            }
            R.id.chipView4 -> {
                if (selectCount == 4) {
                    return
                } else {
                    setColoredChip(chipViewFour)
                    setDefaultChip(chipForCount(selectCount))
                    selectCount = 4
                }
            }
        }
    }

    /**
     * Selected style: theme-coloured background with white text. setDefaultChip applies the
     * reverse.
     */
    private fun setColoredChip(view: CustomChipView) {
        view.setBackColor(ThemeUtils.theme())
        view.setChipTextColor(Color.WHITE)
    }

    /**
     * This maps selectCount to its chip. Any value outside 1..4 falls back to chipViewOne, just as
     * categoryPrefix falls back to the 建议 prefix.
     */
    private fun chipForCount(count: Int): CustomChipView {
        return when (count) {
            //建议
            1 -> {
                chipViewOne
            }
            //错误
            2 -> {
                chipViewTwo
            }
            //疑问
            3 -> {
                chipViewThree
            }
            //其他
            4 -> {
                chipViewFour
            }
            else -> chipViewOne
        }
    }

    /**
     * Unselected style: light grey background with theme-coloured text.
     */
    private fun setDefaultChip(view: CustomChipView) {
        view.setBackColor(Color.parseColor("#FAFAFA"))
        view.setChipTextColor(ThemeUtils.theme())
    }

    /**
     * Validates the input and starts the upload. The result arrives later through
     * onFeedbackSuccess or onFeedbackFailed, not as a return value.
     */
    private fun checkAndSave() {
        val content = editContent.text.toString()
        val contact = editContact.text.toString()
        // Content that is empty or only whitespace shows a toast, and nothing is sent.
        if (content.isEmpty() || content.isBlank()) {
            ToastUtils.showToast(this, resources.getString(R.string.activity_feed_empty))
            return
        } else {
            // The dialog stays open until one of the listener callbacks dismisses it.
            ProgressUtils.showProgressDialog(this, resources.getString(R.string.app_loading))
            // A contact that is only whitespace is sent as an empty string. Example: with 错误
            // selected and content "crash", the message sent is "错误：\tcrash".
            if (contact.isEmpty() || contact.isBlank()) {
                feedModelImp.feedback(
                    categoryPrefix(selectCount) + content, "",
                    LeanCloudFactory.retUsername(), LeanCloudFactory.retUser(), this
                )
            } else {
                feedModelImp.feedback(
                    categoryPrefix(selectCount) + content, contact,
                    LeanCloudFactory.retUsername(), LeanCloudFactory.retUser(), this
                )
            }
        }
    }

    override fun onFeedbackSuccess() {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, resources.getString(R.string.activity_feed_success))
        // The keyboard is hidden before finish so that it does not stay up over the previous
        // screen.
        InputUtils.hideSoftWare(editContent, this)
        finish()
    }

    override fun onFeedbackFailed(errorCode: Int) {
        ProgressUtils.dismissProgressDialog()
        // The failure toast adds the numeric code straight after the string resource, with no
        // separator.
        ToastUtils.showToast(
            this,
            resources.getString(R.string.activity_feed_failed) + errorCode.toString()
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_feed_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Up navigation hides the keyboard and leaves the screen, and the check item starts validation
     * and upload. Every item returns true, which reports it as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                InputUtils.hideSoftWare(editContent, this)
                onBackPressed()
                finish()
            }
            item.itemId == R.id.activity_feed_menu_check -> {
                checkAndSave()
            }
        }
        return true
    }

    /**
     * Maps selectCount to the label placed in front of the message text. Each label ends with a
     * full-width colon and a tab, and any value outside 1..4 gets the 建议 label.
     */
    private fun categoryPrefix(selectCount: Int): String {
        return when (selectCount) {
            //建议
            1 -> {
                "建议：\t"
            }
            //错误
            2 -> {
                "错误：\t"
            }
            //疑问
            3 -> {
                "疑问：\t"
            }
            //其他
            4 -> {
                "其他：\t"
            }
            else -> "建议：\t"
        }
    }

}
