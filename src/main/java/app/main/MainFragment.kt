/*
 * Hosts the two-tab main screen and gates start-up on the privacy policy. initView first builds
 * the UI: addFragments puts a HomeFragment and a ProfileFragment into R.id.container_fragment
 * through the parent fragment manager and hides both. initTabs then wires the CheckBoxTabBar so
 * that each tab change hides one fragment and shows the other. After that, one of three paths
 * runs: when AppConfig.isVivoNotGoogle() is true, privacy is marked agreed and storage permission
 * is requested at once; when privacy is not yet agreed, a non-cancelable dialog leads either to
 * finishing the activity or to onAcceptPrivacy; otherwise WechatManager is registered straight
 * away, and onDestroyView unregisters it.
 */
package app.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.ui.AppConfig
import app.ui.BaseFragment

import app.util.DeviceUtil
import app.util.log

import com.solravio.lib.base.BaseActivity
import com.solravio.lib.base.router.IMainProvider
import com.solravio.lib.base.widgets.PopupBubbleView
import com.solravio.module.dictation.common.view.CheckBoxTabBar
import com.solravio.module.dictation.module.misc.WebViewActivity

import app.R

import login.wechat.WechatManager

import app.AppScope

import settings.AppSettings

import app.permission.PermissionRequester

class MainFragment: BaseFragment(){

