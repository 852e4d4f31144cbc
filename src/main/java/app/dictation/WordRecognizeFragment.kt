/*
 * Shows a photo passed in through the arguments, runs text recognition on it in the background and
 * draws the result over the image. newInstance packs the photo and a language flag into the
 * arguments, onCreate reads them back and initialises the view model, and initView loads the
 * bitmap with Glide and starts recognition once it is shown. The RxJava chain rescales and reloads
 * the image on an io thread, chooses the advance or general call depending on RecognizeCounter,
 * and passes the result to RecognizeDrawer, the view model and the selection sheet. The canvas
 * field is shared by the Glide callback and that chain, and every view change made from the io
 * thread goes through lifecycleScope to the main thread.
 */
package app.dictation

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.R
import aliyun.api.RecognizeApi
import app.recognize.RecognizeViewModel
import app.ui.BaseFragment
import app.util.BitmapUtil
import app.util.Logger
import app.util.ToastUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.gyf.immersionbar.ImmersionBar
import com.solravio.lib.api.aliyun.model.AliRecoData
import com.solravio.lib.base.BaseActivity
import com.solravio.lib.base.eventbus.PhotoEvt
import com.solravio.lib.base.widgets.photoview.PhotoView
import com.solravio.module.dictation.module.recognize.RecognizeSelectionSheet
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch

class WordRecognizeFragment : BaseFragment() {

    companion object {
        const val TAG = "WordRecognizeFragment"
        private const val ARG_PHOTO_EVT = "args_photo_evt"
        private const val ARG_IS_CHINESE = "args_is_chinese"

        /**
         * The flag is always written here, so the true default used when onCreate reads it only
         * applies to bundles that lack the key.
         */
        fun newInstance(photo: PhotoEvt, chinese: Boolean = false): WordRecognizeFragment {
            return WordRecognizeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PHOTO_EVT, photo)
                    putBoolean(ARG_IS_CHINESE, chinese)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_word_recognize, container, false)

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, not to its activity.
     */
    private val viewModel: RecognizeViewModel by lazy {
        ViewModelProvider(this).get(RecognizeViewModel::class.java)
    }

    private var recognizeData: AliRecoData? = null

    /**
     * These getters call findViewById on every access, and requireView throws once the view is
     * gone; progressLayout uses view? instead, so progress updates that arrive after the view is
     * destroyed do nothing.
     */
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
    private val ivPhoto: PhotoView get() = requireView().findViewById(R.id.ivPhoto)
    private val selectionSheet: RecognizeSelectionSheet get() = requireView().findViewById(R.id.selectionSheet)
    private val progressLayout: View? get() = view?.findViewById(R.id.progressLayout)

