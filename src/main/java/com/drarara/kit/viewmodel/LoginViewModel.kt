/*
 * Drives an SMS login for a phone number: it checks the form input, looks up an account type,
 * requests a text or voice code, verifies the code the user enters and then logs in. Each step is
 * a repository call, and its outcome is posted to uiInfo as a UIModel wrapped in LiveDataEvent.
 * The screen therefore learns about loading, messages, picture codes and login success from one
 * stream. State between steps lives in smsLoginInfo and type. init must run first, and
 * verifyAccount must succeed before smsLogin can verify anything.
 */
package com.drarara.kit.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drarara.data.model.UIModel
import com.drarara.kit.data.api.account.SMSLoginInfo
import com.drarara.kit.data.model.GraphModel
import com.drarara.kit.data.model.SMSResultModel
import com.drarara.kit.data.model.SMSVerifyResultModel
import com.drarara.kit.data.model.TypeModel
import com.drarara.kit.data.model.UserWrapModel
import com.drarara.kit.data.repository.AccountRepository
import com.drarara.kit.ui.login.data.CountDownModel
import com.drarara.kit.ui.login.data.LoggedInUserView
import com.drarara.kit.ui.login.data.LoginFormState
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.retrofit.common.ResponseResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * When the server answers "2" while sending or verifying, a picture verification code is fetched.
 * The user's answer then comes back through updateSMSGraphCode or updateVerifySMSGraphCode, which
 * repeat that step with graphCode filled in.
 */
class LoginViewModel : ViewModel() {
    /**
     * Holds the most recent model passed to setUiInfoModel.
     */
    private var uiInfoModel: UIModel<Any?> = UIModel()
    /**
     * Assigned only by init, so any repository call made before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountRepository: AccountRepository
    /**
     * Set only when getType succeeds in verifyAccount. While it is null, the last branch of
     * smsLogin does nothing and posts nothing.
     */
    private var type: TypeModel? = null

    /**
     * Replaced through copy at each step. An empty phone or smsId means no code has been sent yet,
     * and smsLogin checks for exactly that.
     */
    private var smsLoginInfo = SMSLoginInfo(
        graphCode = null,
        graphId = null,
        phone = "",
        smsId = "",
        validateCode = ""
    )

    val uiInfo: MutableLiveData<LiveDataEvent<UIModel<Any?>>> by lazy {
        MutableLiveData<LiveDataEvent<UIModel<Any?>>>()
    }

    fun init(context: Context) {
        accountRepository = AccountRepository(context)
    }

    /**
     * The checks run in order, so only the first failing rule is reported. For example, a 7-digit
     * number with an empty code reports the length error, not the empty-code error. The length
     * must be exactly 11.
     */
    fun loginDataChanged(phoneNum: String, password: String) {
        val loginState = if (phoneNum.isEmpty()) {
            LoginFormState(phoneNumError = "请输入手机号")
        } else if (phoneNum.length != 11) {
            LoginFormState(phoneNumError = "请输入 11 位手机号")
        } else if (password.isEmpty()) {
            LoginFormState(null, "验证码不能为空", true)
        } else {
            LoginFormState(null, null, true, true)
        }
        setUiInfoModel(UIModel(info = loginState))
    }

    /**
     * The loading state is posted before the network call, and sendCode runs in this same
     * coroutine after type is stored.
     */
    fun verifyAccount(isVoiceCode: Boolean, phoneNum: String) {
        viewModelScope.launch {
            setUiInfoModel(UIModel(showLoadingView = true))
            val response = accountRepository.getType(phoneNum)
            if (response is ResponseResult.Success<TypeModel>) {
                type = response.data
                // Clears any earlier picture code so a fresh send does not carry a stale graphCode
                // or graphId.
                smsLoginInfo = smsLoginInfo.copy(graphCode = null, graphId = null)
                sendCode(isVoiceCode, phoneNum)
            } else if (response is ResponseResult.Error) {
                setUiInfoModel(
                    UIModel(
                        showLoadingView = false,
                        message = response.message
                    )
                )
            }
        }
    }

