/*
 * Backs a settings screen: it loads the settings menu, plays a spoken sample of the saved voice
 * type and speed through the Tencent Cloud long-text TTS controller, and logs the user out,
 * optionally wiping that user's local transaction records and files. init must run first, because
 * the other methods use the lateinit context, database and repositories it sets. audition either
 * fetches temporary cloud credentials first, which calls audition again on success, or builds the
 * controller on first use and starts playback. Status, loading and error messages reach the screen
 * through the uiInfoModel setter, while menu and logout have their own LiveData. Playback state
 * lives in the companion's playerState, written by the TTS callbacks and read by stopTTSPlay.
 */
package com.drarara.kit.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController
import com.tencent.qcloudtts.callback.QCloudPlayerCallback
import com.tencent.qcloudtts.callback.TtsExceptionHandler
import com.tencent.qcloudtts.exception.TtsException
import com.drarara.base.data.repository.CommonRepository as BaseCommonRepository
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.data.model.UIModel
import com.drarara.data.type.TransactionType
import com.drarara.kit.data.MMKVManager
import com.drarara.kit.data.model.SettingMenuModel
import com.drarara.kit.data.repository.CommonRepository
import com.drarara.media.tts.PlayerState
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.retrofit.common.ResponseResult
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.LogUtil

class SettingsViewModel : ViewModel() {
    /**
     * Supplies the voice settings read by audition and the login user data cleared by logout.
     */
    private val mmkv by lazy { MMKVManager.getInstance() }
    private lateinit var database: AppDatabase
    @SuppressLint("StaticFieldLeak")
    private lateinit var context: Context
    private lateinit var repository: CommonRepository //自身module repository
    private lateinit var baseCommonRepository: BaseCommonRepository //base module repository
    val uiInfo: MutableLiveData<LiveDataEvent<UIModel<Any>>> by lazy { MutableLiveData<LiveDataEvent<UIModel<Any>>>() }
    /**
     * Each assignment stores the model and emits it as a new LiveDataEvent. It is assigned from IO
     * coroutines and TTS callbacks as well as the main thread.
     */
    private var uiInfoModel: UIModel<Any> = UIModel()
        set(value) {
            field = value
            // LiveData's value may only be set on the main thread, so the emit is moved there.
            // Observers therefore see the change after the field has already been updated.
            viewModelScope.launch(Dispatchers.Main) { uiInfo.value = LiveDataEvent(value) }
        }
    val menu: MutableLiveData<LiveDataEvent<ArrayList<SettingMenuModel>>> by lazy { MutableLiveData<LiveDataEvent<ArrayList<SettingMenuModel>>>() }
    /**
     * Receives true once either logout path finishes, and is posted from the IO coroutine.
     */
    val logout: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    /**
     * Created on the first audition after the cloud config is available, then reused. stopTTSPlay
     * checks whether it is initialized before using it.
     */
    private lateinit var tencentTtsController: LongTextTtsController //腾讯云语音控制器

    //==============================================public functions start==============================================
    fun init(context: Context) {
        // Must be called before audition, logout or obtainMenu, which touch these lateinit fields
        // and would otherwise throw UninitializedPropertyAccessException.
        this.context = context
        database = AppDatabase.getInstance(context)
        repository = CommonRepository(context)
        baseCommonRepository = BaseCommonRepository(context)
    }

