/*
 * Posts a low-importance notification and puts the service in the foreground, with the
 * media-projection type where the platform supports it. Only then does it turn the permission
 * result from the intent into a MediaProjection, store it on ScreenCapture and call
 * initVirtualDisplay. onDestroy takes the notification down.
 */
package com.drarara.media.screen

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder

/**
 * Android 10起，录屏的MediaProjection必须在前台服务运行时获取。
 * 由[ScreenCapture]带着授权结果（"code"、"data"）启动，取得MediaProjection后开始虚拟显示。
 */
class CaptureScreenService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android 8 and later need a notification channel. Creating one that already exists does
        // nothing, so this runs on every start.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        val notification = builder.setSmallIcon(applicationInfo.icon)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // Missing extras give code 0 and null data. With null data no projection is requested, so
        // mediaProjection is set to null and initVirtualDisplay still runs.
        val code = intent?.getIntExtra("code", 0) ?: 0
        @Suppress("DEPRECATION")
        val data = intent?.getParcelableExtra<Intent>("data")
        val projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
        ScreenCapture.mediaProjection = data?.let { projectionManager?.getMediaProjection(code, it) }
        ScreenCapture.initVirtualDisplay()
        // The system does not restart this service by itself after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "screen_capture"
        private const val NOTIFICATION_ID = 0x400
    }
}
