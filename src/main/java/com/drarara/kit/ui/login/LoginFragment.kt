/*
 * Drives the SMS-code login screen: it builds a LoginView, forwards text edits and button taps to
 * LoginViewModel, and renders the events that the view model posts on uiInfo. Each event passes
 * through onUiEventChanged, which shows loading and messages once, then acts on the payload type.
 * That payload can navigate after login, toggle buttons, start the 60-second resend countdown or
 * open the graphic-code dialog. The countdown timer and the isFinishedCountdown and isVoiceCode
 * fields link send results, form validation and button labels. Entering one of two fixed phone
 * strings also switches the SDK environment.
 */
package com.drarara.kit.ui.login

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.drarara.data.DraraRaSDK
import com.drarara.data.model.UIModel
import com.drarara.kit.R
import com.drarara.kit.data.model.GraphModel
import com.drarara.kit.data.model.SMSResultModel
import com.drarara.kit.ui.MainActivity
import com.drarara.kit.ui.login.data.CountDownModel
import com.drarara.kit.ui.login.data.LoggedInUserView
import com.drarara.kit.ui.login.data.LoginFormState
import com.drarara.kit.viewmodel.LoginViewModel
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.extension.closeKeyboard
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.snackBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 登录
 */
class LoginFragment : Fragment() {

    /**
     * Created in onCreateView and replaced on each view recreation, so timer callbacks must not
     * outlive the view they started on.
     */
    private lateinit var loginView: LoginView
    /**
     * The dialog fields keep the current instance so a new request dismisses the old one instead
     * of stacking dialogs.
     */
    private var voiceDialog: VoiceCodeConfirmDialog? = null
    private var graphDialog: GraphDialog? = null
    /**
     * At most one countdown runs; every restart cancels the previous timer first.
     */
    private var countDownTimer: SMSCountdownTimer? = null

    private val loginViewModel by viewModels<LoginViewModel>()

    //- 是否为结束状态
    @Volatile
    private var isFinishedCountdown = true

    /**
     * Set only by a send result whose result equals "0"; it decides which button shows the
     * countdown and how onFinish restores labels.
     */
    private var isVoiceCode: Boolean = false

    /**
     * 关闭键盘
     */
    private fun closeKeyboard() {
        loginView.etPhoneNum.closeKeyboard()
        loginView.etSMSCode.closeKeyboard()
    }

    /**
     * 输入框改变更新登录按钮状态
     */
    private fun doAfterTextChanged() {
        val phoneNum: String = loginView.etPhoneNum.text.toString()
        val smsCode: String = loginView.etSMSCode.text.toString()
        loginViewModel.loginDataChanged(phoneNum, smsCode)
    }

    /**
     * 点击登录
     */
    private fun login() {
        closeKeyboard()
        loginViewModel.smsLogin(
            loginView.etPhoneNum.text.toString(),
            loginView.etSMSCode.text.toString()
        )
    }

