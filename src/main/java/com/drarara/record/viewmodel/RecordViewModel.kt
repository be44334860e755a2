/*
 * Runs a guided recording session by walking a two-level list of tips (tipModels, indexed by
 * tipIndex and secondTipIndex) one step at a time. Each step plays text-to-speech, runs a local or
 * remote recognition, or collects a signature, PDF view or web read. UI actions and results
 * arriving over IM are both checked by templateActionEnable against the current item, then change
 * the item and call updateTipItemModel, which republishes it and moves on to the next item or
 * finishes the recording. All state leaves through LiveData fields, and init must run before
 * anything else. Each second tip's start and end are logged, under a mutex, into recordTipInfo,
 * which is saved as JSON beside the video.
 */
package com.drarara.record.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.tencent.qcloudtts.callback.TtsExceptionHandler
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.data.database.entity.TipEntity
import com.drarara.data.database.entity.TransactionFileEntity
import com.drarara.data.model.Template
import com.drarara.data.model.Template.Copy
import com.drarara.data.model.Template.Credentials
import com.drarara.data.model.Template.FaceId
import com.drarara.data.model.Template.IDCard
import com.drarara.data.model.Template.PDF
import com.drarara.data.model.Template.PDFSignature
import com.drarara.data.model.Template.PDFVoice
import com.drarara.data.model.Template.Signature
import com.drarara.data.model.Template.SignatureResultVoice
import com.drarara.data.model.Template.SignatureVoice
import com.drarara.data.model.Template.Text
import com.drarara.data.model.Template.Voice
import com.drarara.data.model.Template.Web
import com.drarara.data.model.TemplateSecondTipModel
import com.drarara.data.model.TemplateTipModel
import com.drarara.data.model.UIModel
import com.drarara.data.type.FileType
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.drarara.data.type.SignatureType
import com.drarara.data.type.TemplateType
import com.drarara.data.type.UploadState
import com.drarara.data.type.toUserId
import com.drarara.media.MediaManager
import com.drarara.record.R
import com.drarara.record.data.RecordRepository
import com.drarara.record.data.model.AudioActionState
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.LocalSignWrapModel
import com.drarara.record.data.model.PDFAndImagesModel
import com.drarara.record.data.model.PDFWrapModel
import com.drarara.record.data.model.PictureDisplayModel
import com.drarara.record.data.model.RecognitionActionModel
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.RecordAction
import com.drarara.record.data.model.RecordModel
import com.drarara.record.data.model.RecordState
import com.drarara.record.data.model.RecordStopActionState
import com.drarara.record.data.model.TencentSigErrorModel
import com.drarara.record.data.model.TencentSigModel
import com.drarara.record.data.model.TipItemModel
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.UrlModel
import com.drarara.record.data.model.WeChatQRCodeModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.data.type.RecognitionAction
import com.drarara.record.data.type.RecognitionSource
import com.drarara.record.ui.tab.TabModel
import com.drarara.record.ui.type.audit.AuditItemModel
import com.drarara.record.ui.type.audit.AuditScoreModel
import com.drarara.record.viewmodel.im.IMModel
import com.drarara.record.viewmodel.im.State
import com.drarara.record.viewmodel.im.TencentIMListener
import com.drarara.record.viewmodel.im.TencentIMManager
import com.drarara.record.viewmodel.im.getIMDisplayUserId
import com.drarara.record.viewmodel.im.getIMRecognizeUserId
import com.drarara.record.viewmodel.im.sendCredentialsContent
import com.drarara.record.viewmodel.im.sendDisplayImages
import com.drarara.record.viewmodel.im.sendDisplayImagesChange
import com.drarara.record.viewmodel.im.sendDisplaySignAndVoice
import com.drarara.record.viewmodel.im.sendLocation
import com.drarara.record.viewmodel.im.sendScreenshot
import com.drarara.record.viewmodel.im.sendShowWeb
import com.drarara.record.viewmodel.im.sendSignContent
import com.drarara.record.viewmodel.im.sendTipItemContent
import com.drarara.record.viewmodel.im.sendVoiceContent
import com.drarara.record.viewmodel.tts.TTSController
import com.drarara.record.viewmodel.tts.TtsCallback
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.extension.encodeMD5
import com.weltevo.base.retrofit.common.ResponseResult
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileWriter
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logger.Logger

/**
 * Has no constructor state; every lateinit field below is set by init or obtainUserSign, or from
 * outside, and must not be read before then.
 */
class RecordViewModel : ViewModel() {
  /**
   * Set only in init. The lazy ttsController and every file path read it, so none of them may be
   * touched before init has run.
   */
  @SuppressLint("StaticFieldLeak") private lateinit var context: Context
  /**
   * Never assigned in this class, so callers set it before any tip query, save or audit runs.
   */
  lateinit var database: AppDatabase
  lateinit var recordRepository: RecordRepository
  var transactionId = 0
  /**
   * Wall-clock millis. startRecordTimeMill is the zero point for every timeline second, and
   * together with stopRecordTimeMill it gives the stored video duration.
   */
  private var startRecordTimeMill = 0L
  private var stopRecordTimeMill = 0L
  /**
   * Joined with a role by toUserId to form the IM user id of each participant in this room.
   */
  private var rtcRoomId = 0

  lateinit var tencentIMManager: TencentIMManager

  /**
   * Attached to the launches that call the repository. It takes in their uncaught exceptions, so
   * those exceptions are dropped instead of reaching the default handler.
   */
  private val coroutineExceptionHandler by lazy {
    CoroutineExceptionHandler { coroutineContext, throwable ->
      // do nothing
    }
  }

  /**
   * Assigned in obtainUserSign just before initIM reads it, and only when the participants are not
   * all together.
   */
  lateinit var tencentSig: TencentSigModel

  fun getRecordState() = recordState

  val audit by lazy { MutableLiveData<ArrayList<Any>>() }

  val message by lazy { MutableLiveData<LiveDataEvent<String>>() }

  val skip by lazy { MutableLiveData<LiveDataEvent<String>>() }

  val location by lazy { MutableLiveData<IMModel.Location>() }

  private var recordName = ""

  var thumbnailPath = ""

  /**
   * Timeline of the session: one entry for each visit to a main tip, each entry holding the second
   * tips visited with their start and end seconds and their scores. Entries are added and closed
   * from separate IO coroutines, hence the mutex.
   */
  private val recordTipInfo by lazy { ArrayList<TemplateTipModel>() }

  private val recordTipInfoMutex = Mutex()

  /**
   * tipIndex picks the main tip (tab) and secondTipIndex picks the step inside it. Both are
   * volatile because IO and main coroutines write and read them.
   */
  @Volatile internal var tipIndex = 0

  @Volatile var secondTipIndex = 0

  /**
   * Outer list per main tip, inner list per second tip. getCurrentModel indexes it directly, so
   * both indexes must stay within its bounds.
   */
  val tipModels = ArrayList<ArrayList<TipWrapModel>>()

  val cautions by lazy { MutableLiveData<List<String>>() }

  val secondTips by lazy { MutableLiveData<TipWrapModel>() }

  val tabModels by lazy { ArrayList<TabModel>() }

  /**
   * Decides which actions are allowed: WAIT before startRecord, RECORD and RECORD_FINISHED while
   * tips are walked, AUDIT on the summary, and RERECORD while one tip is redone from the audit.
   */
  @Volatile internal var recordState = RecordState.WAIT

  /**
   * The last model handed to record. Each setRecordModel call replaces it whole, so any field not
   * passed takes RecordModel's default.
   */
  private var recordModel = RecordModel()

  val record by lazy { MutableLiveData<LiveDataEvent<RecordModel>>() }

  var locationType = LocationType.ALL_TOGETHER

  /**
   * Lazy and built with context, so its first use must come after init.
   */
  internal val ttsController by lazy { TTSController(context) }

  /**
   * Maps a second tip's id to the signing id placed in the signature page URL.
   * obtainSignatureResult looks the result up by that id.
   */
  private val signatureRoomId by lazy { HashMap<Int, String>() }

  /**
   * Updated at once by setRequestStateInfo, while requestState itself changes only when the
   * main-dispatcher coroutine runs.
   */
  internal var requestStateInfo = UIModel<Any>()

  val requestState by lazy { MutableLiveData<UIModel<Any>>() }

  /**
   * PDF dialog state for the current tip. It is set to null whenever the session moves to another
   * second tip, so the next download starts a fresh model at page 0.
   */
  private var pdfWrapModel: PDFWrapModel? = null

  val pdfDialog by lazy { MutableLiveData<PDFWrapModel>() }

  /**
   * Tells onAudioStart and onAudioStop whether the TTS callbacks belong to the PDF dialog or to
   * the current tip item.
   */
  @Volatile private var isPDFPlay = false

  val recognize by lazy { MutableLiveData<RecognitionActionModel>() }

  /**
   * Local address set by updateLocalLocation. sendLocationToUser sends nothing while it is empty.
   */
  private var address = ""

  /**
   * Acts only while the current item is HANDLING. PLAY and RESTART stop any playback before
   * starting the item's voice and clear isPDFPlay, so the start and stop callbacks update the
   * item. PLAYING and PLAYED come from those callbacks, whereas PAUSE and RESUME are written here
   * directly.
   */
  private fun actionAudio(state: AudioActionState) {
    val tipWrapModel = getCurrentModel()
    val tipItemModel: TipItemModel = tipWrapModel.currentItem
    if (tipItemModel.checkState == CheckState.HANDLING) {
      when (state) {
        AudioActionState.PLAY,
        AudioActionState.RESTART -> {
          ttsController.stop()
          ttsController.startTts(tipItemModel.voiceContent, getTTSHandler(this), getTTSCallback(this))
          isPDFPlay = false
        }
        AudioActionState.STOP -> {
          ttsController.stop()
        }
        AudioActionState.PAUSE -> {
          ttsController.pause()
          tipItemModel.audioPlayState = AudioPlayState.PAUSE
          updateTipItemModel()
        }
        AudioActionState.RESUME -> {
          ttsController.resume()
          tipItemModel.audioPlayState = AudioPlayState.RESUME
          updateTipItemModel()
        }
      }
    }
  }

  /**
   * Opens a timeline entry for the step being entered, stamped in seconds since the recording
   * start. If the last entry is the same main tip (its id equals the second tip's tipId), the step
   * is appended to it; otherwise the main tip row is read and a new entry starts with this step.
   * Example: visiting A1, A2, then B1 gives two entries, [A1, A2] and [B1].
   */
  internal fun addToRecordTipInfo(tipWrapModel: TipWrapModel) = viewModelScope.launch(Dispatchers.IO) {
    val startTime = currentTime()
    val recordTip = tipWrapModel.tip.copy(startTime = startTime)
    recordTipInfoMutex.withLock {
    if (recordTipInfo.isEmpty() ||
        recordTipInfo[recordTipInfo.lastIndex].id != recordTip.tipId) {
      // The database read is awaited while the lock is held, so updateToRecordTipInfo cannot close
      // an entry that is still being built.
      recordTipInfo.add(
          async(Dispatchers.IO) {
                database.tipDao().queryTip(recordTip.tipId)
              }
              .await()
              .toTemplate()
              .copy(tipsList = arrayListOf(recordTip), startTime = startTime))
    } else {
      recordTipInfo[recordTipInfo.lastIndex].tipsList.add(recordTip)
    }
    }
  }

