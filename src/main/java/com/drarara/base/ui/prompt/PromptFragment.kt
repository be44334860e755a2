/*
 * Runs the screen shown before a recording starts: it shows a PromptView with device storage
 * figures and a record button, then leads the user to a recording destination reached by deep
 * link. Pressing record either asks PromptViewModel for a cloud config, whose result comes back
 * through handleUiEvent, or goes straight to showLocationChooseDialog. For the video-call record
 * type, readTransactionMeta picks the location, or a LocationChooseDialog asks for it, and
 * RTCShareDialog then offers sharing or starting the call. Sharing goes to WeChat, SMS or the
 * clipboard, and starting the call calls record. record sets shouldDestroy, so onResume pops this
 * screen once the user comes back.
 */
package com.drarara.base.ui.prompt

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drarara.base.R
import com.drarara.base.viewmodel.PromptViewModel
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.data.model.CloudTempConfigModel
import com.drarara.data.model.UIModel
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.drarara.data.type.toUserId
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.lightStatusBars
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.snackBar
import com.weltevo.base.extension.getFreeBytes
import com.weltevo.base.extension.getTotalBytes
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logger.Logger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds promptView only between onCreateView and onDestroyView, so every view access goes through
 * a null-safe call.
 */
class PromptFragment : Fragment() {
    private val args: PromptFragmentArgs by navArgs()

    private val viewModel: PromptViewModel by viewModels()

    internal var promptView: PromptView? = null
    private lateinit var locationChooseDialog: LocationChooseDialog
    private var rtcShareDialog: RTCShareDialog? = null

    /**
     * Becomes true only in record and is never reset; afterwards each onResume navigates up
     * instead of showing this screen again.
     */
    private var shouldDestroy = false

    private fun initViewModel() {
        viewModel.init(requireContext())
        // Observes with viewLifecycleOwner, so events stop arriving once the view is destroyed.
        viewModel.ui.observe(viewLifecycleOwner) { handleUiEvent(it) }
    }

    /**
     * A null from contentIfNotHandled is ignored. Otherwise the loading state and any snackbar
     * message are applied first, and then the action's runtime type picks the follow-up. A
     * CloudTempConfigModel continues into the same location flow the record button uses when no
     * config refresh is needed, and a Unit shows the SMS confirmation toast.
     */
    private fun handleUiEvent(event: LiveDataEvent<UIModel<Any?>>) {
        when (val uiModel = event.contentIfNotHandled) {
            null -> Unit
            else -> {
                promptView?.loadingState(uiModel.showLoadingView)
                uiModel.message?.let { requireView().snackBar(it) }
                when (uiModel.action) {
                    is CloudTempConfigModel -> showLocationChooseDialog()
                    is Unit -> Toast.makeText(requireContext(), "短信发送成功！", Toast.LENGTH_SHORT).show()
                    else -> Unit
                }
            }
        }
    }

    // The last "sameToAppnt" entry decides the result
    private suspend fun readTransactionMeta() = withContext(Dispatchers.IO) {
        // Returns false when there is no transaction or its meta is null. For example, the meta
        // [{"key":"sameToAppnt","type":"enums","value":["是"]},{"key":"x"}] folds to true, because
        // the second entry keeps the previous result. A "sameToAppnt" entry of another type, or
        // one whose first value is JSON null, yields false. An entry without "key" makes getString
        // throw.
        return@withContext AppDatabase.getInstance(requireContext())
            .transactionDao().queryTransactionById(args.transactionId)?.transactionMeta?.let {
                JSONArray(it).let { array ->
                    (0 until array.length()).fold(false) { result, index ->
                        val item = JSONObject(array[index].toString())
                        if (item.getString("key") == "sameToAppnt") {
                            if (item.getString("type") == "enums") {
                                val value = item.getJSONArray("value")
                                if (value.isNull(0).not()) {
                                    value[0].toString() == "是"
                                } else false
                            } else {
                                false
                            }
                        } else {
                            result
                        }
                    }
                }
            } ?: false
    }

