/*
 * Runs a landscape recording session: onViewCreated asks for microphone, camera and location
 * permissions, and only the granted callback calls init, which wires the views, subscribes to
 * RecordViewModel and starts location. After that the view model's LiveData drives the screen:
 * record events set button labels, tabs and teardown, tip streams refill the tip list, UI models
 * open overlay views in RecordContainerView or start screen capture, and recognize events switch
 * face, ID card, face-ID and voice recognition in MediaManager on and off. Taps from list items
 * and overlays arrive as EventBus events, received only between onStart and onStop, and go back to
 * the view model.
 */
package com.drarara.record.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Point
import android.location.LocationManager
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.google.android.material.snackbar.Snackbar
import com.drarara.data.DraraRaSDK
import com.drarara.data.model.Template
import com.drarara.data.model.UIModel
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.drarara.data.type.TemplateType
import com.drarara.data.type.toRoleType
import com.drarara.data.type.toUserId
import com.drarara.media.MediaManager
import com.drarara.media.camera.TRTCCameraManager
import com.drarara.media.data.PreviewAndUserModel
import com.drarara.media.data.UserType
import com.drarara.media.face.FrameType
import com.drarara.media.screen.ScreenCapture
import com.drarara.media.trtc.TRTCParamBean
import com.drarara.media.voice.OnVoiceASRListener
import com.drarara.record.R
import com.drarara.record.data.model.AudioActionState
import com.drarara.record.data.model.LocalSignWrapModel
import com.drarara.record.data.model.PDFWrapModel
import com.drarara.record.data.model.PictureDisplayModel
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.RecordAction
import com.drarara.record.data.model.RecordState
import com.drarara.record.data.model.RecordStopActionState
import com.drarara.record.data.model.TencentSigErrorModel
import com.drarara.record.data.model.TencentSigModel
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.WeChatQRCodeModel
import com.drarara.record.data.model.WebWrapModel
import com.drarara.record.data.type.RecognitionAction
import com.drarara.record.data.type.RecognitionSource
import com.drarara.record.eventbus.DialogActionEvent
import com.drarara.record.eventbus.DialogActionType
import com.drarara.record.eventbus.RecordActionEvent
import com.drarara.record.eventbus.RecordActionType
import com.drarara.record.eventbus.RecordMessageEvent
import com.drarara.record.eventbus.RecordScrollEvent
import com.drarara.record.service.LocationService
import com.drarara.record.ui.dialog.DisplayPictureView
import com.drarara.record.ui.dialog.LocalSignatureView
import com.drarara.record.ui.dialog.PDFView
import com.drarara.record.ui.dialog.QrCodeView
import com.drarara.record.ui.dialog.WebDialogView
import com.drarara.record.ui.tab.TabBindView
import com.drarara.record.ui.tab.TabModel
import com.drarara.record.ui.type.audit.AuditItemModel
import com.drarara.record.ui.type.audit.AuditItemViewBind
import com.drarara.record.ui.type.audit.AuditScoreItemViewBind
import com.drarara.record.ui.type.audit.AuditScoreModel
import com.drarara.record.ui.type.template.CopyItemViewBind
import com.drarara.record.ui.type.template.FaceIDItemViewBind
import com.drarara.record.ui.type.template.IDCardItemViewBind
import com.drarara.record.ui.type.template.SignResultVoiceItemViewBind
import com.drarara.record.ui.type.template.SignVoiceItemViewBind
import com.drarara.record.ui.type.template.SignatureItemViewBind
import com.drarara.record.ui.type.template.TextItemViewBind
import com.drarara.record.ui.type.template.VoiceItemViewBind
import com.drarara.record.viewmodel.RecordViewModel
import com.drarara.record.viewmodel.updateVoiceRecognizeResultAction
import com.drarara.record.viewmodel.im.IMErrorModel
import com.drarara.record.viewmodel.im.IMModel
import com.drarara.record.viewmodel.im.getIMRecognizeUserId
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.hideSystemBars
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.showSystemBars
import com.weltevo.base.view.LoadingView
import com.weltevo.base.view.dialog.SimpleDialog
import logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import permissions.PermissionCallback
import permissions.PermissionRequester
import java.io.File
import java.util.ArrayList
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the session state that outlives single events: the navigation arguments, the lazily built
 * MediaManager and adapters, one cached instance per overlay view, and the isShowDialog and
 * hasInterrupted flags. Several members are internal, and the task objects launched here
 * (InitViewModelTask, StartRecordTask, SkipDialogTask, StopFaceRecognizeTask, LocationStarter) are
 * each given this fragment.
 */
internal class RecordFragment : Fragment() {

    /**
     * Scoped to this fragment by viewModels(), while every observer below is bound to
     * viewLifecycleOwner, so observers end with the view but the view model lives as long as the
     * fragment.
     */
    internal val recordViewModel by viewModels<RecordViewModel>()
    internal val args by navArgs<RecordFragmentArgs>()
    /**
     * Set by every onStop and never cleared in this class, so every onStart after the first stop
     * shows the interrupted dialog; the first onStart comes before any stop and shows nothing.
     */
    private var hasInterrupted = false
    /**
     * Read only to build fileName, so the video file name starts with the transaction id.
     */
    private val transactionId by lazy { args.transactionId }
    /**
     * Room number used for TRTC, for every RoleType.toUserId call and for trtcUserId.
     */
    internal val rtcRoomId by lazy { args.roomId }
    /**
     * A room id above zero marks a video call; with roomId 0 the bottom tool gets no room id and
     * remote location updates are not observed.
     */
    internal val isVideoCall by lazy { args.roomId > 0 }
    /**
     * Decides which remote parties exist and which preview shows each of them, as used by
     * startTRTC, getUserId and the face handlers.
     */
    internal val locationType by lazy { args.locationType }

