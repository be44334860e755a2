/*
 * Checks two DraraRaSDK jobs under Robolectric: the deep links it builds and the user token it
 * encrypts. The first test initialises the SDK, matches each built link against a NavDestination
 * that declares the same three URIs, and then reads back the query parameters. The second test
 * sets the key system property and stores a user. It then reverses the token's encoding by hand to
 * find the account.
 */
package com.drarara.data

import android.util.Base64
import androidx.navigation.NavDestination
import com.drarara.data.entry.AgentInfo
import com.drarara.data.entry.MiniProgramType
import com.drarara.data.entry.VcsToken
import com.drarara.data.entry.WeChat
import com.drarara.data.network.WebApi
import com.google.gson.Gson
import java.net.URLDecoder
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraraRaSDKTest {

    @Test
    fun deepLinksReachTheDestinationsThatServeThem() {
        DraraRaSDK.init("https://vcs.test/", "https://sale.test/", WeChat("a", "m", MiniProgramType.RELEASE, "w"))
        // The graph's deep-link trampoline declares these three links and reads the query itself.
        val trampoline = NavDestination("fragment").apply {
            // Each pattern gives only scheme, host and path, yet the links carry query strings.
            // The assertions show those links still match.
            listOf("web", "transaction", "list").forEach { addDeepLink("guohua://dualrecord/$it") }
        }
        val transaction = DraraRaSDK.getTransactionLink(7)
        val edit = DraraRaSDK.getEditWebLink("T1")
        val web = DraraRaSDK.getWebLink("帮助", "https://vcs.test/help#/faq")
        listOf(transaction, edit, web, DraraRaSDK.getListLink(true)).forEach { assertTrue(trampoline.hasDeepLink(it)) }
        assertEquals("7", transaction.uri!!.getQueryParameter("id"))
        // WebApi takes the host at its first use in the process, which may be another test's.
        assertEquals(WebApi.TRANSACTION, edit.uri!!.getQueryParameter("url"))
        // The edit link carries no meta, and the expected value is the text "null", not a missing
        // parameter.
        assertEquals("T1" to "null", edit.uri!!.getQueryParameter("transactionNo") to edit.uri!!.getQueryParameter("transactionMeta"))
        // The URL keeps its '#', so the builder must encode it into one query value; otherwise the
        // fragment would split off the link itself.
        assertEquals("https://vcs.test/help#/faq", web.uri!!.getQueryParameter("url"))
    }

    @Test
    fun userTokenOpensWithTheConfiguredKey() {
        // The key is set before updateUser, because that call produces the token checked below.
        System.setProperty(DraraRaSDK.USER_TOKEN_KEY, "test-key-1")
        try {
            DraraRaSDK.updateUser(AgentInfo("A001", "张三", "c1", "o1"))
            val cipher = Cipher.getInstance("DES")
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec("test-key-1".toByteArray()))
            )
            // Decoding runs in reverse order: URL-decode, then Base64 with NO_WRAP, then
            // DES-decrypt to JSON.
            val opened = cipher.doFinal(Base64.decode(URLDecoder.decode(DraraRaSDK.token, "UTF-8"), Base64.NO_WRAP))
            assertEquals("A001", Gson().fromJson(String(opened), VcsToken::class.java).account)
            assertEquals("A001", DraraRaSDK.userId)
        } finally {
            // Cleared in finally, so later tests never see this key.
            System.clearProperty(DraraRaSDK.USER_TOKEN_KEY)
        }
    }
}
