/*
 * A started, unbound service that keeps the app in the foreground while location is fetched:
 * onCreate posts a notification through startForeground, and onDestroy takes it down again.
 */
package com.drarara.record.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

/**
 * 定位用前台服务
 */
class LocationService : Service() {
    companion object {
        /**
         * Passed to startForeground, which rejects an id of 0.
         */
        private const val FOREGROUND_SERVICE_LOCATION_ID = 0x001
    }

    @Suppress("DEPRECATION")
    private fun createNotification() {
        // From Android O a notification must belong to a registered channel, and the builder's
        // channel id has to match the one created here.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "drarara_notification_channel_location",
                "定位",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
            Notification.Builder(applicationContext, "drarara_notification_channel_location")
        } else {
            Notification.Builder(applicationContext)
        }
        val notification = builder
            .setContentTitle("双录定位前台服务")
            .setContentText("正在获取定位信息")
            .setWhen(System.currentTimeMillis())
            .build()
        startForeground(FOREGROUND_SERVICE_LOCATION_ID, notification)
    }

    override fun onCreate() {
        super.onCreate()
        createNotification()
    }

    @Suppress("DEPRECATION")
    override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the notification.
        stopForeground(true)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Returning null means clients cannot bind, so the service can only be started.
        return null
    }
}
