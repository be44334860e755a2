/*
 * Passes IM events to a RecordViewModel held weakly, so the listener does not keep the view model
 * alive. Every callback is dropped once the view model is collected. Init and final login failures
 * reach the view model as IMErrorModel request states. Incoming messages are dispatched by payload
 * type to the matching view model method.
 */
package com.drarara.record.viewmodel

import com.drarara.data.model.UIModel
import com.drarara.record.viewmodel.im.IMErrorModel
import com.drarara.record.viewmodel.im.IMErrorType
import com.drarara.record.viewmodel.im.IMModel
import com.drarara.record.viewmodel.im.TencentIMListener
import com.drarara.record.viewmodel.im.TencentIMModel

import java.lang.ref.WeakReference

class WeakTencentIMListener(
  private val viewModelReference: WeakReference<RecordViewModel>
) : TencentIMListener {
  override fun initError(msg: String?) {
    val content = "通信建立失败，错误原因[$msg]"
    // The reason is wrapped in the UI model's action so the view can show an INIT error.
    viewModelReference.get()?.apply {
      setRequestStateInfo(
        UIModel(
          action = IMErrorModel(IMErrorType.INIT, content)
        )
      )
    }
  }

  override fun loginError(
    code: Int,
    msg: String?,
    retryCount: Int
  ) {
    viewModelReference.get()?.apply {
      // For example, retry counts 0 to 3 trigger another login, and 4 or more report a LOGIN
      // error.
      if (retryCount > 3) {
        val content = "通信建立失败，错误码[$code]，错误原因[$msg]"
        setRequestStateInfo(
          UIModel(
            action = IMErrorModel(IMErrorType.LOGIN, content)
          )
        )
      } else {
        tencentIMManager.login()
      }
    }
  }

  /**
   * The first login starts screen capture; a login again, with a signature fetched anew, only
   * ends the loading view of that fetch.
   */
  private var loggedIn = false

  override fun loginSucceed() {
    viewModelReference.get()?.apply {
      // Info carries tencentSig only while loggedIn is false and is null afterwards, so only the
      // first success passes the signature.
      setRequestStateInfo(UIModel(info = tencentSig.takeUnless { loggedIn }))
      loggedIn = true
    }
  }

  override fun onRecvC2CTextMessage(
    msgID: String,
    sender: String,
    model: TencentIMModel?
  ) {
    // A null model or an unlisted payload type falls through to the empty branch and is ignored.
    when (val data = model?.data) {
      is IMModel.SignResult -> {
        viewModelReference.get()?.updateSignResult(data)
      }
      is IMModel.VoiceRecognizeResult -> {
        viewModelReference.get()?.updateVoiceRecognizeResult(data)
      }
      is IMModel.ScreenshotEnd -> {
        viewModelReference.get()?.updateScreenshotResult(data)
      }
      is IMModel.DisplayAppImagesPage -> {
        viewModelReference.get()?.changePDFPage(data)
      }
      is IMModel.DisplayImagesEnd -> {
        viewModelReference.get()?.pdfReadFinished(data)
      }
      is IMModel.DisplayCredentialsEnd -> {
        viewModelReference.get()?.displayCredentialsResult(data)
      }
      is IMModel.Location -> {
        // Location is the only payload whose handler also receives the sender.
        viewModelReference.get()?.updateRemoteLocation(sender, data)
      }
      is IMModel.CloseWeb -> {
        viewModelReference.get()?.closeWebTips(data)
      }
      else -> {}
    }
  }

  override fun sendMessageError(
    msg: String?,
    message: String,
    userId: String
  ) {
    viewModelReference.get()?.apply {
      // Here this.message is the view model's message holder, not the String parameter named
      // message.
      MessageUtils.postMessage("通信失败，错误原因[$msg]", this.message)
    }
  }

  override fun sigExpired(userId: String?) {
    // A null userId triggers no new signature request.
    userId?.let { viewModelReference.get()?.obtainUserSign(it) }
  }
}
