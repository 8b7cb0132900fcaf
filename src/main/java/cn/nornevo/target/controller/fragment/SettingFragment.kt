/*
 * Builds the settings screen from R.xml.preference, sets three switches from stored values, and
 * attaches a listener to each entry. Switch and list changes are written to preference helper
 * objects, and each listener returns true so the framework also accepts the new state. Click
 * entries open choice dialogs or start activities. The cloud entry's dialog leads to
 * getWithSetDrawerImage or getWithSetThemeColor, which show a progress dialog and then start a
 * download or apply a theme. Every listener reads `activity` at the moment it fires, so it relies
 * on the fragment still being attached.
 */
package cn.nornevo.target.controller.fragment

import android.os.Bundle
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.SwitchPreference

import cn.nornevo.target.R
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.controller.activity.EmailRemindActivity
import cn.nornevo.target.controller.activity.FingerAuthenticateActivity
import cn.nornevo.target.controller.activity.SetLockActivity
import cn.nornevo.target.controller.activity.SettingActivity
import cn.nornevo.target.controller.activity.TodoCompleteActivity
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.FingerAuthenticatePreference
import cn.nornevo.target.utils.perferences.ListDateDescPreference
import cn.nornevo.target.utils.perferences.NavColorPreference
import cn.nornevo.target.utils.perferences.NoticePreference
import cn.nornevo.target.utils.perferences.PasswordPreference
import cn.nornevo.target.utils.perferences.RecordPreference
import cn.nornevo.target.utils.perferences.SentenceShowModePreference
import cn.nornevo.target.views.WidgetThemeDialog


import androidx.appcompat.app.AlertDialog

class SettingFragment : PreferenceFragment() {

