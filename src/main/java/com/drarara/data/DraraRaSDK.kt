package com.drarara.data

import android.net.Uri
import android.util.Base64
import androidx.core.net.toUri
import androidx.navigation.NavDeepLinkRequest
import com.google.gson.Gson
import com.drarara.data.entry.AgentInfo
import com.drarara.data.entry.VcsToken
import com.drarara.data.entry.WeChat
import com.drarara.data.model.CloudTempConfigModel
import com.drarara.data.model.ConfigModel
import com.drarara.data.model.SettingsModel
import com.drarara.data.model.UserModel
import com.drarara.data.network.WebApi
import com.drarara.data.type.VoiceSpeed
import com.drarara.data.type.VoiceType
import java.net.URLEncoder
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import timber.log.Timber

object DraraRaSDK {

    /**
     * The setting that holds the user token's DES key (at least 8 bytes); the server opens the token
     * with the same key.
     */
    const val USER_TOKEN_KEY = "drarara.userTokenKey"

    /**
     * Set only by init; reading this, guohuaHost or weChat before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vcsHost: String
        private set
    lateinit var guohuaHost: String
        private set
    lateinit var weChat: WeChat
        private set

    private var isPre = false

    fun isPre() = isPre

    fun setPre(isPre: Boolean) {
        DraraRaSDK.isPre = isPre
    }

    var settings = SettingsModel(VoiceType.VOICE_TYPE_ZHI_XIA, VoiceSpeed.VOICE_SPEED_NORMAL, false)

    fun init(vcsHost: String, guohuaHost: String, weChat: WeChat) {
        DraraRaSDK.vcsHost = vcsHost
        DraraRaSDK.guohuaHost = guohuaHost
        DraraRaSDK.weChat = weChat
        // Plants a debug tree only when none is planted, so calling init again does not log each
        // line twice.
        if (Timber.forest().isEmpty()) {
            Timber.plant(Timber.DebugTree())
        }
    }

    /**
     * Replaced only by updateUser; token and userId below read through it and throw until it has
     * been set.
     */
    lateinit var user: UserModel
        private set

    val token: String
        get() {
            return user.token
        }

    val userId: String
        get() {
            return user.id
        }

    var config: ConfigModel? = null

    fun setTTSVoiceSpeed(voiceSpeed: VoiceSpeed) {
        // copy swaps in a new SettingsModel with only the speed changed, so a reference held from
        // before keeps the old values.
        settings = settings.copy(voiceSpeed = voiceSpeed)
    }

    fun setTTSVoiceType(voiceType: VoiceType) {
        settings = settings.copy(voiceType = voiceType)
    }

    fun getWebLink(title: String, url: String): NavDeepLinkRequest {
        // title and url go in as given; only '#' becomes %23, so it is not read as the start of a
        // fragment that would cut the query short.
        val uri =
            Uri.parse("guohua://dualrecord/web?title=$title&url=$url".replace("#", "%23"))
        return NavDeepLinkRequest.Builder.fromUri(uri).build()
    }

    fun getRebutWebLink(transactionNo: String) =
        getTransactionWebLink("", WebApi.REBUT_REASON, transactionNo, null)

    fun getCreateWebLink(meta: String?) =
        getTransactionWebLink("", WebApi.TRANSACTION, null, meta)

    fun getEditWebLink(transactionNo: String) =
        getTransactionWebLink("", WebApi.TRANSACTION, transactionNo, null)

    private fun getTransactionWebLink(
        title: String,
        url: String,
        transactionNo: String?,
        transactionMeta: String?
    ): NavDeepLinkRequest {
        // The string template writes a null transactionNo or transactionMeta as the text null, not
        // as an empty value.
        val uri = Uri.parse(
            "guohua://dualrecord/web?title=$title&url=$url&transactionNo=$transactionNo&transactionMeta=$transactionMeta".replace(
                "#",
                "%23"
            )
        )
        return NavDeepLinkRequest.Builder.fromUri(uri).build()
    }


    fun getTransactionLink(id: Int): NavDeepLinkRequest {
        val uri =
            Uri.parse("guohua://dualrecord/transaction?id=$id")
        return NavDeepLinkRequest.Builder.fromUri(uri).build()
    }

    fun getListLink(isRebut: Boolean): NavDeepLinkRequest {
        val uri = "guohua://dualrecord/list?isRebut=$isRebut".toUri()
        return NavDeepLinkRequest.Builder.fromUri(uri).build()
    }

    /**
     * Starts at 0, so needUpdateCloudConfig is true and cloudTempConfig reads as null until a
     * value is first set.
     */
    private var lastCloudConfigUpdateTime: Long = 0

    // the cached cloud config expires one hour after it was set
    val needUpdateCloudConfig: Boolean
        get() {
            return System.currentTimeMillis() - lastCloudConfigUpdateTime > 60 * 60 * 1000
        }

    var cloudTempConfig: CloudTempConfigModel? = null
        get() {
            // Once the hour has passed, reads give null while the old value stays in the field;
            // for example, a value set at time t and read at t + 3,600,001 ms gives null.
            return if (needUpdateCloudConfig) null else field
        }
        set(value) {
            field = value
            // Every set, including a set to null, restarts the hour.
            lastCloudConfigUpdateTime = System.currentTimeMillis()
        }

    fun updateUser(agent: AgentInfo) {
        // The current time in milliseconds, as text, goes into the token beside the agent code, so
        // each call gives a different token.
        val token = VcsToken(System.currentTimeMillis().toString(), agent.agentCode)
        user = UserModel(
            encryptUser(token),
            agent.agentCode,
            agent.agentCode,
            agent.agentName,
            "",
            "",
            agent.agentChannelId,
            "",
            agent.agentOrgId
        )
    }

    private fun encryptUser(user: VcsToken): String {
        // The steps run inside out: JSON bytes, DES encryption, Base64 on one line without breaks,
        // then URL encoding so '+', '/' and '=' survive in a URL; the key is the system property
        // named by USER_TOKEN_KEY, else the fallback text, read in the platform default charset.
        return URLEncoder.encode(
            Base64.encodeToString(
                encrypt(
                    Gson().toJson(user).toByteArray(),
                    System.getProperty(USER_TOKEN_KEY, "YOUR_USER_TOKEN_KEY").toByteArray()
                ), Base64.NO_WRAP
            ), "UTF-8"
        )
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    private fun encrypt(data: ByteArray, key: ByteArray): ByteArray {
        val sr = SecureRandom()
        // DESKeySpec uses only the first 8 bytes of key and throws InvalidKeyException when fewer
        // are given.
        val dks = DESKeySpec(key)
        val keyFactory = SecretKeyFactory.getInstance("DES")
        val securekey = keyFactory.generateSecret(dks)
        // The bare name DES leaves the mode and padding to the provider's default.
        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr)
        return cipher.doFinal(data)
    }
}
