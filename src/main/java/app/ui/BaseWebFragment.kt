/*
 * Shows a web page inside a fragment, with a toolbar, back navigation, a pull-to-refresh container
 * and image upload. onCreate reads the target URL and optional user fields from the arguments, and
 * initView then builds the toolbar, the refresh container and the WebView in that order. The page
 * is loaded with GET, or with a form-encoded POST when an openid is present, and the refresh
 * listener repeats the same request. When a page asks for a file, the chrome client stores the
 * callback in filePathCallback, and onActivityResult later answers it.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.imageview.ShapeableImageView
import com.gyf.immersionbar.ImmersionBar
import com.solravio.lib.base.BaseActivity

import app.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.net.URLEncoder

/**
 * Open so that subclasses can override setupToolbar and initWebView, which initView calls on every
 * view creation.
 */
open class BaseWebFragment : BaseFragment() {

    companion object {
        /**
         * Request code that ties the chooser started in onShowFileChooser to its result in
         * onActivityResult.
         */
        const val REQUEST_FILE_CHOOSER = 100
        const val TAG = "BaseWebFragment"
        const val ARG_TITLE = "args_title"
        const val ARG_URL = "args_url"
        const val ARG_FEEDBACK = "args_feedback"
        const val ARG_OPENID = "args_openid"
        const val ARG_NICK = "args_nick"
        const val ARG_AVATAR = "args_avatar"
    }