    /**
     * 接收界面事件更新ui
     */
    private fun onUiEventChanged(eventUiModel: LiveDataEvent<UIModel<Any?>>) {

        // getContentIfNotHandled consumes the event, so loading state and the snackbar message are
        // applied only on first delivery and not again when a recreated view observes the same
        // value.
        val isNewEvent = eventUiModel.getContentIfNotHandled()?.also { uiModel ->
            // 显示/关闭 loading
            if (uiModel.showLoadingView) {
                loginView.progressBarShow()
            } else {
                loginView.progressbarHide()
            }
            uiModel.message?.let { loginView.snackBar(it) }
        } != null

        // Form state and countdown are applied on every delivery, including redelivery to a new
        // view; the other branches run only for an event not yet handled.
        val data = eventUiModel.peekContent().info
        if (!isNewEvent && data !is LoginFormState && data !is CountDownModel) return
        when (data) {
            // 登录成功
            is LoggedInUserView -> {
                loginView.snackBar(R.string.app_fragment_login_log_in_success)

                // Runs in the view's lifecycle scope, so the 1000 ms wait before init and
                // navigation is cancelled if the view is destroyed first.
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(1000)

                    //- 重新初始化
                    MainActivity.initSDK()

                    findNavController().navigate(R.id.action_loginFragment_to_mainFragment)
                }
            }

            // 输入改变，按钮是否可用
            is LoginFormState -> {
                // Send buttons stay disabled while a countdown runs even if the phone number
                // becomes valid, because isFinishedCountdown is false until onFinish.
                setSendCodeEnable(data.isPhoneNumValid && isFinishedCountdown)
                loginView.mbLogin.isEnabled =
                    data.isPhoneNumValid && data.isPasswordValid
            }

            // 短信下发结果
            is SMSResultModel -> {
                // The countdown restarts whatever the result value is; only the voice flag and
                // success message depend on "0".
                if (data.result == "0") {
                    isVoiceCode = data.isVoiceCode
                    loginView.snackBar("短信验证码发送成功")
                }

                countDownTimer?.cancel()
                countDownTimer = SMSCountdownTimer()
                countDownTimer?.start()
            }

            // 短信倒计时
            is CountDownModel -> {
                // Because this branch also runs on redelivery, a recreated view starts a fresh
                // full 60-second countdown rather than resuming the old one.
                countDownTimer?.cancel()
                countDownTimer = SMSCountdownTimer()
                countDownTimer?.start()
            }

            // 图形验证
            is GraphModel -> {
                showGraphDialog(data)
            }
        }
    }

    /**
     * 短信倒计时
     */
    inner class SMSCountdownTimer : CountDownTimer(60 * 1000L, 1000L) {
        override fun onFinish() {
            isFinishedCountdown = true

            // Buttons are re-enabled only when the phone field still holds exactly 11 characters;
            // otherwise they stay disabled until form validation runs again.
            if (loginView.etPhoneNum.text.toString().length == 11) {

                if (isVoiceCode) {
                    // setSendCodeEnable rebuilds the voice label, replacing the countdown text
                    // that onTick wrote there.
                    setSendCodeEnable(true)
                } else {
                    loginView.sendVoiceCode.isEnabled = true
                    loginView.sendSMSCode.isEnabled = true
                    loginView.sendSMSCode.text = "获取"
                }

            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Labels use whole seconds by integer division: 42500 ms left shows 42.
            isFinishedCountdown = false

            if (isVoiceCode) {
                loginView.sendSMSCode.isEnabled = false
                loginView.sendVoiceCode.isEnabled = false
                loginView.sendVoiceCode.text =
                    "${millisUntilFinished / 1000}s 后重新获取语音验证码"
            } else {
                loginView.sendVoiceCode.isEnabled = false
                loginView.sendSMSCode.isEnabled = false
                loginView.sendSMSCode.text = "重新获取 ${millisUntilFinished / 1000}s"
            }
        }
    }

    /**
     * 发送短信验证码
     */
    private fun sendSMSCode() {
        closeKeyboard()
        loginViewModel.verifyAccount(false, loginView.etPhoneNum.text.toString())
    }

    /**
     * 发送语音验证码
     */
    private fun sendVoiceCode() {
        closeKeyboard()
        loginViewModel.verifyAccount(true, loginView.etPhoneNum.text.toString())
    }

    /**
     * 设置获取验证码按钮可用样式属性
     */
    private fun setSendCodeEnable(isEnable: Boolean) {
        // Both send buttons always share one enabled state.
        loginView.sendSMSCode.isEnabled = isEnable
        loginView.sendVoiceCode.isEnabled = isEnable

        val textColor = if (isEnable) {
            requireContext().colorFromAttr(R.attr.colorPrimary)
        } else {
            Color.parseColor("#BEC2CC")
        }

        // The span runs from index 7 to the end, so only the trailing part after the first seven
        // characters takes the primary or grey color.
        val spanText = SpannableString.valueOf("收不到验证码？获取语音验证码")
        spanText.setSpan(
            ForegroundColorSpan(textColor),
            7,
            spanText.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        loginView.sendVoiceCode.text = spanText
    }

    /**
     * 显示图形验证码
     * @param model 图形验证码数据（图片base64字符串及是否为验证状态）
     */
    private fun showGraphDialog(model: GraphModel) {
        graphDialog?.dismiss()
        // Callbacks go through the graphDialog field, which at that moment refers to this
        // instance.
        graphDialog = GraphDialog.newInstance(
            "请输入图形验证码",
            model.base64, "确定", "取消"
        ).apply {
            this.negativeCallback = {
                graphDialog?.dismiss()
            }
            this.positiveCallback = {
                if (model.isVerify) {
                    loginViewModel.updateVerifySMSGraphCode(it)
                } else {
                    loginViewModel.updateSMSGraphCode(model.isVoiceCode, it)
                }
                graphDialog?.dismiss()
            }
        }
        graphDialog?.show(childFragmentManager, null)
    }

    /**
     * 语音验证弹窗
     */
    private fun showVoiceDialog() {
        voiceDialog?.dismiss()
        voiceDialog = VoiceCodeConfirmDialog.newInstance().apply {
            this.positiveCallback = {
                sendVoiceCode()
            }
        }
        voiceDialog?.show(childFragmentManager, null)
    }

    /**
     * 环境选择
     */
    private fun switchServiceEnv(phone: String) {
        if ("prd" != "prd") {
            // Typing "123456" or "654321" selects production or pre-release. Clearing the field
            // calls afterTextChanged again with empty text, which matches neither branch, so form
            // validation then sees an empty number.
            DraraRaSDK.setPre(false)
        } else if (phone == "123456") {
            // 设置到生产环境
            loginView.etPhoneNum.setText("")
            DraraRaSDK.setPre(false)
            closeKeyboard()
            loginView.snackBar("设置到生产环境")
        } else if (phone == "654321") {
            // 设置到预发布环境
            loginView.etPhoneNum.setText("")
            DraraRaSDK.setPre(true)
            closeKeyboard()
            loginView.snackBar("设置到预发布环境")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        loginView = LoginView(requireContext())
        return loginView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops timer callbacks from writing to the view being destroyed.
        countDownTimer?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Dark status-bar icons over the primary color, applied to the activity window, so they
        // persist after leaving this screen.
        requireActivity()
            .window
            .let { WindowInsetsControllerCompat(it, loginView) }
            .apply {
                this.isAppearanceLightStatusBars = false
                requireActivity().window.statusBarColor =
                    requireActivity().colorFromAttr(R.attr.colorPrimary)
            }

        // 初始化
        this.loginViewModel.init(view.context.applicationContext)

        // Observing with viewLifecycleOwner ties delivery to the current view and triggers
        // redelivery of the latest event after recreation.
        this.loginViewModel.uiInfo
            .observe(viewLifecycleOwner) { this.onUiEventChanged(it) }

        // 短信
        this.loginView.sendSMSCode.setOnClickListener { this.onSendSmsClick(it) }

        this.loginView.etPhoneNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Environment switching runs before validation so a cleared field is validated
                // afterwards.
                switchServiceEnv(loginView.etPhoneNum.text.toString())
                doAfterTextChanged()
            }
        })

        this.loginView.etSMSCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                doAfterTextChanged()
            }
        })


        // The Done action logs in only if the latest uiInfo payload is a valid LoginFormState;
        // after any other event type, such as a send result, pressing Done does nothing. Returning
        // false leaves the IME's default handling in place.
        this.loginView.etSMSCode.setOnEditorActionListener { _, actionId, _ ->
            val info = this.loginViewModel.uiInfo.value?.peekContent()?.info
            val smsLogin =
                info is LoginFormState && info.isPhoneNumValid && info.isPasswordValid
            if (actionId == EditorInfo.IME_ACTION_DONE
                && smsLogin
            ) {
                login()
            }
            false
        }

        this.loginView.sendVoiceCode.setOnClickListener { this.onVoiceDialogClick(it) }

        // 登录
        this.loginView.mbLogin.setOnClickListener { this.onLoginClick(it) }
    }

    private fun onLoginClick(view: View) {
        this.login()
    }

    private fun onSendSmsClick(view: View) {
        this.sendSMSCode()
    }

    private fun onVoiceDialogClick(view: View) {
        // The voice code is requested only after the user confirms in the dialog.
        this.showVoiceDialog()
    }
}