  /**
   * Fetches the credential images, shows them locally through requestState, then sends them to
   * each remote display user. The title falls back to a fixed label when the URL has none. On
   * error, only the loading view is hidden and the server message is posted.
   */
  fun agentLicenseFile(tipWrapModel: TipWrapModel, url: UrlModel, linkIndex: Int) {
    setRequestStateInfo(UIModel(showLoadingView = true))
    viewModelScope.launch(coroutineExceptionHandler) {
      val responseResult = recordRepository.agentLicenseFile()
      if (responseResult is ResponseResult.Success) {
        val pictureDisplayModel =
            PictureDisplayModel(tipWrapModel, linkIndex, responseResult.data, url.title ?: "证件展示")
        setRequestStateInfo(
            UIModel(showLoadingView = false, info = pictureDisplayModel),
        )
        // 通知远端用户查看证件
        val tip: TemplateSecondTipModel = tipWrapModel.tip
        for (userId in tip.template.getIMDisplayUserId(locationType, rtcRoomId)) {
          tencentIMManager.sendCredentialsContent(userId, tip.groupInfo, responseResult.data)
          // Posted once for each recipient, so two remote users produce two messages.
          message.postValue(LiveDataEvent("远端用户开始查看证件"))
        }
      } else if (responseResult is ResponseResult.Error) {
        setRequestStateInfo(UIModel(showLoadingView = false))
        message.postValue(LiveDataEvent(responseResult.message))
      }
    }
  }

  /**
   * Encodes at JPEG quality 100. Base64.DEFAULT inserts line breaks into long output.
   */
  fun bitmapToBase64(bitmap: Bitmap): String {
    val baos = ByteArrayOutputStream()
    baos.use {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
      val bytes = baos.toByteArray()
      val base64String = Base64.encodeToString(bytes, Base64.DEFAULT)
      return base64String
    }
  }

  /**
   * Mirrors a page turn reported over IM, but only for the current item's group and only while
   * that item may act.
   */
  fun changePDFPage(displayAppImagesPage: IMModel.DisplayAppImagesPage) {
    val tipWrapModel = getCurrentModel()
    if (!templateActionEnable(tipWrapModel, tipWrapModel.handleIndex)) return
    if (tipWrapModel.tip.groupInfo != displayAppImagesPage.groupInfo) return
    pdfWrapModel?.currentPage = displayAppImagesPage.currentPage
    pdfDialog.postValue(pdfWrapModel)
  }

  /**
   * A remote user finished the web page. The item is completed, and also checked when the tip
   * auto-chooses, which lets updateTipItemModel move on.
   */
  fun closeWebTips(closeWeb: IMModel.CloseWeb) {
    val tipWrapModel = getCurrentModel()
    if (!templateActionEnable(tipWrapModel, tipWrapModel.handleIndex)) return
    if (tipWrapModel.tip.groupInfo != closeWeb.groupInfo) return

    message.postValue(LiveDataEvent("客户已阅读完毕"))
    tipWrapModel.currentItem.let {
      it.isItemCompleted = true // 完成
      if (tipWrapModel.tip.isAutoChoose) {
        it.checkState = CheckState.CHECKED
      }
    }
    updateTipItemModel()
  }

  /**
   * Splits content on '|' and needs one piece to match a keyword exactly. Example: content
   * "no|agree" with keywords ["agree"] gives true, while "agreed" alone would not match.
   */
  fun compareVoiceKeyword(keywordList: List<String>, content: String): Boolean {
    return content.split("|").any { keywordList.contains(it) }
  }

  /**
   * Seconds since startRecordTimeMill, rounded to the nearest whole second. Example: 12,600 ms
   * elapsed gives 12.6, which rounds to 13.
   */
  private fun currentTime(): Int {
    return ((System.currentTimeMillis() - startRecordTimeMill).toFloat() / 1000).roundToInt()
  }

  /**
   * Only reports the end to the user and leaves the item's state unchanged.
   */
  fun displayCredentialsResult(displayCredentialsEnd: IMModel.DisplayCredentialsEnd) {
    val tipWrapModel = getCurrentModel()
    if (!templateActionEnable(tipWrapModel, tipWrapModel.handleIndex)) return
    if (tipWrapModel.tip.groupInfo != displayCredentialsEnd.groupInfo) return

    message.postValue(LiveDataEvent("远端用户查看证件结束"))
  }

  /**
   * Suspends on the repository download. A URL without fileCode stops before any request is made.
   */
  internal suspend fun downloadPDFFile(
      tipWrapModel: TipWrapModel,
      url: UrlModel,
      recognitionPDF: PDFAndImagesModel,
      voiceContent: String?,
      displayIndex: Int
  ) {
    val fileCode = url.fileCode
    if (fileCode == null) {
      message.postValue(LiveDataEvent("PDF 文件下载失败：fileCode == null"))
      return
    }
    val responseResult = recordRepository.downloadPDF(fileCode, recognitionPDF.pdfUrl)
    if (responseResult is ResponseResult.Success) {
      // Keeps the current page and link index when the dialog already shows the same second tip,
      // swapping in only the new file, voice and URL with audio reset. A different tip gets a new
      // model at page 0. So does a model whose tipWrapModel is null, because the inner let then
      // yields null.
      pdfWrapModel =
          pdfWrapModel?.let { model ->
            model.tipWrapModel?.tip?.let { recordTipModel ->
              if (recordTipModel.id == tipWrapModel.tip.id) {
                model.copy(
                    voiceContent = voiceContent,
                    pdf = responseResult.data,
                    urlModel = url,
                    tipWrapModel = tipWrapModel,
                    audioPlayState = AudioPlayState.NOT_PLAYED)
              } else {
                PDFWrapModel(
                    locationType = locationType,
                    voiceContent = voiceContent,
                    pdf = responseResult.data,
                    urlModel = url,
                    tipWrapModel = tipWrapModel,
                    linkIndex = displayIndex,
                    audioPlayState = AudioPlayState.NOT_PLAYED,
                    currentPage = 0)
              }
            }
          }
              ?: PDFWrapModel(
                  locationType = locationType,
                  voiceContent = voiceContent,
                  pdf = responseResult.data,
                  urlModel = url,
                  tipWrapModel = tipWrapModel,
                  linkIndex = displayIndex,
                  audioPlayState = AudioPlayState.NOT_PLAYED,
                  currentPage = 0)
      // Posts the new model to the dialog.
      pdfDialog.postValue(pdfWrapModel)
      // 发送文件
      val tip: TemplateSecondTipModel = tipWrapModel.tip
      // The URL model is sent as JSON, so remote users open the same file.
      sendPDFContent(tip.template, tip.groupInfo, Gson().toJson(url))
    } else if (responseResult is ResponseResult.Error) {
      message.postValue(LiveDataEvent("文件加载失败，请确保网络信号正常后重新打开！"))
    }
  }

  /**
   * Throws if either index is out of range, so callers depend on tipModels being loaded and both
   * indexes being kept valid.
   */
  fun getCurrentModel() = tipModels[tipIndex][secondTipIndex]

  /**
   * Returns salesman only when the template's executeRole equals it; templates with no executing
   * role always give null. Example: a Voice template executed by INSURED gives INSURED when asked
   * for INSURED, and null when asked for POLICYHOLDER.
   */
  private fun getExecuteRole(template: Template, salesman: RoleType): RoleType? {
    return when (template) {
      is Text -> null
      is PDF -> null
      is Signature -> {
        if (template.executeRole == salesman) {
          salesman
        } else null
      }
      is IDCard -> {
        if (template.executeRole == salesman) {
          salesman
        } else null
      }
      is FaceId -> {
        if (template.executeRole == salesman) {
          salesman
        } else null
      }
      is Credentials -> null
      is Voice -> {
        if (template.executeRole == salesman) {
          salesman
        } else null
      }
      is Copy -> null
      is PDFSignature -> {
        if (template.executeRole == salesman) {
          salesman
        } else null
      }
      is PDFVoice -> {
        if (template.executeRole == salesman) {
          salesman
        } else null
      }
      is SignatureVoice -> {
        if (template.executeRole == salesman) {
          salesman
        } else null
      }
      is SignatureResultVoice -> {
        if (template.executeRole == salesman) {
          salesman
        } else null
      }
      is Web -> null
    }
  }

  /**
   * Chooses where recognition runs from locationType and the template's executing role. Example:
   * with WITH_POLICYHOLDER, a template executed by INSURED goes to REMOTE_1 and everything else
   * stays LOCAL. In SEPARATE_EACH_OTHER, salesman steps stay LOCAL, policyholder steps go to
   * REMOTE_1 and the rest go to REMOTE_2.
   */
  fun getRecognitionSourceByTemplate(template: Template): RecognitionSource {
    return when (locationType) {
      LocationType.WITH_POLICYHOLDER -> {
        if (getExecuteRole(template, RoleType.INSURED) != null) {
          // 远程识别
          RecognitionSource.REMOTE_1
        } else {
          // 本地识别
          RecognitionSource.LOCAL
        }
      }
      LocationType.WITH_INSURED -> {
        if (getExecuteRole(template, RoleType.POLICYHOLDER) != null) {
          RecognitionSource.REMOTE_1
        } else {
          RecognitionSource.LOCAL
        }
      }
      // Here the rule inverts: only salesman-executed templates run locally.
      LocationType.POLICYHOLDER_WITH_INSURED -> {
        if (getExecuteRole(template, RoleType.SALESMAN) != null) {
          RecognitionSource.LOCAL
        } else {
          RecognitionSource.REMOTE_1
        }
      }
      LocationType.SEPARATE_EACH_OTHER -> {
        if (getExecuteRole(template, RoleType.SALESMAN) != null) {
          RecognitionSource.LOCAL
        } else {
          if (getExecuteRole(template, RoleType.POLICYHOLDER) != null) {
            RecognitionSource.REMOTE_1
          } else {
            RecognitionSource.REMOTE_2
          }
        }
      }
      LocationType.ALL_TOGETHER -> {
        RecognitionSource.LOCAL
      }
    }
  }

  /**
   * The IM manager is created once. A later call, with a signature fetched anew after the old one
   * expired, logs it in again with that signature.
   */
  private fun initIM(userId: String) {
    if (!::tencentIMManager.isInitialized) {
      tencentIMManager =
          TencentIMManager(context, userId, tencentSig, tencentIMListener = getTencentIMListener(this))
    } else {
      tencentIMManager.login(tencentSig)
    }
  }

