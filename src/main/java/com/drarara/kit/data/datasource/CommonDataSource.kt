/*
 * Wraps the common backend calls (banner list, setting menu, upgrade info and APK download) as
 * suspend functions that return ResponseResult. Two Retrofit clients target the same host, taken
 * from the "drarara.vcsHost" system property. commonApi carries headersInterceptor, while the
 * lazily built api carries cookieInterceptor. Each JSON call runs inside
 * ResponseHandler().responseHandler and reads the envelope's code: a nonzero code is passed to
 * HttpConstants.errorHandle and becomes an Error, and code 0 with null content becomes Error(1,
 * …).
 */
package com.drarara.kit.data.datasource

import android.content.Context
import com.drarara.data.DraraRaSDK
import com.drarara.data.datasource.BaseDataSource
import com.drarara.data.network.HttpConstants
import com.drarara.kit.data.api.common.CommonApi
import com.drarara.kit.data.model.BannerModel
import com.drarara.kit.data.model.SettingMenuModel
import com.drarara.kit.data.model.UpgradeModel
import com.weltevo.base.retrofit.ResponseHandler
import com.weltevo.base.retrofit.common.DownloadProgressListener
import com.weltevo.base.retrofit.common.ResponseResult
import com.weltevo.base.retrofit.common.RetrofitService
import com.weltevo.base.retrofit.downloadFileWithProgress
import java.io.File
import kotlinx.coroutines.flow.collect
import okhttp3.Interceptor

class CommonDataSource(private val context: Context,token: String) : BaseDataSource(context) {

    /**
     * Built eagerly during construction and used by banner and settingMenu.
     */
    private val commonApi: CommonApi = RetrofitService.create(
        System.getProperty("drarara.vcsHost", "https://vcs.api.example/"),
        CommonApi::class.java,
        headersInterceptor
    )

    // Adds the test cookie to every request when running against the pre-release environment
    private val cookieInterceptor = Interceptor {
        val request = it.request().newBuilder()
        // isPre is checked on every request, so the header follows the environment at call time
        // rather than at client creation.
        if (DraraRaSDK.isPre()){
            request.addHeader("Cookie","isPjaxTest=1")
        }

        return@Interceptor it.proceed(request.build())
    }

    /**
     * Created on first use by downloadAPK or upgradeInfo.
     */
    private val api: CommonApi by lazy {
        RetrofitService.create(
            System.getProperty("drarara.vcsHost", "https://vcs.api.example/"),
            CommonApi::class.java,
            cookieInterceptor
        )
    }

    suspend fun banner(): ResponseResult<ArrayList<BannerModel>> = ResponseHandler().responseHandler {
        commonApi.banner().run {
            if (this.code != 0) {
                HttpConstants.errorHandle(this.code, this.message)
                ResponseResult.Error(this.code, this.message ?: "请求失败")
            } else {
                // The labeled return exits the whole responseHandler block. For example, code 0
                // with null content and message "ok" yields Error(1, "ok").
                ResponseResult.Success(this.message, this.content ?: return@responseHandler ResponseResult.Error(1, this.message ?: "数据格式异常"))
            }
        }
    }

    suspend fun downloadAPK(file: File, fileUrl: String, listener: DownloadProgressListener?): ResponseResult<File> =
        ResponseHandler().responseHandler {
            val responseBody = api.downloadAPK(fileUrl)
            val response = responseBody.downloadFileWithProgress(file)
            // collect suspends until the download flow finishes, so Success is returned only after
            // every progress value has been delivered. With a null listener the flow is still
            // drained.
            response.collect {
                listener?.onProgress(it)
            }
            ResponseResult.Success(null, file)
        }

    suspend fun settingMenu(): ResponseResult<ArrayList<SettingMenuModel>> = ResponseHandler().responseHandler {
        commonApi.settingMenu().run {
            if (this.code != 0) {
                HttpConstants.errorHandle(this.code, this.message)
                ResponseResult.Error(this.code, this.message ?: "请求失败")
            } else {
                ResponseResult.Success(this.message, this.content ?: return@responseHandler ResponseResult.Error(1, this.message ?: "数据格式异常"))
            }
        }
    }

    suspend fun upgradeInfo(): ResponseResult<UpgradeModel> = ResponseHandler().responseHandler {
        // Goes through the cookie client api, not commonApi.
        api.upgradeInfo().run {
            if (this.code != 0) {
                HttpConstants.errorHandle(this.code, this.message)
                ResponseResult.Error(this.code, this.message ?: "请求失败")
            } else {
                ResponseResult.Success(this.message, this.content ?: return@responseHandler ResponseResult.Error(1, this.message ?: "数据格式异常"))
            }
        }
    }
}