    private lateinit var photoEvt: PhotoEvt
    /**
     * Set first by the Glide callback in initView, then replaced by the io chain before
     * RecognizeDrawer receives it.
     */
    private var canvas: Canvas? = null
    private var isChinese = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.run {
            // The !! throws if the bundle has no photo under this key.
            photoEvt = getParcelable(ARG_PHOTO_EVT)!!
            isChinese = getBoolean(ARG_IS_CHINESE, true)
            // When the uri is null the back stack is popped and a toast shown, and the view model
            // is still initialised below.
            if (photoEvt.uri == null) {
                parentFragmentManager.popBackStack()
                ToastUtil.showShortRes(context, R.string.photo_missing)
            }
            viewModel.init(isChinese)
        } ?: run {
            activity?.finish()
            viewModel.init(isChinese)
        }
    }

    override fun initView(root: View) {
        setupToolbar()

        Glide.with(ivPhoto)
            .asBitmap()
            .load(photoEvt.uri)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    bitmap: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    canvas = Canvas(bitmap)
                    ivPhoto.setImageBitmap(bitmap)

                    // Recognition only starts after the first bitmap has been set on ivPhoto, so
                    // the canvas is never null when the chain begins.
                    startRecognizeIfReady()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    private fun setupToolbar() {
        activity?.let {
            (it as BaseActivity).setSupportActionBar(toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        ImmersionBar.with(this)
            .titleBar(toolbar)
            .init()
    }

    override fun onViewReady() {
        // No-op
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_word_recognize, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionBack -> {
                requireActivity().onBackPressed()
            }
        }
        // The result of super is returned even when actionBack has already been handled.
        return super.onOptionsItemSelected(item)
    }

    private fun startRecognizeIfReady() {
        // With quota left the advance call is used; otherwise the general call, which also expands
        // the sheet when it finishes.
        if (RecognizeCounter.hasRemaining()) {
            startRecognizeInner()
        } else {
            startRecognizeInner(advance = false)
        }
    }

    @SuppressLint("CheckResult")
    private fun startRecognizeInner(advance: Boolean = true) {
        // subscribeOn moves the subscription, and therefore every map and doOnNext below, onto an
        // io thread.
        Observable.just(photoEvt)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                showProgress()
            }
            .map {
                // A null uri throws here and ends in the error callback with the failure toast.
                BitmapUtil.scaleUriToLimit(it.uri!!)
            }
            .map {
                // Load bitmap for canvas
                val bitmap = Glide.with(requireContext())
                    .asBitmap()
                    .load(it)
                    .submit()
                    .get()
                // This map runs on an io thread, so the view update is handed to the main thread.
                // It swaps in the rescaled bitmap for the one loaded in initView; its canvas is
                // set here, before the drawer below reads it on this thread.
                if (bitmap != null) {
                    canvas = Canvas(bitmap)
                }
                lifecycleScope.launch {
                    if (bitmap != null) {
                        ivPhoto.setImageBitmap(bitmap)
                    }
                }
                it
            }
            .map {
                // A null result from either client becomes an exception, so the error callback,
                // not onNext, handles it.
                if (advance) {
                    RecognizeApi.RecognizeClient.recognizeAdvance(it)
                        ?: throw RuntimeException("Image recognize advance fail")
                } else {
                    RecognizeApi.RecognizeClient.recognizeGeneral(it)
                        ?: throw RuntimeException("Image recognize general fail")
                }
            }
            .doOnNext {
                // The listener links drawer events to the sheet: onStart finishes pending
                // characters, onWordsRecognized hands over the recognised list and onEnd hides the
                // sheet.
                RecognizeDrawer(ivPhoto, it, canvas).apply {
                    setSelectionListener(object : DictationListener {
                        override fun onStart() {
                            selectionSheet.onPendingCharsFinish()
                        }

                        override fun onWordsRecognized(chars: List<String>) {
                            selectionSheet.onPendingChars(chars)
                        }

                        override fun onEnd() {
                            selectionSheet.hideSheet()
                        }
                    })
                    requestDraw()
                }
            }
            .doOnNext { data ->
                recognizeData = data
                // postValue is used because this runs on the io thread, where setValue is not
                // allowed.
                viewModel.resultLiveData().postValue(data)

                lifecycleScope.launch {
                    val sheet = selectionSheet
                    // The sheet becomes draggable after any successful result; only the general
                    // path opens it automatically.
                    sheet.setDraggable(true)

                    if (!advance) {
                        sheet.expandSheet()
                    }
                }
            }
            .subscribe({
                hideProgress()
                // Observable.just emits one item, so the counter is consumed at most once per run
                // and only on success; the error path leaves it unchanged.
                RecognizeCounter.consume()
            }, {
                Logger.error(TAG, it)
                // ToastUtil and hideProgress both hand their view work to the main thread.
                ToastUtil.showShortRes(context, R.string.recognize_fail)
                hideProgress()
            }, {
                // On success hideProgress runs again here after onNext; setting GONE twice has no
                // further effect.
                hideProgress()
            })
    }

    /**
     * Launching on lifecycleScope lets this and hideProgress be called from the io thread while
     * the visibility change runs on the main thread.
     */
    private fun showProgress() {
        lifecycleScope.launch {
            progressLayout?.visibility = View.VISIBLE
        }
    }

    private fun hideProgress() {
        lifecycleScope.launch {
            progressLayout?.visibility = View.GONE
        }
    }
}