    /**
     * These lateinit fields are only set in onCreate; reading one earlier throws instead of giving
     * null.
     */
    private lateinit var switchPreferenceRecord: SwitchPreference
    private lateinit var switchPreferenceSetDateDesc: SwitchPreference
    private lateinit var switchPreferenceNotice: SwitchPreference
    private lateinit var switchPreferenceNavColor: SwitchPreference
    private lateinit var sentencePreference: ListPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any findPreference call, because the lookups below only find keys
        // that this XML has already added to the screen.
        addPreferencesFromResource(R.xml.preference)
        // Each key must exist in the XML with this exact preference type; a missing key or a
        // different type makes the `as` cast throw.
        switchPreferenceSetDateDesc = findPreference("setting_set_date_desc") as SwitchPreference
        switchPreferenceNotice = findPreference("setting_show_notice") as SwitchPreference
        switchPreferenceRecord = findPreference("setting_show_card_dialog") as SwitchPreference
        switchPreferenceNavColor = findPreference("setting_nav_color") as SwitchPreference
        sentencePreference = findPreference("setting_show_sentence_mode") as ListPreference
        // Only these three switches are set from helper storage; the nav color switch and the
        // sentence list show whatever value the framework loads for their keys.
        switchPreferenceSetDateDesc.isChecked = ListDateDescPreference.getListDateDesc(activity)
        switchPreferenceNotice.isChecked = NoticePreference.getIsShowNotice(activity)
        switchPreferenceRecord.isChecked = RecordPreference.getIsShowRecord(activity)
        switchPreferenceSetDateDesc.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                // The listener is attached only to this switch, so this key check passes for each
                // of its changes.
                if (preference.key == "setting_set_date_desc") {
                    // newValue is Any?, so null or any non-Boolean value counts as false.
                    if (true == (newValue)) {
                        ListDateDescPreference.setListDateDesc(activity, true)
                    } else {
                        ListDateDescPreference.setListDateDesc(activity, false)
                    }
                    // The shared MainFragment.refreshList flag is raised after every change of
                    // this switch, whether it was turned on or off.
                    MainFragment.refreshList = true
                }
                // Returning true accepts the change so the switch shows the new state; returning
                // false would leave it as it was.
                return true
            }
        }
        switchPreferenceNotice.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                if (preference.key == "setting_show_notice") {
                    if (true == (newValue)) {
                        NoticePreference.setIsShowNotice(activity, true)
                    } else {
                        NoticePreference.setIsShowNotice(activity, false)
                    }
                }
                return true
            }
        }
        switchPreferenceRecord.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                if (preference.key == "setting_show_card_dialog") {
                    if (true == (newValue)) {
                        RecordPreference.setIsShowRecord(activity, true)
                    } else {
                        RecordPreference.setIsShowRecord(activity, false)
                    }
                }
                return true
            }
        }
        // findPreference here returns a platform type, so if the key is missing from the XML,
        // setting the listener throws.
        preferenceScreen.findPreference("setting_open_password").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // In the lock_type list, index 0 opens SetLockActivity and any other index takes
                // the clearing branch.
                AlertDialog.Builder(activity)
                        .setItems(R.array.lock_type) { di, i ->
                            if (i == 0) {
                                IntentUtils.start(activity, SetLockActivity::class.java)
                            } else {
                                // Clearing stores the same empty string that this check compares
                                // against, so a second clear reaches the not-set toast.
                                if ("" != PasswordPreference.getOpenPassword(activity)) {
                                    PasswordPreference.setOpenPassword(activity, "")
                                    ToastUtils.showToast(activity, "已清除，下次打开软件即不需要密码")
                                } else {
                                    ToastUtils.showToast(activity, "当前还没设置密码")
                                }
                            }
                        }
                        .show()
                return true
            }
        }
        preferenceScreen.findPreference("setting_open_password_finger").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                AlertDialog.Builder(activity)
                        .setItems(R.array.finger_authenticate) { di, i ->
                            if (i == 0) {
                                // FingerAuthenticateActivity.type is a shared static field, so it
                                // is set before the start call instead of being carried in the
                                // Intent.
                                FingerAuthenticateActivity.type = FingerAuthenticateActivity.TYPE.SET
                                IntentUtils.start(activity, true, FingerAuthenticateActivity::class.java)
                            } else {
                                // Clearing only turns the stored show flag off; no other
                                // fingerprint data is touched here.
                                if (FingerAuthenticatePreference.getIsShowFingerAuthenticate(activity)) {
                                    FingerAuthenticatePreference.setIsShowFingerAuthenticate(activity, false)
                                    ToastUtils.showToast(activity, "已清除，下次打开软件即不需要指纹验证")
                                } else {
                                    ToastUtils.showToast(activity, "当前还没设置指纹")
                                }
                            }
                        }.show()
                return true
            }
        }

        preferenceScreen.findPreference("setting_ok_todo").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                IntentUtils.start(activity, true, TodoCompleteActivity::class.java)
                return true
            }
        }

        preferenceScreen.findPreference("setting_set_cloud").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                AlertDialog.Builder(activity)
                        .setItems(R.array.set_cloud) { di, i ->
                            if (i == 0) {
                                getWithSetDrawerImage()
                            } else if (i == 1) {
                                getWithSetThemeColor()
                            }
                        }
                        .show()
                return true
            }
        }

        preferenceScreen.findPreference("setting_app_info").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                IntentUtils.goAppInfo(activity)
                return true
            }
        }

        preferenceScreen.findPreference("setting_email_remind").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // Non-paying users get the discount email dialog instead of EmailRemindActivity.
                if (LeanCloudFactory.checkIsPayUser()) {
                    IntentUtils.start(activity, true, EmailRemindActivity::class.java)
                } else {
                    IntentUtils.showDisCountEmailDialog(activity)
                }
                return true
            }
        }

        preferenceScreen.findPreference("setting_show_widget_mode").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                WidgetThemeDialog.showSelectThemeDialog(activity)
                return true
            }
        }

        sentencePreference.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            // Unlike the switch listeners, newValue is declared non-null here, and its toString is
            // compared with "1". For example, entry value "1" stores mode 1, while "2" or any
            // other value stores mode 2.
            override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                if (preference.key == "setting_show_sentence_mode") {
                    if (newValue.toString() == "1") {
                        SentenceShowModePreference.setSentenceShowMode(activity, 1)
                    } else {
                        SentenceShowModePreference.setSentenceShowMode(activity, 2)
                    }
                }
                return true
            }
        }

        switchPreferenceNavColor.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                if (preference.key == "setting_nav_color") {
                    // Comparing against true turns a null or non-Boolean value into false, so the
                    // helper always receives a Boolean.
                    NavColorPreference.setNavColorMode(activity, true == (newValue))
                }
                return true
            }
        }
    }

    /**
     * Shows the progress dialog first. On the found-file path this method does not dismiss it and
     * leaves it open once the download call returns; only the not-found branch dismisses it here.
     */
    internal fun getWithSetDrawerImage() {
        ProgressUtils.showProgressDialog(activity, resources.getString(R.string.activity_setting_get_loading))
        // retUserFile() is called again below, and the !! assumes it still returns non-null.
        if (LeanCloudFactory.retUserFile() != null) {
            MainActivity.userModelImp.downloadUserFile(LeanCloudFactory.retUserFile()!!, MainActivity.instance)
        } else {
            ToastUtils.showToast(activity, "未在云端找到背景图片数据")
            ProgressUtils.dismissProgressDialog()
        }
    }

    /**
     * Runs straight through without a callback, so both branches dismiss the progress dialog
     * before returning.
     */
    internal fun getWithSetThemeColor() {
        ProgressUtils.showProgressDialog(activity, resources.getString(R.string.activity_setting_get_loading))
        if (LeanCloudFactory.retUserThemeColor() != null) {
            // retUserThemeColor() is read a second time, and the !! relies on it still being
            // non-null.
            ThemeUtils.replaceTheme(SettingActivity.instance, LeanCloudFactory.retUserThemeColor()!!)
            ProgressUtils.dismissProgressDialog()
        } else {
            ToastUtils.showToast(activity, "未在云端找到主题数据")
            ProgressUtils.dismissProgressDialog()
        }
    }
}
