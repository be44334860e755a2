/*
 * Drives AccountRepository against the AppSession backend. The first test follows getType,
 * sendSMSCode, a wrong and then a right code, and smsLogin. It checks that MMKVManager holds the
 * user's id and token and that the token cannot log in twice. The second test logs in two phones
 * and expects two entries in the history set.
 */
package com.drarara.kit.data.repository

import com.drarara.kit.data.HISTORY_USER_SET
import com.drarara.kit.data.MMKVManager
import com.drarara.test.AppSession
import com.drarara.test.AppSession.AGENT_PHONE
import com.tencent.mmkv.MMKV
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's own login calls against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountRepositoryTest {
    @Test
    fun smsCodeLoginRefusesWrongCodeThenStoresUserWithToken() = runBlocking {
        val server = AppSession.startBackend()
        val repository = AccountRepository(RuntimeEnvironment.getApplication())
        // The type and system returned here go into every verify call.
        val type = (repository.getType(AGENT_PHONE) as ResponseResult.Success).data
        val sent = (repository.sendSMSCode(null, null, null, AGENT_PHONE) as ResponseResult.Success).data
        assertEquals("0", sent.result)
        // A local fun is not a suspend fun, so it needs its own runBlocking to call the
        // repository.
        fun verify(code: String) = runBlocking {
            (repository.verifySMSCode(AGENT_PHONE, sent.smsId, code, null, null, type.type, type.system)
                    as ResponseResult.Success).data
        }
        // A wrong code still comes back as Success; the refusal is result "1" with an empty token.
        val wrong = verify("00000")
        assertEquals("1", wrong.result)
        assertEquals("", wrong.token)

        // AppSession.smsCode reads the code the server sent to this phone.
        val verified = verify(AppSession.smsCode(server))
        assertEquals("0", verified.result)
        val user = (repository.smsLogin(AGENT_PHONE, verified.token) as ResponseResult.Success).data.user
        assertEquals(user.id, MMKVManager.getInstance().loginUserId)
        assertEquals(verified.token, MMKVManager.getInstance().loginUserToken)
        // The token from a verified code logs in once.
        assertTrue(repository.smsLogin(AGENT_PHONE, verified.token) is ResponseResult.Error)
    }

    @Test
    fun eachLoginJoinsTheUserHistory() {
        val server = AppSession.startBackend()
        AppSession.logIn(server, "13800000002")
        AppSession.logIn(server, AGENT_PHONE)
        // The set is read back the way MMKV stores it, as a HashSet of strings.
        val history = MMKV.defaultMMKV().decodeStringSet(HISTORY_USER_SET, null, HashSet::class.java)
        assertEquals(2, history.size)
    }
}
