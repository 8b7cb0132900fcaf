/*
 * Lets the user write a sentence, optionally marked anonymous, and send it through
 * SentenceModelImp, which reports the outcome back to this activity as its
 * OnSentenceApiMethodListener. onCreate binds the views, then sets up the toolbar and focuses the
 * editor with the soft keyboard open. The check menu item shows a progress dialog, checks the text
 * and posts it. Each callback dismisses that dialog. Success closes the screen, while failure
 * keeps it open with the text intact so the user can retry.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.bean.api.GetSentenceBean
import cn.nornevo.target.bean.api.PostSentenceData
import cn.nornevo.target.model.SentenceModelImp
import cn.nornevo.target.model.api.OnSentenceApiMethodListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.InputUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference

import io.multimoon.colorful.CAppCompatActivity

class SentenceActivity : CAppCompatActivity(), OnSentenceApiMethodListener {
    //actionbar
    private lateinit var toolbar: Toolbar
    //content
    private lateinit var editContent: EditText
    //isAnonymous
    private lateinit var isAnonymous: CheckBox

    /**
     * Created with the activity and used only by the check menu item to send the post.
     */
    private val sentenceModelImp: SentenceModelImp = SentenceModelImp()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and only when the preference returns true; otherwise the
        // navigation bar keeps its themed color.
        if(NavColorPreference.getNavColorMode(this))
            window.navigationBarColor = Color.WHITE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sentence)
        toolbar = findViewById(R.id.toolbar)
        editContent = findViewById(R.id.editContent)
        isAnonymous = findViewById(R.id.isAnonymous)
        initToolbar()
        initViews()
    }

    private fun initToolbar() {
        toolbar.title = resources.getString(R.string.activity_sentence_toolbar_title)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun initViews() {
        // Focus must be on the editor before the keyboard is shown, so the keyboard targets it.
        editContent.requestFocus()
        InputUtils.showSoftWare(editContent, this)
       isAnonymous.isChecked = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_sentence_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            InputUtils.hideSoftWare(editContent, this)
            finish()
        } else if (item.itemId == R.id.activity_sentence_check) {
            // The dialog is shown before validation, so the empty-text branch has to dismiss it
            // itself.
            ProgressUtils.showProgressDialog(this,"处理中")
            val content = editContent.text.toString()
            // isBlank is also true for an empty string, so text such as "   " is rejected here as
            // well.
            if (content.isBlank()||content.isEmpty()){
                ToastUtils.showToast(this, resources.getString(R.string.activity_sentence_err_content_empty))
                ProgressUtils.dismissProgressDialog()
            } else {
                // Passing this as the listener routes the result to postSentenceSuccess or
                // postSentenceFailed below.
                sentenceModelImp.postSentence(
                    PostSentenceData(
                        "U2FsdGVkX1+jkawCp3HD75NuhWkhyx2bREwsHm1hJZZL1kRUhut0RyQ3QxumU6XM",
                        LeanCloudFactory.retUsername(),
                        LeanCloudFactory.retUserId(),
                        content,
                        isAnonymous.isChecked
                    ), this
                )
            }
        }
        // The super result is returned even when the item was handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * 网络相关回调
     * */
    override fun postSentenceSuccess(getSentenceBean: GetSentenceBean) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, resources.getString(R.string.activity_sentence_send_success))
        InputUtils.hideSoftWare(editContent, this)
        finish()
    }

    /**
     * The activity stays open, so the typed text survives for another attempt.
     */
    override fun postSentenceFailed(msg: String) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, msg)
    }

}