    /**
     * The deep link carries the transaction id, the room id and the enum's toString. For example,
     * the audio path calls record(0, ALL_TOGETHER), which gives roomId=0 and
     * locationType=ALL_TOGETHER.
     */
    private fun record(rtcRoomId: Int, locationType: LocationType) {
        val intent = Intent().apply {
            action = ACTION_START_RECORD
            putExtra(KEY_TRANSACTION_ID, args.transactionId)
            putExtra(KEY_RTC_ROOM_ID, rtcRoomId)
            putExtra(KEY_LOCATION_TYPE, locationType)
        }
        // Set before navigating, so the onResume that follows the return from the record
        // destination closes this screen.
        shouldDestroy = true
        NavDeepLinkRequest
            .Builder
            .fromUri(Uri.parse("drarara://dualrecord/record?transactionId=${args.transactionId}&roomId=$rtcRoomId&locationType=${locationType}"))
            .build()
            .run {
                findNavController().navigate(this)
            }
    }

    /**
     * Sends a WeChat mini-program card to a chat session. The page path embeds toUserId(roleType,
     * temSales), so the recipient opens the call that matches their role.
     */
    private fun shareToWeChat(temSales: Int, roleType: RoleType) {
        val miniProgramObj = WXMiniProgramObject().apply {
            webpageUrl = DraraRaSDK.weChat.webpageUrl
            miniprogramType = DraraRaSDK.weChat.miniProgramType.type // 小程序类型
            userName = DraraRaSDK.weChat.miniProgramId // 小程序原始id
            path = "pages/index/index?id=${toUserId(roleType, temSales)}" // 小程序页面路径
        }
        val msg = WXMediaMessage(miniProgramObj).apply {
            title = "通话编号:$temSales" // 小程序消息title
            description = "通话编号：$temSales" // 小程序消息desc
            // The bundled drawable is re-encoded as JPEG at quality 80, and its bytes become the
            // card's thumbnail.
            val thumbBmp = BitmapFactory.decodeResource(resources, R.drawable.drarara_ic_wechat_share_picture).run {
                ByteArrayOutputStream().use {
                    this.compress(Bitmap.CompressFormat.JPEG, 80, it)
                    it.toByteArray()
                }
            }
            thumbData = thumbBmp // 小程序消息封面图片
        }
        val req = SendMessageToWX.Req().apply {
            // The timestamp suffix gives each request a distinct transaction string.
            transaction = "miniProgram" + System.currentTimeMillis()
            this.message = msg
            scene = SendMessageToWX.Req.WXSceneSession
        }
        val api = WXAPIFactory.createWXAPI(context, DraraRaSDK.weChat.appId)
        api.sendReq(req)
    }

    /**
     * Does nothing while the view is gone. A video-call record type needs a location before the
     * RTC dialog, and any other type records at once with room 0.
     */
    private fun showLocationChooseDialog() {
        promptView?.run {
            if (recordTypeGroup.checkedRadioButtonId == R.id.rbVideoCallRecord) {
                lifecycleScope.launch {
                    // When the meta says the policyholder is the insured, the chooser is skipped
                    // and POLICYHOLDER_WITH_INSURED is used.
                    if (readTransactionMeta()) {
                        showRTCDialog(LocationType.POLICYHOLDER_WITH_INSURED)
                    } else {
                        locationChooseDialog = LocationChooseDialog
                            .newInstance()
                            .apply {
                                locationCallback = {
                                    showRTCDialog(it)
                                }
                            }
                        locationChooseDialog.show(childFragmentManager, null)
                    }
                }
            } else {
                record(0, LocationType.ALL_TOGETHER)
            }
        }
    }

    /**
     * The dialog's share callback opens the share-option sheet, and its video-call callback
     * records with the room id it supplies before dismissing itself.
     */
    internal fun showRTCDialog(locationType: LocationType) {
        rtcShareDialog = RTCShareDialog
            .newInstance(locationType)
            .apply {
                shareCallback = { temSales, roleType ->
                    showShareDialog(temSales, roleType)
                }
                videoCallCallback = {
                    record(it, locationType)
                    dismiss()
                }
            }
        rtcShareDialog?.show(childFragmentManager, null)
    }