    // Consumes touches so the tab pager can't be scrolled by hand.
    private val tabTouchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        // Returning true for every event, ACTION_DOWN included, sends the whole gesture to this
        // listener's empty onTouchEvent, so tab items receive no taps either; the tabs move only
        // through the scrollToPosition calls in the record observer.
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = true
    }

    /**
     * Backing list of tabAdapter; the record observer replaces its whole content whenever an event
     * carries tabs.
     */
    private val tabItems by lazy { arrayListOf<TabModel>() }
    private val tabAdapter by lazy {
        MultiTypeAdapter(tabItems).apply {
            register(TabModel::class.java, TabBindView())
        }
    }

    /**
     * Typed as Any because it holds either the single current TipWrapModel from secondTips or the
     * list from audit; both observers clear it before filling, so the two kinds never mix.
     */
    private val tipItems by lazy { arrayListOf<Any>() }
    private val tipAdapter by lazy {
        MultiTypeAdapter(tipItems).apply {
            // One-to-many registration: for each TipWrapModel the linker returns the class of the
            // binder to use, so TipBinderSelector must answer with one of the eight binders listed
            // in to().
            register(TipWrapModel::class)
                .to(
                    TextItemViewBind(),
                    VoiceItemViewBind(), SignatureItemViewBind(), SignResultVoiceItemViewBind(),
                    SignVoiceItemViewBind(),
                    CopyItemViewBind(),
                    IDCardItemViewBind(),
                    FaceIDItemViewBind()
                )
                .withKotlinClassLinker { position, item ->
                    // Picks the tip layout from the template type of the tip.
                    TipBinderSelector(position, item)
                }
            // Audit rows use plain one-to-one registrations and appear when the audit observer
            // fills tipItems.
            register(AuditScoreModel::class.java, AuditScoreItemViewBind())
            register(AuditItemModel::class.java, AuditItemViewBind())
        }
    }
    /**
     * Default vertical LinearLayoutManager; with that orientation canScrollVertically returns
     * true, which the RecordScrollEvent handler checks before scrolling.
     */
    private val tipLayoutManager by lazy {
        LinearLayoutManager(context).apply {
            isSmoothScrollbarEnabled = true
        }
    }

    /**
     * Built on first access, which reads containerView and requireContext, so nothing may touch it
     * before onCreateView has set containerView. The camera manager draws into the same
     * salesmanPreview.preview that the local PreviewAndUserModel names, and the local user id is
     * RoleType.SALESMAN.toUserId(rtcRoomId).
     */
    internal val mediaManager: MediaManager by lazy {
        MediaManager(
            context = requireContext().applicationContext,
            cameraManager = TRTCCameraManager(
                cameraPreviewView = containerView.salesmanPreview.preview
            ),
            previewAndUserModel = PreviewAndUserModel(
                preview = containerView.salesmanPreview.preview,
                faceGraphicOverlay = containerView.salesmanPreview.faceGraphicOverlay,
                userType = UserType.LOCAL,
                userId = RoleType.SALESMAN.toUserId(rtcRoomId)
            )
        )
    }

    /**
     * Fixed at first access: the timestamp is taken once, so later reads in this fragment give the
     * same name, e.g. transactionId T1 read at 1234567 ms gives T1_1234567.
     */
    internal val fileName by lazy {
        "${transactionId}_${System.currentTimeMillis()}"
    }

    /**
     * App-specific DCIM directory, a separator, then fileName plus .mp4; handed to
     * startScreenCapture as destinationFile.
     */
    private val videoOutputPath by lazy {
        "${requireContext().getExternalFilesDir(Environment.DIRECTORY_DCIM)}${File.separator}$fileName.mp4"
    }

    /**
     * TRTC user id of this device, e.g. room 42 gives salesman_42; reused when the user signature
     * is requested again from showUserSigErrorDialog.
     */
    internal val trtcUserId by lazy {
        "salesman_${rtcRoomId}"
    }

    /**
     * Root view created in onCreateView; it holds the previews, the bottom tool, both pagers and
     * every overlay passed to showDialogContent.
     */
    internal lateinit var containerView: RecordContainerView

    /**
     * Guards the five SimpleDialog helpers: each shows a dialog only while this is false, sets it
     * after show, and clears it in its button callbacks.
     */
    private var isShowDialog: Boolean = false

    /**
     * Overlays are cached after first use so repeated show calls reuse one instance. loadingView
     * is kept for the fragment's life and only hidden, while the other five fields are set back to
     * null by the CLOSE handler so the next show builds a fresh view.
     */
    private var loadingView: LoadingView? = null
    private var localSignatureView: LocalSignatureView? = null
    private var pdfView: PDFView? = null
    private var pictureDisplayView: DisplayPictureView? = null
    private var qrCodeView: QrCodeView? = null
    private var webDialogView: WebDialogView? = null

    private var snackBar: Snackbar? = null

    /**
     * Id of the tip on screen; -1 before the first tip, so a first tip with any other id counts as
     * a change.
     */
    private var currentTipId: Int = -1

    /**
     * Shows the system bars, then pops this fragment off the navigation back stack; both steps are
     * posted to the main dispatcher, so they run after the current callback returns, bars first.
     */
    private fun exit() {
        showSystemBars()
        lifecycleScope.launch(Dispatchers.Main) {
            findNavController().popBackStack()
        }
    }

    /**
     * Needs at least one of the GPS and network providers enabled; with both off it only shows a
     * toast and neither LocationService nor LocationStarter is started.
     */
    private fun getLocation() {
        val lm: LocationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val net = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (gps.not() && net.not()) {
            containerView.showToast("定位失败，请打开定位/位置信息功能")
        } else {
            val context = requireContext()
            context.startService(Intent(context, LocationService::class.java))
            lifecycleScope.launch(Dispatchers.Main) {
                LocationStarter(context, this@RecordFragment).start()
            }
        }
    }

    /**
     * Maps a recognition source to the user id passed as originUserId to startAudioRecognize,
     * based on who is remote in this location type: e.g. SEPARATE_EACH_OTHER with REMOTE_2 gives
     * RoleType.INSURED.toUserId(rtcRoomId), while LOCAL, ALL and every ALL_TOGETHER case give
     * null.
     */
    private fun getUserId(recognitionSource: RecognitionSource): String? {
        // The when has no else, so a new LocationType value stops this compiling until it is
        // mapped; the same holds in startFaceIDRecognize, stopFaceIDRecognize and startTRTC.
        val roleType: RoleType? = when (locationType) {
            LocationType.WITH_POLICYHOLDER -> when {
                recognitionSource == RecognitionSource.REMOTE_1 -> RoleType.INSURED
                else -> null
            }
            LocationType.WITH_INSURED, LocationType.POLICYHOLDER_WITH_INSURED -> when {
                recognitionSource == RecognitionSource.REMOTE_1 -> RoleType.POLICYHOLDER
                else -> null
            }
            LocationType.SEPARATE_EACH_OTHER -> when (recognitionSource) {
                RecognitionSource.REMOTE_1 -> RoleType.POLICYHOLDER
                RecognitionSource.REMOTE_2 -> RoleType.INSURED
                else -> null
            }
            LocationType.ALL_TOGETHER -> null
        }
        return roleType?.toUserId(rtcRoomId)
    }

    /**
     * Posted to the main dispatcher; called from onViewCreated and from the screen-capture onStart
     * callback.
     */
    private fun hideSystemBars() {
        lifecycleScope.launch(Dispatchers.Main) {
            requireActivity().window.hideSystemBars(containerView)
        }
    }

    /**
     * initView attaches the adapters and layout manager before initViewModel registers the
     * observers that fill them, and getLocation runs last.
     */
    private fun init() {
        initView()
        initViewModel()
        getLocation()
    }

    private fun initView() {
        containerView.bottomTool.also { toolView ->
            toolView.switchCamera.onClick {
                // Passing the negated current state to switchCamera toggles between front and rear
                // each tap.
                val front = mediaManager.cameraManager.isFrontCamera
                mediaManager.cameraManager.switchCamera(!front)
            }
            toolView.nextStep.onClick {
                // In WAIT the right button starts recording; in any other state it advances one
                // step, matching the labels set by setBottomButton.
                if (recordViewModel.recordState == RecordState.WAIT) {
                    startRecord()
                } else {
                    recordViewModel.onNextStep()
                }
            }
            toolView.previousStep.onClick {
                // In WAIT the left button asks to leave the session; in every later state it steps
                // back.
                if (recordViewModel.recordState == RecordState.WAIT) {
                    showExitDialogFragment()
                } else {
                    recordViewModel.onPreviousStep()
                }
            }
        }

        // Only video calls show the room id on the bottom tool.
        if (isVideoCall) {
            containerView.bottomTool.setRTCRoomId(rtcRoomId.toString())
        }

        containerView.tabPager.apply {
            adapter = tabAdapter
            addOnItemTouchListener(tabTouchListener)
            // A transparent 1 dp divider only adds spacing between the horizontal tabs.
            addItemDecoration(
                MaterialDividerItemDecoration(
                    requireContext(),
                    MaterialDividerItemDecoration.HORIZONTAL
                ).apply {
                    dividerThickness = 1.dp
                    setDividerColorResource(context, android.R.color.transparent)
                }
            )
        }

        containerView.tipPager.apply {
            adapter = tipAdapter
            layoutManager = tipLayoutManager
        }

        // Labels the local preview with the location type and the salesman role.
        containerView.salesmanPreview.setLocation(locationType, RoleType.SALESMAN)
    }

    private fun initViewModel() {
        // InitViewModelTask starts in lifecycleScope before the observers below are registered.
        lifecycleScope.launch {
            InitViewModelTask(this@RecordFragment).run()
        }

        // Each event carries a one-shot action and lasting state: contentIfNotHandled hands out
        // the action once, while peekContent is read on every delivery, so a resubscribed observer
        // re-applies button labels and tabs without repeating EXIT, FINISHING or FINISHED.
        recordViewModel.record.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.also {
                when (it.action) {
                    RecordAction.EXIT -> showExitDialogFragment()

                    // Stops recording, then TRTC, then releases MediaManager; an INTERRUPT stop
                    // leaves at once, while any other stop stays on screen until a FINISHED action
                    // calls exit.
                    RecordAction.FINISHING -> {
                        mediaManager.stopRecord()
                        mediaManager.stopTrtc()
                        mediaManager.release()
                        if (it.recordStopActionState == RecordStopActionState.INTERRUPT) {
                            exit()
                        }
                    }
                    RecordAction.FINISHED -> exit()

                    // Stepping back calls hideDialog and clears the face size and ID card
                    // foregrounds on the salesman and policyholder previews.
                    RecordAction.PREVIOUS -> {
                        containerView.hideDialog()
                        containerView.salesmanPreview.hideFaceSize()
                        containerView.policyholderPreview.hideFaceSize()
                        containerView.salesmanPreview.hideCameraPreviewIDCardForeground()
                        containerView.policyholderPreview.hideCameraPreviewIDCardForeground()
                    }
                    else -> {}
                }
            }
            event.peekContent().also {
                it.state?.also { setBottomButton(it) }

                // Replaces the tab list, then scrolls to every selected tab in order, so with
                // several selected the last one ends in view, and with none selected the pager
                // keeps its position.
                it.tabs?.also { new ->
                    tabItems.clear()
                    tabItems.addAll(new)
                    tabAdapter.notifyDataSetChanged()
                    new.forEachIndexed { index, tabModel ->
                        if (tabModel.tabSelected) {
                            containerView.tabPager.scrollToPosition(index)
                        }
                    }
                }
            }
        }

        // Only the latest tip is listed. The overlay is hidden only when the tip id changes, e.g.
        // ids 5, 5, 6 hide it on the first and third values but not the second, so updates to the
        // same tip keep a dialog open.
        recordViewModel.secondTips.observe(viewLifecycleOwner) {
            tipItems.clear()
            if (currentTipId != it.tip.id) {
                currentTipId = it.tip.id
                containerView.hideDialog()
            }
            tipItems.add(it)
            tipAdapter.notifyDataSetChanged()
        }

        // A cached PDFView receives the new state; otherwise a new one is built and shown, which
        // also disables the bottom tool.
        recordViewModel.pdfDialog.observe(viewLifecycleOwner) {
            if (pdfView != null) {
                pdfView?.updateState(it)
            } else {
                showPDF(it)
            }
        }

        recordViewModel.requestState.observe(viewLifecycleOwner) {
            onUIModelChanged(it)
        }

        // Dispatches on recognition kind and action; actions other than START and STOP and unknown
        // kinds are ignored, and voice STOP does not look at the source.
        recordViewModel.recognize.observe(viewLifecycleOwner) {
            when (it.type) {
                is Recognize.VoiceRecognize -> {
                    when (it.action) {
                        RecognitionAction.START -> startVoiceRecognize(it.source)
                        RecognitionAction.STOP -> stopVoiceRecognize()
                        else -> {}
                    }
                }
                is Recognize.FaceRecognize -> {
                    when (it.action) {
                        RecognitionAction.START -> startFaceRecognize(it.source)
                        RecognitionAction.STOP -> stopFaceRecognize(it.source)
                        else -> {}
                    }
                }
                is Recognize.IDCardRecognize -> {
                    when (it.action) {
                        RecognitionAction.START -> startIDCardRecognize(it.source)
                        RecognitionAction.STOP -> stopIDCardRecognize(it.source)
                        else -> {}
                    }
                }
                is Recognize.FaceIDAuthRecognize -> {
                    when (it.action) {
                        RecognitionAction.START -> startFaceIDRecognize(it.source)
                        RecognitionAction.STOP -> stopFaceIDRecognize(it.source)
                        else -> {}
                    }
                }
                else -> {}
            }
        }

        recordViewModel.message.observe(viewLifecycleOwner) {
            onToastEvent(it)
        }

        recordViewModel.skip.observe(viewLifecycleOwner) {
            onSkipEvent(it)
        }

        // Audit results replace the tip list, dropping the current TipWrapModel until secondTips
        // emits again.
        recordViewModel.audit.observe(viewLifecycleOwner) {
            tipItems.clear()
            tipItems.addAll(it)
            tipAdapter.notifyDataSetChanged()
        }

        // Addresses of remote users are shown only in video calls.
        if (isVideoCall) {
            recordViewModel.location.observe(viewLifecycleOwner) {
                onLocationUpdated(it)
            }
        }
    }

    /**
     * Handles three independent parts of one model in order: info opens an overlay or starts
     * screen capture, the loading flag shows or hides the loading view, and action shows an error
     * dialog. Unlisted info or action types are ignored.
     */
    private fun onUIModelChanged(uiModel: UIModel<*>) {
        when (val info = uiModel.info) {
            is WeChatQRCodeModel -> showQRCode(info)
            is LocalSignWrapModel -> showLocalSignatureView(info)
            is WebWrapModel -> showWebDialogView(info)
            is PictureDisplayModel -> showAgentLicense(info)
            is TencentSigModel -> startScreenCapture(info)
        }
        // LoadingView sits at elevation 10 against 2 for the other overlays, so it covers an
        // overlay opened by the same model.
        if (uiModel.showLoadingView) {
            showLoadingView()
        } else {
            // Nothing to hide if the loading view was never created.
            loadingView?.also { containerView.hideDialog(it) }
        }
        uiModel.action?.also {
            when (it) {
                is TencentSigErrorModel -> showUserSigErrorDialog(it.message)
                is IMErrorModel -> showIMErrorDialog(it)
            }
        }
    }

    /**
     * One-shot: a message already handled is not shown again when the observer resubscribes.
     */
    private fun onToastEvent(it: LiveDataEvent<String>) {
        it.contentIfNotHandled?.also {
            containerView.showToast(it)
        }
    }

    private fun onSkipEvent(it: LiveDataEvent<String>) {
        it.contentIfNotHandled?.also {
            showSkipDialog(it)
        }
    }

    /**
     * Ids that toRoleType cannot map return early; each known role writes the address onto its own
     * preview.
     */
    private fun onLocationUpdated(location: IMModel.Location) {
        when (location.userId.toRoleType ?: return) {
            RoleType.SALESMAN -> containerView.salesmanPreview.showAddress(location.address)
            RoleType.POLICYHOLDER -> containerView.policyholderPreview.showAddress(location.address)
            RoleType.INSURED -> containerView.insuredPreview.showAddress(location.address)
            else -> {}
        }
    }

    /**
     * Sets both button labels per state, e.g. RECORD_FINISHED turns the next button into the voice
     * audit action and AUDIT into saving the video; unlisted states leave the labels as they were.
     */
    private fun setBottomButton(state: RecordState) {
        when (state) {
            RecordState.WAIT -> {
                containerView.bottomTool.previousStep.setText(R.string.drarara_fragment_record_step_exit)
                containerView.bottomTool.nextStep.setText(R.string.drarara_fragment_record_step_start_record)
            }
            RecordState.RECORD, RecordState.RERECORD -> {
                containerView.bottomTool.previousStep.setText(R.string.drarara_fragment_record_step_previous)
                containerView.bottomTool.nextStep.setText(R.string.drarara_fragment_record_step_next)
            }
            RecordState.RECORD_FINISHED -> {
                containerView.bottomTool.previousStep.setText(R.string.drarara_fragment_record_step_previous)
                containerView.bottomTool.nextStep.setText(R.string.drarara_fragment_record_voice_audit)
            }
            RecordState.AUDIT -> {
                containerView.bottomTool.previousStep.setText(R.string.drarara_fragment_record_step_previous)
                containerView.bottomTool.nextStep.setText(R.string.drarara_fragment_record_save_video)
            }
            else -> {
            }
        }
    }

    /**
     * Reuses the cached DisplayPictureView or builds one, loads the model and shows it; the bottom
     * tool stays disabled until the CLOSE branch for this view enables it.
     */
    private fun showAgentLicense(info: PictureDisplayModel) {
        val view = pictureDisplayView ?: DisplayPictureView(requireContext()).apply {
            elevation = 2.dpFloat
            layoutParams = frameLayoutParams(
                width = matchParent,
                height = matchParent
            )
            pictureDisplayView = this
        }
        view.setModel(info)
        containerView.showDialogContent(view)
        containerView.bottomTool.isEnabled = false
    }

    /**
     * Confirming calls startFinishRecord with INTERRUPT, and a FINISHING action carrying INTERRUPT
     * makes the record observer exit right away; cancelling only clears the flag.
     */
    private fun showExitDialogFragment() {
        if (isShowDialog.not()) {
            val dialog = SimpleDialog.newInstance(
                title = getString(R.string.drarara_fragment_record_exit_title),
                message = getString(R.string.drarara_fragment_record_exit_content),
                positiveButtonHint = getString(android.R.string.ok),
                negativeButtonHint = getString(android.R.string.cancel),
                R.layout.drarara_fragment_simple_dialog
            )
            dialog.setPositiveCallback {
                recordViewModel.startFinishRecord(RecordStopActionState.INTERRUPT)
                isShowDialog = false
            }
            dialog.setNegativeCallback { isShowDialog = false }
            dialog.show(childFragmentManager, null)
            isShowDialog = true
        }
    }

    /**
     * Offers a single exit button, which stops recording with INTERRUPT; there is no cancel path.
     */
    private fun showIMErrorDialog(errorModel: IMErrorModel) {
        if (isShowDialog.not()) {
            val dialog = SimpleDialog.newInstance(
                title = getString(R.string.drarara_dialog_error_title),
                message = errorModel.message,
                positiveButtonHint = getString(R.string.drarara_dialog_button_exit),
                negativeButtonHint = null,
                R.layout.drarara_fragment_simple_dialog
            )
            dialog.setPositiveCallback {
                recordViewModel.startFinishRecord(RecordStopActionState.INTERRUPT)
                isShowDialog = false
            }
            dialog.show(childFragmentManager, null)
            isShowDialog = true
        }
    }

    /**
     * Shown from onStart after the fragment has been stopped; its single button stops recording
     * with INTERRUPT.
     */
    private fun showInterruptedDialog() {
        if (isShowDialog.not()) {
            val dialog = SimpleDialog.newInstance(
                title = getString(R.string.drarara_dialog_error_title),
                message = "程序进入后台， 取消录制",
                positiveButtonHint = getString(R.string.drarara_dialog_button_exit),
                negativeButtonHint = null,
                R.layout.drarara_fragment_simple_dialog
            )
            dialog.setPositiveCallback {
                recordViewModel.startFinishRecord(RecordStopActionState.INTERRUPT)
                isShowDialog = false
            }
            dialog.show(childFragmentManager, null)
            isShowDialog = true
        }
    }

    /**
     * Reuses one LoadingView for the fragment's life; unlike the other overlays it does not
     * disable the bottom tool.
     */
    private fun showLoadingView() {
        val view = loadingView ?: LoadingView(requireContext()).apply {
            elevation = 10.dpFloat
            layoutParams = frameLayoutParams(
                width = matchParent,
                height = matchParent
            )
            loadingView = this
        }
        containerView.showDialogContent(view)
    }

    /**
     * Reuses or builds the signature overlay, sets the model and its subtitle, shows it and
     * disables the bottom tool until its CLOSE event.
     */
    private fun showLocalSignatureView(info: LocalSignWrapModel) {
        val view = localSignatureView ?: LocalSignatureView(requireContext()).apply {
            elevation = 2.dpFloat
            layoutParams = frameLayoutParams(
                width = matchParent,
                height = matchParent
            )
            localSignatureView = this
        }
        view.setLocalSignWrapModel(info)
        view.title.setSubtitle(
            "签字",
            subtitleColorInt = view.context.colorInt(R.color.drarara_white)
        )
        containerView.showDialogContent(view)
        containerView.bottomTool.isEnabled = false
    }

    /**
     * Called only when no PDFView is cached; the PDF CLOSE branch enables the bottom tool again
     * and sets the field back to null.
     */
    private fun showPDF(model: PDFWrapModel) {
        val view = pdfView ?: PDFView(requireContext()).apply {
            elevation = 2.dpFloat
            layoutParams = frameLayoutParams(
                width = matchParent,
                height = matchParent
            )
            pdfView = this
        }
        view.setTipWrapModel(model, 0)
        containerView.showDialogContent(view)
        containerView.bottomTool.isEnabled = false
    }

    /**
     * Builds the QR overlay text from the current tip: COPY tips use the copy title format and
     * every other type the signature format, and the role description and executeName come from
     * the four templates that carry them, else two empty strings. With no current tip nothing is
     * shown.
     */
    private fun showQRCode(qrCode: WeChatQRCodeModel) {
        recordViewModel.secondTips.value?.also {
            val titleId = when (it.tip.templateType) {
                TemplateType.COPY -> R.string.drarara_fragment_record_copy_qr_code_format
                else -> R.string.drarara_fragment_record_signature_qr_code_format
            }
            val target = when (val template = it.tip.template) {
                is Template.SignatureVoice -> template.executeRole.desc to template.executeName
                is Template.Signature -> template.executeRole.desc to template.executeName
                is Template.PDFSignature -> template.executeRole.desc to template.executeName
                is Template.Copy -> template.executeRole.desc to template.executeName
                else -> "" to ""
            }
            showQrCode(
                target.first,
                target.second,
                titleId,
                qrCode.qrCode
            )
        }
    }

    /**
     * Title, tips and bitmap are set only when the view is created, so a cached view is shown
     * unchanged until CLOSE nulls qrCodeView. Unlike the other overlays it leaves the bottom tool
     * enabled, and its CLOSE branch does not change it.
     */
    private fun showQrCode(
        target: String,
        name: String,
        titleId: Int,
        bitmap: Bitmap?
    ) {
        val view = qrCodeView ?: QrCodeView(requireContext()).apply {
            layoutParams = frameLayoutParams(
                width = matchParent,
                height = matchParent
            )
            setTitle(300)
            setTips(target, name, titleId)
            setQrCode(bitmap)
            qrCodeView = this
        }
        containerView.showDialogContent(view)
    }

    /**
     * Confirming runs SkipDialogTask on the IO dispatcher; cancelling only clears the flag.
     */
    private fun showSkipDialog(message: String) {
        if (isShowDialog.not()) {
            val dialog = SimpleDialog.newInstance(
                title = getString(R.string.drarara_fragment_record_exit_title),
                message = message,
                positiveButtonHint = getString(R.string.drarara_fragment_record_tips_skip),
                negativeButtonHint = getString(android.R.string.cancel),
                R.layout.drarara_fragment_simple_dialog
            )
            dialog.setPositiveCallback {
                lifecycleScope.launch(Dispatchers.IO) {
                    SkipDialogTask(this@RecordFragment).run()
                }
                isShowDialog = false
            }
            dialog.setNegativeCallback { isShowDialog = false }
            dialog.show(childFragmentManager, null)
            isShowDialog = true
        }
    }

    /**
     * Posted to the main dispatcher; called from exit and onStop.
     */
    private fun showSystemBars() {
        lifecycleScope.launch(Dispatchers.Main) {
            requireActivity().window.showSystemBars(containerView)
        }
    }

    /**
     * Retry asks the view model for a new user signature for trtcUserId and keeps the screen;
     * cancel leaves through exit.
     */
    private fun showUserSigErrorDialog(message: String) {
        if (isShowDialog.not()) {
            val dialog = SimpleDialog.newInstance(
                title = getString(R.string.drarara_dialog_error_title),
                message = message,
                positiveButtonHint = getString(R.string.drarara_dialog_button_retry),
                negativeButtonHint = getString(R.string.drarara_dialog_button_cancel),
                R.layout.drarara_fragment_simple_dialog
            )
            dialog.setPositiveCallback {
                recordViewModel.obtainUserSign(trtcUserId)
                isShowDialog = false
            }
            dialog.setNegativeCallback {
                exit()
                isShowDialog = false
            }
            dialog.show(childFragmentManager, null)
            isShowDialog = true
        }
    }

    /**
     * Reuses or builds the web overlay; the CLOSE and CLOSE_AND_NEXT branches destroy it, set the
     * field to null and enable the bottom tool.
     */
    private fun showWebDialogView(model: WebWrapModel) {
        val view = webDialogView ?: WebDialogView(requireContext()).apply {
            elevation = 2.dpFloat
            layoutParams = frameLayoutParams(
                width = matchParent,
                height = matchParent
            )
            webDialogView = this
        }
        view.setModel(model)
        containerView.showDialogContent(view)
        containerView.bottomTool.isEnabled = false
    }

    /**
     * Captures a frame for the tip's template and hands the bitmap to the view model. FaceId asks
     * getIMRecognizeUserId which users to capture: with none it snaps with a null user id and
     * drops a null bitmap silently, otherwise it snaps each user id and toasts on any null bitmap.
     * IDCard snaps with a null user id; other templates do nothing.
     */
    private fun snapshot(template: Template) {
        when (template) {
            is Template.FaceId -> {
                val userIds = template.getIMRecognizeUserId(
                    location = locationType,
                    index = rtcRoomId
                )
                if (userIds.isEmpty()) {
                    mediaManager.cameraManager.onSnapshot(null) {
                        if (it != null) {
                            updateFaceIdInfo(it)
                        }
                    }
                } else {
                    userIds.forEach { userId ->
                        mediaManager.cameraManager.onSnapshot(userId) {
                            if (it == null) {
                                containerView.showToast("未捕捉到图像")
                            } else {
                                updateFaceIdInfo(it)
                            }
                        }
                    }
                }
            }
            is Template.IDCard -> {
                mediaManager.cameraManager.onSnapshot(null) { bitmap ->
                    if (bitmap != null) {
                        updateIDCardInfo(bitmap)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Picks the preview for the face-ID foreground: REMOTE_1 is the party startTRTC puts in the
     * REMOTE1 slot for this location type, e.g. WITH_POLICYHOLDER gives the insured preview, and
     * ALL_TOGETHER, which has no remote party, falls back to the salesman preview.
     */
    private fun startFaceIDRecognize(recognitionSource: RecognitionSource) {
        when (recognitionSource) {
            RecognitionSource.REMOTE_1 -> {
                when (locationType) {
                    LocationType.WITH_POLICYHOLDER -> containerView.insuredPreview
                    LocationType.WITH_INSURED, LocationType.POLICYHOLDER_WITH_INSURED, LocationType.SEPARATE_EACH_OTHER -> containerView.policyholderPreview
                    LocationType.ALL_TOGETHER -> containerView.salesmanPreview
                }.showFaceForeground()
            }
            RecognitionSource.REMOTE_2 -> containerView.insuredPreview.showFaceForeground()
            RecognitionSource.LOCAL -> containerView.salesmanPreview.showFaceForeground()
            else -> {}
        }
    }

    /**
     * Starts recognition on screen frames and shows each result on the previews for the source:
     * single sources put the first value on their own preview, REMOTE_1 following the same
     * location mapping as startTRTC, while ALL spreads the three values over the salesman,
     * policyholder and insured previews. Results reach the view model only when all three values
     * are non-null.
     */
    private fun startFaceRecognize(recognitionSource: RecognitionSource) {
        Logger.debug("开始人脸识别: $recognitionSource")
        // Mirrors stopFaceRecognize, which hides this overlay again for LOCAL.
        if (recognitionSource == RecognitionSource.LOCAL) {
            containerView.salesmanPreview.showCameraPreviewGraphicOverlay()
        }
        mediaManager.startFaceRecognize(FrameType.SCREEN_FRAME) { localScore, text, text2 ->
            when (recognitionSource) {
                RecognitionSource.REMOTE_1 -> {
                    if (locationType == LocationType.WITH_POLICYHOLDER) {
                        containerView.insuredPreview.showFaceSize(localScore)
                    } else {
                        containerView.policyholderPreview.showFaceSize(localScore)
                    }
                }
                RecognitionSource.REMOTE_2 -> containerView.insuredPreview.showFaceSize(localScore)
                RecognitionSource.LOCAL -> containerView.salesmanPreview.showFaceSize(localScore)
                RecognitionSource.ALL -> {
                    containerView.salesmanPreview.showFaceSize(localScore)
                    containerView.policyholderPreview.showFaceSize(text)
                    containerView.insuredPreview.showFaceSize(text2)
                }
                else -> {}
            }
            if (localScore != null && text != null && text2 != null) {
                recordViewModel.updateFaceRecognizeResult(localScore, text, text2)
            }
        }
    }

    /**
     * Only the local source switches cameras: false selects the rear camera for the card, since
     * initView toggles with the negated isFrontCamera, and stopIDCardRecognize switches back to
     * front.
     */
    private fun startIDCardRecognize(recognitionSource: RecognitionSource) {
        if (recognitionSource == RecognitionSource.LOCAL) {
            mediaManager.cameraManager.switchCamera(false)
            containerView.salesmanPreview.showCameraPreviewIDCardForeground()
        }
    }

    /**
     * launch on Dispatchers.Main posts the coroutine, so recordViewModel.startRecord below runs
     * first; the coroutine then starts the timer on main and runs StartRecordTask on IO.
     */
    private fun startRecord() {
        lifecycleScope.launch(Dispatchers.Main) {
            containerView.startTime()
            withContext(Dispatchers.IO) {
                StartRecordTask(this@RecordFragment).run()
            }
        }
        recordViewModel.startRecord()
    }

    /**
     * Starts camera preview and audio capture, then asks MediaManager to capture the screen at the
     * display's real size, which includes the bar areas, and its density into videoOutputPath.
     * Recording and TRTC begin only in the listener's onStart; refusal leaves the screen and
     * errors only show a toast. Nothing is captured unless the activity is an AppCompatActivity.
     */
    private fun startScreenCapture(model: TencentSigModel) {
        mediaManager.cameraManager.startPreview()
        mediaManager.startAudioCapture(requireContext().applicationContext)
        val defaultDisplay = requireActivity().window.windowManager.defaultDisplay
        val point = Point()
        defaultDisplay.getRealSize(point)
        val screenWidth = point.x
        val screenHeight = point.y
        val screenDpi = resources.displayMetrics.densityDpi

        val listener = object : ScreenCapture.ScreenCaptureListener {
            override fun onError(errorMessage: String) {
                Logger.debug("录制出错")
                containerView.showToast(errorMessage)
            }

            override fun onStart() {
                Logger.debug("开始录制")
                hideSystemBars()

                mediaManager.startRecord()
                // TRTC starts from a main-thread coroutine after mediaManager.startRecord has been
                // called.
                lifecycleScope.launch(Dispatchers.Main) {
                    startTRTC(model)
                }
            }

            override fun onUserRefuse() {
                Logger.debug("录制拒绝")
                exit()
            }
        }

        (requireActivity() as? AppCompatActivity)?.also {
            mediaManager.startScreenCapture(
                activity = it,
                width = screenWidth,
                height = screenHeight,
                dpi = screenDpi,
                destinationFile = videoOutputPath,
                listener = listener
            )
        }

        // Volume is rounded for the progress bar, e.g. 42.6 becomes 43.
        mediaManager.volume.observe(viewLifecycleOwner) {
            containerView.bottomTool.volume.setProgress(it.roundToInt())
        }
    }

    /**
     * Lists one preview per remote party for this location type, then joins the room with
     * trtcUserId and the signature; ALL_TOGETHER has no remote party and returns without starting
     * TRTC. The callback reports users entering (isAdd true) or leaving: entering adds that role's
     * preview, labels it and sends the location to that user, leaving shows a toast and removes
     * it. Other roles are ignored.
     */
    internal fun startTRTC(model: TencentSigModel) {
        val previewAndUserModels: ArrayList<PreviewAndUserModel> = when (locationType) {
            LocationType.WITH_POLICYHOLDER -> {
                arrayListOf(
                    PreviewAndUserModel(
                        preview = containerView.insuredPreview.preview,
                        faceGraphicOverlay = containerView.insuredPreview.faceGraphicOverlay,
                        userType = UserType.REMOTE1,
                        userId = RoleType.INSURED.toUserId(rtcRoomId)
                    )
                )
            }
            LocationType.WITH_INSURED, LocationType.POLICYHOLDER_WITH_INSURED -> {
                arrayListOf(
                    PreviewAndUserModel(
                        preview = containerView.policyholderPreview.preview,
                        faceGraphicOverlay = containerView.policyholderPreview.faceGraphicOverlay,
                        userType = UserType.REMOTE1,
                        userId = RoleType.POLICYHOLDER.toUserId(rtcRoomId)
                    )
                )
            }
            LocationType.ALL_TOGETHER -> {
                return
            }
            LocationType.SEPARATE_EACH_OTHER -> {
                arrayListOf(
                    PreviewAndUserModel(
                        preview = containerView.policyholderPreview.preview,
                        faceGraphicOverlay = containerView.policyholderPreview.faceGraphicOverlay,
                        userType = UserType.REMOTE1,
                        userId = RoleType.POLICYHOLDER.toUserId(rtcRoomId)
                    ),
                    PreviewAndUserModel(
                        preview = containerView.insuredPreview.preview,
                        faceGraphicOverlay = containerView.insuredPreview.faceGraphicOverlay,
                        userType = UserType.REMOTE2,
                        userId = RoleType.INSURED.toUserId(rtcRoomId)
                    )
                )
            }
        }

        mediaManager.startTrtc(
            previewAndUserModels,
            TRTCParamBean(model.sdkAppId, trtcUserId, rtcRoomId, model.userSig)
        ) { userId, isAdd ->
            when (val role = userId.toRoleType ?: return@startTrtc) {
                RoleType.POLICYHOLDER ->
                    if (isAdd) {
                        containerView.addPolicyholderPreviewView()
                        containerView.policyholderPreview.setLocation(locationType, role)
                        recordViewModel.sendLocationToUser(userId)
                    } else {
                        containerView.showToast("投保人已经退出房间")
                        containerView.removePolicyholderPreviewView()
                    }
                RoleType.INSURED ->
                    if (isAdd) {
                        containerView.addInsuredPreviewView()
                        containerView.insuredPreview.setLocation(locationType, role)
                        recordViewModel.sendLocationToUser(userId)
                    } else {
                        containerView.showToast("被保人已经退出房间")
                        containerView.removeInsuredPreviewView()
                    }
                else -> {}
            }
        }
    }

    /**
     * Runs only with an AppCompatActivity and a non-null DraraRaSDK.cloudTempConfig, otherwise
     * returns without starting. getUserId picks originUserId from the source, and each result goes
     * to the view model as text, a null result as an empty string.
     */
    private fun startVoiceRecognize(recognitionSource: RecognitionSource) {
        (requireActivity() as? AppCompatActivity)?.also {
            val model = DraraRaSDK.cloudTempConfig ?: return@also
            mediaManager.startAudioRecognize(
                context = it.applicationContext,
                appId = model.appId.toInt(),
                projectId = model.projectId,
                secretId = model.secretId,
                secretKey = model.secretKey,
                token = model.token,
                originUserId = getUserId(recognitionSource),
                onVoiceASRListener = object : OnVoiceASRListener {
                    override fun onASRStart() {
                        Logger.debug("voice recognize start")
                    }

                    override fun onASRStop() {
                        Logger.debug("voice recognize stop")
                    }

                    override fun onResultBack(content: String?) {
                        recordViewModel.updateVoiceRecognizeResultAction(content ?: "")
                    }
                }
            )
        }
    }

    /**
     * Same preview choice as startFaceIDRecognize, so the foreground shown there is hidden here.
     */
    private fun stopFaceIDRecognize(recognitionSource: RecognitionSource) {
        when (recognitionSource) {
            RecognitionSource.REMOTE_1 -> {
                when (locationType) {
                    LocationType.WITH_POLICYHOLDER -> containerView.insuredPreview
                    LocationType.WITH_INSURED, LocationType.POLICYHOLDER_WITH_INSURED, LocationType.SEPARATE_EACH_OTHER -> containerView.policyholderPreview
                    LocationType.ALL_TOGETHER -> containerView.salesmanPreview
                }.hideFaceForeground()
            }
            RecognitionSource.REMOTE_2 -> containerView.insuredPreview.hideFaceForeground()
            RecognitionSource.LOCAL -> containerView.salesmanPreview.hideFaceForeground()
            else -> {}
        }
    }

    /**
     * LOCAL hides the overlay shown by startFaceRecognize and uses LOCAL_FRAME; every other source
     * uses SCREEN_FRAME. Recognition stops before StopFaceRecognizeTask runs with that frame type.
     */
    private fun stopFaceRecognize(recognitionSource: RecognitionSource) {
        val frameType = if (recognitionSource == RecognitionSource.LOCAL) {
            containerView.salesmanPreview.hideCameraPreviewGraphicOverlay()
            FrameType.LOCAL_FRAME
        } else {
            FrameType.SCREEN_FRAME
        }
        mediaManager.stopFaceRecognize()
        lifecycleScope.launch {
            StopFaceRecognizeTask(frameType, this@RecordFragment).run()
        }
    }

    /**
     * Returns the local camera to the front after the card capture.
     */
    private fun stopIDCardRecognize(recognitionSource: RecognitionSource) {
        if (recognitionSource == RecognitionSource.LOCAL) {
            mediaManager.cameraManager.switchCamera(true)
            containerView.salesmanPreview.hideCameraPreviewIDCardForeground()
        }
    }

    private fun stopVoiceRecognize() {
        mediaManager.stopAudioRecognize()
    }

    /**
     * Both snapshot callbacks end here; the bitmaps go straight to the view model.
     */
    private fun updateFaceIdInfo(bitmap: Bitmap) {
        recordViewModel.updateFaceIDAuthState(bitmap)
    }

    private fun updateIDCardInfo(bitmap: Bitmap) {
        recordViewModel.updateIDCardRecognizeState(bitmap)
    }

    /**
     * Every activity result reaching this fragment is passed to MediaManager, and the view model
     * saves files when MediaManager invokes the callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        mediaManager.onActivityResult(requestCode, resultCode, data) {
            recordViewModel.saveFilesAfterStopRecord()
        }
    }

    /**
     * The root is built in code rather than inflated; containerView must exist before anything
     * reads mediaManager.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        containerView = RecordContainerView(requireContext())
        return containerView
    }

    /**
     * Releases media, removes the tab touch listener and destroys the web overlay. If init never
     * ran, e.g. permissions were denied, reading mediaManager here builds it first.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mediaManager.release()
        containerView.tabPager.removeOnItemTouchListener(tabTouchListener)
        webDialogView?.destroy()
    }

    /**
     * Item-level actions from the tip list; all but the two capture types forward the tip and item
     * index to the view model, URL_CLICK without a url and unlisted types do nothing. With no
     * threadMode given, EventBus calls this on the posting thread.
     */
    @Subscribe
    fun onMessageEvent(event: RecordActionEvent) {
        when (event.actionType) {
            RecordActionType.AUDIO_PLAY -> recordViewModel.clickActionAudio(
                event.tipWrapModel,
                event.itemIndex
            )
            RecordActionType.CHECK -> recordViewModel.checkSecondTip(
                event.tipWrapModel,
                event.itemIndex
            )
            RecordActionType.URL_CLICK -> event.url?.also {
                recordViewModel.urlClickInfo(event.tipWrapModel, it, event.itemIndex)
            }
            RecordActionType.VOICE_RECOGNIZE -> {
                recordViewModel.startVoiceRecognize(event.tipWrapModel, event.itemIndex)
            }
            RecordActionType.ID_CARD_RECOGNIZE -> {
                recordViewModel.startIDCardRecognize(event.tipWrapModel, event.itemIndex)
            }
            RecordActionType.SIGNATURE_RESULT -> {
                recordViewModel.obtainSignatureResult(event.tipWrapModel, event.itemIndex)
            }
            RecordActionType.LOCAL_SIGNATURE -> {
                recordViewModel.obtainLocalSignatureInfo(event.tipWrapModel, event.itemIndex)
            }
            RecordActionType.QR_CODE_SIGNATURE -> {
                recordViewModel.obtainQRCode(event.tipWrapModel, event.itemIndex)
            }
            RecordActionType.RERECORD -> {
                recordViewModel.rerecord(event.tipWrapModel)
            }
            RecordActionType.FACE_ID_CAPTURE, RecordActionType.ID_CARD_CAPTURE -> {
                snapshot(event.tipWrapModel.tip.template)
            }
            else -> {}
        }
    }

    /**
     * Registers with EventBus while started; onStop unregisters, so the two calls stay paired.
     */
    override fun onStart() {
        super.onStart()

        EventBus.getDefault().register(this)

        if (hasInterrupted) showInterruptedDialog()
    }

    /**
     * Marks the session as interrupted, stops text-to-speech playback, resets the requested
     * orientation and shows the system bars.
     */
    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
        hasInterrupted = true
        recordViewModel.stopTTSPlay()
        snackBar?.dismiss()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        showSystemBars()
    }

    /**
     * Forces landscape and hides the bars before permissions are asked.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.debug("args = $args")

        requireActivity().also {
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            hideSystemBars()

            // Bound to this fragment's lifecycle, so Back opens the exit confirmation only while
            // the fragment is at least started.
            it.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showExitDialogFragment()
                }
            })
        }

        // All four permissions are asked together; onDenied only shows a toast, and init runs from
        // onGranted alone, so until then no observers or media start.
        PermissionRequester(activity).apply {
            permission(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }.request(object : PermissionCallback {
            override fun onDenied(permissions: List<String>, never: Boolean) {
                containerView.showToast("双录需要麦克风、定位和相机权限才能正常运行")
            }

            override fun onGranted(permissions: List<String>, all: Boolean) {
                init()
            }
        })
    }

    /**
     * Overlay actions; the three audio actions forward PLAY, PAUSE or RESTART with the tip, only
     * when the event carries one.
     */
    @Subscribe
    fun onMessageEvent(event: DialogActionEvent) {
        when (event.actionType) {
            DialogActionType.AUDIO_PLAY -> event.tipWrapModel?.also {
                recordViewModel.pdfActionAudio(
                    it, AudioActionState.PLAY, event.itemIndex
                )
            }
            DialogActionType.AUDIO_PAUSE -> event.tipWrapModel?.also {
                recordViewModel.pdfActionAudio(
                    it, AudioActionState.PAUSE, event.itemIndex
                )
            }
            DialogActionType.AUDIO_REPLAY -> event.tipWrapModel?.also {
                recordViewModel.pdfActionAudio(
                    it, AudioActionState.RESTART, event.itemIndex
                )
            }
            // Finds the closed overlay by comparing dialogView with each cached field using ==, in
            // the order listed, so a null dialogView matches the first field that is also null.
            // The matched branch hides the view and nulls its field, and all but the QR branch
            // enable the bottom tool and report to the view model.
            DialogActionType.CLOSE -> {
                when (event.dialogView) {
                    localSignatureView -> {
                        containerView.hideDialog(localSignatureView)
                        containerView.bottomTool.isEnabled = true
                        localSignatureView = null
                        event.tipWrapModel?.also {
                            recordViewModel.updateLocalSignatureInfo(
                                it, event.itemIndex
                            )
                        }
                    }
                    pdfView -> {
                        containerView.hideDialog(pdfView)
                        containerView.bottomTool.isEnabled = true
                        pdfView = null
                        event.tipWrapModel?.also {
                            // Audio is stopped before the dialog state update.
                            recordViewModel.pdfActionAudio(
                                it, AudioActionState.STOP, event.itemIndex
                            )
                            recordViewModel.updateDialogState(it)
                        }
                    }
                    qrCodeView -> {
                        containerView.hideDialog(qrCodeView)
                        qrCodeView = null
                    }
                    pictureDisplayView -> {
                        containerView.hideDialog(pictureDisplayView)
                        containerView.bottomTool.isEnabled = true
                        pictureDisplayView = null
                        event.tipWrapModel?.also {
                            recordViewModel.updateDialogState(it)
                        }
                    }
                    webDialogView -> {
                        containerView.hideDialog(webDialogView)
                        containerView.bottomTool.isEnabled = true
                        webDialogView?.destroy()
                        webDialogView = null
                        event.tipWrapModel?.also {
                            recordViewModel.updateDialogState(it)
                        }
                    }
                }
            }
            // Only the web overlay supports close-and-next: after the dialog state update the view
            // model moves on one step, and only when the event carries a tip.
            DialogActionType.CLOSE_AND_NEXT -> {
                when (event.dialogView) {
                    webDialogView -> {
                        containerView.hideDialog(webDialogView)
                        containerView.bottomTool.isEnabled = true
                        webDialogView?.destroy()
                        webDialogView = null
                        event.tipWrapModel?.also {
                            recordViewModel.updateDialogState(it)
                            recordViewModel.onNextStep()
                        }
                    }
                }
            }
            // Forwards the new page converted with toInt, only when both the tip and the page are
            // present.
            DialogActionType.PDF_PAGE_CHANGE -> event.tipWrapModel?.also { tipWrapModel ->
                event.pdfCurrentPage?.also {
                    recordViewModel.sendChangePDFPage(
                        tipWrapModel, event.itemIndex, it.toInt()
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Shows the event's message as a toast on containerView.
     */
    @Subscribe
    fun onMessageEvent(event: RecordMessageEvent) = containerView.showToast(event.message)

    /**
     * Scrolls the tip list vertically by event.scroll pixels with animation.
     */
    @Subscribe
    fun onMessageEvent(event: RecordScrollEvent) {
        if (tipLayoutManager.canScrollVertically()) {
            containerView.tipPager.smoothScrollBy(0, event.scroll)
        }
    }
}