    /**
     * Sends the SMS verification code; asks for a picture verification code when the server requires one.
     */
    private suspend fun sendCode(isVoiceCode: Boolean, phoneNum: String) {
        setUiInfoModel(UIModel(showLoadingView = true))
        // A voice request is signalled by passing "voice"; null asks for the default.
        val result = accountRepository.sendSMSCode(
            smsLoginInfo.graphCode,
            smsLoginInfo.graphId,
            if (isVoiceCode) "voice" else null,
            phoneNum,
        )
        when (result) {
            is ResponseResult.Success<SMSResultModel> -> {
                // Only "0", "1" and "2" are handled. Any other value posts nothing after the
                // loading state from the start of this method.
                when (result.data.result) {
                    "0" -> {
                        // Records the phone that the code went to, so smsLogin can later reject a
                        // different number, and stores the smsId needed for verification.
                        smsLoginInfo = smsLoginInfo.copy(
                            graphCode = null,
                            graphId = null,
                            phone = phoneNum,
                            smsId = result.data.smsId
                        )
                        // Tags the result so the receiver knows whether a voice code was sent.
                        result.data.isVoiceCode = isVoiceCode
                        setUiInfoModel(
                            UIModel(
                                showLoadingView = false,
                                info = result.data,
                                message = result.data.resultMessage
                            )
                        )
                    }
                    "1" -> {
                        // Clearing smsId makes smsLogin refuse to verify until a send succeeds.
                        smsLoginInfo = smsLoginInfo.copy(
                            graphCode = null,
                            graphId = null,
                            phone = phoneNum,
                            smsId = ""
                        )
                        setUiInfoModel(
                            UIModel(
                                showLoadingView = false,
                                message = result.data.resultMessage
                            )
                        )
                    }
                    "2" -> {
                        // smsId is left as it was, and the picture fields are cleared before a new
                        // picture is requested.
                        smsLoginInfo = smsLoginInfo.copy(
                            graphCode = null,
                            graphId = null,
                            phone = phoneNum
                        )
                        setUiInfoModel(
                            UIModel(
                                showLoadingView = true,
                                info = CountDownModel(),
                            )
                        )
                        // getSMSGraph launches its own coroutine, so sendCode returns before the
                        // picture arrives.
                        getSMSGraph(isVoiceCode)
                    }
                    else -> {}
                }
            }
            is ResponseResult.Error -> {
                // On a transport or server error, the phone is kept but smsId is cleared. A
                // CountDownModel is posted along with the message, as in the "2" case.
                smsLoginInfo = smsLoginInfo.copy(
                    graphCode = null,
                    graphId = null,
                    phone = phoneNum,
                    smsId = ""
                )
                setUiInfoModel(
                    UIModel(
                        showLoadingView = false,
                        info = CountDownModel(),
                        message = result.message
                    )
                )
            }
        }
    }

    /**
     * Resends to the phone stored by the earlier send, now including graphCode. The graphId comes
     * from getSMSGraph. An empty answer is ignored.
     */
    fun updateSMSGraphCode(isVoiceCode: Boolean, graphCode: String) {
        if (graphCode.isNotEmpty()) {
            smsLoginInfo = smsLoginInfo.copy(graphCode = graphCode)
            viewModelScope.launch {
                sendCode(isVoiceCode, smsLoginInfo.phone)
            }
        }
    }

    /**
     * The value is set on the main dispatcher, so callers may run on any dispatcher and each
     * state is delivered in order.
     */
    private fun setUiInfoModel(uiInfoModel: UIModel<Any?>) {
        // The field is updated at once, while the LiveData value is set later inside the launched
        // coroutine.
        this.uiInfoModel = uiInfoModel
        viewModelScope.launch(Dispatchers.Main) {
            uiInfo.value = LiveDataEvent(uiInfoModel)
        }
    }

    /**
     * Checks run without a network call. For example, after a code goes to 13800000000, entering
     * 13800000001 posts the mismatch message.
     */
    fun smsLogin(phoneNum: String, smsCode: String) {
        if (smsLoginInfo.phone.isEmpty()) {
            setUiInfoModel(
                UIModel(message = "需要先发送验证码")
            )
        } else if (smsLoginInfo.phone != phoneNum) {
            setUiInfoModel(
                UIModel(message = "当前手机号与发送验证码的手机号不一致")
            )
        } else if (smsLoginInfo.smsId.isEmpty()) {
            setUiInfoModel(
                UIModel(message = "需要先发送验证码")
            )
        } else {
            viewModelScope.launch {
                // Keeps the entered code so updateVerifySMSGraphCode can repeat the login without
                // asking for it again.
                smsLoginInfo = smsLoginInfo.copy(phone = phoneNum, validateCode = smsCode)
                type?.let { verifySMSCode(it) }
            }
        }
    }