    private fun showShareDialog(temSales: Int, roleType: RoleType) {
        ShareSelectFragment
            .newInstance()
            .apply {
                setOnItemClickListener {
                    onShareOptionSelected(roleType, temSales, it)
                }
            }
            .show(childFragmentManager, null)
    }

    /**
     * Maps the role to the token used by SMS and by the copied link; roles other than INSURED and
     * POLICYHOLDER get an empty token. Option 0 is WeChat, 1 is SMS, and any other value copies a
     * link.
     */
    private fun onShareOptionSelected(roleType: RoleType, temSales: Int, shareOption: Int) {
        val role = when (roleType) {
            RoleType.INSURED -> "INSURE"
            RoleType.POLICYHOLDER -> "HOLDER"
            else -> ""
        }
        when (shareOption) {
            //微信
            0 -> shareToWeChat(temSales, roleType)
            //短信
            1 -> viewModel.sendSMS(args.transactionId, role, temSales)
            else -> {
                // The format string receives the host, the role token and temSales in that order.
                // For example, INSURED with 1234 gets "INSURE" and 1234. Locale.CHINA fixes how
                // the number is rendered.
                val copyLink = requireContext().getString(R.string.drarara_fragment_share_copy_link_format)
                    .format(Locale.CHINA, DraraRaSDK.guohuaHost, role, temSales).also {
                        Logger.log("link = $it")
                    }
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE)
                    .let { it as ClipboardManager }
                    .setPrimaryClip(ClipData.newPlainText("link", copyLink))
                Toast.makeText(requireContext(), "已复制链接", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With no SDK config, rtc is never called and the view keeps its own default.
        return PromptView(requireContext()).apply {
            DraraRaSDK.config?.let {
                rtc(it.allowRtc)
            }
        }.also { promptView = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view so the coroutines and callbacks that outlive it find null instead of a
        // destroyed view.
        promptView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViewModel()

        // Storage sizes are read off the main thread and applied on Main. lifecycleScope follows
        // the fragment rather than the view, so the null-safe call covers a view destroyed in
        // between.
        lifecycleScope.launch(Dispatchers.IO) {
            val freeBytes = view.context.getFreeBytes()
            val totalBytes = view.context.getTotalBytes()

            launch(Dispatchers.Main) {
                promptView?.setStorage(freeBytes, totalBytes)
            }
        }

        //状态栏
        requireActivity().run {
            window.lightStatusBars(view, true)
            requireActivity().window.statusBarColor = colorInt(R.color.drarara_white)
            if (this is AppCompatActivity) {
                setHasOptionsMenu(true)
                // Makes the view's toolbar the activity's action bar, so android.R.id.home reaches
                // onOptionsItemSelected.
                setSupportActionBar(promptView?.titleView?.toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }

        promptView?.mbRecord?.onClick {
            // When the SDK flags the cloud config as stale, the dialog flow waits for the view
            // model's CloudTempConfigModel action.
            if (DraraRaSDK.needUpdateCloudConfig) {
                viewModel.obtainTempTencentCloud()
            } else {
                showLocationChooseDialog()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Repeats the action-bar setup because onStop clears it, so returning to this screen
        // restores the toolbar.
        requireActivity().run {
            if (this is AppCompatActivity) {
                setHasOptionsMenu(true)
                setSupportActionBar(promptView?.titleView?.toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Detaches this fragment's toolbar from the activity and withdraws its menu while the
        // screen is not visible.
        requireActivity().run {
            if (this is AppCompatActivity) {
                setHasOptionsMenu(false)
                setSupportActionBar(null)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            // The up arrow pops the back stack just as system back would.
            findNavController().navigateUp()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (shouldDestroy) {
            findNavController().navigateUp()
        }
    }

    companion object {
        /**
         * Action and extra keys used for the Intent that record builds alongside the deep link.
         */
        const val ACTION_START_RECORD = "ACTION_START_RECORD"
        const val KEY_TRANSACTION_ID = "key_transaction_id"
        const val KEY_RTC_ROOM_ID = "key_rtc_room_id"
        const val KEY_LOCATION_TYPE = "key_rtc_location_type"
    }
}