    // After a recreation the fragment manager has restored both tabs under their tags; those are
    // the ones to show and hide.
    private val homeFragment: HomeFragment by lazy {
        parentFragmentManager.findFragmentByTag(HomeFragment.TAG) as? HomeFragment ?: HomeFragment()
    }
    private val profileFragment: ProfileFragment by lazy {
        parentFragmentManager.findFragmentByTag(ProfileFragment.TAG) as? ProfileFragment ?: ProfileFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppScope.init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewReady() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the WechatManager.register calls made in initView and onAcceptPrivacy.
        WechatManager.unregister(requireContext())
    }
    @SuppressLint("CheckResult")
    override fun initView(root: View) {
        // The tabs are built before any privacy decision, so the screen behind the dialog is
        // already populated.
        setupUi()

        // 如果开关开启视为已同意隐私政策（跳过弹窗）
        if (AppConfig.isVivoNotGoogle()) {
            // VIVO 平台：隐私协议同意不需要显示弹窗，直接注册微信，申请权限
            AppSettings.setPrivacyAgreed(true)
            WechatManager.register(requireContext())

            // 申请外部存储权限
            PermissionRequester(activity as BaseActivity).request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe { granted ->
                onStoragePermissionResult(granted)
            }
        }
        else if (!AppSettings.isPrivacyAgreed() && !AppConfig.isVivoNotGoogle()) {
            // setCancelable(false) leaves the two buttons as the only way out: decline finishes
            // the host activity, and agree goes to onAcceptPrivacy.
            val dialog = AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Dialog_Alert)
                .setCancelable(false)
                .setTitle(R.string.privacy_policy_title)
                .setView(R.layout.dialog_privacy_policy)
                .setNegativeButton(R.string.privacy_policy_decline) { dialog, which ->
                    onDeclinePrivacy(dialog, which)
                }
                .setPositiveButton(R.string.privacy_policy_agree) { dialog, which ->
                    onAcceptPrivacy(dialog, which)
                }
                .create()
                .apply {
                    // Registered before show() so it fires for this showing; views from
                    // dialog_privacy_policy exist only once the dialog is shown, which is when
                    // onPrivacyDialogShow looks up tv_privacy_content.
                    setOnShowListener { dialog ->
                        onPrivacyDialogShow(this, dialog)
                    }
                    show()
                }
        } else{
            // 已同意隐私政策：直接注册微信
            WechatManager.register(requireContext())
        }

    }

    /**
     * Handles the storage request made on the isVivoNotGoogle() path. A denial offers a cancelable
     * dialog whose positive button opens the app's system settings; a grant sets privacy agreed
     * again, which that path already did before requesting.
     */
    private fun onStoragePermissionResult(granted: Boolean) {
        if (!granted) {
            AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Dialog_Alert)
                .setCancelable(true)
                .setMessage(R.string.main_open_storage_permission_tips)
                .setNegativeButton(R.string.main_cancel, null)
                .setPositiveButton(R.string.main_open_storage_permission, this::onDeniedOpenSettings)
                .show()
        } else {
            // 已同意隐私策略
            AppSettings.setPrivacyAgreed(true)
        }
    }

    /**
     * Has the DialogInterface.OnClickListener shape so it can be passed as
     * this::onDeniedOpenSettings; both arguments are unused.
     */
    private fun onDeniedOpenSettings(dialog: DialogInterface, which: Int) {
        DeviceUtil.openAppSettings(requireActivity())
    }

    private fun onPrivacyDialogShow(dialog: AlertDialog, owner: DialogInterface) {
        val privacyTitleTxt: TextView? = dialog.findViewById(R.id.tv_privacy_content)
        setPrivacyLinks(privacyTitleTxt)
    }

    /**
     * Privacy stays not agreed, so the dialog branch is taken again the next time initView runs.
     */
    private fun onDeclinePrivacy(dialog: DialogInterface, which: Int) {
        activity?.finish()
    }

    private fun onAcceptPrivacy(dialog: DialogInterface, which: Int) {
        AppSettings.setPrivacyAgreed(true)

        // 注册微信
        WechatManager.register(requireContext())

        // This checks AppConfig.isVivo(), not isVivoNotGoogle(). When it is true, init runs right
        // after registration with no storage request; otherwise init waits for
        // onStoragePermissionResultAfterAccept.
        if (AppConfig.isVivo()) {
            // VIVO 平台：微信注册后就直接调用 init，不需要申请存储权限
            IMainProvider.getMainProvider()?.init(requireContext())
        } else {
            // 非 VIVO 平台：先申请存储权限
            PermissionRequester(activity as BaseActivity).request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe { granted ->
                onStoragePermissionResultAfterAccept(granted)
            }
        }
    }

    /**
     * 存储权限申请结果处理；授权后调用 IMainProvider 初始化
     */
    private fun onStoragePermissionResultAfterAccept(granted: Boolean) {
        // 在这边进行权限的判断。
        if (!granted) {
            // 未授权时提示用户前往设置页开启权限。
            AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Dialog_Alert)
                .setCancelable(true)
                .setMessage(R.string.main_open_storage_permission_tips)
                .setNegativeButton(R.string.main_cancel, null)
                .setPositiveButton(
                    R.string.main_open_storage_permission
                ) { dialog, which -> onDeniedOpenSettingsAfterAccept(dialog, which) }
                .show()

        } else {
            // 同意隐私弹窗后再进行初始化。
            IMainProvider.getMainProvider()?.init(requireContext())
        }
    }

    /**
     * Same action as onDeniedOpenSettings, reached through a lambda from the after-accept denial
     * dialog.
     */
    private fun onDeniedOpenSettingsAfterAccept(dialog: DialogInterface, which: Int) {
        DeviceUtil.openAppSettings(requireActivity())
    }

    /**
     * Each tab is added only if no fragment with its tag is registered, so an instance restored
     * after a recreation is not added twice.
     */
    private fun addFragments() {
        val transaction = parentFragmentManager.beginTransaction()
        if (parentFragmentManager.findFragmentByTag(HomeFragment.TAG) == null) {
            transaction.add(R.id.container_fragment, homeFragment, HomeFragment.TAG)
        }
        if (parentFragmentManager.findFragmentByTag(ProfileFragment.TAG) == null) {
            transaction.add(R.id.container_fragment, profileFragment, ProfileFragment.TAG)
        }
        // The hides run whether the fragment was just added or restored, so no tab is visible
        // until the tab bar selects one.
        transaction.hide(homeFragment)
        transaction.hide(profileFragment)
        transaction.commit()
    }

    private fun initTabs() {
        view?.findViewById<CheckBoxTabBar>(R.id.tab_bar)?.apply {
            setOnCheckedChangeListener(object: CheckBoxTabBar.OnCheckedChangeListener {
                override fun onTabChanged(group: CheckBoxTabBar, checkedId: Int) {
                    // Any checkedId other than the two tab ids is ignored, and both fragments keep
                    // their current visibility.
                    when (checkedId) {
                        R.id.tab_dictation -> { // 听写
                            parentFragmentManager.beginTransaction()
                                .hide(profileFragment)
                                .show(homeFragment)
                                .commit()
                        }
                        R.id.tab_profile -> { // 我的
                            parentFragmentManager.beginTransaction()
                                .hide(homeFragment)
                                .show(profileFragment)
                                .commit()
                        }
                    }
                }

                // Tapping the dictation tab hides the floating bubble and calls
                // setBubbleShown(false) before scrolling the home list to today; taps on any other
                // tab are only logged.
                override fun onTabTapped(group: CheckBoxTabBar, checkedId: Int) {
                    if (checkedId == R.id.tab_dictation) {
                        AppSettings.setBubbleShown(false)
                        view?.findViewById<PopupBubbleView>(R.id.floating_bubble_view)?.hide()
                        // 听写点击定位今天
                        homeFragment.scrollToToday()
                    } else {
                        log(TAG, "Tab of MainUi double clicked")
                    }
                }

                // Only defers to the interface's default behaviour.
                override fun onTabReselected(group: CheckBoxTabBar, checkedId: Int) {
                    super.onTabReselected(group, checkedId)
                }
            })
        }
        // Selects dictation after the listener is set, so any change callback the bar raises for
        // it reaches onTabChanged and shows homeFragment.
        view?.findViewById<CheckBoxTabBar>(R.id.tab_bar)?.selectById(R.id.tab_dictation)
    }

    private fun setupUi() {
        addFragments()

        initTabs()

        // The bubble is shown only while AppSettings.shouldShowBubble() holds; onTabTapped hides
        // it again.
        if (AppSettings.shouldShowBubble()) {
            view?.findViewById<PopupBubbleView>(R.id.floating_bubble_view)?.show()
        }
    }

    /**
     * Turns the two bracketed titles inside the privacy_policy_gohere string into links, each
     * opening WebViewActivity on its page. The string must contain both titles, because indexOf
     * returns -1 for a missing one.
     */
    private fun setPrivacyLinks(privacyTitleTxt: TextView?) {
        // 隐私政策
        val privacyTitle = DeviceUtil.getString(R.string.privacy_policy_gohere)
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(requireContext(),
                    DeviceUtil.getString(R.string.cloud_store_policy_title), "https://docs.example/privacy.html")
            }

            // super applies the default link style, which is the link colour plus an underline;
            // the next two lines override both.
            override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                super.updateDrawState(ds)
                ds.color = DeviceUtil.getColor(R.color.cor043D8E)
                ds.isUnderlineText = false // 去除点击后底部的下划线
            }
        }
        // Each bracketed title is six characters including its brackets, which matches
        // privacyLength and agreementLength below. For example, a title found at index 10 gets a
        // span over characters 10 to 15.
        val privacyStart = privacyTitle.indexOf("《隐私条款》")
        val agreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(requireContext(),
                    DeviceUtil.getString(R.string.cloud_user_agreement_title), "https://docs.example/agreement.html")
            }

            override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                super.updateDrawState(ds)
                ds.color = DeviceUtil.getColor(R.color.cor043D8E)
                ds.isUnderlineText = false // 去除点击后底部的下划线
            }
        }
        val agreementStart = privacyTitle.indexOf("《用户协议》")

        val agreeTexts = SpannableString(privacyTitle).apply {
            val privacyLength = 6
            val agreementLength = 6

            // setSpan's end index is exclusive, so start + 6 still covers the closing bracket.
            setSpan(privacySpan, privacyStart, privacyStart + privacyLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            setSpan(agreementSpan, agreementStart, agreementStart + agreementLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        privacyTitleTxt?.apply {
            // LinkMovementMethod forwards touches to the ClickableSpans; without it the text shows
            // styled but does nothing on tap.
            movementMethod = LinkMovementMethod.getInstance()
            text = agreeTexts
        }
    }

    companion object {
        const val TAG = "MainFragment"
    }
}