    /**
     * 开始语音试听
     */
    fun audition(){
        // When the flag is set, playback is deferred: obtainTempTencentCloud(true) stores the
        // fetched config and then calls audition again.
        if(DraraRaSDK.needUpdateCloudConfig){
            //获取腾讯云配置
            obtainTempTencentCloud(true)
        }else{
            //首次使用时创建并初始化腾讯云语音控制器
            if (!::tencentTtsController.isInitialized) {
                val controller = LongTextTtsController()
                // If cloudTempConfig is null, the controller is stored without init. Because
                // isInitialized is then true, later auditions reuse it rather than create another.
                // A non-numeric appId makes toLong throw NumberFormatException.
                DraraRaSDK.cloudTempConfig?.let { config ->
                    controller.init(
                        context, config.appId.toLong(), config.secretId,
                        config.secretKey, config.token
                    )
                    controller.setProjectId(config.projectId)
                }
                tencentTtsController = controller
            }
            //按照本地语音、语速配置信息
            //读取语音配置
            val settingModel = mmkv.readSettingsModel()
            // description holds a string resource id for the spoken label, while num is the value
            // passed to the controller.
            val currentVoiceType = context.getString(settingModel.voiceType.description)
            val currentVoiceSpeed = context.getString(settingModel.voiceSpeed.description)
            tencentTtsController.setVoiceType(settingModel.voiceType.num)
            // Settings are read and applied on every audition, so a changed voice or speed takes
            // effect on the next play even though the controller is reused. Each call also passes
            // a new exception handler and callback.
            tencentTtsController.setVoiceSpeed(settingModel.voiceSpeed.num)
            //语音内容
            val auditionText = "欢迎使用双录语音合成功能，当前语音音色${currentVoiceType}，语速${currentVoiceSpeed}"
            //播放
            tencentTtsController.startTts(auditionText, getHandler(this), getTtsCallback(this))
        }
    }

    /**
     * 登出
     */
    fun logout(isClearUserInfo: Boolean) {
        // Database deletes and file removal run on IO, so results are delivered with postValue.
        viewModelScope.launch(Dispatchers.IO) {
            // The keep-info path only clears the login model with false and skips all database and
            // file cleanup.
            if(!isClearUserInfo){
                //保留用户信息处理
                mmkv.clearLoginUserModel(isClearUserInfo)
                logout.postValue(true)
                return@launch
            }
            // All deletions below are scoped to this user id.
            val userId = DraraRaSDK.userId
            // 删除打回的文件
            database.transactionDao().deleteTransactionByType(userId, TransactionType.REBUT.code)
            // 删除已上传的文件
            database.transactionDao()
                .deleteTransactionByType(userId, TransactionType.UPLOADED.code)
            // 删除未上传的文件及相关记录
            val list = database.transactionDao().queryNotUploadList(userId)
            // For each unuploaded transaction, the tips, media and thumbnail files are deleted
            // from disk before the file row is deleted. A transaction with no file still has its
            // tips and its own row removed.
            list.forEach {
                it.file?.let { file ->
                    File(file.tipsPath).delete()
                    File(file.path).delete()
                    File(file.videoThumbnail).delete()
                    database.transactionFileDao().deleteTransactionFile(file)
                }
                database.tipDao().deleteTipAndSecondTipByTransactionId(it.transaction.id)
                database.transactionDao().deleteTransactionById(it.transaction.id)
            }
            mmkv.clearLoginUserModel(isClearUserInfo)
            logout.postValue(true)
        }
    }

    /**
     * 获取腾讯云临时配置
     */
    private fun obtainTempTencentCloud(needAudition:Boolean){
        // The loading state is shown before the request, since the setter emits it at once.
        uiInfoModel = UIModel(true, "获取云服务配置中")
        viewModelScope.launch(Dispatchers.IO) {
            val res = baseCommonRepository.obtainTempTencentCloud()
            // On Error, loading is switched off and the server message is shown, and
            // cloudTempConfig keeps its previous value.
            when(res){
                is ResponseResult.Success -> {
                    // Stored in the SDK so the re-entered audition finds it when it builds the
                    // controller.
                    DraraRaSDK.cloudTempConfig = res.data
                    if(needAudition){
                        audition()
                    }
                    // Loading is cleared only after audition has returned, which is after startTts
                    // has been called.
                    uiInfoModel = UIModel(false)
                }
                is ResponseResult.Error -> uiInfoModel = UIModel(false, null, null, false, res.message)
            }
        }
    }

    /**
     * 获取菜单
     */
    fun obtainMenu() {
        // Runs on viewModelScope's default dispatcher. An error is shown through uiInfoModel, and
        // success posts the menu list.
        viewModelScope.launch {
            when (val res = repository.settingMenu()) {
                is ResponseResult.Error -> uiInfoModel = UIModel(message = res.message)
                is ResponseResult.Success -> menu.postValue(LiveDataEvent(res.data))
            }
        }
    }

