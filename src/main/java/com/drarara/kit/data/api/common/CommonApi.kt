/*
 * Declares Retrofit suspend endpoints for the client version check, a streamed download from a
 * caller-supplied URL, the banner list and the setup menu list.
 */
package com.drarara.kit.data.api.common

import com.drarara.data.network.BaseResponse
import com.drarara.kit.data.model.BannerModel
import com.drarara.kit.data.model.SettingMenuModel
import com.drarara.kit.data.model.UpgradeModel
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface CommonApi {

    /**
     * The type query defaults to Android, so callers may omit it.
     */
    @GET("vcs/api/client/version")
    suspend fun upgradeInfo(@Query("type") type:String = "Android"): BaseResponse<UpgradeModel>

    @Streaming
    @GET
    suspend fun downloadAPK(@Url url:String): ResponseBody

    @GET("vcs/api/client-banner/list")
    suspend fun banner(): BaseResponse<ArrayList<BannerModel>>

    /**
     * 获取配置菜单
     */
    @GET("vcs/api/client-setup-menu/app/list")
    suspend fun settingMenu(): BaseResponse<ArrayList<SettingMenuModel>>
}