  /**
   * Also true for an empty item list, since all holds vacuously.
   */
  private fun isSecondTipAllChecked(tipWrapModel: TipWrapModel): Boolean {
    return tipWrapModel.items.all { it.checkState == CheckState.CHECKED }
  }

  /**
   * Other location types post nothing, so cautions keeps any earlier value.
   */
  private fun loadCautions() {
    if (locationType == LocationType.ALL_TOGETHER) {
      val cautions = context.resources.getStringArray(R.array.drarara_fragment_record_cautions).asList()
      this.cautions.postValue(cautions)
    }
  }

  /**
   * Opens the local signature page with a fresh id that has its dashes stripped.
   * SignatureResultVoice templates append the id to their own signSkipUrl with '&'; all others use
   * the signature page on vcsHost.
   */
  private fun loadLocalSignatureView(tipWrapModel: TipWrapModel) {
    val randomUUID = UUID.randomUUID().toString().replace("-".toRegex(), "")
    val url =
        when (val template = tipWrapModel.tip.template) {
          is SignatureResultVoice -> {
            "${template.signSkipUrl}&id=$randomUUID"
          }
          else -> "${DraraRaSDK.vcsHost}vcs/signaturer/signature.html?id=$randomUUID"
        }
    Logger.d("local sign url = $url")
    // Stored under the second tip's id, replacing any earlier id, so obtainSignatureResult asks
    // for this signing.
    signatureRoomId[tipWrapModel.tip.id] = randomUUID
    setRequestStateInfo(
        UIModel(showLoadingView = false, info = LocalSignWrapModel(url, tipWrapModel, null)),
    )
  }

  /**
   * Guarded on displayIndex 0, the only item resetTip builds for FaceId. The loading view is shown
   * before the three-argument overload runs in viewModelScope.
   */
  private fun obtainFaceIdAuth(bitMap: Bitmap, tipWrapModel: TipWrapModel) {
    if (!templateActionEnable(tipWrapModel, displayIndex = 0)) return // 不是当前操作
    setRequestStateInfo(UIModel(showLoadingView = true))
    viewModelScope.launch(coroutineExceptionHandler) {
      obtainFaceIdAuth(this, tipWrapModel, bitMap)
    }
  }

  /**
   * Same flow as obtainFaceIdAuth, but for the ID-card item at index 0.
   */
  private fun obtainIDCardAuth(bitMap: Bitmap, tipWrapModel: TipWrapModel) {
    if (!templateActionEnable(tipWrapModel, displayIndex = 0)) return // 不是当前操作
    setRequestStateInfo(UIModel(showLoadingView = true))
    viewModelScope.launch(coroutineExceptionHandler) {
      obtainIDCardAuth(this, tipWrapModel, bitMap)
    }
  }

  /**
   * TTS start callback. isPDFPlay decides whether the PDF dialog or the current item is marked
   * PLAYING.
   */
  fun onAudioStart() {
    if (isPDFPlay) {
      pdfWrapModel?.audioPlayState = AudioPlayState.PLAYING
      pdfDialog.postValue(pdfWrapModel)
    } else {
      val tipWrapModel = getCurrentModel()
      tipWrapModel.currentItem.let { it.audioPlayState = AudioPlayState.PLAYING }
      updateTipItemModel()
    }
  }

  /**
   * On finish, the PDF flag is cleared. For an item, PLAYED unlocks templateActionEnable, and if
   * the link step is already done the item's action starts at once.
   */
  fun onAudioStop() {
    if (isPDFPlay) {
      pdfWrapModel?.audioPlayState = AudioPlayState.PLAYED
      pdfDialog.postValue(pdfWrapModel)
      isPDFPlay = false
    } else {
      val tipWrapModel = getCurrentModel()
      tipWrapModel.currentItem.let {
        it.audioPlayState = AudioPlayState.PLAYED
        updateTipItemModel()
        if (it.isLinkCompleted) {
          startHandleItemContent(tipWrapModel)
        }
      }
    }
  }

  /**
   * Shows the loading view, then loads the file through loadPdfFile in a coroutine whose
   * exceptions are swallowed.
   */
  fun pdfFile(tipWrapModel: TipWrapModel, urlModel: UrlModel, displayIndex: Int) {
    setRequestStateInfo(UIModel(showLoadingView = true))
    viewModelScope.launch(coroutineExceptionHandler) {
      loadPdfFile(urlModel, tipWrapModel, displayIndex)
    }
  }

  /**
   * Marks the dialog as read. Unlike closeWebTips, it leaves the item's completion to the dialog's
   * own flow.
   */
  fun pdfReadFinished(displayImagesEnd: IMModel.DisplayImagesEnd) {
    val tipWrapModel = getCurrentModel()
    if (!templateActionEnable(tipWrapModel, tipWrapModel.handleIndex)) return
    if (tipWrapModel.tip.groupInfo != displayImagesEnd.groupInfo) return

    message.postValue(LiveDataEvent("客户已阅读完毕"))
    pdfWrapModel?.isReadFinished = true
    pdfDialog.postValue(pdfWrapModel)
  }

