/*
 * Exposes the common data source's upgrade check, APK download, banner and settings-menu calls as
 * suspend functions, each running the data source call on Dispatchers.IO and returning its
 * ResponseResult unchanged. All four share one lazily built data source.
 */
package com.drarara.kit.data.repository

import android.content.Context
import com.drarara.kit.data.MMKVManager
import com.drarara.kit.data.datasource.CommonDataSource
import com.drarara.kit.data.model.BannerModel
import com.drarara.kit.data.model.SettingMenuModel
import com.drarara.kit.data.model.UpgradeModel
import com.weltevo.base.retrofit.common.DownloadProgressListener
import com.weltevo.base.retrofit.common.ResponseResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommonRepository(context: Context) {
    private val mmkvManager = MMKVManager.getInstance()
    /**
     * Built on the first call, so the login token is read from MMKV only then; a token saved later
     * is not seen by this repository instance.
     */
    private val dataSource by lazy { CommonDataSource(context, mmkvManager.loginUserToken) }

    suspend fun upgradeInfo(): ResponseResult<UpgradeModel> = withContext(Dispatchers.IO) {
        dataSource.upgradeInfo()
    }

    suspend fun downloadAPK(
        file: File,
        fileUrl: String,
        listener: DownloadProgressListener
    ): ResponseResult<File> = withContext(Dispatchers.IO) {
        // The listener is passed through unchanged, so any progress callbacks arrive on an IO
        // thread.
        dataSource.downloadAPK(file, fileUrl, listener)
    }

    suspend fun banner(): ResponseResult<ArrayList<BannerModel>> =
        withContext(Dispatchers.IO) {
            dataSource.banner()
        }

    suspend fun settingMenu(): ResponseResult<ArrayList<SettingMenuModel>> =
        withContext(Dispatchers.IO) {
            dataSource.settingMenu()
        }
}