    /**
     * Fetches a picture verification code before sending the SMS code.
     */
    private fun getSMSGraph(isVoiceCode: Boolean) {
        // Runs in its own coroutine after the "2" answer from sendCode. On success, only graphId
        // is stored; graphCode arrives later through updateSMSGraphCode.
        viewModelScope.launch {
            setUiInfoModel(UIModel(showLoadingView = true))
            val structure = accountRepository.getSMSGraph()
            when (structure) {
                is ResponseResult.Success<GraphModel> -> {
                    smsLoginInfo = smsLoginInfo.copy(graphId = structure.data.graphId)
                    // Carries the voice choice on to the picture, so the resend through
                    // updateSMSGraphCode can pass the same flag.
                    structure.data.isVoiceCode = isVoiceCode
                    setUiInfoModel(
                        UIModel(
                            showLoadingView = false,
                            info = structure.data
                        )
                    )
                }
                is ResponseResult.Error -> {
                    setUiInfoModel(
                        UIModel(
                            showLoadingView = false,
                            message = structure.message
                        )
                    )
                }
            }
        }
    }

    /**
     * Fetches a picture verification code before verifying the SMS code.
     */
    private fun getVerifySMSGraph() {
        // Serves the verify step instead of the send step. The answer is handled by
        // updateVerifySMSGraphCode, which calls smsLogin again with the stored code.
        viewModelScope.launch {
            setUiInfoModel(UIModel(showLoadingView = true))
            val structure = accountRepository.getSMSGraph()
            when (structure) {
                is ResponseResult.Success<GraphModel> -> {
                    smsLoginInfo = smsLoginInfo.copy(graphId = structure.data.graphId)
                    // isVerify separates this picture from the one fetched by getSMSGraph.
                    structure.data.isVerify = true
                    setUiInfoModel(
                        UIModel(
                            showLoadingView = false,
                            info = structure.data
                        )
                    )
                }
                is ResponseResult.Error -> {
                    setUiInfoModel(
                        UIModel(
                            showLoadingView = false,
                            message = structure.message
                        )
                    )
                }
            }
        }
    }

    /**
     * Sends every stored field together with the type and system from the account type found in
     * verifyAccount.
     */
    private suspend fun verifySMSCode(type: TypeModel) {
        val verifyResult = accountRepository.verifySMSCode(
            smsLoginInfo.phone,
            smsLoginInfo.smsId,
            smsLoginInfo.validateCode,
            smsLoginInfo.graphId,
            smsLoginInfo.graphCode,
            type.type,
            type.system,
        )
        when (verifyResult) {
            is ResponseResult.Success<SMSVerifyResultModel> -> {
                // With a single argument, "0" resolves to the private suspend smsLogin overload
                // and passes the returned token on.
                when (verifyResult.data.result) {
                    "0" -> smsLogin(verifyResult.data.token)
                    "1" -> {
                        // Picture fields are cleared so the next attempt does not reuse a picture
                        // code that has already been spent.
                        smsLoginInfo = smsLoginInfo.copy(
                            graphCode = null,
                            graphId = null,
                        )
                        val temp = verifyResult.data.resultMessage
                        setUiInfoModel(
                            UIModel(
                                showLoadingView = false,
                                message = if (temp.isEmpty()) "短信验证码校验失败" else temp
                            )
                        )
                    }
                    "2" -> {
                        smsLoginInfo = smsLoginInfo.copy(
                            graphCode = null,
                            graphId = null,
                        )
                        // Asks for a new picture. Verification resumes only when
                        // updateVerifySMSGraphCode is called.
                        getVerifySMSGraph()
                    }
                    else -> {}
                }
            }
            is ResponseResult.Error -> {
                setUiInfoModel(
                    UIModel(
                        showLoadingView = false,
                        message = verifyResult.message
                    )
                )
            }
        }
    }

    /**
     * Reuses the stored phone and code, so the checks in smsLogin pass as long as an SMS was sent.
     * verifySMSCode then runs with the new graphCode and the graphId from getVerifySMSGraph.
     */
    fun updateVerifySMSGraphCode(graphCode: String) {
        if (graphCode.isNotEmpty()) {
            smsLoginInfo = smsLoginInfo.copy(graphCode = graphCode)
            smsLogin(smsLoginInfo.phone, smsLoginInfo.validateCode)
        }
    }

    /**
     * Called only after verification returns "0". The token takes the place of the SMS code here,
     * and on success the user's username is posted as LoggedInUserView.
     */
    private suspend fun smsLogin(smsCode: String) {
        val structure = accountRepository.smsLogin(smsLoginInfo.phone, smsCode)
        when (structure) {
            is ResponseResult.Success<UserWrapModel> -> {
                setUiInfoModel(
                    UIModel(
                        showLoadingView = false,
                        info = LoggedInUserView(structure.data.user.username)
                    )
                )
            }
            is ResponseResult.Error -> {
                setUiInfoModel(
                    UIModel(
                        showLoadingView = false,
                        message = structure.message
                    )
                )
            }
        }
    }


}