  /**
   * Builds fresh per-step items for a second tip. Most templates get one item; SignatureVoice gets
   * two: a sign step with no recognizer, then a voice confirmation with VoiceRecognize, which is
   * why the audit reads items[1] for it. Only IDCard, FaceId, Voice, PDFVoice and
   * SignatureResultVoice carry a recognizer.
   */
  fun resetTip(model: TemplateSecondTipModel): TipWrapModel {
    return when (val template = model.template) {
      is Text -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = null)),
            tip = model,
            locationType = locationType)
      }
      is PDF -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = null)),
            tip = model,
            locationType = locationType)
      }
      is Signature -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = null),
            ),
            tip = model,
            locationType = locationType)
      }
      is IDCard -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = Recognize.IDCardRecognize(),
                )),
            tip = model,
            locationType = locationType)
      }
      is FaceId -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = Recognize.FaceIDAuthRecognize(),
                )),
            tip = model,
            locationType = locationType)
      }
      is Credentials -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = null)),
            tip = model,
            locationType = locationType)
      }
      is Voice -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = Recognize.VoiceRecognize()),
            ),
            tip = model,
            locationType = locationType)
      }
      is Copy -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = null)),
            tip = model,
            locationType = locationType)
      }
      is PDFSignature -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = null)),
            tip = model,
            locationType = locationType)
      }
      is PDFVoice -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = Recognize.VoiceRecognize())),
            tip = model,
            locationType = locationType)
      }
      is SignatureVoice -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = null),
                TipItemModel(
                    voiceContent = template.signVoice, speechContent = template.signSpeech,
                    recognize = Recognize.VoiceRecognize())),
            tip = model,
            locationType = locationType)
      }
      is SignatureResultVoice -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = Recognize.VoiceRecognize())),
            tip = model,
            locationType = locationType)
      }
      is Web -> {
        TipWrapModel(
            arrayListOf(
                TipItemModel(
                    voiceContent = template.voiceContent, speechContent = template.speechContent,
                    recognize = null)),
            tip = model,
            locationType = locationType)
      }
    }
  }

  /**
   * Stamps the stop time first so the stored duration covers the whole recording, and stops the
   * running TTS and recognitions before saving.
   */
  fun saveFilesAfterStopRecord() {
    stopRecordTimeMill = System.currentTimeMillis()
    stopTipFunction()
    saveFileInfoToDB()
  }

  /**
   * NORMAL stores the video row and marks the transaction NOT_UPLOAD. INTERRUPT deletes the video
   * and the JSON file, and other states leave the files as they are. FINISHED is posted in every
   * case. It runs outside viewModelScope: an INTERRUPT leaves the screen at once, so the view model
   * is cleared before the recorder reports the file closed.
   */
  private fun saveFileInfoToDB() = CoroutineScope(Dispatchers.IO).launch {
    // Same folder as the thumbnail path built in init and the JSON written by saveRecordTipInfo;
    // all three are named after recordName.
    val externalFilesDir = context.getExternalFilesDir("DCIM")
    val videoCache = File(externalFilesDir, "$recordName.mp4")
    val json = File(externalFilesDir, "$recordName.json")
    when (recordModel.recordStopActionState) {
      RecordStopActionState.NORMAL -> {
        val filePath = videoCache.absolutePath
        val jsonFilePath = json.absolutePath
        val fileSize = videoCache.length()
        // MD5 of the video, lowercased and stored with the row.
        val md5 = videoCache.encodeMD5.lowercase()
        val transactionFile =
            TransactionFileEntity(
                UUID.randomUUID().toString().replace("-".toRegex(), ""),
                transactionId,
                recordName,
                thumbnailPath, FileType.VIDEO,
                startRecordTimeMill,
                ((stopRecordTimeMill - startRecordTimeMill) / 1000),
                fileSize,
                filePath,
                jsonFilePath,
                0.0F,
                null,
                md5)
        database.transactionFileDao().insertTransactionFile(transactionFile)
        database.transactionDao().updateTransactionUploadStateById(transactionId, UploadState.NOT_UPLOAD)
      }
      RecordStopActionState.INTERRUPT -> {
        videoCache.delete()
        json.delete()
      }
      else -> {}
    }
    // Posted only after the database or delete work above has finished.
    setRecordModel(RecordModel(action = RecordAction.FINISHED))
  }

  /**
   * Writes the timeline, each entry converted by toModel, as a JSON array to the path that the
   * NORMAL save records. It runs on the caller's thread.
   */
  private fun saveRecordTipInfo() {
    FileWriter(File(context.getExternalFilesDir("DCIM"), "$recordName.json")).use {
      val list = ArrayList(recordTipInfo.map { model -> model.toModel() })
      Gson().toJson(list, list::class.java, it)
    }
  }

  /**
   * Sends the PDF reference to every display user of the template.
   */
  private fun sendPDFContent(template: Template, groupInfo: String, urlCache: String) {
    for (userId in template.getIMDisplayUserId(locationType, rtcRoomId)) {
      tencentIMManager.sendDisplayImages(userId, groupInfo, urlCache)
    }
  }

  /**
   * Asks each remote recognizer to capture the ID card. The result returns through
   * updateScreenshotResult.
   */
  private fun sendScreenshot(template: Template, groupInfo: String) {
    for (userId in template.getIMRecognizeUserId(locationType, rtcRoomId)) {
      tencentIMManager.sendScreenshot(userId, groupInfo)
      message.postValue(LiveDataEvent("请等待远端用户完成证件识别"))
    }
  }

  /**
   * tag carries the group info. The result returns through updateSignResult.
   */
  private fun sendSignContent(tag: String, template: Template) {
    for (userId in template.getIMRecognizeUserId(locationType, rtcRoomId)) {
      tencentIMManager.sendSignContent(userId, tag, template)
      message.postValue(LiveDataEvent("请等待签字完成"))
    }
  }

  /**
   * Sends the main tip title, the subtitle and the speech text so remote parties can follow along.
   * Nothing is sent before recording starts, and the title falls back to empty when the tip row is
   * missing.
   */
  private fun sendTipItemContent(model: TemplateSecondTipModel, speech: String) = viewModelScope.launch {
    val tip =
        async(Dispatchers.IO) {
              database.tipDao().queryTip(model.tipId)
            }
            .await()
    val mainTitle = tip?.mainTitle ?: ""
    if (getRecordState() != RecordState.WAIT) {
      // The policyholder receives it in every remote layout except WITH_POLICYHOLDER, where the
      // insured does. SEPARATE_EACH_OTHER sends to both, and ALL_TOGETHER sends to nobody.
      val userList =
          when (locationType) {
            LocationType.WITH_POLICYHOLDER -> {
              arrayListOf<String>().apply {
                add(RoleType.INSURED.toUserId(rtcRoomId))
              }
            }
            LocationType.WITH_INSURED -> {
              arrayListOf<String>().apply {
                add(RoleType.POLICYHOLDER.toUserId(rtcRoomId))
              }
            }
            LocationType.POLICYHOLDER_WITH_INSURED -> {
              arrayListOf<String>().apply {
                add(RoleType.POLICYHOLDER.toUserId(rtcRoomId))
              }
            }
            LocationType.SEPARATE_EACH_OTHER -> {
              arrayListOf<String>().apply {
                add(RoleType.POLICYHOLDER.toUserId(rtcRoomId))
                add(RoleType.INSURED.toUserId(rtcRoomId))
              }
            }
            LocationType.ALL_TOGETHER -> arrayListOf()
          }

      for (userId in userList) {
        tencentIMManager.sendTipItemContent(
            userId, mainTitle, model.subTitle, speech)
      }
    }
  }

  /**
   * For SignatureVoice, the remote user is shown the signature from items[0] together with the
   * voice prompt, and nothing is sent while no signature result exists. Other templates send the
   * voice content. The outcome returns through the IM updateVoiceRecognizeResult.
   */
  private fun sendVoiceContent(tipWrapModel: TipWrapModel) {
    val tip: TemplateSecondTipModel = tipWrapModel.tip
    for (remoteUserId in tip.template.getIMRecognizeUserId(locationType, rtcRoomId)) {
      val template = tip.template
      if (template is SignatureVoice) { // 远端识别二次确认展示的是远端的签名和同期声
        (tipWrapModel.items[0].signatureResult)?.let {
          tencentIMManager.sendDisplaySignAndVoice(remoteUserId, template, it)
        }
      } else {
        tencentIMManager.sendVoiceContent(
            remoteUserId, tipWrapModel.tip.groupInfo, tipWrapModel.tip.template)
      }
    }
  }

  /**
   * Sends the page to each display user, with one message posted per recipient.
   */
  fun sendWebTipsContent(url: String, title: String, template: Template) {
    for (userId in template.getIMDisplayUserId(locationType, rtcRoomId)) {
      tencentIMManager.sendShowWeb(userId, url, title)
      message.postValue(LiveDataEvent("已通知远端用户查看"))
    }
  }

  /**
   * The field is replaced at once. record is set on the main dispatcher in a launched coroutine
   * that reads the field when it runs, so the posted value is whatever recordModel holds at that
   * moment.
   */
  private fun setRecordModel(recordModel: RecordModel) {
    this.recordModel = recordModel
    viewModelScope.launch(Dispatchers.Main) {
      record.value = LiveDataEvent(this@RecordViewModel.recordModel)
    }
  }

  /**
   * Replaces the model with one carrying only the state, so tabs and action fall back to their
   * defaults.
   */
  private fun setRecordState(state: RecordState) {
    recordState = state
    setRecordModel(
        RecordModel(
            state = state,
        ))
  }

  /**
   * Reads of requestStateInfo see the new value right away; observers of requestState see it once
   * the main coroutine runs.
   */
  fun setRequestStateInfo(value: UIModel<Any>) {
    requestStateInfo = value
    viewModelScope.launch(Dispatchers.Main) { requestState.value = value }
  }

  /**
   * The second tip starts afresh; while waiting it is only shown. This reads the current
   * secondTipIndex, so callers set it before calling.
   */
  fun setTipIndex(tipIndex: Int) {
    this.tipIndex = tipIndex
    updateTopTab()
    loadCautions()
    viewModelScope.launch(Dispatchers.IO) { switchToSecondTipAction(secondTipIndex, true) }
  }

  /**
   * Pairs each main tip group with its database row, matched by the first second tip's tipId;
   * groups without a row are left out. With no pairs, the audit shows only a score of 100.
   */
  private fun showAuditItems() = viewModelScope.launch {
    val auditItemModel: ArrayList<AuditItemModel> = arrayListOf()
    val tips: List<TipEntity> = withContext(Dispatchers.IO) {
      database.tipDao().queryTips(transactionId)
    }
    for (itemTipModel in tipModels) {
      tips.find { it.id == itemTipModel.first().tip.tipId }?.let {
        val auditItem = AuditItemModel(it.id, it.sequenceNumber, it.mainTitle, itemTipModel)
        auditItemModel.add(auditItem)
      }
    }
    if (auditItemModel.isNullOrEmpty()) {
      val audit = ArrayList<Any>()
      audit.add(AuditScoreModel(100))
      this@RecordViewModel.audit.postValue(audit)
    } else {
      // Starts at 100 and, for each second tip, subtracts faceBuckleScore if face checks were on
      // and failed at least once, plus the template's buckleScore when its recognizer did not
      // succeed. Example: one face failure worth 5 and a failed Voice worth 10 give 85. No lower
      // bound is applied.
      var faceCheckScore = 100
      for (item1 in auditItemModel) {
        for (item2 in item1.items) {
          val tip: TemplateSecondTipModel = item2.tip
          if (tip.faceIsOpen && item2.faceRecognizeErrorCount > 0) {
            faceCheckScore -= tip.faceBuckleScore
          }
          when (val template = tip.template) {
            is Text -> {}
            is PDF -> {}
            is Signature -> {}
            is IDCard -> {
              if (item2.items[0].recognize?.state != RecognitionState.SUCCEED) {
                // 扣分
                faceCheckScore -= template.buckleScore
              }
            }
            is FaceId -> {
              if (item2.items[0].recognize?.state != RecognitionState.SUCCEED) {
                // 扣分
                faceCheckScore -= template.buckleScore
              }
            }
            is Credentials -> {}
            is Voice -> {
              if (item2.items[0].recognize?.state != RecognitionState.SUCCEED) {
                // 扣分
                faceCheckScore -= template.buckleScore
              }
            }
            is Copy -> {}
            is SignatureResultVoice -> {
              if (item2.items[0].recognize?.state != RecognitionState.SUCCEED) {
                // 扣分
                faceCheckScore -= template.buckleScore
              }
            }
            is PDFVoice -> {
              if (item2.items[0].recognize?.state != RecognitionState.SUCCEED) {
                // 扣分
                faceCheckScore -= template.buckleScore
              }
            }
            is PDFSignature -> {}
            is SignatureVoice -> {
              // SignatureVoice keeps its recognizer on the second item.
              if (item2.items[1].recognize?.state != RecognitionState.SUCCEED) {
                // 扣分
                faceCheckScore -= template.buckleScore
              }
            }
            is Web -> {}
          }
        }
      }
      val audit = ArrayList<Any>()
      audit.add(AuditScoreModel(faceCheckScore))
      audit.addAll(auditItemModel)
      this@RecordViewModel.audit.postValue(audit)
    }
  }

  /**
   * Runs only during recording and only for FACE_ID templates. A retry after FAILED increments the
   * retry count that checkSecondTip reads.
   */
  private fun startFaceIDAuth(tipWrapModel: TipWrapModel, displayIndex: Int) {
    if (!templateActionEnable(tipWrapModel, displayIndex)) return // 不是当前操作
    if (recordState == RecordState.WAIT || recordState == RecordState.AUDIT) return
    val currentModel = getCurrentModel()
    when (currentModel.tip.templateType) {
      TemplateType.FACE_ID -> {
        currentModel.currentItem.recognize?.let { recognize ->
          if (recognize.state == RecognitionState.FAILED) {
            recognize.increaseRetryTime()
          }
          recognize.state = RecognitionState.RECOGNIZING
          updateTipItemModel()
          startRecognize(tipWrapModel)
        }
      }
      else -> {} // 不是人脸识别模板不做任何状态
    }
  }

  /**
   * Requests continuous face counting for the current tip when its face check is on; results come
   * back through updateFaceRecognizeResult.
   */
  fun startFaceRecognize() {
    if (!getCurrentModel().tip.faceIsOpen) return // 人脸验证未开启
    if (recordState == RecordState.WAIT || recordState == RecordState.AUDIT) return

    // ALL whenever any party is remote, so every side counts faces.
    val source =
        if (locationType != LocationType.ALL_TOGETHER) {
          RecognitionSource.ALL
        } else {
          RecognitionSource.LOCAL
        }
    viewModelScope.launch(Dispatchers.Main) {
      recognize.value = RecognitionActionModel(
          Recognize.FaceRecognize(RecognitionState.WAIT), source, RecognitionAction.START)
    }
  }

  /**
   * Starts the item's action once its link step is done and, for voiced tips, once the TTS has
   * PLAYED. Reading templates complete at once, signing templates wait for the user, and
   * recognizing templates reset and start. SignatureVoice recognizes only on its second item.
   */
  private fun startHandleItemContent(tipWrapModel: TipWrapModel) {
    val tipItemModel: TipItemModel = tipWrapModel.currentItem
    if (!tipItemModel.isLinkCompleted) return
    val tip: TemplateSecondTipModel = tipWrapModel.tip
    if (tip.canPlayVoice) {
      if (tipItemModel.audioPlayState != AudioPlayState.PLAYED) {
        return // 音频未播放完毕 ， 不进行下一步操作
      }
    }

    when (val template = tip.template) {
      is Text,
      is PDF, // 播放完成语音直接下一步
      is Credentials -> {
        tipItemModel.let {
          it.isItemCompleted = true // 完成
          if (tipWrapModel.tip.isAutoChoose) {
            it.checkState = CheckState.CHECKED
          }
        }
        updateTipItemModel()
      }
      is Signature,
      is Copy,
      is PDFSignature -> {
        // 用户才手动开启识别逻辑
      }
      is IDCard -> {
        tipItemModel.recognize?.reset()
        updateTipItemModel()
        startIDCardRecognize(tipWrapModel, tipWrapModel.handleIndex)
      }
      is FaceId -> {
        tipItemModel.recognize?.reset()
        updateTipItemModel()
        startFaceIDAuth(tipWrapModel, tipWrapModel.handleIndex)
      }
      is Voice,
      is PDFVoice,
      is SignatureResultVoice -> { // 开始同期声识别
        tipItemModel.recognize?.reset()
        updateTipItemModel()
        startVoiceRecognize(tipWrapModel, tipWrapModel.handleIndex)
      }
      is SignatureVoice -> {
        if (tipWrapModel.handleIndex == 1) { // 同期声识别
          tipItemModel.recognize?.reset()
          updateTipItemModel()
          startVoiceRecognize(tipWrapModel, tipWrapModel.handleIndex)
        }
      }
      is Web -> {
        tipItemModel.let {
          it.isItemCompleted = true // 完成
          if (tipWrapModel.tip.isAutoChoose) {
            it.checkState = CheckState.CHECKED
          }
        }
        updateTipItemModel()
      }
    }
  }

  /**
   * Ignored unless the tip passed in is still the current one. The event is set on the main
   * dispatcher, and the source defaults to the template's.
   */
  private fun startRecognize(tipWrapModel: TipWrapModel, recognitionSource: RecognitionSource? = null) {
    val currentModelWrapModel = getCurrentModel()
    val currentTip = currentModelWrapModel.tip
    if (currentTip.id == tipWrapModel.tip.id) { // 当前操作传入的项目
      viewModelScope.launch(Dispatchers.Main) {
        currentModelWrapModel.currentItem.recognize?.let {
          recognize.value =
              RecognitionActionModel(
                  it,
                  recognitionSource ?: getRecognitionSourceByTemplate(currentTip.template),
                  RecognitionAction.START)
        }
      }
    }
  }

  /**
   * The source is chosen the same way as in startFaceRecognize, so the stop reaches the same sides
   * as the start did.
   */
  private fun stopFaceRecognize(tipWrapModel: TipWrapModel) {
    val tip = getCurrentModel().tip
    val source =
        if (locationType != LocationType.ALL_TOGETHER) {
          RecognitionSource.ALL
        } else {
          RecognitionSource.LOCAL
        }
    if (tip.id != tipWrapModel.tip.id) return // 不是当前操作
    viewModelScope.launch(Dispatchers.Main) {
      recognize.value = RecognitionActionModel(
          Recognize.FaceRecognize(RecognitionState.WAIT), source, RecognitionAction.STOP)
    }
  }

  /**
   * Mirror of startRecognize with a STOP action; it is also ignored for a tip that is no longer
   * current.
   */
  internal fun stopRecognize(tipWrapModel: TipWrapModel, recognitionSource: RecognitionSource? = null) {
    val currentModelWrapModel = getCurrentModel()
    val currentTip = currentModelWrapModel.tip
    if (currentTip.id == tipWrapModel.tip.id) { // 当前操作传入的项目
      viewModelScope.launch(Dispatchers.Main) {
        currentModelWrapModel.currentItem.recognize?.let {
          recognize.value =
              RecognitionActionModel(
                  it,
                  recognitionSource ?: getRecognitionSourceByTemplate(currentTip.template),
                  RecognitionAction.STOP)
        }
      }
    }
  }

  /**
   * Stops TTS and both recognitions for the current tip. It is called before any tip switch or
   * finish.
   */
  private fun stopTipFunction() {
    stopTTSPlay()
    val currentModelWrapModel = getCurrentModel()
    stopFaceRecognize(currentModelWrapModel)
    stopRecognize(currentModelWrapModel)
  }

  /**
   * Does nothing on the first step of a group; the switch across main tips is handled in
   * onPreviousStep.
   */
  private suspend fun switchPreviousSecond() {
    if (secondTipIndex > 0) {
      val previousIndex = secondTipIndex - 1
      setRecordModel(RecordModel(action = RecordAction.PREVIOUS))
      stopTipFunction()
      pdfWrapModel = null
      // Joined, so the entry is closed before the switch records the next one.
      updateToRecordTipInfo(getCurrentModel()).join()
      switchToSecondTipAction(previousIndex, true)
    }
  }

  /**
   * Moves to another item inside the current second tip. Out-of-range positions are ignored, which
   * is how updateTipItemModel's handleIndex + 1 stops after the last item. The item is reset and
   * set HANDLING, then its voice plays or its action starts.
   */
  fun switchToItem(position: Int) {
    val tipWrapModel = getCurrentModel()
    if (tipWrapModel.items.size <= position) {
      return
    }
    tipWrapModel.handleIndex = position
    val tipItemModel: TipItemModel = tipWrapModel.currentItem
    tipItemModel.resetWithRetryTime()
    tipItemModel.checkState = CheckState.HANDLING
    updateSecondTips(tipWrapModel)
    sendTipItemContent(tipWrapModel.tip, tipItemModel.speechContent)
    if (tipWrapModel.tip.canPlayVoice) {
      actionAudio(AudioActionState.PLAY)
    } else {
      if (tipItemModel.isLinkCompleted) {
        startHandleItemContent(tipWrapModel)
      }
    }
  }

  /**
   * Enters a step of the current main tip on IO. Out-of-range positions are ignored; the step
   * restarts at item 0 with every item reset and the first item set HANDLING.
   */
  suspend fun switchToSecondTip(position: Int, fromRecord: Boolean = false) = withContext(Dispatchers.IO) {
    if (position >= tipModels[tipIndex].size) {
      return@withContext
    }
    secondTipIndex = position
    val tipWrapModel = tipModels[tipIndex][secondTipIndex]
    tipWrapModel.handleIndex = 0

    // Publishes the step to observers on the main dispatcher before its items are reset.
    viewModelScope.launch(Dispatchers.Main) {
      secondTips.value = tipWrapModel
    }

    val tipItemModel: TipItemModel = tipWrapModel.currentItem
    tipItemModel.checkState = CheckState.HANDLING
    for (tipItem in tipWrapModel.items) {
      tipItem.resetWithRetryTime()
    }
    // Logs the start on the timeline. It is not joined, so its database read may finish after this
    // function returns.
    addToRecordTipInfo(tipWrapModel)

    // 发送现场交互内容
    sendTipItemContent(tipWrapModel.tip, tipItemModel.speechContent)

    // When fromRecord is set, voice and actions are skipped and only face recognition starts.
    if (!fromRecord) {
      if (tipWrapModel.tip.canPlayVoice) { // 播放语音
        actionAudio(AudioActionState.PLAY)
      } else {
        if (templateActionEnable(tipWrapModel, tipWrapModel.handleIndex)) {
          if (tipItemModel.isLinkCompleted) {
            startHandleItemContent(tipWrapModel)
          }
        }
      }
    } else {
      viewModelScope.launch(Dispatchers.Main) {
        startFaceRecognize()
      }
    }
  }

  /**
   * Gate for every UI and IM action. It is true only when the given tip is the current one, its
   * handleIndex equals displayIndex, the item is HANDLING, and, for voiced tips, the TTS has
   * PLAYED. Example: a tap on item 1 while handleIndex is 0 is refused.
   */
  private fun templateActionEnable(tipWrapModel: TipWrapModel, displayIndex: Int): Boolean {
    val currentModel = getCurrentModel()
    if (currentModel.tip.id == tipWrapModel.tip.id) {
      if (currentModel.handleIndex != displayIndex) {
        return false
      }
      val tipItemModel: TipItemModel = currentModel.currentItem
      if (currentModel.tip.canPlayVoice) {
        return tipItemModel.audioPlayState == AudioPlayState.PLAYED &&
            tipItemModel.checkState == CheckState.HANDLING
      }
      return tipItemModel.checkState == CheckState.HANDLING
    }
    return false
  }

  /**
   * Does nothing unless the current item carries an IDCardRecognize.
   */
  private fun updateIDCardRecognizeResult(name: String, idNumber: String) = viewModelScope.launch(Dispatchers.IO) {
    val tipWrapModel = getCurrentModel()
    val tipItemModel: TipItemModel = tipWrapModel.currentItem
    val idCardRecognize = tipItemModel.recognize as? Recognize.IDCardRecognize ?: return@launch
    // Both fields must be non-empty to succeed; an empty name alone gives FAILED.
    if (name.isNotEmpty() && idNumber.isNotEmpty()) {
      idCardRecognize.state = RecognitionState.SUCCEED
      tipItemModel.isItemCompleted = true
      if (tipWrapModel.tip.isAutoChoose) {
        tipItemModel.checkState = CheckState.CHECKED
      }
    } else {
      idCardRecognize.state = RecognitionState.FAILED
    }
    updateTipItemModel()
  }

  /**
   * Keeps the address from info but tags it with the groupInfo passed in.
   */
  fun updateRemoteLocation(groupInfo: String, info: IMModel.Location) {
    location.postValue(
        IMModel.Location(
            info.address,
            groupInfo))
  }

  /**
   * A missing info gives empty strings, which the ID-card result treats as failure.
   */
  fun updateScreenshotResult(screenshotEnd: IMModel.ScreenshotEnd) {
    val tipWrapModel = getCurrentModel()
    if (!templateActionEnable(tipWrapModel, tipWrapModel.handleIndex)) return
    if (tipWrapModel.tip.groupInfo != screenshotEnd.groupInfo) return

    updateIDCardRecognizeResultAction(
        screenshotEnd.info?.name ?: "", screenshotEnd.info?.idNumber ?: "")
  }

  /**
   * Republishes only the current tip, and never during AUDIT, so the audit view is not
   * overwritten.
   */
  private fun updateSecondTips(tipWrapModel: TipWrapModel) {
    if (getCurrentModel() != tipWrapModel) return // 不是当前操作
    if (recordState == RecordState.AUDIT) return

    secondTips.postValue(tipWrapModel)
  }

  /**
   * Accepted only for the current item's group while that item may act.
   */
  fun updateSignResult(signResult: IMModel.SignResult) {
    val tipWrapModel = getCurrentModel()
    if (!templateActionEnable(tipWrapModel, tipWrapModel.handleIndex)) return
    if (tipWrapModel.tip.groupInfo != signResult.groupInfo) return
    updateSignResultAction(signResult, tipWrapModel)
  }

  /**
   * Runs after every item change. It republishes the tip, and when the current item became CHECKED
   * it either moves to the next item or, if every item is checked on the last step of the last
   * main tip, sets RECORD_FINISHED. A fully checked step that is not the last waits for
   * onNextStep.
   */
  fun updateTipItemModel() {
    val tipWrapModel = getCurrentModel()
    updateSecondTips(tipWrapModel)
    val tipItemModel: TipItemModel = tipWrapModel.currentItem
    if (tipItemModel.checkState == CheckState.CHECKED) {
      if (isSecondTipAllChecked(tipWrapModel)) { // 项目全部已经完成
        if (secondTipIndex == tipModels[tipIndex].lastIndex &&
            tipIndex == tipModels.lastIndex) { // 所有项目完成
          setRecordState(RecordState.RECORD_FINISHED)
        }
      } else {
        switchToItem(tipWrapModel.handleIndex + 1)
      }
    }
  }

  /**
   * Closes the open timeline entry with its end time, score, pass flag and face score. The score
   * comes from the last item that has a recognizer: 0 on SUCCEED, otherwise the template's
   * buckleScore.
   */
  private fun updateToRecordTipInfo(tipWrapModel: TipWrapModel) = viewModelScope.launch(Dispatchers.IO) {
    val endTime = currentTime()
    val tip = tipWrapModel.tip
    // 识别未通过时扣除的分数
    val buckleScore: Int? =
        when (val template = tip.template) {
          is Voice -> template.buckleScore
          is SignatureVoice -> template.buckleScore
          is SignatureResultVoice -> template.buckleScore
          is PDFVoice -> template.buckleScore
          is IDCard -> template.buckleScore
          is FaceId -> template.buckleScore
          else -> null
        }
    var score: Int? = null
    for (tipItemModel in tipWrapModel.items) {
      tipItemModel.recognize?.let {
        score = if (it.state == RecognitionState.SUCCEED) 0 else buckleScore
      }
    }
    // Recognizing templates pass only with score 0 and every item checked; the others need only
    // the checks. Example: a Voice step checked by checkSecondTip after repeated failures has
    // score buckleScore and does not pass.
    val isPass =
        when (tip.template) {
          is Credentials,
          is PDF,
          is Web,
          is Copy,
          is PDFSignature,
          is Signature,
          is Text -> isSecondTipAllChecked(tipWrapModel)
          is IDCard,
          is FaceId,
          is PDFVoice,
          is SignatureVoice,
          is SignatureResultVoice,
          is Voice -> score == 0 && isSecondTipAllChecked(tipWrapModel)
        }
    // null when face checks are off; otherwise faceBuckleScore after any face error, else 0.
    val faceScore =
        if (tip.faceIsOpen) {
          if (tipWrapModel.faceRecognizeErrorCount > 0) tip.faceBuckleScore else 0
        } else {
          null
        }
    recordTipInfoMutex.withLock {
    val lastTip = recordTipInfo.last()
    val lastSecondTip =
        lastTip.tipsList
            .last()
            .copy(endTime = endTime, score = score, isPass = isPass, faceScore = faceScore)
    // Written only when the last entry matches both the main tip and the step, so closing a step
    // that was not the last one opened changes nothing.
    if (lastTip.id == tip.tipId && lastSecondTip.id == tip.id) {
      lastTip.tipsList[lastTip.tipsList.lastIndex] = lastSecondTip
      recordTipInfo[recordTipInfo.lastIndex] = lastTip.copy(endTime = lastSecondTip.endTime)
    }
    }
  }

  /**
   * In AUDIT only the last tab is selected; otherwise the tab at tipIndex is. The tabs are then
   * republished with the current state.
   */
  private fun updateTopTab() {
    tabModels.forEachIndexed { index, _ ->
      if (recordState == RecordState.AUDIT) {
        tabModels[index].tabSelected = index == tabModels.lastIndex
      } else {
        tabModels[index].tabSelected = tipIndex == index
      }
    }
    setRecordModel(
        RecordModel(
            tabs = tabModels,
            state = recordState))
  }

  /**
   * Applies a voice outcome to the current item if it carries a VoiceRecognize. Success completes
   * the item, and checks it under auto-choose; failure only sets FAILED so the step can be
   * retried. Recognition is stopped afterwards.
   */
  fun updateVoiceRecognizeState(isSuccess: Boolean, result: String) {
    viewModelScope.launch(Dispatchers.IO) {
      val tipWrapModel = getCurrentModel()
      val tip = tipWrapModel.tip
      val tipItemModel: TipItemModel = tipWrapModel.currentItem
      val isAutoChoose = tip.isAutoChoose
      if (tipItemModel.recognize !is Recognize.VoiceRecognize) return@launch
      (tipItemModel.recognize as Recognize.VoiceRecognize).let {
        if (isSuccess) {
          tipItemModel.isItemCompleted = true // 完成
          if (isAutoChoose) {
            tipItemModel.checkState = CheckState.CHECKED
          }
          it.state = RecognitionState.SUCCEED
          it.voiceResult = result
        } else {
          it.state = RecognitionState.FAILED
          it.voiceResult = result
        }
      }
      updateTipItemModel()
      stopRecognize(tipWrapModel)
    }
  }

  /**
   * Each factory holds the view model through a WeakReference, so the TTS and IM layers do not
   * keep it reachable.
   */
  companion object {
    private fun getTTSCallback(model: RecordViewModel): TtsCallback {
      return WeakTtsCallback(WeakReference(model))
    }

    private fun getTTSHandler(model: RecordViewModel): TtsExceptionHandler {
      val modelReference = WeakReference(model)
      return TtsExceptionHandler { exception ->
        val errorString = "ErrorCode: ${exception.errCode}, ErrorMsg: ${exception.errMsg}"
        val liveDataEvent = LiveDataEvent(errorString)
        modelReference.get()?.run {
          message.postValue(liveDataEvent)
          // Resets the item to NOT_PLAYED so clickActionAudio restarts the voice on the next tap.
          // Actions stay refused until a playback finishes.
          getCurrentModel().currentItem.audioPlayState = AudioPlayState.NOT_PLAYED
          updateTipItemModel()
        }
        Unit
      }
    }

    private fun getTencentIMListener(model: RecordViewModel): TencentIMListener {
      return WeakTencentIMListener(WeakReference(model))
    }
  }

  /**
   * Lets the user tick an item. A completed item is checked; an uncompleted recognizing item is
   * forced complete once it has failed with retryTime of at least 2.
   */
  fun checkSecondTip(tipWrapModel: TipWrapModel, handleIndex: Int) {
    if (!templateActionEnable(tipWrapModel, handleIndex)) return
    val tipItemModel: TipItemModel = tipWrapModel.currentItem
    if (tipItemModel.isItemCompleted) {
      tipItemModel.checkState = CheckState.CHECKED
      updateTipItemModel()
    } else if (tipItemModel.recognize != null) { // 识别错误达到阈值
      tipItemModel.recognize!!.let {
        if (it.retryTime >= 2 && it.state == RecognitionState.FAILED) {
          tipItemModel.isItemCompleted = true
          tipItemModel.checkState = CheckState.CHECKED
          updateTipItemModel()
        }
      }
    }
  }

  /**
   * Ignored unless the click is for the current tip and item.
   */
  fun clickActionAudio(tipWrapModel: TipWrapModel, handleIndex: Int) {
    viewModelScope.launch(Dispatchers.IO) {
      val currentModel = getCurrentModel()
      if (currentModel.tip.id != tipWrapModel.tip.id || currentModel.handleIndex != handleIndex) {
        return@launch
      }
      // PLAYING and RESUME pause, PAUSE resumes, and any other state restarts from the beginning.
      when (currentModel.currentItem.audioPlayState) {
        AudioPlayState.PLAYING,
        AudioPlayState.RESUME -> actionAudio(AudioActionState.PAUSE)
        AudioPlayState.PAUSE -> actionAudio(AudioActionState.RESUME)
        else -> actionAudio(AudioActionState.RESTART)
      }
    }
  }

  /**
   * Must run before any other call; it sets the fields that later work reads and builds the
   * thumbnail path in the DCIM files folder.
   */
  suspend fun init(
      context: Context,
      locationType: LocationType,
      transactionId: Int,
      fileName: String,
      rtcRoomId: Int
  ) = withContext(Dispatchers.IO) {
    recordRepository = RecordRepository(context)
    this@RecordViewModel.context = context
    this@RecordViewModel.locationType = locationType
    this@RecordViewModel.transactionId = transactionId
    this@RecordViewModel.recordName = fileName
    this@RecordViewModel.rtcRoomId = rtcRoomId
    thumbnailPath = File(
        context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "$recordName.jpeg").absolutePath
    // Tabs load in a separate coroutine, so init returns before tipModels is filled.
    viewModelScope.launch(Dispatchers.IO) {
      loadTemplateTabs(context, transactionId)
    }
  }

  /**
   * Refuses until the link step is done, then chooses between the local signature page and a
   * remote signing request based on who executes the signature.
   */
  fun obtainLocalSignatureInfo(item: TipWrapModel, displayIndex: Int) {
    if (!templateActionEnable(item, displayIndex)) return
    if (!item.currentItem.isLinkCompleted) {
      message.postValue(LiveDataEvent("请点击链接，完成相应操作"))
      return
    }
    val executeRole =
        when (val template = item.tip.template) {
          is Signature -> {
            template.executeRole
          }
          is SignatureVoice -> {
            template.executeRole
          }
          is PDFSignature -> {
            template.executeRole
          }
          is SignatureResultVoice -> {
            template.executeRole
          }
          else -> {
            return
          }
        }
    // Example: in WITH_INSURED, a step signed by the policyholder goes to the remote device, while
    // salesman or insured steps open the local page.
    when (locationType) {
      LocationType.WITH_POLICYHOLDER -> {
        if (executeRole == RoleType.INSURED) { // 远程识别
          sendSignContent(item.tip.groupInfo, item.tip.template)
        } else { // 本地识别
          loadLocalSignatureView(item)
        }
      }
      LocationType.WITH_INSURED -> {
        if (executeRole == RoleType.POLICYHOLDER) { // 远程识别
          sendSignContent(item.tip.groupInfo, item.tip.template)
        } else { // 本地识别
          loadLocalSignatureView(item)
        }
      }
      LocationType.POLICYHOLDER_WITH_INSURED,
      LocationType.SEPARATE_EACH_OTHER -> {
        if (executeRole == RoleType.SALESMAN) { // 本地识别
          loadLocalSignatureView(item)
        } else { // 远程识别
          sendSignContent(item.tip.groupInfo, item.tip.template)
        }
      }
      LocationType.ALL_TOGETHER -> {
        loadLocalSignatureView(item)
      }
    }
  }

  /**
   * Builds a QR code for a fresh signing page so the signer can open it on another device; the id
   * is kept only once the bitmap exists.
   */
  fun obtainQRCode(tipWrapModel: TipWrapModel, displayIndex: Int) {
    if (!templateActionEnable(tipWrapModel, displayIndex)) return // 不是当前操作
    if (!tipWrapModel.currentItem.isLinkCompleted) {
      message.postValue(LiveDataEvent("请点击链接，完成相应操作"))
      return
    }
    setRequestStateInfo(UIModel(showLoadingView = true))
    viewModelScope.launch(coroutineExceptionHandler) {
      val randomUUID = UUID.randomUUID().toString().replace("-".toRegex(), "")
      val url =
          "${DraraRaSDK.vcsHost}vcs/signaturer/signature.html?id=$randomUUID"
      // 生成签字页面的二维码，失败时为 null
      val bitMap =
          withContext(Dispatchers.IO) {
            runCatching {
                  // A 400 by 400 matrix; any encoding error becomes null through runCatching.
                  val bitMatrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 400, 400)
                  val bitmap =
                      Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.RGB_565)
                  for (x in 0 until bitMatrix.width) {
                    for (y in 0 until bitMatrix.height) {
                      bitmap.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                    }
                  }
                  bitmap
                }
                .getOrNull()
          }
      if (bitMap == null) {
        setRequestStateInfo(UIModel(showLoadingView = false))
        message.postValue(LiveDataEvent("生成二维码失败，请重试"))
        return@launch
      } else {
        // Stored only on success, so a failed QR code keeps any earlier signing id.
        signatureRoomId[tipWrapModel.tip.id] = randomUUID
        val weChatQRCodeModel = WeChatQRCodeModel(bitMap)
        setRequestStateInfo(UIModel(showLoadingView = false, info = weChatQRCodeModel))
      }
    }
  }

  /**
   * Queries the signing result for the id saved by the local page or the QR code.
   */
  fun obtainSignatureResult(model: TipWrapModel, displayIndex: Int) {
    if (!templateActionEnable(model, displayIndex)) return // 不是当前操作
    if (!model.currentItem.isLinkCompleted) {
      message.postValue(LiveDataEvent("请点击链接，完成相应操作"))
      return
    }
    setRequestStateInfo(UIModel(showLoadingView = true))
    viewModelScope.launch(coroutineExceptionHandler) {
      val signatureTag = signatureRoomId[model.tip.id]
      // Without a saved id there is nothing to query, so the user is asked to sign first.
      if (!signatureRoomId.containsKey(model.tip.id)) {
        setRequestStateInfo(UIModel(showLoadingView = false))
        message.postValue(LiveDataEvent("请先完成签字操作"))
        return@launch
      }
      if (signatureTag == null) {
        setRequestStateInfo(UIModel(showLoadingView = false))
        message.postValue(LiveDataEvent("无法获取签字，请重新签字"))
        return@launch
      }
      val responseResult = recordRepository.signatureResult(signatureTag)
      if (responseResult is ResponseResult.Success) {
        when (val template = model.tip.template) {
          is Signature, // 关闭签名窗口，并点击处理项目结束
          is SignatureVoice,
          is SignatureResultVoice,
          is Copy,
          is PDFSignature -> {
            model.currentItem.let {
              it.isItemCompleted = true // 完成
              // Without auto-choose, the item stays HANDLING for the user to tick through
              // checkSecondTip.
              it.checkState =
                  if (model.tip.isAutoChoose) CheckState.CHECKED else CheckState.HANDLING
              it.signatureResult = responseResult.data.result
            }
            updateTipItemModel()
            setRequestStateInfo(UIModel(showLoadingView = false))
          }
          is FaceId,
          is IDCard,
          is Text,
          is PDF,
          is Credentials,
          is Voice,
          is PDFVoice,
          is Web -> {
            // Non-signing templates only pass the response on to the UI.
            setRequestStateInfo(
                UIModel(showLoadingView = false, info = responseResult.data),
            )
          }
        }
      } else if (responseResult is ResponseResult.Error) {
        setRequestStateInfo(UIModel(showLoadingView = false))
        message.postValue(LiveDataEvent(responseResult.message))
      }
    }
  }

  /**
   * Fetches a user signature for the real-time and IM services.
   */
  fun obtainUserSign(userId: String) {
    viewModelScope.launch {
      setRequestStateInfo(UIModel(showLoadingView = true))
      val result = recordRepository.trtcUserSign(userId)
      if (result is ResponseResult.Error) {
        setRequestStateInfo(
            UIModel(
                action =
                TencentSigErrorModel("获取签名失败，错误原因[${result.message}]"),
            ),
        )
      } else if (result is ResponseResult.Success) {
        // Only remote layouts log in to IM; all-together sessions just receive the signature in
        // requestState.
        if (locationType != LocationType.ALL_TOGETHER) {
          tencentSig = result.data
          initIM(userId)
        } else {
          setRequestStateInfo(UIModel(info = result.data))
        }
      }
    }
  }

  /**
   * Stops playback and releases the IM manager, if one was created.
   */
  override fun onCleared() {
    super.onCleared()
    stopTTSPlay()
    if (::tencentIMManager.isInitialized) {
      tencentIMManager.onDestroy()
    }
  }

  /**
   * Its effect depends on the state: while recording it advances only when every item of the step
   * is checked, and from the audit it saves the timeline and finishes. It does nothing while
   * waiting.
   */
  fun onNextStep() = viewModelScope.launch(Dispatchers.IO) {
    when (getRecordState()) {
      RecordState.RERECORD,
      RecordState.RECORD_FINISHED,
      RecordState.RECORD -> {
        val tipWrapModel = getCurrentModel()
        if (!isSecondTipAllChecked(tipWrapModel)) {
          // Skippable steps ask the user through skip; other steps are refused with a message.
          if (tipWrapModel.tip.canSkip) {
            skip.postValue(LiveDataEvent(context.getString(R.string.drarara_fragment_record_not_all_checked)))
          } else {
            message.postValue(LiveDataEvent("当前话术环节未完成，不允许点击下一步"))
          }
        } else {
          saveAndUpdateTip()
        }
      }
      // The timeline JSON is written before finishing, so the NORMAL save finds it in place.
      RecordState.AUDIT -> {
        saveRecordTipInfo()
        startFinishRecord(RecordStopActionState.NORMAL)
      }
      RecordState.WAIT -> {}
    }
  }

  /**
   * Steps back within the group, then to the previous main tip, and exits from the very first
   * step; from the audit it returns to the last step.
   */
  fun onPreviousStep() = viewModelScope.launch(Dispatchers.IO) {
    when (getRecordState()) {
      RecordState.RECORD,
      RecordState.RECORD_FINISHED -> {
        if (getRecordState() == RecordState.RECORD_FINISHED) {
          setRecordState(RecordState.RECORD)
        }
        if (secondTipIndex > 0) {
          switchPreviousSecond()
        } else if (tipIndex != 0) {
          stopTipFunction()
          updateToRecordTipInfo(getCurrentModel()).join()
          setRecordModel(RecordModel(action = RecordAction.PREVIOUS))
          // Example: from tipIndex 2 with group 1 holding 4 steps, secondTipIndex becomes 3 and
          // tipIndex becomes 1.
          secondTipIndex = tipModels[tipIndex - 1].lastIndex
          setTipIndex(tipIndex - 1)
        } else {
          setRecordModel(RecordModel(action = RecordAction.EXIT))
        }
      }
      // Leaving the audit returns to the last step of the last main tip.
      RecordState.AUDIT -> {
        setRecordState(RecordState.RECORD_FINISHED)
        secondTipIndex = tipModels.last().lastIndex
        setTipIndex(tipModels.lastIndex)
      }
      // Abandons the rerecord and returns to the audit, rebuilding its items and tabs.
      RecordState.RERECORD -> {
        stopTipFunction()
        updateToRecordTipInfo(getCurrentModel())
        setRecordState(RecordState.AUDIT)
        showAuditItems()
        updateTopTab()
      }
      RecordState.WAIT -> {
        setRecordModel(RecordModel(action = RecordAction.EXIT))
      }
    }
  }

  /**
   * Same playback controls as actionAudio, but for the PDF's own voice. isPDFPlay is set only when
   * voice text exists, so the callbacks then update the dialog.
   */
  fun pdfActionAudio(tipWrapModel: TipWrapModel, action: AudioActionState, displayIndex: Int) {
    if (!templateActionEnable(tipWrapModel, displayIndex)) return // 不是当前操作
    when (action) {
      AudioActionState.STOP -> {
        ttsController.stop()
      }
      AudioActionState.PLAY,
      AudioActionState.RESTART -> {
        ttsController.stop()
        pdfWrapModel?.voiceContent?.let {
          ttsController.startTts(it, getTTSHandler(this), getTTSCallback(this))
          isPDFPlay = true
        }
      }
      AudioActionState.PAUSE -> {
        ttsController.pause()
        pdfWrapModel?.audioPlayState = AudioPlayState.PAUSE
        pdfDialog.postValue(pdfWrapModel)
      }
      AudioActionState.RESUME -> {
        ttsController.resume()
        pdfWrapModel?.audioPlayState = AudioPlayState.RESUME
        pdfDialog.postValue(pdfWrapModel)
      }
    }
  }

  /**
   * Finds the step by id across all groups and jumps to it in RERECORD state, so saveAndUpdateTip
   * returns to the audit instead of advancing.
   */
  fun rerecord(tipWrapModel: TipWrapModel) {
    viewModelScope.launch(Dispatchers.IO) {
      setRecordState(RecordState.RERECORD)
      val tipId = tipWrapModel.tip.id
      for ((primaryPosition, primaryItem) in tipModels.withIndex()) {
        for ((secondPosition, secondItem) in primaryItem.withIndex()) {
          if (secondItem.tip.id == tipId) {
            secondTipIndex = secondPosition
            setTipIndex(primaryPosition)
            return@launch
          }
        }
      }
    }
  }

  /**
   * Stops the running functions and closes the step's timeline entry before deciding where to go
   * next.
   */
  suspend fun saveAndUpdateTip() {
    val tipWrapModel = getCurrentModel()
    stopTTSPlay()
    stopFaceRecognize(tipWrapModel)
    stopRecognize(tipWrapModel)
    // Joined, so the entry is closed before the switch records the next one.
    updateToRecordTipInfo(tipWrapModel).join()

    if (recordState == RecordState.RERECORD) {
      setRecordState(RecordState.AUDIT)
      showAuditItems()
      updateTopTab()
    } else {
      // Example: with groups of 3 and 2 steps, position (0, 2) moves to (1, 0), and position (1,
      // 1) enters the audit.
      if (secondTipIndex < tipModels[tipIndex].lastIndex) {
        pdfWrapModel = null
        switchToSecondTipAction(secondTipIndex + 1, true)
      } else if (tipIndex < tipModels.lastIndex) {
        secondTipIndex = 0
        setTipIndex(tipIndex + 1)
      } else { // 到达最后一个项目
        setRecordState(RecordState.AUDIT)
        showAuditItems()
        updateTopTab()
      }
    }
  }

  /**
   * Sends the new page to each display user and stores it in the dialog model.
   */
  fun sendChangePDFPage(tipWrapModel: TipWrapModel, displayIndex: Int, page: Int) {
    if (!templateActionEnable(tipWrapModel, displayIndex)) return
    for (userId in tipWrapModel.tip.template.getIMDisplayUserId(locationType, rtcRoomId)) {
      pdfWrapModel = pdfWrapModel?.copy(currentPage = page)
      tencentIMManager.sendDisplayImagesChange(userId, tipWrapModel.tip.groupInfo, page)
    }
  }

  /**
   * Sends from the salesman id of this room. It is skipped when everyone is together, for an empty
   * user id, before an address is known, or before IM exists.
   */
  fun sendLocationToUser(userId: String) {
    if (locationType == LocationType.ALL_TOGETHER) return
    if (userId.isEmpty()) return
    if (address.isEmpty()) return
    if (::tencentIMManager.isInitialized) {
      tencentIMManager.sendLocation(
          RoleType.SALESMAN.toUserId(rtcRoomId), userId, address)
    }
  }

  fun setMediaManager(manager: MediaManager) {
    ttsController.setMediaManager(manager)
  }

  /**
   * Stops the running functions and asks the recorder to finish. saveFilesAfterStopRecord later
   * stores or deletes the files according to recordStopActionState.
   */
  fun startFinishRecord(recordStopActionState: RecordStopActionState) {
    stopTipFunction()
    setRecordModel(
        RecordModel(
            action = RecordAction.FINISHING,
            state = RecordState.AUDIT,
            recordStopActionState = recordStopActionState))
  }

  /**
   * Only for IDCard steps. A local source starts on-device recognition; otherwise the remote user
   * is asked for a screenshot.
   */
  fun startIDCardRecognize(tipWrapModel: TipWrapModel, displayIndex: Int) {
    if (!templateActionEnable(tipWrapModel, displayIndex)) return // 不是当前操作
    val tip = getCurrentModel().tip
    if (tip.template !is IDCard) return // 不是证件识别
    getCurrentModel().currentItem.let {
      it.recognize?.let { recognize ->
        if (recognize.state == RecognitionState.FAILED) {
          recognize.increaseRetryTime()
        }
        recognize.state = RecognitionState.RECOGNIZING
        updateTipItemModel()
        val recognitionSource = getRecognitionSourceByTemplate(tipWrapModel.tip.template)
        if (recognitionSource == RecognitionSource.LOCAL) {
          startRecognize(tipWrapModel)
        } else {
          sendScreenshot(tip.template, tip.groupInfo)
        }
      }
    }
  }

  /**
   * Sets the state before stamping the start time, then enters the first step of the current main
   * tip in record mode.
   */
  fun startRecord() {
    viewModelScope.launch {
      setRecordState(RecordState.RECORD)
      startRecordTimeMill = System.currentTimeMillis()
      switchToSecondTipAction(0, true)
    }
  }

  /**
   * Only for templates that carry a VoiceRecognize, and a retry after FAILED raises the retry
   * count.
   */
  fun startVoiceRecognize(tipWrapModel: TipWrapModel, displayIndex: Int) {
    if (!templateActionEnable(tipWrapModel, displayIndex)) return // 不是当前操作
    val template = tipWrapModel.tip.template
    when (template) {
      is Voice,
      is SignatureVoice,
      is PDFVoice,
      is SignatureResultVoice -> {
        getCurrentModel().currentItem.let {
          it.recognize?.let { recognize ->
            if (recognize.state == RecognitionState.FAILED) {
              recognize.increaseRetryTime()
            }
            val recognitionSource = getRecognitionSourceByTemplate(template)
            if (recognitionSource == RecognitionSource.LOCAL) {
              recognize.state = RecognitionState.RECOGNIZING
              updateTipItemModel()
              viewModelScope.launch(Dispatchers.Main) {
                this@RecordViewModel.recognize.value =
                    RecognitionActionModel(
                        recognize, getRecognitionSourceByTemplate(template), RecognitionAction.START)
              }
            } else {
              // Remote recognition stays WAIT until the remote side reports Start.
              recognize.state = RecognitionState.WAIT
              updateTipItemModel()
              sendVoiceContent(tipWrapModel)
            }
          }
        }
      }
      else -> {}
    }
  }

  /**
   * Stops only while audio is playing.
   */
  fun stopTTSPlay() {
    if (ttsController.isAudioPlaying()) {
      ttsController.stop()
    }
  }

  /**
   * Called when a link dialog closes; it starts the current tip's action once the link step is
   * done.
   */
  fun updateDialogState(tipWrapModel: TipWrapModel) {
    if (getCurrentModel().tip.id == tipWrapModel.tip.id) {
      if (tipWrapModel.currentItem.isLinkCompleted) {
        startHandleItemContent(tipWrapModel)
      }
    }
  }

  /**
   * Checks the gate against item 0. A null image only posts a message, and a retry after FAILED
   * raises the count before recognition starts.
   */
  fun updateFaceIDAuthState(image: Bitmap?) {
    val currentModel = getCurrentModel()
    if (!templateActionEnable(currentModel, displayIndex = 0)) return // 不是当前操作
    image ?: kotlin.run {
      setRequestStateInfo(UIModel(message = "图像采集失败，请重试！"))
      return
    }
    (currentModel.currentItem.recognize as? Recognize.FaceIDAuthRecognize)?.let {
      if (it.state == RecognitionState.FAILED) {
        it.increaseRetryTime()
      }
      it.image = image
      it.state = RecognitionState.RECOGNIZING
      updateTipItemModel()
      obtainFaceIdAuth(image, tipWrapModel = currentModel)
    }
  }

  /**
   * Face counts seen locally and on the two remote feeds must reach the required count for each
   * party, grouped by side. Example: WITH_POLICYHOLDER with one face required per party needs
   * local of at least 2 and remote1 of at least 1. A miss only raises the step's face error count,
   * which the audit and timeline use.
   */
  fun updateFaceRecognizeResult(
      local: Int,
      remote1: Int,
      remote2: Int
  ) {
    viewModelScope.launch(Dispatchers.IO) {
      val tipWrapModel = getCurrentModel()
      val tip = tipWrapModel.tip
      if (!tip.faceIsOpen) return@launch
      val success =
          when (locationType) {
            LocationType.WITH_POLICYHOLDER -> {
              local >= (tip.salesmanFaceCount + tip.policyholderFaceCount) &&
                  remote1 >= tip.insuredFaceCount
            }
            LocationType.WITH_INSURED -> {
              local >= (tip.salesmanFaceCount + tip.insuredFaceCount) &&
                  remote1 >= tip.policyholderFaceCount
            }
            LocationType.POLICYHOLDER_WITH_INSURED -> {
              local >= tip.salesmanFaceCount &&
                  remote1 >= (tip.policyholderFaceCount + tip.insuredFaceCount)
            }
            LocationType.SEPARATE_EACH_OTHER -> {
              local >= tip.salesmanFaceCount &&
                  remote1 >= tip.policyholderFaceCount &&
                  remote2 >= tip.insuredFaceCount
            }
            LocationType.ALL_TOGETHER -> {
              local >=
                  (tip.salesmanFaceCount + tip.policyholderFaceCount + tip.insuredFaceCount)
            }
          }
      if (!success) {
        tipWrapModel.increaseFaceErrorCount()
      }
    }
  }

  /**
   * Same flow as updateFaceIDAuthState, for an ID-card image.
   */
  fun updateIDCardRecognizeState(image: Bitmap?) {
    val currentModel = getCurrentModel()
    if (!templateActionEnable(currentModel, displayIndex = 0)) return // 不是当前操作
    image ?: kotlin.run {
      setRequestStateInfo(UIModel(message = "图像采集失败，请重试！"))
      return
    }
    (currentModel.currentItem.recognize as? Recognize.IDCardRecognize)?.let {
      if (it.state == RecognitionState.FAILED) {
        it.increaseRetryTime()
      }
      it.image = image
      it.state = RecognitionState.RECOGNIZING
      updateTipItemModel()
      obtainIDCardAuth(image, tipWrapModel = currentModel)
    }
  }

  /**
   * Stores the address, then sends it to every remote party of the layout.
   */
  fun updateLocalLocation(location: String) {
    this.address = location
    when (locationType) {
      LocationType.WITH_POLICYHOLDER -> {
        sendLocationToUser(RoleType.INSURED.toUserId(rtcRoomId))
      }
      LocationType.WITH_INSURED, LocationType.POLICYHOLDER_WITH_INSURED -> {
        sendLocationToUser(RoleType.POLICYHOLDER.toUserId(rtcRoomId))
      }
      LocationType.SEPARATE_EACH_OTHER -> {
        sendLocationToUser(RoleType.POLICYHOLDER.toUserId(rtcRoomId))
        sendLocationToUser(RoleType.INSURED.toUserId(rtcRoomId))
      }
      LocationType.ALL_TOGETHER -> {
        // do nothing
      }
    }
  }

  /**
   * Acts only on item 0. Board signatures, and every SignatureResultVoice, fetch the result right
   * away.
   */
  fun updateLocalSignatureInfo(tipWrapModel: TipWrapModel, displayIndex: Int) {
    if (!templateActionEnable(tipWrapModel, displayIndex)) return
    when (val template = tipWrapModel.tip.template) {
      is Signature -> {
        if (displayIndex != 0) return
        if (template.signType == SignatureType.BOARD) { // 本地签名并且弹窗交互
          obtainSignatureResult(tipWrapModel, displayIndex)
        }
      }
      is SignatureVoice -> {
        if (displayIndex != 0) return
        if (template.signType == SignatureType.BOARD) {
          obtainSignatureResult(tipWrapModel, displayIndex)
        }
      }
      is SignatureResultVoice -> {
        if (displayIndex != 0) return
        obtainSignatureResult(tipWrapModel, displayIndex)
      }
      is PDFSignature -> {
        if (displayIndex != 0) return
        if (template.signType == SignatureType.BOARD) {
          obtainSignatureResult(tipWrapModel, displayIndex)
        }
      }
      else -> {}
    }
  }

  /**
   * Empty text counts as failure. The state update launches its own coroutine.
   */
  fun updateVoiceRecognizeResult(result: String) {
    viewModelScope.launch(Dispatchers.IO) {
      updateVoiceRecognizeState(result.isNotEmpty(), result)
    }
  }

  /**
   * Accepted only for the current item's group while that item may act. Start marks the item
   * RECOGNIZING.
   */
  internal fun updateVoiceRecognizeResult(voiceResult: IMModel.VoiceRecognizeResult) {
    val currentModel = getCurrentModel()
    if (!templateActionEnable(currentModel, currentModel.handleIndex)) return
    if (currentModel.tip.groupInfo != voiceResult.groupInfo) return

    when (voiceResult.result) {
      State.Start -> {
        (currentModel.currentItem.recognize as? Recognize.VoiceRecognize)?.let {
          it.state = RecognitionState.RECOGNIZING
          updateTipItemModel()
        }
      }
      // isSuccess is true here and false in FAIL. The remote side sends no text, so the result is
      // empty.
      State.SUCCESS -> {
        updateVoiceRecognizeState(
            isSuccess = voiceResult.result == State.SUCCESS, result = "")
      }
      State.FAIL -> {
        updateVoiceRecognizeState(
            isSuccess = voiceResult.result == State.SUCCESS, result = "")
      }
      else -> {}
    }
  }

  /**
   * Checked against the current item before the click is handled on IO.
   */
  fun urlClickInfo(tipWrapModel: TipWrapModel, url: String, displayIndex: Int) {
    if (!templateActionEnable(tipWrapModel, displayIndex)) return // 不是当前操作
    viewModelScope.launch(Dispatchers.IO) {
      urlClickInfoAction(url, tipWrapModel)
    }
  }
}
