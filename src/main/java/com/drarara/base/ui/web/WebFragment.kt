/*
 * Hosts the bridge WebView page. onCreateView builds the view, and onViewCreated configures it,
 * registers the page's handlers, loads the URL and sends the token. It then either sends meta it
 * already has or asks the view model for it. The companion's static functions take the fragment
 * explicitly and reach its private members, so objects that are given the fragment, such as the
 * bridge handlers and resultObserver, can route into them. A picture or scan request from the page
 * is held in pictureCallback or scanCallback until the launched activity answers, and is then
 * cleared so each request gets at most one reply.
 */
package com.drarara.base.ui.web

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.drarara.base.ui.scan.QrCodeActivity
import com.drarara.base.viewmodel.WebViewModel
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.model.UIModel
import com.drarara.data.network.WebApi
import com.tencent.smtt.sdk.WebChromeClient
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.extension.safeNavigate
import com.weltevo.base.extension.snackBar
import com.weltevo.jsbridge.handler.CallbackFunction
import logger.Logger
import java.io.ByteArrayOutputStream

/**
 * A web page with the JS bridge: the transaction form (its "next" goes to handleNextStep), the
 * rebut reason (its re-record goes to handleWaitDealsInfo) and the banner and settings pages.
 * The page gets the user token and, for a known transaction, its meta.
 */
class WebFragment : Fragment() {

    private val args by navArgs<WebFragmentArgs>()

    private val viewModel by viewModels<WebViewModel>()

    /**
     * Null outside the view's lifetime, so companion functions that arrive after onDestroyView
     * return early.
     */
    private var webView: WebView? = null

    private val resultObserver = WebResultObserver(this)

    /**
     * Launchers must be registered while the fragment is being constructed. The cast lets the
     * single resultObserver serve both this launcher and the view model's LiveData.
     */
    @Suppress("UNCHECKED_CAST")
    private val takePicture = registerForActivityResult(
        ActivityResultContracts.TakePicturePreview(), resultObserver as ActivityResultCallback<Bitmap?>
    )

