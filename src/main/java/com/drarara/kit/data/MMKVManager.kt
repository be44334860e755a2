/*
 * Persists the logged-in user's profile and settings through MMKV as a process-wide singleton. The
 * default store holds the current login id and a history of up to five ids, and each user has a
 * store opened by their id for profile, token and settings. Every per-user access resolves that
 * store through loginUserId, which throws while no id is stored. init must run before any read or
 * write.
 */
package com.drarara.kit.data

import android.annotation.SuppressLint
import android.content.Context
import com.tencent.mmkv.MMKV
import com.drarara.data.DraraRaSDK
import com.drarara.data.model.SettingsModel
import com.drarara.data.model.UserModel
import com.drarara.data.type.VoiceSpeed
import com.drarara.data.type.VoiceType
import com.drarara.data.type.toVoiceSpeed
import com.drarara.data.type.toVoiceType
import java.util.TreeSet

/**
 * 键值对本地化缓存管理器:
 * 1.登录成功,保存登录用户数据
 * 2.用户信息,应用方通过 > mMKVManager.readLoginUserModel()
 * 3.仅保存了以下字段:
 *   id、account、username、companyName、agencyName、channelId、channelName、orgId、token
 * 4.特殊说明
 *   <1>全局可调用
 *   <2>数据保存在本地,应用方可专注业务逻辑
 *   <3>提供访问接口:Token,登录账户Id(具体参数,见代码)
 *   <4>该类设计为单例
 *
 */
class MMKVManager {
    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: MMKVManager? = null

