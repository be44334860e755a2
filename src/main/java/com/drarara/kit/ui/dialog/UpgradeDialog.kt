/*
 * Shows a non-cancelable upgrade dialog for the UpgradeModel passed to setUpgradeInfo, and drives
 * the dialog from the download LiveData of MainViewModel. The confirm button changes its text and
 * click action with each DownloadState. In the INIT state it starts an in-app download or opens a
 * browser. Download progress is posted to the main thread and shown on the progress bar. In the
 * COMPLETE state it asks for the install-packages permission, then launches the system installer
 * and reports the result in a snackbar.
 */
package com.drarara.kit.ui.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textview.MaterialTextView
import com.drarara.data.util.DateTimeFormat
import com.drarara.data.util.getTimeFormat
import com.drarara.kit.R
import com.drarara.kit.data.model.UpgradeModel
import com.drarara.kit.viewmodel.MainViewModel
import com.weltevo.base.extension.longSnackBar
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.snackBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import permissions.PermissionCallback
import permissions.PermissionRequester

class UpgradeDialog : AppCompatDialogFragment() {
  private val viewModel by viewModels<MainViewModel>()
  /**
   * Registered when the fragment is constructed, because activity-result launchers must be
   * registered before the fragment is created. Any result code other than RESULT_CANCELED is
   * reported as a successful install.
   */
  private val installLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
      if (it.resultCode == Activity.RESULT_CANCELED) {
        view?.snackBar("用户取消安装")
      } else {
        view?.longSnackBar("安装成功")
      }
    }

  /**
   * Must be set through setUpgradeInfo before the view is created. It is not written to saved
   * state, so a recreated dialog starts without it.
   */
  private lateinit var upgradeModel: UpgradeModel

  fun setUpgradeInfo(model: UpgradeModel) {
    upgradeModel = model
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.app_custom_upgrade_layout, container)

  override fun onResume() {
    super.onResume()
    // Applied on every resume, so back presses and outside touches never close the dialog. The
    // window stretches to full width, and its height follows the content.
    isCancelable = false
    dialog?.window?.setLayout(
      WindowManager.LayoutParams.MATCH_PARENT,
      WindowManager.LayoutParams.WRAP_CONTENT
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // A dialog restored without its model closes: MainActivity shows the upgrade anew.
    if (!::upgradeModel.isInitialized) return dismiss()
    viewModel.init(view.context.applicationContext)
    // The observer is tied to viewLifecycleOwner, so updateButton, which calls requireView, only
    // runs while the view exists.
    viewModel.download.observe(viewLifecycleOwner) {
      updateButton(it)
    }
    initView()
  }

  /**
   * 开始下载APK
   */
  private fun upgrade(context: Context) {
    // fullFile takes priority over upgradeUrl. If both are set, the APK is downloaded in the app
    // and the browser is never opened. If neither is set, only an error snackbar appears.
    when {
      upgradeModel.fullFile != null -> {
        download(context, upgradeModel.fullFile!!)
      }

      upgradeModel.upgradeUrl != null -> {
        openBrowser(context, upgradeModel.upgradeUrl!!)
      }

      else -> {
        requireView().longSnackBar("更新地址错误")
      }
    }
  }

  /**
   * 更新视图信息
   */
  private fun initView() {
    if (!::upgradeModel.isInitialized) return
    requireView().run {
      findViewById<MaterialTextView>(R.id.tvTitle).text = "更新提示"
      findViewById<MaterialTextView>(R.id.tvUpgradeInfo).text =
        String.format(
          Locale.getDefault(),
          getString(R.string.app_dialog_upgrade_info),
          upgradeModel.versionName,
          Date(upgradeModel.updateTime).getTimeFormat(DateTimeFormat.FORMAT_YMDHM)
        )
      findViewById<MaterialTextView>(R.id.tvUpgradeFeature).text =
        String.format(
          Locale.getDefault(),
          getString(R.string.app_dialog_upgrade_feature),
          upgradeModel.updateDetails
        )
      // With the cancel button hidden and isCancelable false, this code gives the dialog no
      // dismiss action of its own.
      findViewById<MaterialButton>(R.id.mbCancel).isVisible = false
    }
  }

  /**
   * 根据下载状态更新界面
   */
  @SuppressLint("SetTextI18n")
  private fun updateButton(model: DownloadModel) {
    val mbConfirm = requireView().findViewById<MaterialButton>(R.id.mbConfirm)
    val lpiDownloadProgress =
      requireView().findViewById<LinearProgressIndicator>(R.id.lpiDownloadProgress)
    // Only INIT and COMPLETE attach a click handler. FAILED and DOWNLOADING change only the text
    // and enabled state, so the handler attached last stays in place. Any other state leaves the
    // view as it is.
    when (model.state) {
      DownloadState.INIT -> {
        mbConfirm.text = "开始下载"
        mbConfirm.isEnabled = true
        lpiDownloadProgress.isVisible = false
        mbConfirm.onClick { v -> upgrade(v.context) }
      }

      DownloadState.FAILED -> {
        mbConfirm.text = "重新下载"
        mbConfirm.isEnabled = true
        lpiDownloadProgress.isVisible = false
      }

      DownloadState.COMPLETE -> {
        mbConfirm.text = "安装"
        mbConfirm.isEnabled = true
        lpiDownloadProgress.isVisible = false
        mbConfirm.onClick { requestInstallApk(model.file ?: return@onClick) }
      }

      DownloadState.DOWNLOADING -> {
        mbConfirm.isEnabled = false
        mbConfirm.text = "下载中"
        lpiDownloadProgress.isVisible = true
      }

      else -> Unit
    }
  }

  /**
   * @param apk  到本地的文件
   */
  internal fun requestInstallApk(apk: File) {
    // installApk runs only when onGranted reports that every requested permission was given. A
    // partial grant does nothing, and a denial shows a snackbar.
    PermissionRequester(activity).run {
      permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
      request(object : PermissionCallback {
        override fun onDenied(permissions: List<String>, never: Boolean) {
          requireView().longSnackBar("因系统限制，用户未授予权限，无法安装应用")
        }

        override fun onGranted(permissions: List<String>, all: Boolean) {
          if (all) {
            installApk(apk)
          }
        }

      })
    }
  }

  /**
   * 安装应用
   *
   * @param file 安装APK的路径
   */
  private fun installApk(file: File) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    val fileUri: Uri
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

      intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
      fileUri = FileProvider.getUriForFile(
        requireContext(),
        "com.guohua.vcs.provider",
        file
      )
    } else {
      fileUri = file.toUri()
    }
    intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
    // Going through installLauncher instead of startActivity sends the installer's result code to
    // the callback registered above.
    installLauncher.launch(intent)
  }

  private fun openBrowser(context: Context, updateUrl: String) {
    val intent = Intent()
    intent.action = Intent.ACTION_VIEW
    intent.data = Uri.parse(updateUrl)
    context.startActivity(intent)
  }

  private fun download(context: Context, url: String) {
    viewModel.downloadAPK(context, upgradeModel.versionName, url) {
      updateDownloadProgress(it)
    }
  }

  /**
   * 更新下载进度
   */
  private fun updateDownloadProgress(progress: Float) {
    // Posted to the main dispatcher, so the view is only touched on the UI thread, whichever
    // thread calls back. For example, 0.456 becomes 45.6 and rounds to 46. Values are dropped
    // while the bar is hidden, which is outside the DOWNLOADING state.
    lifecycleScope.launch(Dispatchers.Main) {
      val lpiDownloadProgress =
        requireView().findViewById<LinearProgressIndicator>(R.id.lpiDownloadProgress)
      if (lpiDownloadProgress.isVisible) {
        lpiDownloadProgress.progress = (progress * 100).roundToInt()
      }
    }
  }

  companion object {
    /**
     * Returns a dialog without a model. setUpgradeInfo must be called before the dialog is shown,
     * or onViewCreated dismisses it.
     */
    fun newInstance() = UpgradeDialog()
  }
}