    private val scanQrCode = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleQrCodeResult(this, it)
    }

    /** The page's callbacks waiting for a picture and for a scanned code. */
    private var pictureCallback: CallbackFunction? = null
    private var scanCallback: CallbackFunction? = null

    /** A form opened for a transaction number edits it; without one it creates. */
    private val isEdit get() = !args.transactionNo.isNullOrEmpty() && args.transactionNo != "null"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The fragment's whole view is this wrapper, kept in the field for the title, progress bar
        // and web calls.
        return WebView(requireContext()).also { webView = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the inner web view before the reference is dropped.
        webView?.web?.destroy()
        webView = null
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The application context keeps the view model free of anything tied to this fragment's
        // view.
        viewModel.init(requireContext().applicationContext)
        // Observed with viewLifecycleOwner, so delivery stops when the view is destroyed and
        // resumes with the next view.
        viewModel.ui.observe(viewLifecycleOwner, resultObserver as Observer<LiveDataEvent<UIModel<Any?>>>)
        // The local val shadows the nullable field, so the block below works on a non-null view.
        val webView = webView ?: return
        webView.titleView.setCenterTitle(args.title)
        webView.web.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.defaultTextEncodingName = "utf-8"
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: com.tencent.smtt.sdk.WebView, newProgress: Int) {
                    webView.progressbar.progress = newProgress
                    // The bar shows while the page loads and hides once progress reaches 100.
                    if (newProgress < 100) webView.progressbar.show() else webView.progressbar.hide()
                }
            }
            // Both routes use the same router class. Only the number tells them apart, so each
            // number must stay paired with its handler name.
            registerHandler("nextStep", WebBridgeRouter(this@WebFragment, 1))
            registerHandler("waitDealsInfo", WebBridgeRouter(this@WebFragment, 0))
            registerHandler("imagePicker", WebBridgeHandler(this@WebFragment, 0))
            // The page's callback is stored before the scanner starts. A second request made
            // before the first returns replaces the stored callback.
            registerHandler("scanQrCode") { _, function ->
                scanCallback = function
                scanQrCode.launch(Intent(requireContext(), QrCodeActivity::class.java))
            }
            loadUrl(args.url)
            // Sent once the page has loaded.
            callHandler("webCallToken", DraraRaSDK.token, WebCallbackFunction.SECOND)
        }
        val meta = args.transactionMeta
        // The text "null" counts as no meta, just as null or empty does.
        if (!meta.isNullOrEmpty() && meta != "null") {
            webView.web.callHandler("transactionInfo", meta, WebCallbackFunction.FIRST)
        } else if (isEdit) {
            // isEdit has already checked that transactionNo is neither null nor empty. A String
            // action returned by the view model is later sent as transactionInfo in
            // onRebutUiEvent.
            viewModel.obtainTransactionMeta(args.transactionNo!!)
        }
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        if (activity is AppCompatActivity) {
            // While the fragment is started, the wrapper's toolbar acts as the action bar, so its
            // up arrow arrives in onOptionsItemSelected as android.R.id.home.
            setHasOptionsMenu(true)
            activity.setSupportActionBar(webView?.titleView?.toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onStop() {
        super.onStop()
        val activity = requireActivity()
        if (activity is AppCompatActivity) {
            setHasOptionsMenu(false)
            // Cleared on stop so the activity keeps no reference to this view's toolbar.
            activity.setSupportActionBar(null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // popBackStack returns false when there is nothing to pop, and the activity then
                // handles back instead.
                if (!findNavController().popBackStack()) {
                    requireActivity().onBackPressed()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun toTransaction(transactionId: Int) {
        findNavController().safeNavigate(
            WebFragmentDirections.actionWebFragmentToTransactionFragment(transactionId)
        )
    }

    companion object {

        /** The page asks for a photo; it gets it back as a JPEG data URL. */
        @JvmStatic
        fun handleImagePicker(fragment: WebFragment, data: String?, function: CallbackFunction?) {
            // Stored before launch; onPictureCaptured replies to it once.
            fragment.pictureCallback = function
            fragment.takePicture.launch(null)
        }

        /** The rebut page's re-record, with the transaction number. */
        @JvmStatic
        fun handleWaitDealsInfo(fragment: WebFragment, data: String?, function: CallbackFunction?) {
            // A null or empty number is ignored, and the page gets no reply.
            if (!data.isNullOrEmpty()) fragment.viewModel.rerecordTransaction(data)
        }

        /** The form's next step, with the transaction meta (a JSON array of key/name/type/value). */
        @JvmStatic
        fun handleNextStep(fragment: WebFragment, data: String?, function: CallbackFunction?) {
            // A null payload is sent as an empty string. isEdit selects between editing and
            // creating.
            fragment.viewModel.submitTransactionMeta(fragment.isEdit, data.orEmpty())
        }

        @JvmStatic
        fun onTransactionInfoReply(data: String?) {
            Logger.log("transactionInfo reply: $data")
        }

        @JvmStatic
        fun onWebCallTokenReply(data: String?) {
            Logger.log("webCallToken reply: $data")
        }

        @JvmStatic
        fun onPictureCaptured(fragment: WebFragment, bitmap: Bitmap?) {
            // The callback is cleared before the bitmap check, so a cancelled capture also ends
            // the request, with no reply to the page.
            val callback = fragment.pictureCallback ?: return
            fragment.pictureCallback = null
            if (bitmap == null) return
            val jpeg = ByteArrayOutputStream().use {
                // Quality 80 of 100. Base64 turns every 3 bytes into 4 characters, so a 300 KB
                // JPEG becomes about 400 KB of text; NO_WRAP keeps the data URL on a single line.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
                it.toByteArray()
            }
            callback.onCallBack("data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP))
        }

        /**
         * The view model's events: a transaction id opens the transaction, meta goes to the page,
         * and a rebut transaction not yet set up locally opens its form to be confirmed.
         */
        @JvmStatic
        fun onRebutUiEvent(fragment: WebFragment, event: LiveDataEvent<*>) {
            // Returns early when there is no content or no view.
            val model = event.contentIfNotHandled as UIModel<*>? ?: return
            val webView = fragment.webView ?: return
            if (model.showLoadingView) webView.progressbar.show() else webView.progressbar.hide()
            model.message?.let { webView.snackBar(it) }
            // action and info are checked independently, so one event can both send meta and
            // navigate. An Int or a TransactionEntity opens the transaction, a String goes to the
            // page, and any other type is ignored.
            when (val action = model.action) {
                is Int -> fragment.toTransaction(action)
                is TransactionEntity -> fragment.toTransaction(action.id)
                is String -> webView.web.callHandler("transactionInfo", action, WebCallbackFunction.FIRST)
            }
            // A String info opens another WebFragment through the self action, with
            // WebApi.TRANSACTION, the current title and that text.
            when (val info = model.info) {
                is Int -> fragment.toTransaction(info)
                is String -> fragment.findNavController().safeNavigate(
                    WebFragmentDirections.actionWebFragmentSelf(WebApi.TRANSACTION, fragment.args.title, info)
                )
            }
        }

        /** QrCodeActivity's answer: the scanned text goes to the page's waiting callback. */
        @JvmStatic
        fun handleQrCodeResult(fragment: WebFragment, result: ActivityResult) {
            val callback = fragment.scanCallback ?: return
            fragment.scanCallback = null
            // A cancelled scan clears the callback but sends nothing. A result without the extra
            // sends an empty string.
            if (result.resultCode == Activity.RESULT_OK) {
                callback.onCallBack(result.data?.getStringExtra("SCAN_RESULT").orEmpty())
            }
        }
    }
}