        /**
         * The next getInstance call builds a new manager; stored data is left untouched.
         */
        fun destroyInstance() {
             instance = null
        }

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside the lock keeps two threads from building two instances.
         */
        fun getInstance(): MMKVManager {
            return instance ?: synchronized(this) {
                instance ?: MMKVManager().also { instance = it }
            }
        }
    }

    private val defaultMMKV by lazy { MMKV.defaultMMKV() }

    /**
     * Reopened on each access from the current login id, so it throws while no user is logged in
     * and follows any change of that id.
     */
    private val mmkvWithUser : MMKV?
        get() = MMKV.mmkvWithID(loginUserId)

    /**
     * The login id is read inside the branch before LOGIN_USER_ID is removed at the end, since
     * loginUserId throws once it is gone. Without clearHistory, the user's data stays and only the
     * login link is dropped.
     */
    fun clearLoginUserModel(clearHistory: Boolean) {
        if (clearHistory) {
            mmkvWithUser?.clearAll()
            // 清除历史记录数据
            val decodeStringSet = defaultMMKV?.decodeStringSet(HISTORY_USER_SET, TreeSet<String>(), TreeSet::class.java)
            if (decodeStringSet is TreeSet) {
                decodeStringSet.remove(loginUserId)
                defaultMMKV?.encode(HISTORY_USER_SET, decodeStringSet)
            }
        }
        defaultMMKV?.removeValueForKey(LOGIN_USER_ID)
    }

    val loginUserId: String
        get() = defaultMMKV?.decodeString(LOGIN_USER_ID)
            ?: throw UnsupportedOperationException("用户未登陆，无法进行该操作")

    val loginUserToken: String
        get() = mmkvWithUser?.decodeString(USER_TOKEN) ?: ""

    fun init(context: Context) {
        // Guards against initializing MMKV twice; isInit treats a set root directory as already
        // initialized.
        if (!this.isInit()) {
            MMKV.initialize(context)
        }
    }

    fun isInit(): Boolean {
        return MMKV.getRootDir() != null
    }

    fun readLoginUserModel(): UserModel {
        // Resolves the store once, so all nine reads use it; missing fields come back empty, and
        // no logged-in user throws.
        val mmkvWithUser = mmkvWithUser
        return UserModel(
            token = mmkvWithUser?.decodeString(USER_TOKEN) ?: "",
            id = mmkvWithUser?.decodeString(LOGIN_USER_ID) ?: "",
            account = mmkvWithUser?.decodeString(USER_ACCOUNT) ?: "",
            username = mmkvWithUser?.decodeString(USER_USERNAME) ?: "",
            companyName = mmkvWithUser?.decodeString(USER_COMPANY_NAME) ?: "",
            agencyName = mmkvWithUser?.decodeString(USER_AGENCY_NAME) ?: "",
            channelId = mmkvWithUser?.decodeString(USER_CHANNEL_ID) ?: "",
            channelName = mmkvWithUser?.decodeString(USER_CHANNEL_NAME) ?: "",
            orgId = mmkvWithUser?.decodeString(USER_ORG_ID) ?: ""
        )
    }

    fun readSettingsModel(): SettingsModel {
        // With no user store, it returns the same defaults that the decode calls below use for
        // missing keys.
        val mmkvWithUser = mmkvWithUser
            ?: return SettingsModel(
                voiceType = VoiceType.VOICE_TYPE_ZHI_XIA,
                voiceSpeed = VoiceSpeed.VOICE_SPEED_ACCELERATE,
                videoUploadOnlyWiFi = false
            )
        val vt = mmkvWithUser.decodeInt(
            USER_SETTINGS_VOICE_TYPE,
            VoiceType.VOICE_TYPE_ZHI_XIA.num
        )
        val vs = mmkvWithUser.decodeInt(
            USER_SETTINGS_VOICE_SPEED,
            VoiceSpeed.VOICE_SPEED_ACCELERATE.num
        )
        val vwf = mmkvWithUser.decodeBool(USER_SETTINGS_VIDEO_UPLOAD_ONLY_WIFI, false)
        return SettingsModel(
            voiceType = vt.toVoiceType,
            voiceSpeed = vs.toVoiceSpeed,
            videoUploadOnlyWiFi = vwf
        )
    }

    fun saveLoginUserModel(user: UserModel) {
        defaultMMKV?.also { d ->
            d.encode(LOGIN_USER_ID, user.id)
            d.decodeStringSet(HISTORY_USER_SET, TreeSet<String>(), TreeSet::class.java)?.also { tree ->
                if (tree is TreeSet) {
                    // The history is a TreeSet, sorted by string value rather than by login order;
                    // removing and re-adding the id keeps a single copy.
                    if (tree.contains(user.id)) {
                        tree.remove(user.id)
                    }
                    tree.add(user.id)
                    if (tree.size > 5) {
                        // Trims to five entries by dropping the greatest id other than the new
                        // one: with a..e stored and f added, f is skipped and e is removed.
                        tree.remove(tree.last { it != user.id })
                    }
                    defaultMMKV?.encode(HISTORY_USER_SET, tree)
                }
            }
            mmkvWithUser?.also { mmkv ->
                mmkv.encode(LOGIN_USER_ID, user.id)
                mmkv.encode(USER_ACCOUNT, user.account)
                mmkv.encode(USER_USERNAME, user.username)
                mmkv.encode(USER_COMPANY_NAME, user.companyName)
                mmkv.encode(USER_AGENCY_NAME, user.agencyName)
                mmkv.encode(USER_CHANNEL_ID, user.channelId)
                mmkv.encode(USER_CHANNEL_NAME, user.channelName)
                mmkv.encode(USER_ORG_ID, user.orgId)
                mmkv.encode(USER_TOKEN, user.token)
            }
        }
    }

    fun saveSettingsModel(settingsModel: SettingsModel) {
        // Nothing is stored when the user store is null. The voice settings are also set on
        // DraraRaSDK, so the SDK uses them without reading storage.
        mmkvWithUser?.also { mmkv ->
            mmkv.encode(USER_SETTINGS_VIDEO_UPLOAD_ONLY_WIFI, settingsModel.videoUploadOnlyWiFi)
            // The enums are stored as their num values and mapped back with toVoiceType and
            // toVoiceSpeed in readSettingsModel.
            mmkv.encode(USER_SETTINGS_VOICE_TYPE, settingsModel.voiceType.num)
            mmkv.encode(USER_SETTINGS_VOICE_SPEED, settingsModel.voiceSpeed.num)
            // 内核层
            DraraRaSDK.setTTSVoiceType(settingsModel.voiceType)
            DraraRaSDK.setTTSVoiceSpeed(settingsModel.voiceSpeed)
        }
    }
}
