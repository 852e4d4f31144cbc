/*
 * Builds the settings screen from R.xml.settings, looks up each row by key and attaches a click
 * handler, and keeps the account row in step with login state through LiveData. Taps open dialogs,
 * activities, web pages or an upgrade check. Upload and download first ask for login, then for
 * confirmation, and then run event and word sync in a background coroutine. Both sync paths share
 * one loading dialog held in a field: it is shown and hidden on Main and hidden again in
 * onDestroy. onCreatePreferences binds the rows before it starts observing, so accountPreference
 * is already set when a state arrives.
 */
package app.settings.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.solravio.module.dictation.common.view.AccountPreference
import com.solravio.module.dictation.common.view.GCommonPreference
import com.solravio.module.dictation.module.misc.WebViewActivity
import com.solravio.module.dictation.module.misc.errorbook.ErrorBookActivity
import com.tencent.bugly.beta.Beta
import app.util.AppInfo
import app.util.DeviceApiCompat
import app.util.DeviceUtil
import app.util.Logger
import dictation.R
import dictation.repo.GEventsRepository
import dictation.repo.GWordsRepository
import login.wechat.WechatManager
import account.LoginManager
import account.AccountState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Set in bindPreferences and null if the layout has no row with that key; sign-in and sign-out
     * updates are then skipped through the safe calls.
     */
    private var accountPreference: AccountPreference? = null
    /**
     * The loading dialog, built on first use and reused by every later upload and download; null
     * until the first sync starts.
     */
    private var alertDialog: AlertDialog? = null

    companion object {
        const val TAG = "SettingsFragment"
        /**
         * These keys must match the keys in R.xml.settings, because findPreference returns null
         * for an unknown key and that row then gets no handler.
         */
        const val USER_AGREEMENT_KEY: String = "key_user_agreement"
        const val PRIVACY_POLICY_KEY: String = "key_privacy_policy"
        const val PROFILE_ACCOUNT_KEY: String = "key_profile_account"
        const val SPEAKER_VOICE_KEY: String = "key_speaker_voice"
        const val FEEDBACK_KEY: String = "key_feedback"
        const val UPLOAD_KEY: String = "key_upload"
        const val DOWNLOAD_KEY: String = "key_download"
        const val ERROR_BOOK_KEY: String = "key_error_book"
        const val CHECK_UPDATE_KEY: String = "key_check_update"
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The preferences must be inflated before bindPreferences runs, or every findPreference
        // lookup would return null.
        addPreferencesFromResource(R.xml.settings)

        bindPreferences()

        observeAccountChanges()
    }

    private fun observeAccountChanges() {
        // The observer is tied to this fragment's lifecycle, so states are delivered only while it
        // is started and it is removed when the fragment is destroyed.
        LoginManager.accountStateLiveData().observe(this, ::applyAccountState)
    }

    private fun applyAccountState(state: AccountState?) {
        // A null state is treated as signed out; any non-null state is passed whole to the row's
        // signIn.
        if (state != null) {
            accountPreference?.signIn(state)
        } else {
            accountPreference?.signOut()
        }
    }

    private fun bindPreferences() {
        // Each lookup below uses a safe call, so a key missing from the layout skips only that
        // row.
        accountPreference = findPreference<AccountPreference>(PROFILE_ACCOUNT_KEY)
        accountPreference?.setOnPreferenceClickListener(::onAccountClick)

        findPreference<GCommonPreference>(UPLOAD_KEY)?.apply {
            // Upload and download are hidden unless getIsSdkAbove27 returns true, but they still
            // get their listeners.
            this.isVisible = DeviceApiCompat.getIsSdkAbove27()
            setOnPreferenceClickListener(::onUploadClick)
        }

        findPreference<GCommonPreference>(DOWNLOAD_KEY)?.apply {
            this.isVisible = DeviceApiCompat.getIsSdkAbove27()
            setOnPreferenceClickListener(::onDownloadClick)
        }

        findPreference<GCommonPreference>(SPEAKER_VOICE_KEY)?.apply {
            setNavigable(true)
            setOnPreferenceClickListener(::onSpeakerVoiceClick)
        }

        findPreference<GCommonPreference>(ERROR_BOOK_KEY)?.apply {
            setNavigable(true)
            setOnPreferenceClickListener(::onErrorBookClick)
        }

        findPreference<GCommonPreference>(CHECK_UPDATE_KEY)?.apply {
            // The update row shows the current AppInfo.versionName as its summary.
            this.summary = AppInfo.versionName
            setOnPreferenceClickListener(::onCheckUpdateClick)
        }

        findPreference<GCommonPreference>(FEEDBACK_KEY)?.apply {
            setNavigable(true)
            setOnPreferenceClickListener(::onFeedbackClick)
        }

        findPreference<GCommonPreference>(PRIVACY_POLICY_KEY)?.apply {
            setNavigable(true)
            setOnPreferenceClickListener(::onPrivacyPolicyClick)
        }

        findPreference<GCommonPreference>(USER_AGREEMENT_KEY)?.apply {
            setNavigable(true)
            setOnPreferenceClickListener(::onUserAgreementClick)
        }
    }

    private fun onAccountClick(pref: Preference): Boolean {
        // Logged out: the tap only starts an auth request and shows no dialog. Logged in: the tap
        // asks for confirmation before logging out.
        if (!LoginManager.isLoggedIn()) {
            WechatManager.sendAuthRequest()
        } else {
            AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setMessage(R.string.logout_confirm_message)
                .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                    onLogoutCancel(dialog)
                }
                .setPositiveButton(R.string.confirm) { dialog: DialogInterface, which: Int ->
                    onLogoutConfirm(dialog)
                }.create().show()
        }

        // Returning true tells the preference framework that the click was handled.
        return true
    }

    /**
     * Button presses already dismiss an AlertDialog, so cancel needs no further work.
     */
    private fun onLogoutCancel(dialog: DialogInterface) {}

    private fun onLogoutConfirm(dialog: DialogInterface) {
        // This handler does not touch accountPreference; the row changes only when LoginManager
        // publishes a new state to the observer.
        LoginManager.logout(null)
    }

    private fun onUploadClick(pref: Preference): Boolean {
        // The first branch runs when logged out: it asks for login instead of uploading.
        if (!LoginManager.isLoggedIn()) {

            AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setMessage(R.string.login_required_message)
                .setNegativeButton(R.string.cancel) { dialog: DialogInterface, which: Int ->
                    onUploadDialogCancel(dialog)
                }
                .setPositiveButton(R.string.go_login) { dialog: DialogInterface, _: Int ->
                    onUploadLoginClick(dialog)
                }.create().show()
        } else {

            AlertDialog.Builder(requireContext())
                .setTitle(R.string.upload_title)
                .setCancelable(false)
                .setMessage(R.string.upload_message)
                .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                    onUploadNegativeClick(dialog)
                }
                .setPositiveButton(R.string.confirm) { dialog: DialogInterface, which: Int ->
                    onUploadPositiveClick(dialog)
                }.create().show()
        }
        return true
    }

    private fun onUploadDialogCancel(dialog: DialogInterface) {}

    /**
     * This only starts authentication; the upload is not resumed afterwards, so the user must tap
     * the row again.
     */
    private fun onUploadLoginClick(dialog: DialogInterface) {
        WechatManager.sendAuthRequest()
    }

    private fun onUploadNegativeClick(dialog: DialogInterface) {}

    /**
     * The work runs off the main thread in this fragment's scope, which ends when the fragment is
     * destroyed, while showing and hiding the dialog switches to Main because views may only be
     * touched there.
     */
    private fun onUploadPositiveClick(dialog: DialogInterface) {
        // Default is used because the repository calls may block; the Main switches below are the
        // only places that touch views.
        lifecycleScope.launch(Dispatchers.Default) {
            Logger.log(TAG, "upload")
            // 上传数据
            withContext(Dispatchers.Main) {
                showLoadingDialog()
            }
            // Events upload before words, one after the other, so the loading dialog is dismissed
            // only after both calls return or one of them fails.
            try {
                GEventsRepository.uploadAllEvents()
                GWordsRepository.uploadAllWords()
            } catch (e: Exception) {
                Logger.exception(TAG, e)
            }
            withContext(Dispatchers.Main) {
                dismissLoadingDialog()
            }
        }
    }

    private fun onDownloadClick(pref: Preference): Boolean {
        // Same two-stage gate as upload: logged-out users get a login prompt, logged-in users get
        // a confirmation.
        if (!LoginManager.isLoggedIn()) {

            AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setMessage(R.string.login_required_message)
                .setNegativeButton(R.string.cancel) { dialog: DialogInterface, which: Int ->
                    onDownloadDialogCancel(dialog)
                }
                .setPositiveButton(R.string.go_login) { dialog: DialogInterface, _: Int ->
                    onDownloadLoginClick(dialog)
                }.create().show()
        } else {

            AlertDialog.Builder(requireContext())
                .setTitle(R.string.download_title)
                .setCancelable(false)
                .setMessage(R.string.download_message)
                .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                    onDownloadNegativeClick(dialog)
                }
                .setPositiveButton(R.string.confirm) { dialog: DialogInterface, which: Int ->
                    onDownloadPositiveClick(dialog)
                }.create().show()
        }

        return true
    }

    private fun onDownloadDialogCancel(dialog: DialogInterface) {}

    /**
     * As with upload, the download is not retried once login completes.
     */
    private fun onDownloadLoginClick(dialog: DialogInterface) {
        WechatManager.sendAuthRequest()
    }

    private fun onDownloadNegativeClick(dialog: DialogInterface) {}

    private fun onDownloadPositiveClick(dialog: DialogInterface) {
        // Mirrors the upload flow, including the shared alertDialog and the logging of failures.
        lifecycleScope.launch(Dispatchers.Default) {
            Logger.log(TAG, "download")
            // 下载数据
            withContext(Dispatchers.Main) {
                showLoadingDialog()
            }
            // Events download before words, one after the other, so dismissal waits for both calls
            // to return or one of them to fail.
            try {
                GEventsRepository.downloadAllEvents()
                GWordsRepository.downloadAllWords()
            } catch (e: Exception) {
                Logger.exception(TAG, e)
            }
            withContext(Dispatchers.Main) {
                dismissLoadingDialog()
            }
        }
    }

    private fun onSpeakerVoiceClick(pref: Preference): Boolean {
        // childFragmentManager makes the dialog owned by this fragment rather than by the
        // activity.
        SpeakerVoiceDialogFragment.show(childFragmentManager)
        return true
    }

    private fun onErrorBookClick(pref: Preference): Boolean {
        startActivity(Intent(requireContext(), ErrorBookActivity::class.java))
        return true
    }

    private fun onCheckUpdateClick(pref: Preference): Boolean {
        // Only starts the check; the result and any prompt are left to Beta.
        Beta.checkUpgrade()
        return true
    }

    private fun onFeedbackClick(pref: Preference): Boolean {
        // Unlike the privacy and agreement pages, this call passes a fourth argument of true.
        WebViewActivity.start(
            requireContext(),
            DeviceUtil.getFormattedString(R.string.feedback_title),
            "https://support.qq" +
                ".com/product/" +
                "YOUR_PRODUCT_ID",
            true
        )
        return true
    }

    private fun onPrivacyPolicyClick(pref: Preference): Boolean {
        WebViewActivity.start(
            requireContext(),
            DeviceUtil.getFormattedString(R.string.privacy_policy_title),
            "https://tx.app.example/privacy.html"
        )

        return true
    }

    private fun onUserAgreementClick(pref: Preference): Boolean {
        WebViewActivity.start(
            requireContext(),
            DeviceUtil.getFormattedString(R.string.user_agreement_title),
            "https://tx.app.example/agreement.html"
        )

        return true
    }

    private fun showLoadingDialog() {

        // The dialog is built with requireContext, so the first call must come while the fragment
        // is attached; callers reach it through Main.
        if (alertDialog == null) {
            alertDialog =
                AlertDialog.Builder(requireContext()).setView(R.layout.dialog_loading).create()
        }

        // If a second sync starts while the dialog is still up, the dialog is hidden and shown
        // again, so there is still only one window.
        if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
        alertDialog?.show()
    }

    private fun dismissLoadingDialog() {
        // Does nothing when the dialog was never built or is already hidden, so onDestroy can call
        // this with no sync having run.
        if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
    }

    /**
     * Work still running is cancelled with this fragment's scope and no longer closes its dialog,
     * so the dialog is closed here, before its window goes with the activity's.
     */
    override fun onDestroy() {
        dismissLoadingDialog()
        super.onDestroy()
    }
}