    /**
     * Filled from the arguments in onCreate; url is read by both the initial load and the refresh
     * listener.
     */
    private var url: String? = null
    private var openid: String? = null
    private var nick: String? = null
    private var avatar: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        this.url = arguments?.getString(ARG_URL)
        openid = arguments?.getString(ARG_OPENID)
        nick = arguments?.getString(ARG_NICK)
        avatar = arguments?.getString(ARG_AVATAR)
        // Without a URL there is nothing to show, so the host activity is finished, though the
        // rest of the lifecycle may still run before it closes.
        if (url.isNullOrEmpty()) {
            Logger.error(TAG, "webUrl == null")
            requireActivity().finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_base_web, container, false)
    }

    /**
     * The safe calls mean nothing is cleared once the view is gone; clearCache(true) also removes
     * the disk cache, not only memory.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<WebView>(R.id.wv_web)?.clearHistory()
        view?.findViewById<WebView>(R.id.wv_web)?.clearMatches()
        view?.findViewById<WebView>(R.id.wv_web)?.clearFormData()
        view?.findViewById<WebView>(R.id.wv_web)?.clearCache(true)
    }

    /**
     * Order matters: the toolbar and refresh container must exist before initWebView starts a load
     * whose callbacks touch the refresh indicator.
     */
    override fun initView(root: View) {
        setupToolbar()
        initRefresh()
        initWebView()
    }

    override fun onViewReady() {

    }

    fun getTitleArg(): String {
        return arguments?.getString(ARG_TITLE) ?: ""
    }

    /**
     * Requires the hosting activity to be a BaseActivity, because the cast below throws otherwise.
     */
    open fun setupToolbar() {
        // Adds status-bar padding to the toolbar and sets dark status icons and the navigation bar
        // colour.
        val immersionBar: ImmersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
            .navigationBarColor(R.color.themeDark)
            .titleBar(requireView().findViewById<Toolbar>(R.id.toolbar))
            .init()
        activity?.run {
            (this as BaseActivity).run {
                setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                // The built-in title is hidden because tv_title shows the title argument instead.
                supportActionBar?.setDisplayShowTitleEnabled(false)
            }
        }
        requireView().findViewById<ShapeableImageView>(R.id.btn_toolbar_close)
            .setOnClickListener { requireActivity().finish() }
        requireView().findViewById<TextView>(R.id.tv_title).setText(getTitleArg())
        // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed; it is created enabled and takes every back press while the fragment is
        // active.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The WebView's own history is walked first, and the activity finishes only
                    // when no earlier page remains.
                    if (requireView().findViewById<WebView>(R.id.wv_web).canGoBack()) {
                        requireView().findViewById<WebView>(R.id.wv_web).goBack()
                    } else {
                        requireActivity().finish()
                    }
                }
            })
    }

    fun initRefresh() {
        // Lookup the swipe container view
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).apply {
            setOnRefreshListener {
                // Repeats the request chosen in initWebView, so a refresh resends the same POST
                // body when openid is set.
                this@BaseWebFragment.url?.let { url ->
                    if (openid.isNullOrEmpty()) {
                        // GET 请求加载数据（常规访问）
                        requireView().findViewById<WebView>(R.id.wv_web).loadUrl(url)
                    } else {
                        // POST方式请求，以字节数组形式提交数据
                        val postData = "nickname=${URLEncoder.encode("$nick", "UTF-8")}" +
                                "&avatar=${URLEncoder.encode("$avatar", "UTF-8")}" +
                                "&openid=${URLEncoder.encode("$openid", "UTF-8")}"
                        // Each value is URL-encoded as UTF-8; for example a nickname of "A B"
                        // becomes "A+B" in the body.
                        requireView().findViewById<WebView>(R.id.wv_web)
                            .postUrl(url, postData.toByteArray(charset = Charsets.UTF_8))
                    }
                }
            }
            // With the layout disabled, the swipe gesture does not start a refresh, but
            // setRefreshing from the web clients still shows or hides the indicator.
            isEnabled = false
            // Returning true tells the layout the child can still scroll up, so a pull scrolls the
            // page; only at scrollY 0 does it return false and let the parent handle the pull.
            setOnChildScrollUpCallback { parent, child ->
                // wvWeb.scrollY > 0 :
                // The default operation of pulling down on a parent container triggers a refresh.
                // We modify the callback and add additional conditions to prevent it from triggering a refresh while WebView can still move upward.
                Logger.debug(
                    TAG,
                    "canChildScrollUp(), wvWeb.scrollY = ${requireView().findViewById<WebView>(R.id.wv_web).scrollY}"
                )
                requireView().findViewById<WebView>(R.id.wv_web).scrollY > 0
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    open fun initWebView() {
        val webClient: WebViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Logger.debug(TAG, "onPageFinished()")
                // Coroutine on the main dispatcher; the safe calls make it a no-op if the
                // fragment's view has been destroyed.
                GlobalScope.launch(Dispatchers.Main) {
                    this@BaseWebFragment.view
                        ?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
                        ?.setRefreshing(false)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Logger.debug(TAG, "onPageStarted()")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Logger.error(TAG, "error = $error")
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                Logger.error(TAG, "$errorResponse")
            }

            // Returning the base result (false) lets the WebView load the link in place rather
            // than handing it to another app.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Logger.debug(TAG, "shouldOverrideUrlLoading request = ${request?.url}")
                // 如果返回值为true,则由自己决定打开浏览器;
                // 如果返回值为false,则将URL嵌入到当前WebView中加载;
                // 若没有复写该方法，则此WebView会自动尝试打开Intent-Filter中携带对应action和category的应用程序
                return super.shouldOverrideUrlLoading(view, request)
            }

            // The older overload loads the URL in the same WebView itself and returns true, so the
            // system does not load it a second time.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                super.shouldOverrideUrlLoading(view, url)
                if (url != null) {
                    view?.loadUrl(url)
                }
                // 防止WebView启用外部Browser打开此URL
                return true
            }
        }

        val chromeClient: WebChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                Logger.debug(TAG, "onProgressChanged() progress = $newProgress")
                // Runs on every progress update, so the indicator is turned on again at each step
                // of a load.
                GlobalScope.launch(Dispatchers.Main) {
                    this@BaseWebFragment.view
                        ?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
                        ?.setRefreshing(true)
                }

            }

            @SuppressLint("QueryPermissionsNeeded")
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Only one chooser request can be pending, so an earlier callback is answered with
                // null before it is replaced; otherwise that page input would never get a result.
                if (this@BaseWebFragment.filePathCallback != null) {
                    this@BaseWebFragment.filePathCallback!!.onReceiveValue(null)
                }
                this@BaseWebFragment.filePathCallback = filePathCallback

                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                // The empty array adds no extra entries to the chooser beyond apps that handle
                // GET_CONTENT for images.
                val initialIntents = arrayOf<Intent>()
                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents)
                startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER)
                // Returning true tells the WebView that the callback will be answered later, by
                // onActivityResult.
                return true
            }
        }

        // Allow JavaScript
        requireView().findViewById<WebView>(R.id.wv_web).settings.javaScriptEnabled = true
        // DOM storage lets pages use localStorage and sessionStorage.
        requireView().findViewById<WebView>(R.id.wv_web).settings.domStorageEnabled = true
        // Enable file / image upload in WebView
        requireView().findViewById<WebView>(R.id.wv_web).settings.allowFileAccess = true
        // Both clients must be set before the load below so that its first callbacks reach them.
        requireView().findViewById<WebView>(R.id.wv_web).webViewClient = webClient
        requireView().findViewById<WebView>(R.id.wv_web).webChromeClient = chromeClient

        // A null url skips the load and leaves the WebView empty; a non-empty openid switches the
        // request to POST.
        url?.let { url ->
            if (openid.isNullOrEmpty()) {
                // GET 请求加载数据（常规访问）
                requireView().findViewById<WebView>(R.id.wv_web).loadUrl(url)
            } else{
                // POST方式请求，以字节数组形式提交数据
                val postData = "nickname=${URLEncoder.encode("$nick", "UTF-8")}" +
                        "&avatar=${URLEncoder.encode("$avatar", "UTF-8")}" +
                        "&openid=${URLEncoder.encode("$openid", "UTF-8")}"
                requireView().findViewById<WebView>(R.id.wv_web)
                    .postUrl(url, postData.toByteArray(charset = Charsets.UTF_8))
            }
        }
    }

    /**
     * Shared between onShowFileChooser, which sets it, and onActivityResult, which answers and
     * clears it; it is null whenever no chooser is pending.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Other request codes go to the base class untouched.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (Activity.RESULT_OK == resultCode && intent != null) {
                val dataString = intent.dataString
                // Only a single selection is returned, built from the result's data string;
                // multi-select ClipData is not read.
                if (null != dataString && null != filePathCallback) {
                    //dataString 为返回的文件路径
                    val uri = Uri.parse(dataString)
                    // Clearing the field after answering keeps the null answer below from firing a
                    // second time on the same callback.
                    filePathCallback!!.onReceiveValue(arrayOf(uri))
                    filePathCallback = null
                }
            }
            // A cancel or empty data is answered with null, so the page's file input is not left
            // waiting; either way the next onShowFileChooser finds no pending callback.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

}
