/*
 * Checks HttpConstants.errorHandle against the default EventBus. A listener records the posts
 * while codes 401, 402, 500 and 0 are handled in turn. The expected list shows 401 posting a
 * logout, 402 a version event, and 500 and 0 posting neither. Unregistering in finally keeps this
 * listener off the shared bus.
 */
package com.drarara.data.network

import com.drarara.data.eventbus.LogoutEvent
import com.drarara.data.eventbus.VersionEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test

class HttpConstantsTest {
    class Listener {
        val events = mutableListOf<Any>()

        @Subscribe
        fun onLogout(event: LogoutEvent) {
            events.add(event)
        }

        @Subscribe
        fun onVersion(event: VersionEvent) {
            events.add(event)
        }
    }

    @Test
    fun errorCodesPostLogoutAndVersionEvents() {
        val listener = Listener()
        EventBus.getDefault().register(listener)
        try {
            listOf(401, 402, 500, 0).forEach { HttpConstants.errorHandle(it, null) }
            assertEquals(listOf(LogoutEvent::class, VersionEvent::class), listener.events.map { it::class })
        } finally {
            EventBus.getDefault().unregister(listener)
        }
    }
}
