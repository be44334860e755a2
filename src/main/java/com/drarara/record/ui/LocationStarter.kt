/*
 * Gets a single location fix through the Baidu location SDK and pushes the resulting province/city
 * address to the salesman preview and the view model. Each start() call builds a new
 * LocationClient, configures it for a one-shot lookup with address data and no altitude, and
 * registers a listener that handles the result.
 */
package com.drarara.record.ui

import android.content.Context
import android.content.Intent

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.drarara.record.service.LocationService

internal class LocationStarter(
    private val context: Context,
    private val fragment: RecordFragment,
) {

    fun start() {
        val locationClient = LocationClient(context)
        // 设置定位参数
        val option = LocationClientOption()
        option.setIsNeedAddress(true)
        option.setNeedNewVersionRgc(true)
        // One-shot mode reports a single result instead of continuous updates.
        option.setOnceLocation(true)
        option.isNeedAltitude = false
        locationClient.locOption = option
        // 注册定位监听
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                // A null result only shows a toast. The listener stays registered and the location
                // service is not stopped.
                if (location == null) {
                    fragment.containerView.showToast("定位失败，请打开定位/位置信息功能")
                } else {
                    val locationConverter = LocationConverter()
                    val address = locationConverter.convert(
                        location.province.orEmpty(),
                        location.city.orEmpty(),
                    )
                    fragment.containerView.salesmanPreview.showAddress(address)
                    fragment.recordViewModel.updateLocalLocation(address)
                    // On success the location service is stopped and the listener unregisters
                    // itself, so it receives no further callbacks.
                    context.stopService(Intent(context, LocationService::class.java))
                    locationClient.unRegisterLocationListener(this)
                }
            }
        })
        locationClient.start()
    }
}
