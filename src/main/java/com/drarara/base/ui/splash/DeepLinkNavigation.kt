package com.drarara.base.ui.splash

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest

/**
 * Navigates to the destination that declares [request]'s deep link, handing it the link's intent
 * under [NavController.KEY_DEEP_LINK_INTENT], where [SplashFragment] reads it. Navigation 2.3's own
 * navigate(NavDeepLinkRequest) passes only the arguments matched from the link's pattern.
 */
fun NavController.navigateDeepLink(request: NavDeepLinkRequest) {
    val destination = graph.first { it.hasDeepLink(request) }
    val intent = Intent(request.action).setDataAndType(request.uri, request.mimeType)
    navigate(destination.id, bundleOf(NavController.KEY_DEEP_LINK_INTENT to intent))
}
