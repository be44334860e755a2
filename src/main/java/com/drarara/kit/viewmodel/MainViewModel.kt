/*
 * Checks the server for a newer Android build and downloads its APK into the app cache, publishing
 * each stage through download and each error through uiInfo. init must run first, because it
 * creates the repository and sets download to INIT. upgradeInfo fetches upgrade data, and
 * compareVersionInfo posts it to upgrade only when the versionCode is higher. downloadAPK then
 * moves download through DOWNLOADING to COMPLETE or FAILED. Both calls share the isDownloading
 * flag, so a download requested while either call is running is ignored.
 */
package com.drarara.kit.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarara.data.model.UIModel
import com.drarara.kit.data.model.UpgradeModel
import com.drarara.kit.data.repository.CommonRepository
import com.drarara.kit.ui.dialog.DownloadModel
import com.drarara.kit.ui.dialog.DownloadState
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.retrofit.common.DownloadProgressListener
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * 描述：MainViewModel
 */
class MainViewModel : ViewModel() {

    /**
     * Set while upgradeInfo or downloadAPK is in progress, and checked only by downloadAPK.
     */
    private var isDownloading = false
    val upgrade: MutableLiveData<UpgradeModel> by lazy {
        MutableLiveData<UpgradeModel>()
    }
    val download: MutableLiveData<DownloadModel> by lazy {
        MutableLiveData<DownloadModel>()
    }
    val uiInfo: MutableLiveData<LiveDataEvent<UIModel<Any>>> by lazy {
        MutableLiveData<LiveDataEvent<UIModel<Any>>>()
    }
    private var uiInfoModel = UIModel<Any>()
    private lateinit var repository: CommonRepository

    private fun setUiInfoModel(uiInfoModel: UIModel<Any>) {
        this.uiInfoModel = uiInfoModel
        viewModelScope.launch(Dispatchers.Main) {
            uiInfo.postValue(LiveDataEvent(uiInfoModel))
        }
    }

    fun init(context: Context) {
        repository = CommonRepository(context)
        // Gives observers a starting INIT state with no file or message before any download
        // begins.
        download.value = DownloadModel(DownloadState.INIT, null, null)
    }

    fun upgradeInfo(versionCode: Long) {
        viewModelScope.launch {
            isDownloading = true
            when (val responseResult = repository.upgradeInfo()) {
                is ResponseResult.Success -> compareVersionInfo(responseResult.data, versionCode)
                is ResponseResult.Error -> setUiInfoModel(UIModel(message = responseResult.message))
            }
            isDownloading = false
        }
    }

    fun downloadAPK(context: Context, versionName: String, fileUrl: String, listener: DownloadProgressListener) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so this check and the assignment below
            // happen without interleaving between coroutines.
            if (isDownloading) return@launch
            isDownloading = true
            // With cacheDir /data/cache and versionName 1.2, this yields
            // /data/cache/DualRecord_1.2.apk, so the same version always maps to one path.
            val path = "${context.cacheDir.path}/DualRecord_$versionName.apk"
            val file: File
            try {
                file = File(path)
                // createNewFile returns false for a file that already exists, without throwing, so
                // an earlier file at this path is kept and handed to the repository.
                file.createNewFile()
            } catch (e: Exception) {
                download.value = DownloadModel(DownloadState.FAILED, null, "创建文件失败，请重试！")
                isDownloading = false
                // Clears the flag before returning so that later download requests are not
                // blocked.
                return@launch
            }
            download.value = DownloadModel(DownloadState.DOWNLOADING, file, null)
            // Suspends until the repository finishes. On error the model drops the file and
            // carries only the message.
            download.value = when (val responseResult = repository.downloadAPK(file, fileUrl, listener)) {
                is ResponseResult.Success -> DownloadModel(DownloadState.COMPLETE, file, null)
                is ResponseResult.Error -> DownloadModel(DownloadState.FAILED, null, responseResult.message)
            }
            isDownloading = false
        }
    }

    private fun compareVersionInfo(upgradeModel: UpgradeModel, versionCode: Long) {
        // For example, server versionCode 12 with type Android against installed 11 posts the
        // model, while 11 against 11, or any other type, posts nothing.
        if (upgradeModel.versionCode > versionCode && upgradeModel.type == "Android") {
            upgrade.value = upgradeModel
        }
    }
}