    /**
     * 停止语音播放
     */
    fun stopTTSPlay(){
        //--TTS语音合成音频播放-停止
        if (isAudioPlaying()) {
            // Only START, WAIT, NEXT and RESUME trigger a stop. END or STOP does nothing, as does
            // a controller that was never created.
            if (::tencentTtsController.isInitialized) {
                tencentTtsController.stop()
            }
        }
    }
    //==============================================public functions end==============================================

    //==============================================life cycle start==============================================
    override fun onCleared() {
        super.onCleared()
        // Stops any sample still playing when the screen's ViewModel is destroyed.
        stopTTSPlay() //离开退出时，停止语音合成播放
    }
    //==============================================life cycle end==============================================


    //==============================================private functions start==============================================
    /**
     * 是否在播放音频
     */
    private fun isAudioPlaying():Boolean{
        // Reads the shared companion state, which the callbacks update even after their ViewModel
        // is gone.
        return when(playerState){
            PlayerState.START,
            PlayerState.WAIT,
            PlayerState.NEXT,
            PlayerState.RESUME -> true
            else -> false
        }
    }
    //==============================================private functions end==============================================


    companion object{
        // 语音播放状态
        var playerState = PlayerState.STOP


        /**
         * TTS音频播放异常回调对象
         */
        private fun getHandler(viewModel: SettingsViewModel) = object : TtsExceptionHandler {
            // The handler holds the ViewModel weakly. If the ViewModel has been collected, the
            // error is dropped rather than shown.
            val viewModelRef: WeakReference<SettingsViewModel> = WeakReference(viewModel)

            override fun onRequestException(ttsException: TtsException?) {
                val viewModel = viewModelRef.get()
                viewModel?.let {
                    // A null exception still yields a message, with both fields rendered as null.
                    val errorInfo = "播放失败[code = ${ttsException?.errCode}, message = ${ttsException?.errMsg}]"
                    it.uiInfoModel = UIModel(message = errorInfo)
                }
            }

        }

        /**
         * TTS语音结果回调对象
         */
        private fun getTtsCallback(viewModel: SettingsViewModel) = object : QCloudPlayerCallback {
            // The callback also holds the ViewModel weakly, so playback events reach the UI only
            // while the ViewModel exists.
            private val viewModelRef: WeakReference<SettingsViewModel> = WeakReference(viewModel)

            override fun onTTSPlayStart() {
                LogUtil.log("腾讯语音合成: %s", "onTTSPlayStart")
                // playerState is written before the UI update, and is written even when the
                // reference is cleared, so isAudioPlaying stays accurate.
                playerState = PlayerState.START
                viewModelRef.get()?.let {
                    it.uiInfoModel = UIModel(info = playerState)
                }
            }

            override fun onTTSPlayNext() {
                LogUtil.log("腾讯语音合成: %s", "onTTSPlayNext")
                playerState = PlayerState.NEXT
                viewModelRef.get()?.let {
                    it.uiInfoModel = UIModel(info = playerState)
                }
            }

            override fun onTTSPlayWait() {
                LogUtil.log("腾讯语音合成: %s", "onTTSPlayWait")
                playerState = PlayerState.WAIT
                viewModelRef.get()?.let {
                    it.uiInfoModel = UIModel(info = playerState)
                }
            }

            override fun onTTSPlayResume() {
                LogUtil.log("腾讯语音合成: %s", "onTTSPlayResume")
                playerState = PlayerState.RESUME
                viewModelRef.get()?.let {
                    it.uiInfoModel = UIModel(info = playerState)
                }
            }

            override fun onTTSPlayStop() {
                LogUtil.log("腾讯语音合成: %s", "onTTSPlayStop")
                // STOP and END both make isAudioPlaying return false, but each still reaches the
                // UI as its own state.
                playerState = PlayerState.STOP
                viewModelRef.get()?.let {
                    it.uiInfoModel = UIModel(info = playerState)
                }
            }

            override fun onTTSPlayEnd() {
                LogUtil.log("腾讯语音合成: %s", "onTTSPlayEnd")
                playerState = PlayerState.END
                viewModelRef.get()?.let {
                    it.uiInfoModel = UIModel(info = playerState)
                }
            }

            // Progress text and duration are ignored.
            override fun onTTSPlayProgress(text: String?, duration: Int) {

            }

            // The audio cache path is ignored.
            override fun onTTSPlayAudioCachePath(cachePath: String?) {

            }

        }

    }
}
